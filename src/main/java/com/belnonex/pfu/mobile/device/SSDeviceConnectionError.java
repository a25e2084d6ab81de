package com.belnonex.pfu.mobile.device;

import java.io.Serializable;

/**
 * Connection error information
 * <p>This class provides the error definitions <code>DEVICE_USED</code>,
 *  <code>WRONG_PASSWORD</code>, <code>BAD_NETWORK_CONNECTION</code> and
 * <code>UNEXPECTED_SW_ERROR</code>.</p>
 */
public class SSDeviceConnectionError implements Serializable {

	/**
	 * Connect failed because the device is used by another device.
	 */
	public final static int DEVICE_USED   = 1;

	/**
	 * Connect failed because of a wrong password. 
	 */
	public final static int WRONG_PASSWORD  = 2;
	
    /**
     * Connect failed because of a bad network.
     */
	public final static int BAD_NETWORK_CONNECTION  = 4;
	
    /**
     * Connect failed because of an unexpected software error.
     */
	public final static int UNEXPECTED_SW_ERROR  = 5;
	
    /**
     * This is 0 unless set through the package-private constructor. The named codes are 1, 2, 4
     * and 5.
     */
    private int errorCode = 0;
   
    /**
     * Any int is stored as given; nothing limits it to the named codes.
     */
    SSDeviceConnectionError (int errorCode) {
		this.errorCode = errorCode;
	}
    
    public int getErrorCode() {
        return errorCode;
    }
}
