package com.belnonex.pfu.mobile.device;

/**
 * One READ request and the page loop's progress through the sides it reads.
 */
class ReadCommand {
    // the READ command block (buildReadPacket)
    /** Data type code: 0 image data, 128/129/131 status pages. */
    int type = 0;
    int subType = 0;
    /** false sends 0x80 in byte 5. */
    boolean useDefault = false;
    /** Transfer length for image data, sent in three bytes; also the packet's timeout word. */
    int address = 0;
    int length = 0;
    int option = 0;

    // how releaseSession asks for the pages
    boolean singleMode = false;
    int startOffset = 0;
    int endOffset = 0;
    int dataQualifier = 0;

    // progress of the page loop
    /** Sides read so far: in duplex an even count is a front, an odd count a back. */
    int sideCount = 0;
    int blockIndex = 0;
    /** Whether a finished side is checked for a multi-feed. */
    boolean checkMultiFeed = false;
    /**
     * Starts true: in duplex it toggles on every side, so pageNumber advances after each back;
     * in simplex it stays true, so pageNumber advances after every side.
     */
    boolean sheetComplete = true;
    /** Kept to one byte by scanOnePage. */
    int sequenceId = 0;
}
