package com.belnonex.pfu.mobile.device;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The ScanSnap device manager. There is one manager; it owns the DeviceFinder that searches the
 * Wi-Fi network and the one ScanSession every device connects through, and it keeps the
 * connected scanner alive.
 * <p>The search normally broadcasts. When the system property {@code pfu.scanner.address} is set
 * (for example to 127.0.0.1), searchForDevices asks that one address instead, through
 * findDeviceUnicast, and nothing is broadcast.</p>
 */
public class PFUSSDeviceManager extends PFUDeviceManager {

    /** The setting that sends the search to one address instead of the broadcast address. */
    static final String SEARCH_ADDRESS_PROPERTY = "pfu.scanner.address";

    private static PFUSSDeviceManager sharedManager = null;

    /** The session every device of this manager connects through. */
    static ScanSession sharedSession = new ScanSession();

    private final DeviceFinder deviceFinder = new DeviceFinder();
    /** The device objects handed out so far, one per scanner, so a password set on one stays. */
    private final ArrayList<PFUSSDevice> devices = new ArrayList<PFUSSDevice>();
    private Context appContext = null;
    private HostInfo connectedHost = null;

    private PFUSSDeviceManager() {
    }

    /**
     * Called by PFUDeviceManager.getDeviceManagerWithType through reflection.
     * @param type Device type, e.g. 4150; it picks the search packet's tag
     * @param context Application context
     */
    public static PFUDeviceManager getDeviceManager(int type, Context context) {
        PFUSSDeviceManager manager = getInstance();
        manager.m_nDeviceType = type;
        manager.deviceFinder.setProductCode(type);
        manager.setAppContext(context);
        return manager;
    }

    static synchronized PFUSSDeviceManager getInstance() {
        if (sharedManager == null) {
            sharedManager = new PFUSSDeviceManager();
        }
        return sharedManager;
    }

    static PFUSSDeviceManager instance() {
        return getInstance();
    }

    static PFUSSDeviceManager getSharedManager() {
        return getInstance();
    }

    @Override
    void setAppContext(Context context) {
        appContext = context.getApplicationContext();
        // The log, the session and the devices all broadcast through this context.
        PFULog.setContext(appContext);
        ScanSession.setContext(appContext);
        PFUSSDevice.setContext(appContext);
        deviceFinder.context = appContext;
    }

    /**
     * Starts a search; the devices found arrive with PfuListOfDeviceDidChange.
     * @param nDeviceType 0 for every ScanSnap model, otherwise the finder's model filter bits
     */
    @Override
    public PFUDeviceError searchForDevices(int nDeviceType) {
        String address = System.getProperty(SEARCH_ADDRESS_PROPERTY);
        if (address != null && !address.equals("")) {
            deviceFinder.setScanFilter(nDeviceType);
            return findDeviceUnicast(address);
        }
        return startFinding(nDeviceType, true, "");
    }

    @Override
    public PFUDeviceError findDeviceUnicast(String ipAddress) {
        if (ipAddress == null || ipAddress.equals("")) {
            return new SSDeviceError(40962);
        }
        return startFinding(-1, false, ipAddress);
    }

    /**
     * @param filter the model filter, or -1 to keep the current one
     */
    private synchronized PFUDeviceError startFinding(int filter, boolean broadcast, String address) {
        if (appContext == null) {
            return new SSDeviceError(65535);
        }
        // One search at a time.
        if (deviceFinder.finding) {
            return new SSDeviceError(40964);
        }
        if (filter != -1) {
            deviceFinder.setScanFilter(filter);
        }
        if (!deviceFinder.startDeviceFinding(broadcast, address)) {
            return new SSDeviceError(65535);
        }
        return new SSDeviceError(0);
    }

    /**
     * The scanners of the last search, in the order they answered. A scanner keeps its device
     * object from one call to the next.
     */
    @Override
    public synchronized List<PFUDevice> getDeviceList() {
        ArrayList<PFUDevice> list = new ArrayList<PFUDevice>();
        for (Object found : deviceFinder.getDevices()) {
            HostInfo hostInfo = (HostInfo) found;
            PFUSSDevice device = null;
            for (PFUSSDevice known : devices) {
                if (known.getHostInfo().isScanSnapSame(hostInfo)) {
                    device = known;
                    break;
                }
            }
            if (device == null) {
                device = new PFUSSDevice(hostInfo);
                devices.add(device);
            } else if (device.getScanStatus().getStatus() == 4097) {
                // a scanner not in use takes the address and ports of its latest reply
                device.hostInfo = hostInfo;
            }
            list.add(device);
        }
        return list;
    }

    /**
     * Records the scanner a session has connected to and keeps it alive: if it stops answering,
     * the session is disconnected.
     */
    synchronized void setConnectedHost(HostInfo hostInfo) {
        connectedHost = hostInfo;
        deviceFinder.startKeepAlive(hostInfo);
    }

    /** The connected scanner is gone: stops its keep-alive. */
    void releaseDevice() {
        deviceFinder.stopKeepAlive();
        synchronized (this) {
            connectedHost = null;
        }
    }

    /**
     * The phone's Wi-Fi MAC address as six hex pairs joined by colons, or null without Wi-Fi.
     */
    String getMacAddress() {
        if (appContext == null) {
            return null;
        }
        WifiManager wifiManager = (WifiManager) appContext.getSystemService(Context.WIFI_SERVICE);
        if (wifiManager == null) {
            return null;
        }
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        return wifiInfo == null ? null : wifiInfo.getMacAddress();
    }
}
