package com.belnonex.pfu.mobile.device;

import java.io.Serializable;

/**
 * What discovery learned about one scanner (the search reply), plus what later commands add:
 * the inquiry data, the Wi-Fi and battery state and the model's capabilities.
 */
class HostInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    /** The packet tag of the reply; it is echoed in every packet to this scanner. */
    private int keyCode = 0;
    private short ifVersion = 0;
    /** 48 for a scanner. */
    private short hostType = 0;
    private boolean needPassword = false;
    private String ipAddress = "";
    /** Data port. */
    private int port1 = 0;
    /** Command (app interface) port. */
    private int port2 = 0;
    private String macAddress = null;
    /** 5 while a tool occupies the scanner. */
    private int status = 0;
    private String hostName = "";
    /** Lower case, padded to 16 characters as the scanner reports it, e.g. "scansnap ix500  ". */
    private String productName = null;
    private String vendor = null;
    private String revision = null;
    private boolean supportRotate = false;
    private boolean supportDualScan = false;
    private int wifiStatus = 0;
    private byte deviceWifiMode = 0;
    /** -1 while unknown. */
    private int batteryLevel = -1;
    /** 0 no battery, 1 not charging, 2 charging, 3 stopped (empty or too hot). */
    private int batteryStatus = 0;

    /**
     * Two records describe the same scanner when their MAC addresses match, or, lacking MAC
     * addresses, their IP addresses.
     */
    boolean isScanSnapSame(HostInfo other) {
        if (other == null) {
            return false;
        }
        if (macAddress != null && other.macAddress != null) {
            return macAddress.equalsIgnoreCase(other.macAddress);
        }
        return ipAddress != null && ipAddress.equals(other.ipAddress);
    }

    int getKeyCode() {
        return keyCode;
    }

    void setKeyCode(int keyCode) {
        this.keyCode = keyCode;
    }

    short getIFVersion() {
        return ifVersion;
    }

    void setIFVersion(short ifVersion) {
        this.ifVersion = ifVersion;
    }

    short getHostType() {
        return hostType;
    }

    void setHostType(short hostType) {
        this.hostType = hostType;
    }

    boolean getNeedPassword() {
        return needPassword;
    }

    void setNeedPassword(boolean needPassword) {
        this.needPassword = needPassword;
    }

    String getIPAddress() {
        return ipAddress;
    }

    void setIPAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    int getPort1() {
        return port1;
    }

    void setPort1(int port1) {
        this.port1 = port1;
    }

    int getPort2() {
        return port2;
    }

    void setPort2(int port2) {
        this.port2 = port2;
    }

    String getMacAddress() {
        return macAddress;
    }

    void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    int getStatus() {
        return status;
    }

    void setStatus(int status) {
        this.status = status;
    }

    String getHostName() {
        return hostName;
    }

    void setHostName(String hostName) {
        this.hostName = hostName;
    }

    String getProductName() {
        return productName;
    }

    void setProductName(String productName) {
        this.productName = productName;
    }

    void setVendor(String vendor) {
        this.vendor = vendor;
    }

    String getRevision() {
        return revision;
    }

    void setRevision(String revision) {
        this.revision = revision;
    }

    boolean isSupportRotate() {
        return supportRotate;
    }

    void setSupportRotate(boolean supportRotate) {
        this.supportRotate = supportRotate;
    }

    boolean isSupportDualScan() {
        return supportDualScan;
    }

    void setSupportDualScan(boolean supportDualScan) {
        this.supportDualScan = supportDualScan;
    }

    int getWifiStatus() {
        return wifiStatus;
    }

    void setWifiStatus(int wifiStatus) {
        this.wifiStatus = wifiStatus;
    }

    void setDeviceWifiMode(byte deviceWifiMode) {
        this.deviceWifiMode = deviceWifiMode;
    }

    int getBatteryLevel() {
        return batteryLevel;
    }

    void setBatteryLevel(int batteryLevel) {
        this.batteryLevel = batteryLevel;
    }

    int getBatteryStatus() {
        return batteryStatus;
    }

    void setBatteryStatus(int batteryStatus) {
        this.batteryStatus = batteryStatus;
    }
}
