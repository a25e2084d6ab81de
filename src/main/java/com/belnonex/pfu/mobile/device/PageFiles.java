package com.belnonex.pfu.mobile.device;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The file of the side being saved and the stream that writes it.
 */
class PageFiles {
    File file = null;
    FileOutputStream output = null;

    /**
     * Forgets the file and the stream before the next side is opened. The stream is not closed
     * here; the page loop closes it when the side is complete.
     */
    void reset() {
        file = null;
        output = null;
    }
}
