package com.belnonex.pfu.mobile.device;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The scanners one DeviceFinder has found, in the order their replies arrived, keyed by MAC
 * address (or IP address when a reply carries no MAC).
 */
class DeviceRegistry {

    private final DeviceFinder finder;
    final Map<String, HostInfo> hosts = new LinkedHashMap<String, HostInfo>();

    DeviceRegistry(DeviceFinder finder) {
        this.finder = finder;
    }

    synchronized void clear() {
        hosts.clear();
    }

    synchronized void add(HostInfo hostInfo) {
        String key = hostInfo.getMacAddress() != null ? hostInfo.getMacAddress() : hostInfo.getIPAddress();
        hosts.put(key, hostInfo);
    }

    /** A copy, so the caller may keep it while new replies arrive. */
    synchronized List<HostInfo> getHostList() {
        return new ArrayList<HostInfo>(hosts.values());
    }
}
