package com.belnonex.pfu.mobile.device;

import java.io.Serializable;

/**
 * A device's scan status, as broadcast with SSDeviceScanStatusDidChange: 4097 disconnected, 4098
 * disconnecting, 4099 connected and ready, 4100 connecting, 40961 scanning, 40962 paused for a
 * multi-feed, 40963 stopped by an error.
 */
public class SSDeviceScanStatus implements Serializable {

    private int status = 0;

    SSDeviceScanStatus(int status) {
        this.status = status;
    }

    public int getStatus() {
        return status;
    }
}
