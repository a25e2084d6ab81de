package com.belnonex.pfu.mobile.device;

/**
 * Error information returned by the ScanSnap device methods. 0 is no error; 40961 another device
 * is connected, 40962 invalid scan settings, 40963 device not connected, 40964 call out of
 * sequence, 40965 scanning, 40966 save folder missing, 40967 PDF failed, 40968 invalid password,
 * 65535 unknown.
 */
public class SSDeviceError extends PFUDeviceError {

    SSDeviceError(int errorCode) {
        super(errorCode);
    }
}
