package com.belnonex.pfu.mobile.device;

import android.content.Context;

import java.lang.reflect.Method;
import java.util.List;

/*
 * Abstract class of PFU device management.
 * This class manages the vendor classes (PFU device) and provides search function.
 */
public abstract class PFUDeviceManager {

	/*
	 * A constant indicating an unknown device type.
	 */
	public static final int PFUDEVICETYPE_UNKNOW = 0;

	/*
	 * A constant indicating all ScanSnap device types.
	 */
	public static final int PFUSCANSNAP_ALL		= 0;

	/*
	 * The logging constant that disables log output.
	 */
	public static final int LOG_LEVEL_NOLOG = com.belnonex.pfu.mobile.device.PFULog.LOG_LEVEL_NOLOG;

	/*
	 * Logging constant defining the error level.
	 */
	public static final int LOG_LEVEL_ERROR = com.belnonex.pfu.mobile.device.PFULog.LOG_LEVEL_ERROR;

	/*
	 * The logging constants that define information levels.
	 */
	public static final int LOG_LEVEL_INFO	= com.belnonex.pfu.mobile.device.PFULog.LOG_LEVEL_INFO;

	/*
	 * The logging constant that specifies the debug level.
	 */
	public static final int LOG_LEVEL_DEBUG	= com.belnonex.pfu.mobile.device.PFULog.LOG_LEVEL_DEBUG;

	/* --- Variables --- */
	PFUDevice m_connectedDevice = null;	//Variables that hold the connected device information.
	/**
	 * Starts as the unknown type, whose value 0 is the same as PFUSCANSNAP_ALL.
	 */
	int m_nDeviceType = PFUDEVICETYPE_UNKNOW;		//Variables that hold device types.

	/**
	 * Package-private, so a concrete manager must be declared in this package.
	 */
	abstract void setAppContext(Context context);

	/**
	 * Return device manager instance.
	 * Return the vendor's device handling class instance of PFUDeviceManager's subclass.
	 * @param cls Class information for instances
	 * @param type Target device type
	 * @param appContext Application context
	 * @return Device manager
	 */
	public static PFUDeviceManager getDeviceManagerWithType(Class<? extends PFUDeviceManager> cls, int type,Context appContext){
		PFUDeviceManager dManegr = null;
		try {
		    // The class must declare a public static getDeviceManager(int, Context). It is invoked
		    // with no receiver, and its result must be a PFUDeviceManager.
		    Method method = cls.getMethod("getDeviceManager",int.class,Context.class);
		    dManegr = (PFUDeviceManager)method.invoke(null,type,appContext);

		} catch (Exception e) {
			// Any failure is only printed, including a missing method, a failed cast or an
			// exception thrown inside the method. The caller then gets null and must check for it.
			System.err.println( e );
		}
		return dManegr;
	}


	/**
	 * Initiate the search for the device.
	 * Devices of the designated type are searched for.
	 * @param nDeviceType Type of device
	 * @return Error information
	 */
	public abstract PFUDeviceError searchForDevices(int nDeviceType);

	/**
	 * Retrieve a list of searched devices.
	 * @return Device list
	 */
	public abstract List<PFUDevice> getDeviceList();

	/**
	 * Search for the specified device and create a device object.
	 * @param ipAddress IP address in character string format corresponding to device
	 * @return Error information
	 */
	public abstract PFUDeviceError findDeviceUnicast(String ipAddress);

	/**
	 * Returns information about a currently connected device.
	 * @return Device information
	 */
	public PFUDevice getConnectedDevice(){
		return m_connectedDevice;
	}

	/**
	 * Get device log
	 * Get the current log output level
	 * @return Log output level
	 */
	public int getLogLevel(){
		// The level lives in the single PFULog instance, so it is shared by every manager.
		return PFULog.getInstance().getLogLevel();
	}

	/**
	 * Set device log
	 * Set the log level of setting's log output.
	 * @param logLevel Log output level
	 */
	public void setLogLevel(int logLevel){
		PFULog.getInstance().setLogLevel(logLevel);
	}
}
