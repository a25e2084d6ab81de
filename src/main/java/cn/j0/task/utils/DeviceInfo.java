package cn.j0.task.utils;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import cn.j0.task.BaseApplication;

import java.util.Map;

public class DeviceInfo {
	//操作系统
	private String os;
	//应用程序版本
	private String appVersion;
	//设备Id
	private String deviceId;
	//设备分辨率
	private String deviceResolution;
	//设备名称
	private String deviceName;
	
	/**
	 * Built when the class first loads, and the constructor calls BaseApplication.getInstance(),
	 * so that instance must already exist by then.
	 */
	private static DeviceInfo instance=new DeviceInfo();

	public DeviceInfo() {
		setAppVersion(BaseApplication.getInstance().getAppVersionName());
		// Gives text such as "android:" followed by the release string.
		setOs(String.format("android:%s", Build.VERSION.RELEASE));
		
		TelephonyManager tm=(TelephonyManager)BaseApplication.getInstance().getSystemService(Context.TELEPHONY_SERVICE);
		// Reading the device id needs the phone-state permission, and the value can be null on
		// devices without telephony.
		setDeviceId(tm.getDeviceId());
		
		DisplayMetrics display = BaseApplication.getInstance().getResources().getDisplayMetrics();
		// Width then height in pixels for the current orientation, e.g. "1080 x 1920".
		setDeviceResolution(String.format("%s x %s", display.widthPixels, display.heightPixels));
		
		setDeviceName(String.format("%s_%s", Build.MODEL, Build.DEVICE));
	}
	
	public static DeviceInfo getInstance(){
		return instance;
	}
	
	public static Map<String,String> getDeviceInfo(){
		// The map is always built from the shared instance, not from any other DeviceInfo.
		return JsonUtil.deSerializeMap(instance);
	}

	/**
	 * @return the os
	 */
	public String getOs() {
		return os;
	}

	/**
	 * @param os the os to set
	 */
	public void setOs(String os) {
		this.os = os;
	}

	/**
	 * @return the appVersion
	 */
	public String getAppVersion() {
		return appVersion;
	}

	/**
	 * @param appVersion the appVersion to set
	 */
	public void setAppVersion(String appVersion) {
		this.appVersion = appVersion;
	}

	/**
	 * @return the deviceId
	 */
	public String getDeviceId() {
		return deviceId;
	}

	/**
	 * @param deviceId the deviceId to set
	 */
	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	/**
	 * @return the deviceResolution
	 */
	public String getDeviceResolution() {
		return deviceResolution;
	}

	/**
	 * @param deviceResolution the deviceResolution to set
	 */
	public void setDeviceResolution(String deviceResolution) {
		this.deviceResolution = deviceResolution;
	}

	/**
	 * @return the deviceName
	 */
	public String getDeviceName() {
		return deviceName;
	}

	/**
	 * @param deviceName the deviceName to set
	 */
	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}
}
