package com.belnonex.pfu.mobile.device;

import java.io.Serializable;

/**
 * One scanned sheet, as broadcast with SSDeviceDidScanPage: its number and the image files of its
 * front and back. A blank or missing side has a null path.
 */
public class SSDevicePageInfo implements Serializable {

    private int pageNumber;
    private String filePathFront;
    private String filePathBack;
    private boolean frontBlank;
    private boolean backBlank;

    SSDevicePageInfo(int pageNumber, String filePathFront, String filePathBack, boolean frontBlank, boolean backBlank) {
        this.pageNumber = pageNumber;
        this.filePathFront = filePathFront;
        this.filePathBack = filePathBack;
        this.frontBlank = frontBlank;
        this.backBlank = backBlank;
    }

    public String getFilePathFront() {
        return filePathFront;
    }

    public String getFilePathBack() {
        return filePathBack;
    }
}
