package com.belnonex.pfu.mobile.device;

/**
 * One 12-byte entry of a TIFF image file directory: tag, type, count and the value word.
 */
class TiffEntry {
    private final PdfCreator2 creator;

    int tag = 0;
    int type = 0;
    int count = 0;
    int value = 0;

    TiffEntry(PdfCreator2 creator) {
        this.creator = creator;
    }
}
