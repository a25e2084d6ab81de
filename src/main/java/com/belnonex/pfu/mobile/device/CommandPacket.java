package com.belnonex.pfu.mobile.device;

/**
 * The scan parameters sent with SET PARAMS, filled from the settings by applySettings and written
 * by buildScanParamsPacket, followed by one ImageParams entry per kind of page.
 */
class CommandPacket {
    int packetType = 0;
    boolean pdfEnabled = false;
    boolean uploadEnabled = false;
    boolean endCommandEnabled = false;
    boolean cleaningCommandEnabled = false;
    /** 1 one side, 3 both sides. */
    int scanFace = 1;
    boolean paperAuto = false;
    boolean paperDetection = false;
    boolean longPaper = false;
    boolean doubleFeedDetection = false;
    boolean tolerantDoubleFeed = false;
    boolean skipDoubleFeed = false;
    boolean twainUi = false;
    boolean autoLowerSpec = false;
    int imagePostProcess = 0;
    boolean postProcessMode = false;
    /** Automatic colour: set with colorPages and grayPages, it asks for two entries. */
    boolean whiteBlack = false;
    boolean colorPages = false;
    boolean grayPages = false;
    boolean blackWhiteSet = false;
    boolean blankPageDetect = false;
    boolean descreening = false;
    boolean bleedThroughReduction = false;
    ImageParams[] imageParams = null;
}
