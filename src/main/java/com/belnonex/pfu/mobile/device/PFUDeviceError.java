package com.belnonex.pfu.mobile.device;

/*
 * A class of error information returned from each method provided in this framework.
 * This class is used to return various errors.
 */
public abstract class PFUDeviceError {

	//ERROR INFORMATION
	/*
	 * A constant indicating the cause of an unknown error has occurred.
	 */
	public static final int PFUDEVICEERR_UNKNOWERR = 0xFFFF;

	/*
	 * A constant that indicates that the device has been obtained successfully (no error).
	 */
	public static final int PFUDEVICEERR_NOERR = 0;

	/*
	 * Variables holding error information.
	 */
	private int m_errorCode = 0;

	/**
	 * Generate PFUDeviceError by passing in error information.
	 * @param ErrorCode Error Code
	 */
	PFUDeviceError(int ErrorCode) {
		// The code is stored unchecked, so values other than the two constants can be returned.
		// Only subclasses in this package can call this constructor.
		m_errorCode = ErrorCode;
	}

	/**
	 * Returns the error information that occurred in the processing method.
	 * @return Error information [PFUDEVICEERR_UNKNOWERR,PFUDEVICEERR_NOERR]
	 */
	public int  getErrorCode() {
		return m_errorCode;
	}
}
