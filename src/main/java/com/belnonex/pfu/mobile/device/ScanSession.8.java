package com.belnonex.pfu.mobile.device;

import android.content.Context;
import android.content.Intent;
import android.os.StatFs;
import android.support.v4.content.LocalBroadcastManager;

import java.io.File;
import java.io.FileOutputStream;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;

class ScanSession {

    static Context appContext;
    static PFULog logger;
    public static boolean scanInProgress;
    static HostInfo hostInfo;
    /**
     * Static, so one cancel guard is shared by all sessions.
     */
    static Boolean cancelling;
    static boolean keepReading;
    private String deviceAddress;
    private Timer hardwareStatusTimer;
    volatile boolean stopRequested = false;

    volatile boolean abortRequested = false;

    private volatile boolean closeRequested = false;

    private static short ifVersion;
    static String logTag;
    static Object lock;
    private Socket commandSocket = null;
    private byte[] answerBuffer = null;

    PFUSSDevice device = null;

    ScanSnapSettings settings = null;

    String lastError = null;
    boolean hardwareStatusReady = false;
    HardwareStatus hardwareStatus = null;

    private byte[] pendingData = null;
    private boolean hasPendingFiles = false;
    private ArrayList pendingCommands = new ArrayList();

    public Boolean dualScanFlag = false;
    private Thread scanThread = null;
    public boolean continuousScan = false;

    private int pageNumber = 1;
    private boolean multiFeedDetected = false;
    private boolean duplexPending = false;
    private String frontPagePath = null;
    private String backPagePath = null;

    /**
     * Starts at 1 and is set back to 1 by endSession.
     */
    int pageCount = 1;
    PdfCreator pdfCreator = null;

    private String pdfPath = null;
    private boolean pdfOpened = false;
    private String savePath = null;

    private int fileSuffixIndex = 1;

    boolean batteryStopped = false;
    int errorCount = 0;

    /**
     * Returns true after a successful read, on hopper empty (hopper state cleared), on errLackData
     * (hopper state untouched, so the caller can retry) and on a check condition whose sense data
     * ends the page without a multi-feed. Every other path returns false.
     */
    private boolean scanOnePage(ReadCommand command, ReadState readState, HopperState hopperState, ScanResult scanResult) {
        logger.addLog(logTag, "Current Thread id :" + Thread.currentThread().getId() + ";Method Begin ", 3);
        scanResult.reset();
        answerBuffer = null;
        logger.addLog(logTag, "SequenceID check(>FF?) begin.", 3);
        // The sequence id is kept to one byte before each read, so 256 becomes 0 and 300 becomes
        // 44. It is incremented only after a successful read, so it can reach 256 and is masked
        // again on the next call.
        if (command.sequenceId > 255)
            command.sequenceId &= 255;
        logger.addLog(logTag, "SequenceID check(>FF?) end.", 3);
        logger.addLog(logTag, "SequenceID++ begin.", 3);
        if (doRead(command, scanResult, false)) {
            command.sequenceId++;
            logger.addLog(logTag, "SequenceID++ end.", 3);
        } else if (scanResult.errMethodCall == ErrorCode.errSISockTimeOut) {
            logger.addLog(logTag, "Current Thread id :"
                    + Thread.currentThread().getId()
                    + ";Method End  Err : result.m_errMethodCall == enmCallErr.errSISockTimeOut", 3);
            return false;
        } else if (scanResult.errMethodCall == ErrorCode.errNoEnoughMemory) {
            logger.addLog(logTag, "Current Thread id :"
                    + Thread.currentThread().getId()
                    + ";Method End  Err : result.m_errMethodCall == enmCallErr.errNoEnoughMemory", 3);
            return false;
        } else if (scanResult.status != 0x00) {
            scanResult.errMethodCall = ErrorCode.errScanningFileDataReceiving;
            logger.addLog(logTag, "Current Thread id :"
                    + Thread.currentThread().getId()
                    + ";Method End  Err : result.m_nStatus != SSResult.STATUS_OK", 3);
            return false;
        } else if (scanResult.scanStatus != 2) {
            // 2: check condition, 8: busy
            if (scanResult.scanStatus == 8) {
                scanResult.errMethodCall = ErrorCode.errBusy;
                logger.addLog(logTag, "Current Thread id :" + Thread.currentThread().getId() + ";Method End  Err : result.m_nScanStatus != SSResult.SCANNER_STATUS_BUSY", 3);
            } else {
                scanResult.errMethodCall = ErrorCode.errScanningFileDataReceiving;
            }
            logger.addLog(logTag, "Current Thread id :"
                    + Thread.currentThread().getId()
                    + ";Method End  Err : result.m_nScanStatus != SSResult.SCANNER_STATUS_CHK_CONDITION", 3);
            return false;
        } else {
            // The senseData field is replaced, so later readers see the sense data from this read.
            senseData = new SenseData();
            if (!executeRequestSense(false, senseData, scanResult)) {
                scanResult.errMethodCall = ErrorCode.errSIRequestSenseFailed;
                logger.addLog(logTag, "Current Thread id :"
                        + Thread.currentThread().getId()
                        + ";Method End  Err : doRequestSense false", 3);
                return false;
            }

            if (!analyzeCheckCondition(senseData, scanResult)) {
                if (scanResult.errMethodCall == ErrorCode.errHopperEmpty) {
                    hopperState.paperRemaining = false;
                    hopperState.scanContinuing = false;
                    logger.addLog(logTag, "Current Thread id :" + Thread.currentThread().getId() + ";Method End  : Hopper Empty", 3);
                    return true;
                }

                if (scanResult.errMethodCall == ErrorCode.errLackData) {
                    logger.addLog(logTag, "Current Thread id :" + Thread.currentThread().getId() + ";Method End  : retry", 3);
                    return true;
                }
                hopperState.paperRemaining = false;
                hopperState.scanContinuing = false;
                logger.addLog(logTag, "Current Thread id :" + Thread.currentThread().getId() + ";Method End  false", 3);
                return false;
            }

            if (senseData.pageEnded) {
                hopperState.paperRemaining = false;
                // The multi-feed check runs only when the command asks for it, and only for face
                // setting 1, or face setting 3 with an odd pageIndex (1, 3, 5...).
                if (command.checkMultiFeed && ((settings.getFaceToRead() == 3 && command.pageIndex % 2 == 1) || settings.getFaceToRead() == 1)) {
                    // If the hardware status query fails, sense is requested again on status 2 to
                    // refine errMethodCall, or errBusy is set on status 8. Either way scanning
                    // stops.
                    if (!getHardwareStatus(false, scanResult)) {
                        if (scanResult.scanStatus == 2) {
                            senseData = new SenseData();
                            if (!executeRequestSense(false, senseData, scanResult)) {
                                scanResult.errMethodCall = ErrorCode.errSIRequestSenseFailed;
                            } else {
                                analyzeCheckCondition(senseData, scanResult);
                            }
                        } else if (scanResult.scanStatus == 8) {
                            scanResult.errMethodCall = ErrorCode.errBusy;
                        }
                        hopperState.scanContinuing = false;
                        logger.addLog(logTag, "Current Thread id :" + Thread.currentThread().getId() + ";Method End  Err : doGetHardwareStatus false", 3);
                        return false;
                    }
                    // Multi-feed is reported only when the check is enabled and a multi-feed
                    // occurred.
                    if (hardwareStatus.multiFeedCheckEnabled && hardwareStatus.multiFeedOccurred) {
                        hopperState.scanContinuing = false;
                        scanResult.errMethodCall = ErrorCode.errMultiFeedDectected;
                        logger.addLog(logTag, "Current Thread id :" + Thread.currentThread().getId() + ";Method End  : MultiFeed detected!", 3);
                        return false;
                    }
                }
                logger.addLog(logTag, "Current Thread id :" + Thread.currentThread().getId() + ";Method End", 3);
            } else {
                logger.addLog(logTag, "Current Thread id :" + Thread.currentThread().getId() + ";Method End", 3);
                return false;
            }
        }
        return true;
    }

    private boolean openSaveFile(ScanSnapSettings scanSnapSettings, ScanResult scanResult, int flag, int fileType, PageFiles fileToSave) {
        logger.addLog(logTag, "Current Thread id :" + Thread.currentThread().getId() + ";Method Begin", 3);
        StatFs fs;
        File file;
        long availableSpace;
        int blockSize;
        if (fileToSave == null) {
            scanResult.errMethodCall = ErrorCode.errParamCheckFailed;
            logger.addLog(logTag, "Current Thread id :" + Thread.currentThread().getId() + ";Method End  Err : fileToSave is null", 3);
            return false;
        } else {
            fileToSave.reset();
            savePath = buildSavePath(lastError, scanSnapSettings, fileType);
            if (savePath == null) {
                scanResult.errMethodCall = ErrorCode.errScanningGetPathNameFailed;
                logger.addLog(logTag, "Current Thread id :" + Thread.currentThread().getId() + ";Method End  Err : Failed to get the pathname of the file to save.", 3);
                return false;
            } else {
                fileToSave.file = new File(savePath);
                if (fileToSave.file == null) {
                    scanResult.errMethodCall = ErrorCode.errScanningFailedToOpenFileToSave;
                    logger.addLog(logTag, "Current Thread id :" + Thread.currentThread().getId() + ";Method End  Err : Failed to create the file stream to save the data.", 3);
                    return false;
                } else {

                    try {
                        // The output stream is opened before the folder and free-space checks. On
                        // those later failures, fileToSave.stream stays set.
                        fileToSave.stream = new FileOutputStream(fileToSave.file);
                    } catch (Throwable tw1) {
                        scanResult.errMethodCall = ErrorCode.errScanningFailedToOpenFileToSave;
                        logger.addLog(logTag, " Failed to create the file stream to save the data.", 2);
                        logger.printExceptionLog(tw1, 3);
                        logger.addLog(logTag, "Current Thread id :" + Thread.currentThread().getId() + ";Method End  Err : Failed to create the file stream to save the data.", 3);

                        return false;
                    }

                    try {
                        // Free space is measured on getFileSavePath(), not on the folder that
                        // savePath was built from.
                        file = new File(scanSnapSettings.getFileSavePath());
                        if (!file.exists()) {
                            scanResult.errMethodCall = ErrorCode.errSavePathNotExist;
                            return false;
                        }
                        fs = new StatFs(file.getPath());
                        // The block count and block size are multiplied as longs. For example,
                        // 1,000 blocks of 4,096 bytes gives 4,096,000 bytes.
                        availableSpace = fs.getAvailableBlocks();
                        blockSize = fs.getBlockSize();
                    } catch (IllegalArgumentException tw1) {
                        scanResult.errMethodCall = ErrorCode.errScanningFailedToGetFreeSpace;
                        logger.addLog(logTag, " Failed to get the free space on the SD card.", 2);
                        logger.printExceptionLog(tw1, 3);
                        logger.addLog(logTag, "Current Thread id :" + Thread.currentThread().getId() + ";Method End  Err : Failed to get the free space on the SD card.", 3);
                        return false;
                    }

                    // A null pendingData skips the space check. The space needed is
                    // pendingData.length - 2, compared with >=, so an exact fit passes. For
                    // example, a 10,002-byte buffer needs 10,000 free bytes.
                    if (pendingData == null || (((long) blockSize) * availableSpace) >= ((long) (pendingData.length - 2))) {
                        logger.addLog(logTag, "Current Thread id :" + Thread.currentThread().getId() + ";Method End", 3);
                        return true;
                    }

                    scanResult.errMethodCall = ErrorCode.errScanningFailedFreeSpaceNotEnough;
                    logger.addLog(logTag, "Current Thread id :" + Thread.currentThread().getId() + ";Method End  Err : The free space on the SD card is not sufficient.", 3);
                    return false;
                }
            }
        }
    }

    // Builds the path of the next image file in the given folder; for PDF output also picks the PDF path.
    private String buildSavePath(String folder, ScanSnapSettings scanSnapSettings, int fileType) {
        if (folder == null || scanSnapSettings == null) {
            return null;
        }
        String extension;
        // Color mode 3 writes TIFF, every other mode writes JPEG. The PDF name below strips the
        // matching extension.
        if (scanSnapSettings.getColorMode() == 3) {
            extension = ".tif";
        } else {
            extension = ".jpg";
        }
        String fileName;
        // Formats 0 to 2 are timestamps to the second, so two pages in the same second get the
        // same name. Format 3 uses the main name, or "unbenannt" when that is null or empty. Any
        // other format returns null.
        switch (scanSnapSettings.getFileNameFormat()) {
            case 0:
            case 1:
            case 2: {
                String pattern;
                if (scanSnapSettings.getFileNameFormat() == 0) {
                    pattern = "yyyy_MM_dd_HH_mm_ss";
                } else if (scanSnapSettings.getFileNameFormat() == 1) {
                    pattern = "yyyy-MM-dd-HH-mm-ss";
                } else {
                    pattern = "yyyyMMddHHmmss";
                }
                SimpleDateFormat dateFormat = new SimpleDateFormat(pattern);
                Date date = new Date(System.currentTimeMillis());
                fileName = dateFormat.format(date) + extension;
                break;
            }
            case 3:
                if (scanSnapSettings.getFileNameMain() != null && !scanSnapSettings.getFileNameMain().equals("")) {
                    fileName = scanSnapSettings.getFileNameMain() + extension;
                    break;
                }
                fileName = "unbenannt" + extension;
                break;
            default:
                return null;
        }
        String path;
        // These checks read the settings field, not the scanSnapSettings parameter. Without batch
        // mode and file type 0, folder is joined with no separator, so folder must end with one.
        if (settings.isBatchMode() && settings.getScanFileType() == 0) {
            path = folder + File.separator + fileName;
        } else {
            path = folder + fileName;
        }
        // A PDF path is chosen only once per session, when pdfPath is still null and the file type
        // is 2. folder is expected to contain ".temp" followed by a separator, and the PDF goes in
        // the part before it. The index is taken from path, which starts with folder, so it is the
        // same position. For example, "/x/.temp/" gives "/x/".
        if (pdfPath == null && scanSnapSettings.getScanFileType() == 2) {
            String pdfFolder = folder.substring(0, path.indexOf(".temp" + File.separator));
            String pdfName;
            if (scanSnapSettings.getColorMode() != 3) {
                pdfName = fileName.substring(0, fileName.lastIndexOf(".jpg")) + ".pdf";
            } else {
                pdfName = fileName.substring(0, fileName.lastIndexOf(".tif")) + ".pdf";
            }
            pdfPath = pdfFolder + pdfName;
            int index = 1;
            // If the PDF name is taken, a three-digit counter is added until a free name is found:
            // "scan.pdf" becomes "scan_001.pdf", then "scan_002.pdf".
            while (new File(pdfPath).exists()) {
                pdfPath = pdfFolder + pdfName.substring(0, pdfName.lastIndexOf(".pdf"))
                        + String.format("_%03d", index) + ".pdf";
                index++;
            }
            logger.addLog(logTag, "PDF = " + pdfPath, 2);
        }
        try {
            // Fast path: outside batch mode, with a timestamp format and a free name, the plain
            // path is used. Format 3 always goes through the probing loop. If exists() throws,
            // null is returned.
            if (!scanSnapSettings.isBatchMode() && !new File(path).exists() && scanSnapSettings.getFileNameFormat() != 3) {
                return path;
            }
        } catch (Throwable tw1) {
            logger.addLog(logTag, "Failed to check result file whether exists.", 2);
            return null;
        }
        int dotIndex = fileName.lastIndexOf(".");
        String suffix;
        String baseName;
        if (dotIndex == -1) {
            baseName = fileName;
            suffix = "";
        } else {
            baseName = fileName.substring(0, dotIndex);
            suffix = fileName.substring(dotIndex);
        }
        // Outside the fast path, names are probed in order. In batch mode with file type 0,
        // numbering starts at _001. Otherwise the unsuffixed name is tried first, then _001, _002
        // and so on (index minus one). This loop always inserts File.separator after folder.
        fileSuffixIndex = 1;
        while (true) {
            if (dotIndex == -1) {
                path = folder + File.separator + baseName + String.format("_%03d", Integer.valueOf(fileSuffixIndex));
            } else if (scanSnapSettings.isBatchMode() && scanSnapSettings.getScanFileType() == 0) {
                path = folder + File.separator + baseName + String.format("_%03d", Integer.valueOf(fileSuffixIndex)) + suffix;
            } else if (fileSuffixIndex == 1) {
                path = folder + File.separator + baseName + suffix;
            } else {
                path = folder + File.separator + baseName + String.format("_%03d", Integer.valueOf(fileSuffixIndex - 1)) + suffix;
            }
            try {
                if (!new File(path).exists()) {
                    return path;
                }
            } catch (Throwable tw1) {
                logger.addLog(logTag, "Failed to check result file whether exists.", 2);
                return null;
            }
            fileSuffixIndex++;
        }
    }

    // Free space in KB with a 2 MB reserve subtracted.
    private long getFreeSpaceKb(String path) {
        long freeBytes = 0L;
        try {
            StatFs fs = new StatFs(path);
            long availableBlocks = fs.getAvailableBlocks();
            freeBytes = fs.getBlockSize() * availableBlocks;
        } catch (IllegalArgumentException e) {
            logger.addLog(logTag, " Failed to get the free space on the SD card.", 2);
            logger.printExceptionLog(e, 3);
            logger.addLog(logTag, "Current Thread id :" + Thread.currentThread().getId() + " ; Method End : Err" + e, 3);
        }
        // If StatFs fails, freeBytes stays 0 and the result is -2048. For example, 4,096,000 free
        // bytes gives 4,000 KB minus 2,048, which is 1,952.
        return freeBytes / 1024L - 2048L;
    }

    /**
     * Maps an error to a result code. The default is 5, which covers the listed file, connection
     * and socket errors, the second listed group and a null error. Multi-feed gives 4. Carrier
     * sheet, jam, ADF cover open and all-blank give 2. Cancel gives 1.
     */
    protected int toResultCode(ScanResult scanResult) {
        int code = 5;
        ErrorCode error = scanResult.errMethodCall;
        if (error != ErrorCode.errScanningTooManyFiles && error != ErrorCode.errScanningFailedFreeSpaceNotEnough
                && error != ErrorCode.errScanningFailedToGetFreeSpace && error != ErrorCode.errScanningGetPathNameFailed
                && error != ErrorCode.errScanningFailedToOpenFileToSave && error != ErrorCode.errScanningFileDataWriting
                && error != ErrorCode.errScanningFailedToCloseFileToSave && error != ErrorCode.errSIConWritePacket
                && error != ErrorCode.errSIConReadPacket && error != ErrorCode.errParamCheckFailed
                && error != ErrorCode.errLenFieldIncorrect && error != ErrorCode.errKeyFieldIncorrect
                && error != ErrorCode.errConUnknownTarget && error != ErrorCode.errConUnknownTargetAddr
                && error != ErrorCode.errSIConCreateSocket && error != ErrorCode.errSIConSetSocketOption
                && error != ErrorCode.errSIConGetInputStream && error != ErrorCode.errSIConGetOutputStream
                && error != ErrorCode.errSIIllegalAnswerLength && error != ErrorCode.errSISockIOException
                && error != ErrorCode.errSISockClose && error != ErrorCode.errSISockTimeOut) {
            if (error == ErrorCode.errMultiFeedDectected) {
                code = 4;
            } else if (error == ErrorCode.errCarrierSheetDectected) {
                code = 2;
            } else if (error == ErrorCode.errScanningJam) {
                code = 2;
            } else if (error == ErrorCode.errAdfCoverOpen) {
                code = 2;
            } else if (error != ErrorCode.errTransferData && error != ErrorCode.errHardware
                    && error != ErrorCode.errScanSnap && error != ErrorCode.errScanningFileDataReceiving
                    && error != ErrorCode.errLocalInfoUnknown && error != ErrorCode.errNoPaper
                    && error != ErrorCode.errTooManyPages) {
                if (error == ErrorCode.errAllBlankPaper) {
                    code = 2;
                } else if (error == ErrorCode.errCancelRead) {
                    code = 1;
                } else if (scanInProgress && error != ErrorCode.errNotReady && error != ErrorCode.errToolOccupy
                        && error == ErrorCode.errNoEnoughMemory) {
                }
            }
        }
        return code;
    }

    /**
     * Only one cancel can proceed until endSession resets cancelling. A second call returns false
     * at once. cancelling must be non-null here, since it is unboxed and used as a monitor.
     */
    protected synchronized boolean cancelRead() {
        boolean cancelled = false;
        logger.addLog(logTag, "Current Thread id :" + Thread.currentThread().getId() + ";Method Begin ", 3);
        synchronized (cancelling) {
            if (cancelling) {
                return cancelled;
            }
            cancelling = true;
        }
        try {
            // The scan thread is told to stop reading and status polling is asked to stop before
            // the join, so the join waits for the thread's own exit. Both the normal and the
            // interrupted path clear the thread and the flags, but only the normal path returns
            // true.
            if (dualScanFlag && scanThread != null) {
                keepReading = false;
                requestHardwareStatusStop();
                scanThread.join();
            }
            scanThread = null;
            dualScanFlag = false;
            scanInProgress = false;
            logger.addLog(logTag, "Current Thread id :" + Thread.currentThread().getId() + ";Method End ", 3);
            cancelled = true;
        } catch (InterruptedException e) {
            logger.addLog(logTag, "cancel Read Failed to join scanning thread.", 2);
            logger.printExceptionLog(e, 3);
            scanThread = null;
            dualScanFlag = false;
            scanInProgress = false;
            logger.addLog(logTag, "Current Thread id :" + Thread.currentThread().getId()
                    + ";Method EndErr :  Failed to join scanning thread", 3);
        }
        return cancelled;
    }

    /**
     * Valid only once after a multi-feed and before pending files are flagged; otherwise 40964 is
     * returned. Setting hasPendingFiles makes the next applyMultiFeedPages clear the flag instead
     * of adding the pending pages.
     */
    public int discardMultiFeedPages() {
        int result = 0;
        logger.addLog(logTag, "Method : begin", 3);
        if (multiFeedDetected && !hasPendingFiles) {
            hasPendingFiles = true;
            if (pageNumber > 1) {
                pageNumber--;
            }
            if (pendingCommands.size() == 0) {
                logger.addLog(logTag, "Method : end", 3);
            } else {
                // pageCount drops once per pending page. With face setting 3 and two entries it
                // drops by 2. With any other entry count under face setting 3 it drops once and
                // returns 0.
                pageCount--;
                if (settings.getFaceToRead() == 3) {
                    if (pendingCommands.size() != 2) {
                        logger.addLog(logTag, "Method : end", 3);
                        return result;
                    }
                    pageCount--;
                }
                logger.addLog(logTag, "Method : end", 3);
            }
        } else {
            logger.addLog(logTag, " SSDEVICEERR_SEQUENCE_ERR end", 3);
            result = 40964;
        }
        return result;
    }

    /**
     * pendingCommands holds page file paths as Strings. Each must exist, and pdfCreator status
     * must be 0 or 1, before the page is added to the PDF. Every path clears pendingCommands
     * except the missing-PDF return.
     */
    final boolean applyMultiFeedPages() {
        logger.addLog(logTag, "Method : begin", 3);
        if (!multiFeedDetected) {
            pendingCommands.clear();
            logger.addLog(logTag, "Method : end. err: multifeed did not happen.", 3);
            return true;
        }
        if (!hasPendingFiles) {
            // Returns false without clearing pendingCommands.
            if (pdfPath != null && !new File(pdfPath).exists()) {
                logger.addLog(logTag, "PDF File do not exist!", 2);
                logger.addLog(logTag, "Method : end", 3);
                return false;
            }
            if (2 == settings.getScanFileType()) {
                if (pendingCommands.size() < 1) {
                    pendingCommands.clear();
                    logger.addLog(logTag, "Method : end", 3);
                    return true;
                }
                if (!new File((String) pendingCommands.get(0)).exists()) {
                    pendingCommands.clear();
                    logger.addLog(logTag, "First JPEG Page File does not Exist", 2);
                    logger.addLog(logTag, "Method : end", 3);
                    return false;
                }
                if (pdfCreator.getStatus() != 0 && pdfCreator.getStatus() != 1) {
                    logger.addLog(logTag, "Check error front page --> the m_Creator is " + pdfCreator, 3);
                    logger.addLog(logTag, "Check error front page " + pdfCreator.getStatus(), 2);
                    pendingCommands.clear();
                    logger.addLog(logTag, "Method : end", 3);
                    return false;
                }
                pdfCreator.addPage((String) pendingCommands.get(0));
                if (3 == settings.getFaceToRead()) {
                    if (pendingCommands.size() != 2) {
                        pendingCommands.clear();
                        logger.addLog(logTag, "Method : end", 3);
                        return true;
                    }
                    if (!new File((String) pendingCommands.get(1)).exists()) {
                        pendingCommands.clear();
                        logger.addLog(logTag, "Second JPEG Page File does not Exist", 2);
                        logger.addLog(logTag, "Method : end", 3);
                        return false;
                    }
                    if (pdfCreator.getStatus() != 0 && pdfCreator.getStatus() != 1) {
                        logger.addLog(logTag, "Check error front page --> the m_Creator is " + pdfCreator, 3);
                        logger.addLog(logTag, "Check error front page " + pdfCreator.getStatus(), 2);
                        pendingCommands.clear();
                        logger.addLog(logTag, "Method : end", 3);
                        return false;
                    }
                    pdfCreator.addPage((String) pendingCommands.get(1));
                }
            }
        } else {
            hasPendingFiles = false;
        }
        pendingCommands.clear();
        logger.addLog(logTag, "Method : end", 3);
        return true;
    }

    void setContinuousScan(boolean continuousScan) {
        this.continuousScan = continuousScan;
    }

    public int endSession() {
        logger.addLog(logTag, "Method : begin", 3);
        // Status polling is stopped and pending multi-feed pages are applied before the PDF is
        // finished, so those pages are included in it.
        requestHardwareStatusStop();
        applyMultiFeedPages();
        int result;
        if (settings != null && settings.getScanFileType() == 2) {
            // With pageCount at 1 or less, the PDF is aborted and its file deleted, and the result
            // is still 0.
            if (pageCount > 1) {
                if (pdfCreator != null && pdfPath != null) {
                    File pdfFile = new File(pdfPath);
                    if (pdfFile.exists()) {
                        pdfCreator.finish();
                        // Any creator status other than 0 or 1 after finish aborts the PDF,
                        // deletes the file and returns 40967.
                        if (pdfCreator.getStatus() != 0 && pdfCreator.getStatus() != 1) {
                            logger.addLog(logTag, "Check error --> the m_Creator is " + pdfCreator.getStatus(), 3);
                            pdfCreator.abort();
                            logger.addLog(logTag, "End Session close PDF Error" + pdfCreator.getStatus(), 2);
                            pdfFile.delete();
                            result = 40967;
                        } else {
                            String finishedPdfPath = pdfPath;
                            LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(appContext);
                            Intent intent = new Intent("com.belnonex.pfu.mobile.device.notify.SSDeviceDidFinishMakePDF.msg");
                            // The extra key is not the same string as the action. Receivers must
                            // use this exact key to read the PDF path.
                            intent.putExtra("com.belnonex.pfu.mobile.device.notify.SSDeviceDidFinishMakPdf.data", finishedPdfPath);
                            broadcastManager.sendBroadcast(intent);
                            result = 0;
                        }
                    } else {
                        pdfCreator.abort();
                        result = 40967;
                    }
                } else {
                    result = 0;
                }
            } else {
                if (pdfCreator != null) {
                    pdfCreator.abort();
                }
                if (pdfPath != null) {
                    File pdfFile = new File(pdfPath);
                    if (pdfFile.exists()) {
                        pdfFile.delete();
                    }
                }
                result = 0;
            }
            // The temp folder path is lastError. It is cleared only when the save path exists, and
            // only its direct entries are deleted, since File.delete() fails on a non-empty
            // directory. A missing temp folder is created.
            String fileSavePath = settings.getFileSavePath();
            if (fileSavePath != null && new File(fileSavePath).exists()) {
                File tempFolder = new File(lastError);
                try {
                    if (!tempFolder.exists()) {
                        logger.addLog(logTag, "clear Temp File temp file not exist", 2);
                        tempFolder.mkdirs();
                    } else {
                        logger.addLog(logTag, "clear Temp File temp file exist : clear", 2);
                        File[] files = tempFolder.listFiles();
                        if (files != null && files.length > 0) {
                            for (File tempFile : files) {
                                tempFile.delete();
                            }
                        }
                    }
                } catch (Exception e) {
                    logger.addLog(logTag, "clear TempFile Failed to clear files in the temp folder" + e, 2);
                }
            }
        } else {
            result = 0;
        }
        // Session state is reset here. Clearing cancelling lets cancelRead run again. pdfPath set
        // to null lets the next session pick a new PDF name.
        dualScanFlag = false;
        scanThread = null;
        multiFeedDetected = false;
        duplexPending = false;
        continuousScan = false;
        pageCount = 1;
        frontPagePath = null;
        cancelling = false;
        backPagePath = null;
        pdfPath = null;
        pdfOpened = false;
        logger.addLog(logTag, "Method : end", 3);
        return result;
    }

    protected int getKeyCode() {
        return device.keyInfo.getKeyCode();
    }

    private boolean isSupportedStatus(int status) {
        return status == 1 || status == 2 || status == 3 || status == 9 || status == 12 || status == 13;
    }

    /**
     * The ready and battery flags are cleared before polling starts, so values from an earlier run
     * are not seen. The task runs at once, then every 300 ms at a fixed rate.
     */
    private void startHardwareStatusTimer(ScanResult scanResult) {
        logger.addLog(logTag, "Method : begin", 3);
        batteryStopped = false;
        hardwareStatusReady = false;
        hardwareStatusTimer = new Timer("GetHardwareStatusTimer");
        hardwareStatusTimer.scheduleAtFixedRate(new HardwareStatusTimerTask(this, scanResult), 0L, 300L);
    }

    /**
     * This only sets errorCount to 3 when a timer exists. The timer itself is not cancelled here.
     */
    public void requestHardwareStatusStop() {
        logger.addLog(logTag, "Method begin", 3);
        if (hardwareStatusTimer != null) {
            errorCount = 3;
        }
        logger.addLog(logTag, "Method End", 3);
    }

    /**
     * After cancel and purge the field is nulled, so a second call only logs.
     */
    private void cancelHardwareStatusTimer() {
        logger.addLog(logTag, "Method : begin", 3);
        if (hardwareStatusTimer != null) {
            logger.addLog(logTag, "cancel Get Hardware Status Timer not null , cancel!", 2);
            hardwareStatusTimer.cancel();
            hardwareStatusTimer.purge();
            hardwareStatusTimer = null;
        }
        logger.addLog(logTag, "Method : End", 3);
    }

    boolean busy = false;
    static final byte[] ZERO_PAD;
    static final byte[] FILL_PAD;
    private static byte[] cachedBytes;

    SenseData senseData = null;
}
