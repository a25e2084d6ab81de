package com.belnonex.pfu.mobile.device;

/**
 * One 48-byte image entry of the SET PARAMS packet, filled by applyScanParams: which side, the
 * resolution, the image format and the paper.
 */
class ImageParams {
    /** 0/1 front first, 128/129 back first. */
    int scanSide = 0;
    int imageComposition = 0;
    int resolutionX = 0;
    int resolutionY = 0;
    int gradationMode = 0;
    int colorType = 0;
    int compressionType = 0;
    int paperWidth = 0;
    int paperLength = 0;
    int pp3 = 0;
    int brightness = 0;
    int manualDetection = 0;
    int feedMode = 0;
    int feedSetting = 0;
    boolean deleteBlankPages = false;
    boolean subScanMagnificationAdjust = false;
    int daylightAdjustment = 0;
    int binaryDensity = 0;
    int stripInfo = 0;
    int feedAdjustment = 0;
    boolean usePlaten = false;
    int htAdjustment = 0;
    int textEnhancement = 0;
    int gradationReduction = 0;
    int sizeDensityFilter = 0;
}
