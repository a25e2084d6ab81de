package com.belnonex.pfu.mobile.device;

import java.io.Serializable;

/*
 * Class related to device connection status.
 * Classes related to the connection status (connected with PFU device / disconnected from PFU device) of the application device are described.
 */
public class PFUDeviceConnectStatus implements Serializable {

	/**
	 * Keep this value fixed while the serialized form is unchanged, or instances serialized
	 * earlier will fail to deserialize.
	 */
	private static final long serialVersionUID = 8348532494960332271L;

	/*
	 * Variable to store the device connection status.
	 */
	private int m_statusCode = DEVICE_STATUS_DISCONNECTED;

	/*
	 * Constant indicating the state in which the device is not connected to PFU device.
	 */
	public final static int DEVICE_STATUS_DISCONNECTED = 4097;

	/*
	 * Constant indicating the state where disconnection processing is being performed with the PFU device
	 */
	public final static int DEVICE_STATUS_DISCONNECTING = 4098;

	/*
	 * The constant which indicates the state where the device is connected with the PFU Device.
	 */
	public final static int DEVICE_STATUS_CONNECTED = 4099;

	/*
	 * Constant indicating the state where the terminal is trying to connect the device to the PFU Device.
	 */
	public final static int DEVICE_STATUS_ATTEMPTING_CONNECTION = 4100;


	/**
	 * Generate PFUDeviceStatus by passing in the device connection status at constructor.
	 * @param status Device connection status
	 */
	PFUDeviceConnectStatus(int status){
		// Any int is stored as given, so getStatus can return a value outside the four
		// DEVICE_STATUS constants. Only classes in this package can create a status.
		m_statusCode = status;
	}

	/**
	 * Returns the device connection status setting.
	 * @return Device connection status setting. [DEVICE_STATUS_DISCONNECTED] [DEVICE_STATUS_DISCONNECTING] [DEVICE_STATUS_CONNECTED] [DEVICE_STATUS_ATTEMPTING_CONNECTION]
	 */
	public int getStatus(){
		return m_statusCode;
	}
}
