package com.belnonex.pfu.mobile.device;

import java.util.Timer;

/**
 * Snap scan, session control class
 */
class ScanSession {
    static final byte[] ZERO_PAD;
    /** Connected scanner information */
    static HostInfo hostInfo;
    /** Running flag */
    private volatile boolean running = false;
    /** log manager */
    static PFULog logger;
    /** log tag value */
    static String logTag;
    private Timer hardwareStatusTimer;
    /** device address */
    private String deviceAddress = null;

    /**
     * Apply scan data
     * <p />
     * 
     * @param settings
     *            ScanSnap settings
     * @param params
     *            Options/parameters
     * @param isFrontFirst
     *            First side front side scan flag
     * @param scanTimes
     *            Scan mode (3: binary)
     * @param errorStatus
     *            Receives the error on failure
     * @return Success: true Failed: false
     */
    private boolean applyScanParams(final ScanSnapSettings settings,
            final ScanParams params,
            final boolean isFrontFirst, final int scanTimes,
            final ErrorStatus errorStatus) {
        // Checks run step by step while params is being written, so a false return can leave
        // params partly updated by the steps before it.
        logger.addLog(logTag, "Current Thread id :"
                + Thread.currentThread().getId() + ";" + "Method Begin",
                3);
        // Cleared first so this call never reports an error left over from an earlier use of the
        // same status object.
        errorStatus.reset();

        if (settings == null || params == null) {
            errorStatus.error = ErrorCode.errParamCheckFailed;
            logger.addLog(logTag, "Current Thread id :"
                    + Thread.currentThread().getId() + ";"
                    + "Method End" + "  Err : Failed to check param",
                    3);
            return false;
        }
        // Color mode
        if (0 == settings.getColorMode()) {
            // With color mode 0, only scan modes 1 and 2 are accepted here, so binary mode 3
            // returns false at this point.
            if (isFrontFirst) {
                switch (scanTimes) {
                case 1:
                    params.scanSide = 0;
                    break;
                case 2:
                    params.scanSide = 1;
                    break;
                default:
                    return false;
                }
            } else {
                // Back-first values are the front-first ones plus 128: scan mode 1 gives 0 or 128,
                // and mode 2 gives 1 or 129.
                switch (scanTimes) {
                case 1:
                    params.scanSide = 128;
                    break;
                case 2:
                    params.scanSide = 129;
                    break;
                default:
                    return false;
                }
            }
        } else {
            if (isFrontFirst) {
                params.scanSide = 0;
            } else {
                // In every other color mode, the side depends only on the front-first flag, and
                // the scan mode is checked further down.
                params.scanSide = 128;
            }
        }

        // Resolution
        switch (settings.getQuality()) {
        // Quality 0 sends 0 for both axes rather than a fixed resolution.
        case 0:
            params.resolutionX = 0;
            params.resolutionY = 0;
            break;
        case 1:
            params.resolutionX = 150;
            params.resolutionY = 150;
            break;
        case 2:
            params.resolutionX = 200;
            params.resolutionY = 200;
            break;
        case 3:
            params.resolutionX = 300;
            params.resolutionY = 300;
            break;
        default:
            errorStatus.error = ErrorCode.errParamCheckFailed;
            return false;
        }

        // Image format by scan mode
        switch (scanTimes) {
        // Modes 1 and 2 differ only in gradationMode, and mode 3 alone uses imageComposition 64
        // and colorType 3.
        case 0x01:
            params.imageComposition = 16;
            params.gradationMode = 5;
            params.colorType = 130;
            break;
        case 0x02:
            params.imageComposition = 16;
            params.gradationMode = 2;
            params.colorType = 130;
            break;
        case 0x03:
            params.imageComposition = 64;
            params.gradationMode = 0;
            params.colorType = 3;
            break;
        default:
            errorStatus.error = ErrorCode.errParamCheckFailed;
            logger.addLog(logTag, "Current Thread id :"
                    + Thread.currentThread().getId() + ";"
                    + "Method End" + "  Err : Failed to check param",
                    3);
            return false;
        }

        // Compression type
        switch (settings.getFileCompression()) {
        case 1:
            params.compressionType = 13;
            break;
        case 2:
            params.compressionType = 12;
            break;
        case 3:
            params.compressionType = 11;
            break;
        case 4:
            params.compressionType = 10;
            break;
        case 5:
            params.compressionType = 9;
            break;
        default:
            errorStatus.error = ErrorCode.errParamCheckFailed;
            logger.addLog(logTag, "Current Thread id :"
                    + Thread.currentThread().getId() + ";"
                    + "Method End" + "  Err : Failed to check param",
                    3);
            return false;
        }
        // Disable compression in binary mode
        if (3 == scanTimes) {
            params.compressionType = 0;
        }

        // Document content
        switch (settings.getPaperSize()) {
        // hostInfo must be set before this call. If the product name contains neither "ix500" nor
        // "ix100", paper width and length keep whatever values params already held.
        case 0:
            if (hostInfo.getProductName().contains("ix500")) {
                params.paperWidth = 10448;
                params.paperLength = 17828;
            } else if (hostInfo.getProductName().contains("ix100")) {
                params.paperWidth = 10368;
                if (hostInfo.isSupportDualScan()) {
                    params.paperLength = 42307;
                } else {
                    params.paperLength = 17828;
                }
            }

            break;
        case 1:
            params.paperWidth = 4736;
            params.paperLength = 6992;

            break;
        // Only the width depends on the product here, and an unmatched name leaves the width
        // unchanged. The length is always 4724.
        case 2:
            if (hostInfo.getProductName().contains("ix500")) {
                params.paperWidth = 10448;
            } else if (hostInfo.getProductName().contains("ix100")) {
                params.paperWidth = 10368;
            }
            params.paperLength = 4724;

            break;
        case 3:
            params.paperWidth = 10208;
            params.paperLength = 13200;

            break;
        case 4:
            params.paperWidth = 10208;
            params.paperLength = 16800;

            break;
        case 164:
            params.paperWidth = 9936;
            params.paperLength = 14032;
            break;
        case 165:
            params.paperWidth = 6992;
            params.paperLength = 9920;
            break;
        case 166:
            params.paperWidth = 4960;
            params.paperLength = 6992;
            break;
        case 181:
            params.paperWidth = 8608;
            params.paperLength = 12144;
            break;
        case 182:
            params.paperWidth = 6048;
            params.paperLength = 8600;
            break;
        default:
            errorStatus.error = ErrorCode.errParamCheckFailed;
            logger.addLog(logTag, "Current Thread id :"
                    + Thread.currentThread().getId() + ";"
                    + "Method End" + "  Err : Failed to check param",
                    3);
            return false;
        }

        // PP3
        params.pp3 = 4;

        // Brightness adjustment
        params.brightness = 0;

        // Manual detection
        params.manualDetection = 0;
        // Feed mode
        params.feedMode = 0;

        params.feedSetting = 1;

        // Delete blank pages
        params.deleteBlankPages = true;

        // Sub scanning magnification adjustment
        params.subScanMagnificationAdjust = true;

        // The binary density from settings is used only in mode 3, and other modes always send 0.
        if (3 == scanTimes) {
            params.daylightAdjustment = 1;
            // Binarization level
            params.binaryDensity = settings.getBinaryDensity();
        } else {
            params.daylightAdjustment = 0;
            params.binaryDensity = 0;
        }

        // Write additional information in strips
        params.stripInfo = 0;

        // Feed adjustment
        params.feedAdjustment = 0;

        // Do not use the scanner platen
        params.usePlaten = false;
        // HT adjustment
        params.htAdjustment = 0;

        // Enhanced text quality parameters
        params.textEnhancement = 0;
        // Reduced gradation level parameter
        params.gradationReduction = 0;
        // Filter string parameter by size and density
        params.sizeDensityFilter = 0;
        logger.addLog(logTag, "Current Thread id :"
                + Thread.currentThread().getId() + ";" + "Method End",
                3);
        return true;
    }
}
