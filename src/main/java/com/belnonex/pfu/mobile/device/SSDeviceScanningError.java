package com.belnonex.pfu.mobile.device;

import java.io.Serializable;

/**
 * Why a scan stopped, as broadcast with SSDeviceDidErrorDuringScan: for example 1 paper jam, 2 cover
 * open, 3 no paper, 4 save folder missing, 5 out of memory, 6 not enough free space, 7 PDF too
 * large, 8 communication error, 9 carrier sheet, 10 file error, 12 only blank pages, 13 emergency
 * stop, 14 battery or temperature stop, 256 unknown, 257 scanner error.
 */
public class SSDeviceScanningError implements Serializable {

    private int errorCode = 0;

    SSDeviceScanningError(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
