package com.belnonex.pfu.mobile.device;

/**
 * The internal scan settings, one instance for the whole package. PFUSSDevice resets them to the
 * defaults when a scan session begins and copies the app's SSDeviceScanSettings into them; the
 * scan thread reads them.
 */
class ScanSnapSettings {

    private static ScanSnapSettings instance = null;

    /** 0 to 2: a timestamp name in one of three patterns; 3: the main name. */
    private int fileNameFormat = 0;
    private String fileNameMain = "";
    /** 0 automatic, 1 normal (150 dpi), 2 fine (200 dpi), 3 super fine (300 dpi). */
    private int quality = 0;
    /** 0 automatic, 1 colour, 2 gray, 3 black and white. */
    private int colorMode = 0;
    /** 1 to 11, 6 in the middle; used in black and white. */
    private int binaryDensity = 6;
    private boolean continuousScan = true;
    private boolean delWhitePage = true;
    private boolean bleedThroughReduction = false;
    /** 1 one side, 3 both sides. */
    private int faceToRead = 3;
    /** The internal paper size code: 0 automatic, 1, 2, 3, 4, 164, 165, 166, 181, 182. */
    private int paperSize = 0;
    private boolean multiFeed = true;
    private boolean skipMultiFeed = false;
    /** 1 to 5. */
    private int fileCompression = 3;
    /** 0 JPEG files, 2 PDF. */
    private int scanFileType = 2;
    /** The default save path is empty; a set folder is checked before each scan. */
    private String fileSavePath = "";
    private boolean fixedScanRect = false;
    private boolean autoRotation = true;
    private boolean batchMode = false;

    static synchronized ScanSnapSettings getInstance() {
        if (instance == null) {
            instance = new ScanSnapSettings();
        }
        return instance;
    }

    void setFileNameType(int fileNameFormat) {
        this.fileNameFormat = fileNameFormat;
    }

    int getFileNameFormat() {
        return fileNameFormat;
    }

    void setFileNameMain(String fileNameMain) {
        this.fileNameMain = fileNameMain;
    }

    String getFileNameMain() {
        return fileNameMain;
    }

    void setQuality(int quality) {
        this.quality = quality;
    }

    int getQuality() {
        return quality;
    }

    void setColorMode(int colorMode) {
        this.colorMode = colorMode;
    }

    int getColorMode() {
        return colorMode;
    }

    void setBinaryDensity(int binaryDensity) {
        this.binaryDensity = binaryDensity;
    }

    int getBinaryDensity() {
        return binaryDensity;
    }

    void setContinuousScan(boolean continuousScan) {
        this.continuousScan = continuousScan;
    }

    void setDelWhitePage(boolean delWhitePage) {
        this.delWhitePage = delWhitePage;
    }

    boolean isDelWhitePage() {
        return delWhitePage;
    }

    void setBleedThroughReduction(boolean bleedThroughReduction) {
        this.bleedThroughReduction = bleedThroughReduction;
    }

    boolean isBleedThroughReduction() {
        return bleedThroughReduction;
    }

    void setFaceToRead(int faceToRead) {
        this.faceToRead = faceToRead;
    }

    int getFaceToRead() {
        return faceToRead;
    }

    void setPaperSize(int paperSize) {
        this.paperSize = paperSize;
    }

    int getPaperSize() {
        return paperSize;
    }

    void setMultiFeed(boolean multiFeed) {
        this.multiFeed = multiFeed;
    }

    boolean isMultiFeed() {
        return multiFeed;
    }

    boolean isSkipMultiFeed() {
        return skipMultiFeed;
    }

    void setFileCompression(int fileCompression) {
        this.fileCompression = fileCompression;
    }

    int getFileCompression() {
        return fileCompression;
    }

    void setScanFileType(int scanFileType) {
        this.scanFileType = scanFileType;
    }

    int getScanFileType() {
        return scanFileType;
    }

    void setFileSavePath(String fileSavePath) {
        this.fileSavePath = fileSavePath;
    }

    String getFileSavePath() {
        return fileSavePath;
    }

    /** True while no folder has been set, i.e. the path is still the empty default. */
    boolean isDefaultSavePath() {
        return fileSavePath == null || fileSavePath.equals("");
    }

    void setFixedScanRect(boolean fixedScanRect) {
        this.fixedScanRect = fixedScanRect;
    }

    void setAutoRotation(boolean autoRotation) {
        this.autoRotation = autoRotation;
    }

    boolean isBatchMode() {
        return batchMode;
    }
}
