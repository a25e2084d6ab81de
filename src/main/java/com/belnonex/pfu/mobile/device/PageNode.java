package com.belnonex.pfu.mobile.device;

/**
 * One page of the PDF: what PdfCreator2 read from its image file (size, resolution, colour
 * components, where the image data lies in the file) and the page object's number.
 */
class PageNode {
    private final PdfCreator2 creator;

    /** 1 JPEG, 0 TIFF. */
    int imageType = 0;
    int width = 0;
    int height = 0;
    /** 3 colour, 1 gray. */
    int colorComponents = 0;
    long dpiX = 0;
    long dpiY = 0;
    float pageWidthPt = 0;
    float pageHeightPt = 0;
    /** Where the image data starts in the file, and its length. */
    int dataOffset = 0;
    int imageSize = 0;
    int objectNumber = 0;
    PageNode next = null;

    PageNode(PdfCreator2 creator) {
        this.creator = creator;
    }
}
