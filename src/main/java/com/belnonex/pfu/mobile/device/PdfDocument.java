package com.belnonex.pfu.mobile.device;

import java.util.ArrayList;
import java.util.List;

/**
 * The PDF that PdfCreator2 is writing: its header and trailer bytes, the byte count written so
 * far, the object numbering, the cross-reference entries in blocks of 2000 and the pages as a
 * linked list.
 */
class PdfDocument {
    private final PdfCreator2 creator;

    byte[] header = null;
    byte[] trailer = null;
    /** Bytes of the file so far; object offsets are taken from it. */
    int size = 0;
    int imageCount = 0;
    int nextObjectNumber = 0;
    int pageCount = 0;
    PageNode first = null;
    PageNode last = null;
    /** Cross-reference entries, 2000 to a block; entry i of block b is object b * 2000 + i. */
    List<String[]> xrefBlocks = new ArrayList<String[]>();
    String[] xrefBlock = null;

    PdfDocument(PdfCreator2 creator) {
        this.creator = creator;
    }
}
