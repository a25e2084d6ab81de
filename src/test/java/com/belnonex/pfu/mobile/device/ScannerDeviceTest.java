/*
 * Runs the scanner package's device manager against a StubScanner bound to a loopback address,
 * making the calls the scanner screens make. setUp waits for the package's leftover threads,
 * points searches at that address, makes a new scan folder with registered storage stats, listens
 * for the package's notify broadcasts and gets the manager for device type 4150. Each test starts
 * its own StubScanner and goes through findAndConnect, settings and await. await idles the main
 * looper until the wanted broadcast is in received and takes it out. tearDown ends any session and
 * disconnects, then waits for the threads, and always stops the scanner and unregisters the
 * receiver.
 */
package com.belnonex.pfu.mobile.device;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

import stubscanner.StubScanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The scanner package against the stand-in device (stubs/scanner) on the lane's loopback address,
 * through the calls the scanner screens make: search, connect, scan (twice in one connection), disconnect, and the
 * paths the code checks: a wrong password, a scan with no paper, the scanner releasing itself.
 */
@RunWith(RobolectricTestRunner.class)
public class ScannerDeviceTest {

    /**
     * Every action is NOTIFY + name + ".msg", and its payload extra is NOTIFY + name + ".data".
     */
    private static final String NOTIFY = "com.belnonex.pfu.mobile.device.notify.";

    private StubScanner scanner;
    private String address;
    private PFUDeviceManager manager;
    private File folder;
    /**
     * Filled by receiver while the main looper is idled and drained by await; pages() reads it
     * without removing anything.
     */
    private final List<Intent> received = new ArrayList<Intent>();
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Log broadcasts are only printed, and only when scanner.log is set; they never land
            // in received, so await can't match them.
            if (intent.getAction().equals(NOTIFY + "PfuLogOutput.msg")) {
                if (System.getProperty("scanner.log") != null) {
                    System.out.println(intent.getStringExtra(NOTIFY + "PfuLogOutput.data"));
                }
                return;
            }
            received.add(intent);
        }
    };

    @Before
    public void setUp() throws Exception {
        // an earlier test's search or release still running would reach into this one
        ScannerWork.awaitEnd();
        // the test lane's loopback address (127.0.0.1 by default), so lanes never share a scanner
        address = System.getProperty("stub.server.host", "127.0.0.1");
        // Set before the manager is created and any search starts, so searches ask the scanner's
        // address.
        System.setProperty(PFUSSDeviceManager.SEARCH_ADDRESS_PROPERTY, address);
        Application app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The nanoTime suffix gives each test a new, empty folder, so one test never sees another
        // test's files.
        folder = new File(app.getCacheDir(), "ScanSnap" + System.nanoTime());
        assertTrue(folder.mkdirs());
        // Registers 100000 blocks with 90000 free and 90000 available, so StatFs queries on the
        // folder report space.
        ShadowStatFs.registerStats(folder, 100000, 90000, 90000);
        IntentFilter filter = new IntentFilter();
        for (String action : new String[]{"PfuListOfDeviceDidChange", "PfuDeviceDidConnect", "PfuDeviceDidDisconnect",
                "PfuDeviceFailToConnect", "SSDeviceDidScanPage", "SSDeviceDidFinishScan", "SSDeviceDidErrorDuringScan",
                "SSDeviceDidPowerOff", "PfuLogOutput"}) {
            // PfuLogOutput is listened for too, so its messages can be printed.
            filter.addAction(NOTIFY + action + ".msg");
        }
        LocalBroadcastManager.getInstance(app).registerReceiver(receiver, filter);
        manager = PFUDeviceManager.getDeviceManagerWithType(PFUSSDeviceManager.class, 4150, app);
        assertNotNull(manager);
        // Log output is raised only when the scanner.log property asks for it.
        if (System.getProperty("scanner.log") != null) {
            manager.setLogLevel(PFUDeviceManager.LOG_LEVEL_INFO);
        }
    }

    @After
    public void tearDown() {
        try {
            // A test that failed mid-session can leave a device connected; ending the session and
            // disconnecting frees the scanner for the next test.
            PFUSSDevice device = (PFUSSDevice) manager.getConnectedDevice();
            if (device != null) {
                device.endScanSession();
                device.disconnect();
                await("PfuDeviceDidDisconnect");
            }
            ScannerWork.awaitEnd();
            // hands out the broadcasts those threads sent last, within this test
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            if (scanner != null) {
                scanner.stop();
            }
            LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).unregisterReceiver(receiver);
        }
    }

    private PFUSSDevice findAndConnect(String password) {
        // searchForDevices only starts the search and returns code 0; the list comes later with
        // the PfuListOfDeviceDidChange broadcast.
        assertEquals(0, manager.searchForDevices(0).getErrorCode());
        await("PfuListOfDeviceDidChange");
        List<PFUDevice> devices = manager.getDeviceList();
        assertEquals(1, devices.size());
        PFUSSDevice device = (PFUSSDevice) devices.get(0);
        assertEquals("Stub iX500", device.getDeviceName());
        // Null leaves the password unset.
        if (password != null) {
            device.setPassword(password);
        }
        // connect returns 0 even when the password is wrong; the failure arrives later as
        // PfuDeviceFailToConnect, as the password test shows.
        assertEquals(0, device.connect().getErrorCode());
        return device;
    }

    private SSDeviceScanSettings settings() {
        SSDeviceScanSettings settings = new SSDeviceScanSettings();
        settings.setPaperSize(0);
        settings.setColorMode(0);
        settings.setBrightness(0);
        settings.setImageQuality(0);
        settings.setCompression(4);
        settings.setScanningSide(1);
        settings.setBlankRemove(1);
        settings.setFileFormat(0);
        // Ends with a slash, so page files are written inside the folder.
        settings.setSaveFolderPath(folder.getAbsolutePath() + "/");
        return settings;
    }

    @Test
    public void findsConnectsScansTwiceAndDisconnects() throws Exception {
        scanner = new StubScanner("Stub iX500", null, 2, address);
        scanner.start();
        PFUSSDevice device = findAndConnect(null);
        await("PfuDeviceDidConnect");
        assertTrue(scanner.isReserved());
        assertEquals(4099, device.getScanStatus().getStatus());

        // two sheets, both sides
        assertEquals(0, device.beginScanSession().getErrorCode());
        assertEquals(0, device.scanDocuments(settings()).getErrorCode());
        await("SSDeviceDidFinishScan");
        // Collects the page broadcasts still in received, one per sheet: 2 sheets give 2 page
        // infos, each with a front and a back file.
        List<SSDevicePageInfo> pages = pages();
        assertEquals(2, pages.size());
        for (SSDevicePageInfo page : pages) {
            assertJpeg(page.getFilePathFront());
            assertJpeg(page.getFilePathBack());
        }
        assertEquals(0, device.endScanSession().getErrorCode());
        // endScanSession sends END JOB on a thread of its own, which then closes the data link
        awaitEndJob(1);

        // a second scan in the same connection
        received.clear();
        // Refills the hopper with one sheet, since the first scan used both.
        scanner.setSheets(1);
        assertEquals(0, device.beginScanSession().getErrorCode());
        assertEquals(0, device.scanDocuments(settings()).getErrorCode());
        await("SSDeviceDidFinishScan");
        assertEquals(1, pages().size());
        assertEquals(0, device.endScanSession().getErrorCode());

        assertEquals(0, device.disconnect().getErrorCode());
        await("PfuDeviceDidDisconnect");
        // The disconnect released the reservation on the scanner.
        assertFalse(scanner.isReserved());
        assertEquals(null, manager.getConnectedDevice());
    }

    @Test
    public void noPaperIsReported() throws Exception {
        // An empty hopper: the scan starts with code 0, and the problem only comes back as a
        // broadcast.
        scanner = new StubScanner("Stub iX500", null, 0, address);
        scanner.start();
        PFUSSDevice device = findAndConnect(null);
        await("PfuDeviceDidConnect");
        assertEquals(0, device.beginScanSession().getErrorCode());
        assertEquals(0, device.scanDocuments(settings()).getErrorCode());
        Intent error = await("SSDeviceDidErrorDuringScan");
        SSDeviceScanningError scanningError = (SSDeviceScanningError) error.getSerializableExtra(
                NOTIFY + "SSDeviceDidErrorDuringScan.data");
        // Code 3 matches the sense key 3 that StubScanner sends when the hopper is empty.
        assertEquals(3, scanningError.getErrorCode());
        assertEquals(0, device.endScanSession().getErrorCode());
    }

    @Test
    public void wrongPasswordFailsAndTheRightOneConnects() throws Exception {
        scanner = new StubScanner("Stub iX500", "4711", 1, address);
        scanner.start();
        // The scanner wants 4711, but 1234 is sent.
        PFUSSDevice device = findAndConnect("1234");
        Intent failure = await("PfuDeviceFailToConnect");
        SSDeviceConnectionError error = (SSDeviceConnectionError) failure.getSerializableExtra(
                NOTIFY + "PfuDeviceFailToConnect.data");
        assertEquals(SSDeviceConnectionError.WRONG_PASSWORD, error.getErrorCode());
        // The reserve was refused, so the scanner holds no reservation.
        assertFalse(scanner.isReserved());

        // Connects the same device object again with the corrected password.
        device.setPassword("4711");
        assertEquals(0, device.connect().getErrorCode());
        await("PfuDeviceDidConnect");
        assertTrue(scanner.isReserved());
    }

    @Test
    public void scannerReleasingItselfDisconnects() throws Exception {
        scanner = new StubScanner("Stub iX500", null, 1, address);
        scanner.start();
        findAndConnect(null);
        await("PfuDeviceDidConnect");
        // The release count is taken before, so the check below only looks at releases caused by
        // releaseItself.
        int releases = scanner.releases;
        scanner.releaseItself();
        // The power-off notice comes first, then the disconnect.
        await("SSDeviceDidPowerOff");
        await("PfuDeviceDidDisconnect");
        assertEquals(null, manager.getConnectedDevice());
        // the scanner released itself, so no release request was sent back
        assertEquals(releases, scanner.releases);
    }

    private void awaitEndJob(int count) throws InterruptedException {
        // Polls every 20 ms for up to 10 s until the END JOB count is reached and every data
        // connection is closed; the asserts afterwards report the actual values if time ran out.
        long end = System.currentTimeMillis() + 10000;
        while ((scanner.endJobs < count || scanner.openDataConnections() > 0) && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertEquals(count, scanner.endJobs);
        assertEquals(0, scanner.openDataConnections());
    }

    private List<SSDevicePageInfo> pages() {
        List<SSDevicePageInfo> pages = new ArrayList<SSDevicePageInfo>();
        for (Intent intent : received) {
            if (intent.getAction().equals(NOTIFY + "SSDeviceDidScanPage.msg")) {
                pages.add((SSDevicePageInfo) intent.getSerializableExtra(NOTIFY + "SSDeviceDidScanPage.data"));
            }
        }
        return pages;
    }

    /**
     * Checks for the two JPEG start-of-image bytes, FF then D8, rather than decoding the image.
     */
    private static void assertJpeg(String path) throws Exception {
        assertNotNull(path);
        File file = new File(path);
        assertTrue(path, file.isFile());
        FileInputStream in = new FileInputStream(file);
        try {
            assertEquals(0xFF, in.read());
            assertEquals(0xD8, in.read());
        } finally {
            in.close();
        }
    }

    /** Idles the main looper until the package broadcast the action (at most 20 s). */
    private Intent await(String action) {
        // Each pass idles the main looper, which hands queued local broadcasts to receiver, then
        // looks for the action.
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            for (Intent intent : received) {
                if (intent.getAction().equals(NOTIFY + action + ".msg")) {
                    // Removing the matched intent means a second await for the same action waits
                    // for a new broadcast; returning at once keeps the removal from disturbing the
                    // loop.
                    received.remove(intent);
                    return intent;
                }
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt stops waiting and falls through to the failure.
                break;
            }
        }
        // The failure message lists the actions still held and any error codes they carry; the
        // return below is never reached, because fail throws.
        fail("no " + action + " within 20 s; got " + actions() + errors());
        return null;
    }

    private String errors() {
        StringBuilder sb = new StringBuilder();
        for (Intent intent : received) {
            // The payload key is derived from the action by swapping ".msg" for ".data".
            Object data = intent.getSerializableExtra(intent.getAction().replace(".msg", ".data"));
            if (data instanceof SSDeviceScanningError) {
                sb.append(" scanning error ").append(((SSDeviceScanningError) data).getErrorCode());
            } else if (data instanceof SSDeviceConnectionError) {
                sb.append(" connection error ").append(((SSDeviceConnectionError) data).getErrorCode());
            }
        }
        return sb.toString();
    }

    private String actions() {
        StringBuilder sb = new StringBuilder();
        for (Intent intent : received) {
            // The NOTIFY prefix is stripped, leaving only the action names, e.g.
            // "PfuDeviceDidConnect.msg".
            sb.append(intent.getAction().substring(NOTIFY.length())).append(' ');
        }
        return sb.toString();
    }
}
