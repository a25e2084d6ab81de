package com.belnonex.pfu.mobile.device;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

/**
 * The phone's identity on the Wi-Fi network, as sent in search and reserve packets: a host code
 * (the IPv4 address of the Wi-Fi interface as an int) and the six bytes of its MAC address.
 */
class LocalDeviceInfo {

    private final int hostCode;
    private final byte[] hostNameBytes;

    private LocalDeviceInfo(int hostCode, byte[] hostNameBytes) {
        this.hostCode = hostCode;
        this.hostNameBytes = hostNameBytes;
    }

    /**
     * Reads the identity from the Wi-Fi state. Returns null while Wi-Fi is off or not connected,
     * since no packet can be built then.
     */
    static LocalDeviceInfo getInstance(Context context) {
        if (context == null) {
            return null;
        }
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifiManager == null || !wifiManager.isWifiEnabled()) {
            return null;
        }
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        if (wifiInfo == null) {
            return null;
        }
        byte[] mac = new byte[6];
        String macAddress = wifiInfo.getMacAddress();
        if (macAddress != null) {
            // "02:00:00:00:00:00" gives 02 00 00 00 00 00; a malformed address leaves zeros.
            String[] parts = macAddress.split(":");
            for (int i = 0; i < 6 && i < parts.length; i++) {
                try {
                    mac[i] = (byte) Integer.parseInt(parts[i], 16);
                } catch (NumberFormatException e) {
                    mac[i] = 0;
                }
            }
        }
        return new LocalDeviceInfo(wifiInfo.getIpAddress(), mac);
    }

    static LocalDeviceInfo get(Context context) {
        return getInstance(context);
    }

    int getHostCode() {
        return hostCode;
    }

    int getCode() {
        return getHostCode();
    }

    /** The six MAC bytes. */
    byte[] getHostNameBytes() {
        return hostNameBytes;
    }
}
