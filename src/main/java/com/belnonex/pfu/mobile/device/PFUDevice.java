package com.belnonex.pfu.mobile.device;

/*
 * Abstract class of a PFU device found by a PFUDeviceManager.
 * A vendor device class (PFUSSDevice) describes one device and connects to it.
 */
public abstract class PFUDevice {

	/*
	 * The connection status of the device, one of the PFUDeviceConnectStatus constants.
	 */
	int m_connectionStatus = PFUDeviceConnectStatus.DEVICE_STATUS_DISCONNECTED;

	/**
	 * Returns the device type.
	 * @return Device type
	 */
	public abstract int getDeviceType();

	/**
	 * Returns the device name.
	 * @return Device name
	 */
	public abstract String getDeviceName();

	/**
	 * Returns the MAC address of the device.
	 * @return MAC address, e.g. 00:1A:2B:3C:4D:5E
	 */
	public abstract String getMacAddress();

	/**
	 * Returns the product ID of the device.
	 * @return Product ID
	 */
	public abstract String getProductID();

	/**
	 * Starts connecting to the device.
	 * @return Error information
	 */
	public abstract PFUDeviceError connect();

	/**
	 * Disconnects from the device.
	 * @return Error information
	 */
	public abstract PFUDeviceError disconnect();
}
