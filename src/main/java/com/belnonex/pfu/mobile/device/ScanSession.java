/*
 * Runs one network session with a document scanner: reserving it, reading its identity and state,
 * running scan jobs that save page images or a PDF, and releasing it. connectToDevice binds a UDP
 * trigger socket and reserves the device over the command link (commandSocket). It then runs
 * inquiries over the data link (dataSocket) and starts the trigger listener and a fifteen-minute
 * auto-disconnect timer. releaseSession runs a job: disk checks, then prepareScan, then the
 * scanPages read loop. Requests carry the device key code and the local Wi-Fi address, and the
 * volatile active, running and aborted flags stop the I/O loops.
 */
package com.belnonex.pfu.mobile.device;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.StatFs;
import android.support.v4.content.LocalBroadcastManager;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.Timer;

/**
 * Instances share static state (hostInfo, ifVersion, cachedBytes, aborted, connectingFlag,
 * appContext). Attaching a device to one session therefore changes the target every other session
 * reads, and the local address is parsed only once per process.
 */
class ScanSession {

    /**
     * Fixed 256-entry table that buildImageTablePacket copies byte for byte into the send-table
     * data when the colour mode is 3; its contents go to the device unchanged, and the copy loop
     * reads exactly 256 entries.
     */
    final static byte[] ZERO_PAD = {
            0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15,
            16, 17, 18, 19, 20, 21, 22, 23, 24, 25, 26, 27, 28, 29, 30, 31,
            32, 33, 34, 35, 36, 37, 38, 39, 40, 41, 42, 43, 44, 45, 46, 47,
            48, 49, 50, 51, 52, 53, 54, 55, 56, 57, 58, 59, 60, 61, 62, 63,
            64, 65, 66, 67, 68, 69, 70, 71, 72, 73, 74, 75, 76, 77, 78, 79,
            80, 81, 82, 83, 84, 85, 86, 87, 88, 89, 90, 91, 92, 93, 94, 95,
            96, 97, 98, 99, 100, 101, 102, 103, 104, 105, 106, 107, 108, 109, 110, 111,
            112, 113, 114, 115, 116, 117, 118, 119, 120, 121, 122, 123, 124, 125, 126, 127,
            -128, -127, -126, -125, -123, -122, -121, -120, -118, -117, -116, -115, -113, -112, -111, -110,
            -109, -107, -106, -105, -104, -102, -101, -100, -99, -97, -96, -95, -94, -93, -91, -90,
            -89, -88, -86, -85, -84, -83, -81, -80, -79, -78, -76, -75, -74, -73, -72, -70,
            -69, -68, -67, -65, -64, -63, -62, -60, -59, -58, -57, -56, -54, -53, -52, -51,
            -49, -48, -47, -46, -44, -43, -42, -41, -39, -38, -37, -36, -35, -33, -32, -31,
            -30, -28, -27, -26, -25, -23, -22, -21, -20, -19, -17, -16, -15, -14, -12, -11,
            -10, -9, -7, -6, -5, -4, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1,
            -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1
    };
    /**
     * Fixed 256-entry table that buildImageTablePacket sends for every colour mode other than 3;
     * only indices 0 through 255 are read, so the array must not get shorter.
     */
    final static byte[] FILL_PAD = {
            0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15,
            16, 17, 18, 19, 20, 21, 22, 23, 24, 25, 26, 27, 28, 29, 30, 31,
            32, 33, 34, 35, 36, 37, 38, 39, 40, 41, 42, 43, 44, 45, 46, 47,
            48, 49, 50, 51, 52, 53, 54, 55, 56, 57, 58, 59, 60, 61, 62, 63,
            64, 65, 66, 67, 68, 69, 70, 71, 72, 73, 74, 75, 76, 77, 78, 79,
            80, 81, 82, 83, 84, 85, 86, 87, 88, 89, 90, 91, 92, 93, 94, 95,
            96, 97, 98, 99, 100, 101, 102, 103, 104, 105, 106, 107, 108, 109, 110, 111,
            112, 113, 114, 115, 116, 117, 118, 119, 120, 121, 122, 123, 124, 125, 126, 127,
            -128, -126, -124, -123, -121, -119, -117, -116, -114, -112, -110, -109, -107, -105, -103, -102,
            -100, -98, -96, -95, -93, -91, -89, -88, -86, -84, -83, -81, -79, -77, -76, -74,
            -72, -70, -69, -67, -65, -63, -62, -60, -58, -56, -55, -53, -51, -49, -48, -46,
            -44, -43, -41, -39, -37, -36, -34, -32, -30, -29, -27, -25, -23, -22, -20, -18,
            -16, -15, -13, -11, -9, -8, -6, -4, -1, -1, -1, -1, -1, -1, -1, -1,
            -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1,
            -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1,
            -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1
    };

    private String deviceId;
    /**
     * Timer created by startHardwareStatusTimer and cancelled by cancelHardwareStatusTimer;
     * requestHardwareStatusStop only checks it for null before ending the scan loop's wait.
     */
    private Timer hardwareStatusTimer;

    /**
     * startConnecting sets this true before launching the connect thread. closeConnection(int,
     * Boolean) only raises aiClosing and waits for that thread when it is set.
     */
    volatile boolean stopRequested = false;
    /**
     * Raised by startTriggerThread just before the listener starts. While it is true
     * startConnecting refuses to launch another connect thread, and a failing connectToDevice
     * waits for the trigger thread to end.
     */
    volatile boolean abortRequested = false;
    // scanner connection and data settings
    /** Running flag */
    private volatile boolean running = false;
    /**
     * Thread running DeviceConnectRunnable, started by startTriggerThread. It is joined in
     * connectToDevice's failure path and in closeConnection(int, Boolean), in both cases after
     * running has been set true so listenTrigger's loop can exit.
     */
    private Thread triggerThread = null;

    /**
     * Control-link socket, opened by connectSocket(ScanResult, boolean) and closed by
     * closeConnection(). It is also the lock that keeps a control request paired with its answer,
     * so it must be non-null whenever a method synchronizes on it.
     */
    private Socket commandSocket = null;
    /**
     * Streams of commandSocket; they are created and nulled together with it, and a null here
     * means the control link is not open.
     */
    private InputStream aiInput = null;
    private OutputStream aiOutput = null;

    /**
     * Data-link socket opened by connectSocket(ScanResult). Most data commands reconnect when it
     * or either stream is null, and several use it as the lock for a request and its answer.
     */
    private Socket dataSocket = null;
    /**
     * Data-link streams; many methods test these two fields with dataSocket to decide whether the
     * data link must be reopened before a command.
     */
    private InputStream inputStream = null;
    private OutputStream outputStream = null;
    /**
     * Written by parseStartJobResponse and read by startJob within the same dataSocket lock.
     * requestConsumables hands this field to parseConsumables, which accepts it only when it is
     * exactly 32 bytes long.
     */
    private byte[] answerBuffer = null;

    /**
     * Set by closeConnection(int, Boolean) before it joins the connect thread. connectToDevice
     * tests it between steps so the remaining steps, the failure cleanup and the failure broadcast
     * are skipped while a close is running.
     */
    private volatile boolean aiClosing = false;
    /**
     * True from startConnecting until a close or a failed connect. readPacket, sendWithRetry,
     * authenticate and the connect helpers loop only while it is true, so clearing it breaks off
     * I/O in progress.
     */
    private volatile boolean active = false;
    /**
     * True once authenticate has reserved the device. Closing paths send a release request only
     * while it is set; it does not mean a socket is open, since the control link is closed right
     * after the reserve.
     */
    boolean connected = false;
    /**
     * Used both as the UDP trigger port and as the seqNum argument of the reserve request. The
     * constructor starts it at 55275, and createTriggerSocket leaves it on the port it bound, so
     * the reserve request carries the listener's port.
     */
    private int sequenceNumber = 0;

    /**
     * Sense data from the most recent request-sense; a fresh object replaces it before each
     * request, so a failed request leaves an unfilled object here.
     */
    SenseData senseData = null;
    private Thread connectThread = null;

    PFUSSDevice device = null;
    /**
     * Sheet number reported in page-info broadcasts. scanPages raises it when a sheet completes,
     * releaseSession resets it to 1 unless a multi-feed job continues, and discardMultiFeedPages
     * lowers it by one.
     */
    private int pageNumber = 1;

    /**
     * Settings of the current job, set by startScan and read throughout setup, scanPages and
     * endSession.
     */
    ScanSnapSettings settings = null;

    /**
     * Folder for page files. startScan builds it from the caller's folder plus a separator, or
     * plus a .temp sub-folder for non-image output, and endSession deletes the entries of that
     * folder after a PDF job.
     */
    String dirPath = null;
    boolean scanning = false;

    /**
     * When true, startDisconnectThread does nothing, so a release trigger only stops the listener.
     */
    boolean autoDisconnectDisabled = false;
    /**
     * Guards startAutoDisconnect against arming a second timer; cleared by stopAutoDisconnect.
     */
    private boolean autoDisconnectStarted = false;
    private Timer disconnectTimer = null;
    /**
     * Cleared by startConnecting and set by the release triggers in listenTrigger. While it is
     * true startAutoDisconnect returns without arming the timer.
     */
    boolean connectSucceeded = false;

    /**
     * Replaced on every getHardwareStatus call. scanPages reads overTemperature, batteryLevel and
     * the length-error flags from it, and scanOnePage reads the multi-feed flags.
     */
    HardwareStatus hardwareStatus = null;
    private byte[] replyBuffer = null;

    /**
     * Static context used for local broadcasts and for the Wi-Fi service; setContext must run
     * before any connect, because packet builders need it for the local address.
     */
    static Context appContext;
    /**
     * fetchScannerInfo starts its worker thread only while this is false.
     */
    boolean infoFetched = false;

    /**
     * Set by discardMultiFeedPages to mark the held multi-feed pages as dropped.
     * applyMultiFeedPages then skips adding them and clears it, and scanPages clears it when new
     * pages are held.
     */
    private boolean hasPendingFiles = false;
    /**
     * Raw list of absolute page-file paths (Strings) held from the current sheet for multi-feed
     * handling. applyMultiFeedPages adds them to the PDF and clears the list.
     */
    private ArrayList pendingCommands = new ArrayList();
    /**
     * Job-running guard: startScan refuses while it is true. endSession, cancelRead and a failed
     * thread start clear it, and closeConnection(int, Boolean) cancels the scan when it is set.
     */
    public Boolean dualScanFlag = false;

    private Thread scanThread = null;
    /**
     * Checked at the top of every scanPages pass and after each block for the dual-scan model;
     * scanPages clears it again when a scan continues after a status poll.
     */
    public boolean cancelled = false;
    private boolean multiFeedDetected = false;
    private boolean frontBlank = false;

    /**
     * Starts at 1, and scanPages treats 1 as no side saved yet.
     * Starts at 1 and is set back to 1 by endSession.
     */
    int pageCount = 1;
    /**
     * Front-side file waiting to be added to the PDF; cleared once added, and deleted by the
     * cancel and cleanup paths of scanPages if still set.
     */
    private String frontPagePath = null;
    private String backPagePath = null;
    /**
     * PDF creator fetched by scanPages for PDF output; releaseSession and endSession read its
     * status and error codes.
     */
    PdfCreator pdfCreator = null;

    /** device address */
    private String deviceAddress = null;
    private boolean dataReady = false;
    private String pendingHost = null;
    /**
     * Counter used by buildSavePath when numbering file names; releaseSession resets it to 1 after
     * each job.
     */
    private int fileSuffixIndex = 1;

    /**
     * Cleared at several points of scanPages and at the end of releaseSession; this class never
     * sets it true.
     */
    boolean busy = false;
    /**
     * Hand-off value between scanPages and the hardware-status poll. scanPages sets 1 and waits
     * while it stays 1, then treats 2 as continue, 3 as a normal end, 4 as an error and 5 as a
     * battery or temperature stop. requestHardwareStatusStop writes 3.
     */
    int errorCount = 0;
    // set when the battery ran out or the scanner overheated during a scan
    boolean batteryStopped = false;

    /** log manager */
    static PFULog logger = PFULog.getInstance();
    /**
     * Static flag set by the release triggers. readPacket and sendWithRetry stop looping while it
     * is set, and disconnect passes it to closeConnection so no release request is sent to a
     * scanner that already released itself.
     */
    public static boolean aborted = false;

    /**
     * Static cache of the six parsed bytes of the local Wi-Fi address. getMacBytes fills it once
     * and never clears it, so every later packet reuses the same bytes.
     */
    private static byte[] cachedBytes = null;
    /**
     * Static interface version copied from hostInfo by attachDevice; buildReservePacket writes it
     * into the request and adds the time-zone offset only when it is 4 or more.
     */
    private static short ifVersion = 0;
    /** Connected scanner information */
    static HostInfo hostInfo = null;
    /** log tag value */
    static String logTag="";
    /**
     * Base of the trigger port search: the constructor sets sequenceNumber to 55274 + 1 = 55275,
     * the first port createTriggerSocket tries.
     */
    static int retryCount = 55274;
    static int triggerPortAlt = 55284;
    /**
     * Static Boolean cleared by startScan and releaseSession and raised when closeConnection(int,
     * Boolean) handles a device-initiated release. When it is set, scanPages deletes the side it
     * just saved and stops.
     */
    static Boolean connectingFlag = false;
    static boolean cancelRequested = true;
    static Object lock = new Object();
    /**
     * Static name passed to the PDF creator, cut out of the product name when the PDF is first
     * created.
     */
    private static String keyName;

    /**
     * Starts the trigger port search at 55275; setPort can change it before a connect.
     */
    public ScanSession() {
        sequenceNumber = retryCount+1;
    }
    /**
     * Overrides the starting trigger port. Because authenticate runs after createTriggerSocket,
     * the reserve request then carries whichever port was finally bound.
     */
    void setPort(int port) { this.sequenceNumber = port; }
    /**
     * Must run before connecting. hostInfo and ifVersion are static, so this also switches the
     * target of every other session, and device.hostInfo must be non-null or this throws.
     */
    public void attachDevice(PFUSSDevice device) {
        this.device = device;
        hostInfo = device.hostInfo;
        ifVersion = device.hostInfo.getIFVersion();
    }
    /**
     * Stores the application context in the static field read by broadcasts and by getMacBytes;
     * needed before the first packet is built.
     */
    public static void setContext(Context appContext) {
        ScanSession.appContext = appContext;
    }

    public HostInfo getHostInfo() {
        return hostInfo;
    }

    /**
     * Reports the reservation state kept in connected, not whether a socket is currently open.
     */
    public boolean isScannerAcquired() {
        return this.connected;
    }

    /**
     * Starts the connect worker thread unless one already ran or is running (active) or a trigger
     * listener was started (abortRequested). It resets the per-connect flags first, so a close
     * that arrives during the connect sees stopRequested and waits for the worker. It returns true
     * only when the thread started. If the start throws, active stays true.
     */
    protected boolean startConnecting() {
        logger.addLog(logTag, "Current Thread id :" + Thread.currentThread().getId() + ";Method Begin", 3);
        boolean flag = true;
        if (active || abortRequested) {
            logger.addLog(logTag, "Connect Loop thread has run.", 3);
            logger.addLog(logTag, "Current Thread id :" + Thread.currentThread().getId() + ";Method End", 3);
            flag = false;
        } else {
            active = true;
            connectSucceeded = false;
            // Set before the thread starts so that a close arriving during the connect waits for
            // the worker instead of racing it.
            stopRequested = true;
            aiClosing = false;
            aborted = false;
            try {
                connectThread = new Thread((ThreadGroup) null, new ConnectWorker(this), "Connect Scanner");
                connectThread.start();
                logger.addLog(logTag, "Current Thread id :" + Thread.currentThread().getId() + ";Method End", 3);
            } catch (Throwable e) {
                logger.addLog(logTag, " Failed to start device connecting thread. ", 2);
                logger.printExceptionLog(e, 3);
                logger.addLog(logTag, "Current Thread id :" + Thread.currentThread().getId() + ";Method End", 3);
                flag = false;
            }
        }
        return flag;
    }

    /**
     * Runs the whole connect sequence on the connect thread and reports it. Each step runs only
     * while result is true and aiClosing is false, so the first failure skips the rest and a close
     * in progress turns every remaining step into a no-op. The return value is result, but the
     * broadcasts follow flag, which also needs aiClosing to be false. A session being closed can
     * therefore return true with no success broadcast.
     */
    final Boolean connectToDevice() {
        logger.addLog(logTag, "Current Thread id :" + Thread.currentThread().getId() + ";Method Begin", 3);
        boolean flag = false;
        boolean result = true;
        ScanResult commandStatus = new ScanResult();
        // Scan status 4100 is set for the duration of the connect; the end of the method replaces
        // it with 4099 or 4097.
        device.updateScanStatus(4100);
        // A missing hostInfo only marks the failure; the trigger socket below is still created and
        // then closed on the failure path.
        if (hostInfo == null) {
            logger.addLog(logTag, "Target device information disappeared.", 2);
            commandStatus.errorCode = ErrorCode.errConUnknownTarget;
            result = false;
        }
        DatagramSocket datagramSocket = createTriggerSocket();
        if (datagramSocket == null) {
            logger.addLog(logTag, "Trigger Data Receive Data Socket Create Failed.", 2);
            commandStatus.errorCode = ErrorCode.errTriggerCreateSocket;
            result = false;
        }
        if (result && !aiClosing && !connect(commandStatus)) {
            result = false;
        }
        // The Wi-Fi and battery query runs only for the model whose product name is checked here,
        // called the dual-scan model below. The check uses the product name known before the
        // inquiry. Its return value is not checked; it writes battery level, battery status, Wi-Fi
        // status and Wi-Fi mode into hostInfo.
        if (hostInfo != null && hostInfo.getProductName() != null && hostInfo.getProductName().contains("ix100")) {
            if (result && !aiClosing) {
                queryWifiStatus();
            }
        }
        // The standard inquiry (type 0) opens and closes its own data link. It overwrites vendor,
        // revision and a lower-cased product name in hostInfo, so the model check just below sees
        // the device's own answer.
        if (result && !aiClosing && !runInquiry(0, commandStatus)) {
            result = false;
        }
        if (hostInfo != null && hostInfo.getProductName() != null && hostInfo.getProductName().contains("ix100")) {
            if (result && !aiClosing) {
                logger.addLog(logTag, "IX100 : Do inquiry to check whether support Dual Scan", 3);
                // Inquiry type 2 reads a 144-byte block whose bits set supportRotate and
                // supportDualScan in hostInfo; buildScanParamsPacket and applyScanParams use those
                // flags when a scan is prepared.
                if (!runInquiry(2, commandStatus)) {

                    logger.addLog(logTag, "IX100 : Do inquiry : Failed to check whether support Dual Scan", 3);
                    result = false;

                }
            }
        }
        // When a step failed and no close is running, the scanner status of the failing answer
        // refines the error. Status 2 fetches sense data over a fresh data link, closed afterwards
        // because the first argument is true, and maps it to an error code. Status 8 becomes
        // errBusy, and any other value keeps the failing step's own code.
        if (!result && !aiClosing) {
            if (commandStatus.scannerStatus == 2) {
                this.senseData = new SenseData();
                ScanResult senseStatus = new ScanResult();
                if (!executeRequestSense(true, this.senseData, senseStatus)) {
                    commandStatus.errorCode = ErrorCode.errSIRequestSenseFailed;
                } else {
                    analyzeCheckCondition(this.senseData, commandStatus);
                }
            } else if (commandStatus.scannerStatus == 8) {
                commandStatus.errorCode = ErrorCode.errBusy;
            }
        }
        // The trigger listener starts only after every other step succeeded; startTriggerThread
        // also raises abortRequested, which from then on blocks startConnecting.
        if (result && !aiClosing && !startTriggerThread(datagramSocket)) {
            result = false;
        }
        if (result && !aiClosing) {
            // Success path: the battery stop flag is cleared and the device manager is told the
            // connected host and device. The auto-disconnect timer is armed, unless a release
            // trigger already set connectSucceeded.
            this.batteryStopped = false;
            PFUSSDeviceManager.getInstance().setConnectedHost(hostInfo);
            startAutoDisconnect();
            PFUSSDeviceManager.getInstance().m_connectedDevice = this.device;
            flag = true;
        } else {
            // abortRequested can only be true here if the trigger thread was started. running is
            // raised first so listenTrigger's loop ends within its 100 ms receive timeout, and the
            // join then cannot hang on a waiting receive.
            if (abortRequested) {
                running = true;
                if (triggerThread != null) {
                    try {
                        triggerThread.join();
                        triggerThread = null;
                    } catch (Throwable e) {
                        logger.addLog(logTag, "Current Thread id :" + Thread.currentThread().getId() + ";m_threadTrigger.join() Err : Unknown error in device connecting thread.",
                                2);
                    }
                }
            }
            // The trigger socket is closed on every failure path so its port is free for the next
            // attempt.
            if (datagramSocket != null) {
                datagramSocket.close();
            }
            // A reservation that succeeded before a later step failed is released with reason 1
            // through a new control link. This is skipped while a close is running, because the
            // closer sends its own release.
            if (connected && !aiClosing) {
                if (!releaseScanner(1, new ScanResult())) {
                    logger.addLog(logTag, "Failed to release the scanner.", 2);
                }
                connected = false;
            }
            // While closing, active is left for closeConnection(int, Boolean) to clear. Its own
            // release request needs active still true, because connectWithRetry returns true
            // without connecting when active is false.
            if (!aiClosing) {
                active = false;
            }
        }
        try {
            Thread.sleep(100L);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        // Success sends the two connect broadcasts. Failure reports commandStatus.errorCode through
        // notifyConnectError.
        if (flag) {
            // Scan status 4099 after success and 4097 after failure; listenTrigger forwards a
            // scan-button press only while the status is 4099 or 40962.
            device.updateScanStatus(4099);
            LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(appContext);
            localBroadcastManager.sendBroadcast(new Intent("com.belnonex.pfu.mobile.device.notify.PfuDeviceDidConnect.msg"));
            localBroadcastManager.sendBroadcast(new Intent("com.belnonex.pfu.mobile.device.notify.PfuConnectedDeviceDidChange.msg"));
        } else {
            device.updateScanStatus(4097);
            // Failure is reported through notifyConnectError, which sends nothing when the error
            // code is errNone or a close is running.
            notifyConnectError(commandStatus);
        }
        logger.addLog(logTag, "Current Thread id :" + Thread.currentThread().getId() + ";Method End", 3);
        return result;
    }

    // Binds the UDP trigger socket, moving on to the next port while the current one is taken.
    private DatagramSocket createTriggerSocket() {
        logger.addLog(logTag, "Current Thread id :" + Thread.currentThread().getId() + ";Method Begin", 3);
        // portIndex counts failed binds. The search wraps from 65535 back to 49152 and gives up on
        // the 16,384th failure, when portIndex exceeds 0xFFFF − 0xC000 = 16,383. Starting at
        // 55275, ports 55275 to 65535 are tried, then 49152 upward. On success sequenceNumber
        // still holds the bound port.
        int portIndex = 0;
        DatagramSocket triggerSocket = null;
        while (true) {
            boolean createSuc = true;
            try {
                triggerSocket = new DatagramSocket(sequenceNumber);
                logger.addLog(logTag, " Success to create the trigger socket. ", 3);
            } catch (SocketException e) {
                portIndex++;
                sequenceNumber++;
                if (sequenceNumber > 65535) {
                    sequenceNumber = 49152;
                }
                if (portIndex > (0xFFFF - 0xC000)) {
                    logger.addLog(logTag, " Faile to create the trigger socket. ", 2);
                    logger.printExceptionLog(e, 3);
                    return null;
                } else {
                    createSuc = false;
                }
            }
            if (createSuc) {
                try {
                    // The 100 ms receive timeout makes listenTrigger's receive return regularly,
                    // so the loop re-checks running instead of blocking until a datagram arrives.
                    triggerSocket.setSoTimeout(100);
                } catch (IOException e) {
                    logger.addLog(logTag, " Failed to set trigger server socket option.", 2);
                    logger.printExceptionLog(e, 3);
                    logger.addLog(logTag, "Current Thread id :" + Thread.currentThread().getId() + ";Err : Failed to set trigger server socket option.",
                            3);
                    return null;
                }
                logger.addLog(logTag, "Current Thread id :" + Thread.currentThread().getId() + ";Method End", 3);
                return triggerSocket;
            }
        }
    }

    /*
     * Opens the app-interface command socket to the device in hostInfo and reads a 16-byte connect
     * ACK, then sends a reserve request and reads a 20-byte answer. Failures come back through
     * ScanResult, and notifyConnectError turns them into a local broadcast.
     */
	private String devPassword = null;
	
	/**
	 * Nothing is broadcast for errNone or while aiClosing is set. The error sent is 1 for
	 * occupied by the tool or status -4, 2 for a rejected password or status -3/-2, 5 for
	 * cancelled, thread-join or unknown-target errors, and 4 for everything else.
	 */
	private void notifyConnectError(ScanResult res){
		// The numeric checks cover statuses the reserve answer can leave in res.status. -4 is the
		// case authenticate turns into errOccupied, and -3 and -2 are the statuses it counts as
		// password rejections. Those cases are classified even when the error code was changed on
		// the way out.
		if(res.errorCode.compareTo(ErrorCode.errNone) != 0 && !aiClosing){
			SSDeviceConnectionError error = null;
			if(res.errorCode.compareTo(ErrorCode.errOccupiedByTool) == 0 || res.status == -4){
				error = new SSDeviceConnectionError(1);
			}
			else if(res.errorCode.compareTo(ErrorCode.errReserveScannerPSWIncorrect) == 0 || res.status == -3 || res.status == -2){
				error = new SSDeviceConnectionError(2);
			}
			else if(res.errorCode.compareTo(ErrorCode.errReserveScannerCancelled) == 0 || 
					res.errorCode.compareTo(ErrorCode.errJoinTriggerThread) == 0 ||
					res.errorCode.compareTo(ErrorCode.errJoinAISIThread) == 0 ||
					res.errorCode.compareTo(ErrorCode.errConUnknownTarget) == 0
					){
				error = new SSDeviceConnectionError(5);
			}
			else {
				error = new SSDeviceConnectionError(4);
			}
	    	// The error object travels as an extra of a local broadcast, so only receivers
	    	// registered with this app's LocalBroadcastManager get it.
	    	LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(appContext);
	        Intent intent = new Intent("com.belnonex.pfu.mobile.device.notify.PfuDeviceFailToConnect.msg");
	        intent.putExtra("com.belnonex.pfu.mobile.device.notify.PfuDeviceFailToConnect.data", error);
	        broadcastManager.sendBroadcast(intent);	
		}
	}
	
	/**
	 * Reserves the device under this object's lock, so it cannot overlap releaseScanner or
	 * queryWifiStatus. connected is cleared first and set only when authenticate succeeds.
	 * authenticate closes the control link after a successful reserve, so connected means
	 * reserved, not connected.
	 */
	private boolean connect(ScanResult res) {
		logger.addLog(logTag, "Current Thread id :" + Thread.currentThread().getId() + ";Method Begin", 3);
		res.reset();
		boolean ret = true;
		synchronized(this) {
			connected = false;
			if(authenticate(res) == true) {
				connected = true;
			}
			else {
				ret = false;
			}
		}
		logger.addLog(logTag, "Current Thread id :" + Thread.currentThread().getId() + ";Method End", 3);
		return ret;
	}
	
	/**
	 * Connect to the target device and reserve it, retrying while the connection is active.
	 * 
	 * @param res
	 * 		result class used to return error code...
	 * @return
	 * 		<b>true</b> Operation succeeded.<br>
	 * 		<b>false</b> Operation Failed. Check parameter <code>res</code> to get the finer status info.
	 */
	private boolean authenticate(ScanResult res) {
		logger.addLog(logTag, "Current Thread id :" + Thread.currentThread().getId() + ";Method Begin", 3);
		
		boolean ret = true;
		res.reset();
		byte[] md5Pass = null;
		int tryCount = 0;
		
		// All three checks fail before any network traffic; status 5 is reported as
		// errOccupiedByTool, which notifyConnectError turns into connection error 1.
		if(hostInfo == null) {
			res.errorCode = ErrorCode.errConUnknownTarget;
			ret = false;
			logger.addLog(logTag, "Current Thread id :" + Thread.currentThread().getId() + ";Method End Err : Target device information disappeared.", 3);
		}
		else if(hostInfo.getMacAddress() == null) {
			res.errorCode = ErrorCode.errConUnknownTargetAddr;
			ret = false;
			logger.addLog(logTag, "Current Thread id :" + Thread.currentThread().getId() + ";Method End Err : Target device MAC address disappeared.", 3);
		}
		else if(hostInfo.getStatus() == 5) {
			res.errorCode = ErrorCode.errOccupiedByTool;
			ret = false;
			logger.addLog(logTag, "Current Thread id :" + Thread.currentThread().getId() + ";Method End Err : Target device status is occupied by tool.", 3);
		}
		else {
			// LocalDeviceInfo supplies the key code that is sent in the reserve packet's
			// address-number field; without it errLocalInfoUnknown is returned.
			LocalDeviceInfo lInfo = LocalDeviceInfo.get(appContext);
			if(lInfo != null) {
				final int keyCode = lInfo.getCode();
				String password;
				// Counts rejected passwords; the retry count is kept across reconnections.
				int passwordFailCount = 0;
				int retryCount = 0;
				
				// The password is the stored device password, or else the last four characters of
				// the host name; a name of four characters or fewer is used whole. A host name
				// ending in 1A2B gives 1A2B.
				if(hostInfo.getNeedPassword()) {
					password = device.getPassword();
					if(password == null || password.equals("")) {
						password = hostInfo.getHostName();
						if(password.length() > 4) {
							password = password.substring(password.length() - 4);
						}
					}
					
					// The encoder's result must be 48 bytes or null. A null result makes the first
					// loop pass fail at once with errReserveScannerPSWIncorrect, before any socket
					// is opened.
					md5Pass = PasswordEncoder.encode(password);
					if(md5Pass != null) {
						tryCount = 4;
					}
					else {
						tryCount = 3;
					}
				}
				else {
					// Without a password, 48 zero bytes are sent as the password block and
					// password stays null, so device.setPassword(null) runs after a successful
					// reserve.
					md5Pass = new byte[48];
					tryCount = 3;
					password = null;
				}
				
				// Each pass opens a fresh control link and tries the reserve on it. retryCount is
				// never reset between passes, so two failures that are not rejections end the
				// method. A rejection nulls md5Pass and starts a new pass. With a password
				// required, that pass fails at the null check, so one rejection ends it. Without a
				// password the null block is sent again, and up to tryCount (3) rejections are
				// allowed.
				while(active == true) {
					if(hostInfo.getNeedPassword() && md5Pass == null) {
						res.errorCode = ErrorCode.errReserveScannerPSWIncorrect;
						logger.addLog(logTag, "Current Thread id :" + Thread.currentThread().getId() + ";Method End Err : Password is null", 3);
						return false;
					}
					
					// A failed connect returns at once with the error connectSocket stored in res.
					if(connectWithRetry(res, false) == false) {
						logger.addLog(logTag, "the connect if is err!", 2);
						logger.addLog(logTag, "Current Thread id :" + Thread.currentThread().getId() + ";Method End", 3);					
						return false;
					}

					while(retryCount < 2 && active == true) {
						if(tryReserveScanner(md5Pass, keyCode, sequenceNumber, 1, res) == true) {
							device.setPassword(password);
							logger.addLog(logTag, "Current Thread id :" + Thread.currentThread().getId() + ";Method End", 3);
							// The reservation outlives the control link: the socket is closed as
							// soon as the reserve is accepted, and later control requests open
							// their own links.
							closeConnection();
							return true;
						}

						// A timeout ends the attempt without retry; returning here also skips the
						// final conversion to errReserveScannerCancelled.
						if(res.errorCode == ErrorCode.errAISockTimeOut) {
							closeConnection();
							return false;
						}
						if(res.status == -4) {
							res.errorCode = ErrorCode.errOccupied;
							logger.addLog(logTag, "Current Thread id :" + Thread.currentThread().getId() + ";Method End Err : Used by other.", 3);
							closeConnection();
							return false;
						}
						else if(res.status == -3 || res.status == -2) {
							passwordFailCount ++;
							md5Pass = null;
							if(passwordFailCount >= tryCount) {
								res.errorCode = ErrorCode.errReserveScannerPSWIncorrect;
								logger.addLog(logTag, "Current Thread id :" + Thread.currentThread().getId() + ";Method End Err : Connection retry is over.", 3);
								closeConnection();
								return false;
							}
							break;
						}
						else {
							// Other failures wait 3 s and retry on the same open socket; the
							// second such failure across all passes gives up.
							retryCount ++;
							if(retryCount >= 2) {
								logger.addLog(logTag, "Current Thread id :" + Thread.currentThread().getId() + ";Method End Err : Connection retry is over.", 3);
								closeConnection();
								return false;
							}
							else {
								try {
									Thread.sleep(3000);
								} catch (Throwable e) {
									e.printStackTrace();
								}
							}
						}
					}
					
					// connectSocket opens a fresh socket into commandSocket on the next pass, so
					// the current one is closed first.
					closeConnection();
				}
				
				// The outer loop only ends when active goes false, as during a close. The error
				// then becomes errReserveScannerCancelled, which notifyConnectError reports as
				// error 5, unless the last failure was a timeout.
				if(res.errorCode != ErrorCode.errAISockTimeOut) {
					res.errorCode = ErrorCode.errReserveScannerCancelled;
				}
				logger.addLog(logTag, "Current Thread id :" + Thread.currentThread().getId() + ";Method End", 3);
				return false;
			}
			else {
				ret = false;
				res.errorCode = ErrorCode.errLocalInfoUnknown;
				logger.addLog(logTag, "Current Thread id :" + Thread.currentThread().getId() + ";Method End Err : Target device MAC address disappeared.", 3);
			}
		}
		
		return ret;
	}


	
	/**
	 * Makes a single connectSocket attempt: a failure raises i to at least 1 and leaves the loop,
	 * and success breaks at once. If active is false on entry, the loop never runs and true is
	 * returned with no link opened, so true does not guarantee that commandSocket is set.
	 * timeAdjust chooses a 3 s rather than a 30 s wait for the connect acknowledgement.
	 */
	private boolean connectWithRetry(ScanResult res, boolean timeAdjust) {
		logger.addLog(logTag, "Current Thread id :" + Thread.currentThread().getId() + ";Method Begin", 3);
		
		res.reset();
		boolean ret = true;
		
		for(int i = 0; active == true && ret == true; i ++) {
			ret = connectSocket(res, timeAdjust);
			if(ret != true) {
				i ++;
				if(i >= 1) {
					logger.addLog(logTag, "AI: Connection retry is over.", 2);
					ret = false;
					break;
				}
			}
			else {
				break;
			}
		}

		logger.addLog(logTag, "Current Thread id :" + Thread.currentThread().getId() + ";Method End", 3);
		
		return ret;
	}
	
	/**
	 * Connecting the socket of the app interface port.
	 * @return
	 * 		<b>true</b> if the connection ACK packet was received and is correct.
	 */
	private boolean connectSocket(ScanResult res, boolean timeAdjust) {
		logger.addLog(logTag, "Current Thread id :" + Thread.currentThread().getId() + ";Method Begin", 3);
		boolean ret = true;
		res.reset();
		byte[] recvBuf = null;
		InetAddress destAddr = null;
		
		if(hostInfo == null) {
			ret = false;
			res.errorCode = ErrorCode.errConUnknownTarget;
			logger.addLog(logTag, "Current Thread id :" + Thread.currentThread().getId() + ";Method End ; Err: Target device information disappeared.", 3);
		}
		else {
			// The loop body runs once. It resolves the stored IP address, and an unknown host
			// returns at once with errConUnknownTargetAddr and nothing to clean up.
			for(int i = 0; i < 1;){
				try {
					destAddr = InetAddress.getByName(hostInfo.getIPAddress());
					break;
				}
				catch (UnknownHostException e) {
					logger.addLog(logTag, " Host to connect is unknown.", 2);
					logger.printExceptionLog(e, 3);
					ret = false;
					res.errorCode = ErrorCode.errConUnknownTargetAddr;
					logger.addLog(logTag, "Current Thread id :" + Thread.currentThread().getId() + ";Method End Err : Host to connect is unknown.", 3);
					return ret;
				}
			}
			
			try {
				
				// Up to three TCP connects to the control port (hostInfo.getPort2()), each limited
				// to 3 s. The third IOException is rethrown to the outer handler, which keeps the
				// errAIConCreateSocket code already stored.
				for(int tryCount = 0; tryCount < 3; tryCount ++){
					try{
						commandSocket = new Socket();
						commandSocket.connect(new InetSocketAddress(destAddr.getHostAddress(), hostInfo.getPort2()), 3000);
						break;
					}
					catch (IOException e){
						logger.addLog(logTag, " Socket creation failed. ", 2);
						logger.printExceptionLog(e, 3);
						res.errorCode = ErrorCode.errAIConCreateSocket;
						logger.addLog(logTag, "Current Thread id :" + Thread.currentThread().getId() + ";Method End Err : Socket creation failed.", 3);
						if(tryCount == 2) {
							ret = false;
							logger.printExceptionLog(e, 3);
							throw e;
						}
					}
				}
				
				try {
					// This 100 ms timeout is only a default; readPacket sets its own timeout
					// before every read on the socket.
					commandSocket.setSoTimeout(100);
				}
				catch (IOException e) {
					ret = false;
					logger.addLog(logTag, " Failed to set socket option.", 2);
					res.errorCode = ErrorCode.errAIConSetSocketOption;
					logger.addLog(logTag, "Current Thread id :" + Thread.currentThread().getId() + ";Method End Err : Failed to set socket option.", 3);
					logger.printExceptionLog(e, 3);
					throw e;
				}
				
				try {
					aiInput = commandSocket.getInputStream();
				}
				catch (IOException e) {
					ret = false;
					logger.addLog(logTag, " Failed to get the input stream.", 2);
					res.errorCode = ErrorCode.errAIConGetInputStream;
					logger.addLog(logTag, "Current Thread id :" + Thread.currentThread().getId() + ";Method End Err : Failed to get the input stream.", 3);
					logger.printExceptionLog(e, 3);
					throw e;
				}
				
				try {
					aiOutput = commandSocket.getOutputStream();
				}
				catch (IOException e) {
					ret = false;
					logger.addLog(logTag, " Failed to get the output stream.", 2);
					res.errorCode = ErrorCode.errAIConGetOutputStream;
					logger.addLog(logTag, "Current Thread id :" + Thread.currentThread().getId() + ";Method End Err :Failed to get the output stream.", 3);
					logger.printExceptionLog(e, 3);
					throw e;
				}

				recvBuf = new byte[16];
				try {
					int recvCount = 0;
					if(timeAdjust) {
						// repeatMax 0 means the first read timeout throws, so the 16-byte
						// acknowledgement must arrive within 3 s (timeAdjust) or 30 s.
						recvCount = readPacket(commandSocket, aiInput, recvBuf, 3000, 0);
					}
					else {
						recvCount = readPacket(commandSocket, aiInput, recvBuf, 30000, 0);
					}
					if(recvCount < 16) {
						logger.addLog(logTag, " Answer Packet Length is not enough. ", 2);
						ret = false;
						res.errorCode = ErrorCode.errAIIllegalAnswerLength;
					}
				} 
				catch (SocketTimeoutException e) {
					ret = false;
					logger.addLog(logTag, " Failed to read the connection ACK packet.(SocketTimeoutException)", 2);
					res.errorCode = ErrorCode.errAISockTimeOut;
					logger.addLog(logTag, "Current Thread id :" + Thread.currentThread().getId() + ";Method End Err : Failed to read the connection ACK packet.(SocketTimeoutException,"+ e.getMessage() + ")", 3);
					throw e;
				}
				catch (IOException e) {
					ret = false;
					logger.addLog(logTag, " Failed to read the connection ACK packet.(IOException)", 2);
					res.errorCode = ErrorCode.errAIConReadPacket;
					logger.addLog(logTag, "Current Thread id :" + Thread.currentThread().getId() + ";Method EndErr : Failed to read the connection ACK packet.(IOException,"+ e.getMessage() + ")", 3);
					logger.printExceptionLog(e, 3);
					throw e;
				}
				if(ret == true) {
					// Log the response packet in hex
					try{
						String logInfo = "";
						for (int i = 0; i < recvBuf.length; i++) {
							logInfo += String.format("0x%02X ", recvBuf[i]);
						}
						logger.addLog(logTag, "Current Thread id :" + Thread.currentThread().getId() + ";connectAppIF-Response packet:" + logInfo, 3);
					}catch(Exception e) {}

					// The acknowledgement must carry length 16, this session's key code and status
					// 0; any other status is left in res.status for the caller.
					if(parseAppIfAnswer(recvBuf, res) == false) {
						ret = false;
						logger.addLog(logTag, "Current Thread id :" + Thread.currentThread().getId() + ";parseAppIFAnswer Err :App interface connection ACK packet is incorrect. Status is " + res.errorCode, 2);
					}
				}
			}
			catch (SocketTimeoutException e) {
				// The outer handlers keep an error code already set by an inner handler and only
				// fill in a generic timeout or I/O code when none was recorded.
				ret = false;
				if(res.errorCode == ErrorCode.errNone) {
					res.errorCode = ErrorCode.errAISockTimeOut;
				}
				logger.addLog(logTag, "Current Thread id :" + Thread.currentThread().getId() + ";Method End Err : Timeout occurred during connection.", 3);
			}
			catch (IOException e) {
				e.printStackTrace();
				logger.printExceptionLog(e, 3);
				ret = false;
				if(res.errorCode == ErrorCode.errNone) {
					res.errorCode = ErrorCode.errAISockIOException;
				}
			}
			
			// On failure the streams and socket are closed and nulled, so the next attempt starts
			// clean and closeConnection finds nothing left. On success they stay open for the
			// caller's request.
			if(ret == false) {
				try {
					if(aiInput != null) {
						aiInput.close();
						aiInput = null;
					}
					
					if(aiOutput != null) {
						aiOutput.close();
						aiOutput = null;
					}
					
					if(commandSocket != null) {
						if(!commandSocket.isClosed())
							commandSocket.close();
						commandSocket = null;
					}
				}
				catch (IOException e) {
					logger.addLog(logTag, " Failed to close the socket and streams.", 2);
					if(res.errorCode == ErrorCode.errNone) {
						res.errorCode = ErrorCode.errAISockClose;
					}
					logger.addLog(logTag, "Current Thread id :" + Thread.currentThread().getId() + ";Method End Err : Failed to close the socket and streams.", 3);
					logger.printExceptionLog(e, 3);
				}
			}
			logger.addLog(logTag, "Current Thread id :" + Thread.currentThread().getId() + ";Method End", 3);
		}
		return ret;
	}
	
	/**
	 * Checks a 16-byte control-link answer laid out as three big-endian ints (length, key code,
	 * status) plus 4 unread bytes. It fails with errLenFieldIncorrect unless the length field is
	 * 16 and with errKeyFieldIncorrect unless the key equals getKeyCode(). Otherwise it returns
	 * true only for status 0, leaving the status in res. The do/while(false) is only a block that
	 * break can leave. It checks both the connect acknowledgement and the release answer.
	 */
	private boolean parseAppIfAnswer(byte[] answerBuf, ScanResult res) {	

		boolean ret = false;
		res.reset();
		do {
			if(answerBuf == null || answerBuf.length != 16) {
				res.errorCode = ErrorCode.errParamCheckFailed;
				break;
			}

			ByteBuffer bb = ByteBuffer.wrap(answerBuf);
			bb.order(ByteOrder.BIG_ENDIAN);

			int nTmp = bb.getInt();
			if(16 != nTmp) {
				res.errorCode = ErrorCode.errLenFieldIncorrect;
				break;
			}
			
			nTmp = bb.getInt(); 
			if(getKeyCode() != nTmp) {
				res.errorCode = ErrorCode.errKeyFieldIncorrect;
				break;
			}
			
			res.status = bb.getInt();
			if(res.status == 0) {
				ret = true;
			}
		} while(false);

		return ret;
	}
	
	/**
	 * Read Packet from the given <code>socket</code> and <code>in</code>.
	 * @param socket
	 * 		Socket to read.
	 * @param in
     * 		InputStream to read.
	 * @param param
	 * 		byte array to store the received data.
	 * @param timeOutVal
	 * 		read timeout of the socket in milliseconds.
	 * @param repeatMax
	 * 		number of read timeouts tolerated before giving up.
	 * @return
	 * 		number of bytes received when the buffer has been filled.
	 * 
	 * @throws IOException
	 * 		if an error happened or the buffer could not be filled.
	 */
	private int readPacket(Socket socket, InputStream in, byte[] param, int timeOutVal, int repeatMax) throws IOException {
		if(param == null || in == null || socket == null) {
			throw new IOException("socket has been closed !");
		}
		
		byte[] recvBuf = param;
		InputStream steamIn = in;
		
		// The timeout set here stays on the socket after the call, so a later plain read on that
		// socket inherits it.
		socket.setSoTimeout(timeOutVal);
		
		int nRepeatCount = 0;
		int nTotalBytesRcvd = 0;
		int nBytesReceived = 0;
		
		// The loop also stops when active goes false or the static aborted flag is set, ending in
		// the final IOException; that is how a close or release trigger breaks off a long wait.
		// With repeatMax 2 and a 3 s timeout, two timeouts are tolerated and the third throws
		// after about 9 s.
		while ( (nTotalBytesRcvd < recvBuf.length) && active &&
					(nRepeatCount <= repeatMax) && !aborted ) {
			try {
				nBytesReceived = steamIn.read(recvBuf,nTotalBytesRcvd,recvBuf.length - nTotalBytesRcvd);
			}
			catch (SocketTimeoutException e)
			{
				logger.addLog(logTag, "Receive Data SocketTimeoutException", 2);
				nRepeatCount++;
				nBytesReceived = 0; 
				// With repeatMax 0 the first timeout is rethrown as SocketTimeoutException, which
				// callers map to their timeout error codes rather than a read error.
				if (nRepeatCount == (repeatMax+1)) {
					throw e;
				}
			}
			catch (IOException e) 
			{
				logger.addLog(logTag, "Receive Data IOException", 2);
				logger.addLog(logTag, "Receive Data nTotalBytesRcvd: " + nTotalBytesRcvd, 3);
				throw e;
			}
			
			// End of stream (-1) leaves the loop and ends in the IOException below, so a closed
			// peer shows up as a read failure, never as a short count.
			if (nBytesReceived == -1)
			{
				logger.addLog(logTag, " Data Receiving Error!", 2);
				break;
			}
			else if (nBytesReceived > 0)
			{
				nTotalBytesRcvd += nBytesReceived;
			}
			
			// Receiving Completed
			if (nTotalBytesRcvd >= recvBuf.length)
			{
				// The only normal return. A read never asks for more than the bytes still missing,
				// so the count returned always equals param.length.
				return nTotalBytesRcvd;
			}
			
		}
		logger.addLog(logTag, " Data Receiving Retries End", 3);
		logger.addLog(logTag, " Receive Data nTotalBytesRcvd: " + nTotalBytesRcvd, 3);
		throw new IOException("Data receiving Failed !");
	}
	
	/**
	 * Close the Command Channel socket and streams if necessary
	 */
	public boolean closeConnection() {
		boolean ret = true;
		// Order is input, output, socket. If a close throws, the remaining fields are neither
		// closed nor nulled and false is returned.
		try {
			if(aiInput != null) {
				aiInput.close();
				aiInput = null;
			}

			if(aiOutput != null) {
				aiOutput.close();
				aiOutput = null;
			}

			if(commandSocket != null) {
				if(!commandSocket.isClosed())
					commandSocket.close();
				commandSocket = null;
			}

		}
		catch (IOException e) {
			logger.addLog(logTag, " Failed to close the socket and streams.", 2);
			ret = false;
			logger.printExceptionLog(e, 3);
		}
		
		return ret;
	}
	

	/**
	 * Ask the device to reserve itself. This function sends the "Reserve request" packet, reads the
	 * answer and checks if the device was successfully reserved or not.<p>
	 * Therefore you should have successfully connected the connection channel.
	 * 
	 * @param password
	 * 		byte array of the password encoded by PasswordEncoder.
	 * @param keyCode
	 * 		Key Code value.
	 * @param seqNum
	 * 		Sequence number of the packet.
	 * @param retVal
	 * 		value passed on to the reserve packet.
	 * @param res
	 * 		Result of connecting the connection channel.
	 */
	private boolean tryReserveScanner(byte[] password, int keyCode, int seqNum, int retVal, final ScanResult res) {
		logger.addLog(logTag, "Current Thread id :" + Thread.currentThread().getId() + ";Method Begin", 3);
		boolean ret = true;
		res.reset();
		
		// A null password is allowed and is sent as 48 zero bytes with the password flag 0; a
		// non-null one must be exactly 48 bytes.
		if(password != null && 48 != password.length) {
			ret = false;
			res.errorCode = ErrorCode.errReserveScannerPSWIncorrect;
			logger.addLog(logTag, "Current Thread id :" + Thread.currentThread().getId() + ";Method End Err : Length of the password is not correct.", 3);
		}
		else {
			// Argument order differs from buildReservePacket's parameter names. The password array
			// fills the parameter named MAC, keyCode goes to addressNumber, seqNum to
			// specialRight, 30 to lastContact and retVal to hostType.
			byte[] packetToSend = buildReservePacket(password, keyCode, seqNum, 30, retVal);
			if(packetToSend == null) {
				ret = false;
				res.errorCode = ErrorCode.errLocalInfoUnknown;
				logger.addLog(logTag, "Current Thread id :" + Thread.currentThread().getId() + ";Method End Err : packetToSend == null.", 3);
			}
			else {
				// Locking commandSocket keeps this send and its 20-byte answer paired against
				// other control requests; commandSocket must be non-null here. skipGarbage first
				// drops stale bytes so the read starts at this request's answer.
				synchronized(commandSocket) {
					
					// Erase unnecessary data if exists in the receive stream;
					skipGarbage(aiInput);
					
					// send out request packet
					try {
						sendWithRetry(aiOutput, packetToSend, 0, 0);
					} 
					catch (IOException e) {
						ret = false;
						logger.addLog(logTag, " Failed to send the reserve scanner requirement packet.", 2);
						res.errorCode = ErrorCode.errAIConWritePacket;
						logger.addLog(logTag, "Current Thread id :" + Thread.currentThread().getId() + ";Method End Err : Failed to send the reserve scanner requirement packet.(IOException,"+ e.getMessage() + ")", 3);
						logger.printExceptionLog(e, 3);
						return ret;
					}
					
					// receive request packet
					int recvCount = 0;
					byte[] recvBuf = new byte[20];
					try {
						// The answer must arrive within 30 s; a timeout gives errAISockTimeOut,
						// which authenticate treats as final.
						recvCount = readPacket(commandSocket, aiInput, recvBuf, 30000, 0);
						if(recvCount < 20) {
							ret = false;
							res.errorCode = ErrorCode.errAIIllegalAnswerLength;
							logger.addLog(logTag, "Current Thread id :" + Thread.currentThread().getId() + ";Method End Err : Answer Packet Length is not enough.", 3);
							return ret;
						}
					}
					catch (SocketTimeoutException e) {
						ret = false;
						logger.addLog(logTag, " Failed to read the reserve scanner ACK packet.(SocketTimeoutException)", 2);
						res.errorCode = ErrorCode.errAISockTimeOut;
						logger.addLog(logTag, "Current Thread id :" + Thread.currentThread().getId() + ";Method End Err : Failed to read the reserve scanner ACK packet.(SocketTimeoutException,"+ e.getMessage() + ")", 3);
						return ret;
					}
					catch (IOException e) {
						ret = false;
						logger.addLog(logTag, " Failed to read the reserve scanner ACK packet.(IOException)", 2);
						res.errorCode = ErrorCode.errAIConReadPacket;
						logger.addLog(logTag, "Current Thread id :" + Thread.currentThread().getId() + ";Method End Err : Failed to read the reserve scanner ACK packet.(IOException,"+ e.getMessage() + ")", 3);
						logger.printExceptionLog(e, 3);
						return ret;
					}

					if(ret == true) {
						// Log the response packet in hex
						try{
							String logInfo = "";
							for (int i = 0; i < recvBuf.length; i++) {
								logInfo += String.format("0x%02X ", recvBuf[i]);
							}
					 		logger.addLog(logTag, "Current Thread id :" + Thread.currentThread().getId() + ";tryReserveScanner-Response packet:" + logInfo, 3);
						}catch(Exception e) {}

						if(checkReserveAnswer(recvBuf, res) == true) {
							logger.addLog(logTag, "Current Thread id :" + Thread.currentThread().getId() + ";Method End ", 3);
							ret = true;
						}
						else {
							ret = false;
							logger.addLog(logTag, "Current Thread id :" + Thread.currentThread().getId() + ";Method End Err : Failed to parseIFReserveAnswer.", 3);
						}
					}
				}
			}
		}
		return ret;
	}


	
	/**
	 * Builds the 128-byte big-endian reserve request, or null for a host type other than 1 or 2, a
	 * password block over 48 bytes, or no local address. Offsets: 0 length 128, 4 key code, 8
	 * command 17, 12 zero, 16 six-byte local address, 22 two zeros, 24 and 28 zeros, 32 short
	 * interface version, 34 last-contact byte, 35 zero, 36 host-type code, 40 password flag, 44
	 * addressNumber, 48 specialRight, 52 48-byte password block, 100 date, 104 time, 108 and 112
	 * zeros, 116 time-zone offset, 120 and 124 zeros.
	 */
	private byte[] buildReservePacket(byte[] MAC, int addressNumber, int specialRight, int lastContact, int hostType) {
	    java.nio.ByteBuffer buffer;
	    int packetLength = 128;
	    int pos;
	    byte[] packetToSend = null;
	    
	    // Host type 2: firmware update tool, 1: mobile
	    if(hostType == 2 || hostType == 1)
	    { 
	        if(MAC != null && MAC.length > 48)
	            return packetToSend;
	        
	    	buffer = java.nio.ByteBuffer.allocate(packetLength);

	        buffer.order(java.nio.ByteOrder.BIG_ENDIAN);
	        
	        buffer.putInt(packetLength);
	        buffer.putInt(getKeyCode());
	    	buffer.putInt(17);
	    	buffer.putInt(0);
	    	
    		byte[] macAddressHex = null;

	        // The local address comes from getMacBytes; without it (for example Wi-Fi off on the
	        // first call) the whole request is abandoned and the caller reports
	        // errLocalInfoUnknown.
	        macAddressHex = this.getMacBytes(appContext);
	        
	        if(macAddressHex != null)
	        {
	        	buffer.put(macAddressHex);
	        }else{ 

	            logger.addLog(logTag, " WIFI is off during connecting.", 2);      
	            return packetToSend; 
	        }	        
	        buffer.put((byte) 0);
	        buffer.put((byte) 0);

	        buffer.putInt(0);
	        buffer.putInt(0);
	        buffer.putShort(ifVersion);

	        buffer.put((byte) lastContact); //LastContactAddressNumber
	        buffer.put((byte) 0);
	        
	        // Host type 2 is written as code 3 and host type 1 as code 1; authenticate only passes
	        // 1.
	        if(hostType == 2) {
	            logger.addLog(logTag, "Prepare Reserve Request Result RESERVE_SCANNER_HOST_TPYE_TYPE_FIRMUPDATE_TOOL", 3);                   
	            buffer.putInt(3);
	        }
	        else
	        {
	        	if (hostType == 1) {
		            logger.addLog(logTag, "Prepare Reserve Request Result RESERVE_SCANNER_HOST_TPYE_TYPE_MOBILE", 3);                   
		            buffer.putInt(1); //HostType
	        	}
	        	else
	        	{
		            buffer.putInt(1); //HostType
	        	}
	        }
	    
	        // MAC address
	        if(MAC == null) {
	            buffer.putInt(0);
	        } else {
	            buffer.putInt(1);
	        }
	        
	        //Reserve scanner information
	        buffer.putInt(addressNumber); //AddressNumber
	        buffer.putInt(specialRight); //Right

	        if(MAC == null) {
	            buffer.put(new byte[48]);
	        } else {
	            buffer.put(MAC);
	            if(MAC.length < 48) {
	                for(pos = MAC.length; pos < 48; pos++) {
	                    buffer.put((byte) 0x00);
	                }
	            }
	        }
	            int reservingDate = 0;
	            int reservingTime = 0;
	            
	            try {
	                Calendar sysCal = Calendar.getInstance();
	                int year = sysCal.get(Calendar.YEAR);
	                int month = sysCal.get(Calendar.MONTH) + 1;
	                int day = sysCal.get(Calendar.DAY_OF_MONTH);
	                // The date packs year, month and day into one int as (year << 16) | (month <<
	                // 8) | day. Calendar's zero-based month is shifted by one, so month 3, day 5
	                // gives low 16 bits 0x0305.
	                reservingDate = (year << 16) | (month << 8) | (day);
	                int hour = sysCal.get(Calendar.HOUR_OF_DAY);
	                int minute = sysCal.get(Calendar.MINUTE);
	                int seconds = sysCal.get(Calendar.SECOND);
	                                    
	                // The time packs hour, minute and second into the top three bytes with the low
	                // byte zero; 14:30:15 gives 0x0E1E0F00. If Calendar throws, date and time both
	                // stay 0.
	                reservingTime = (hour << 24) | (minute << 16) | (seconds << 8);

	            } catch(IllegalArgumentException e) {
	                logger.addLog(logTag, " Failed to get current date and time for scanner reserving.", 2);      
	                logger.printExceptionLog(e, 3);
	            }                
	            buffer.putInt(reservingDate); //Date
	            buffer.putInt(reservingTime); //Time

	        buffer.putInt(0);
	        buffer.putInt(0);
	        
	        // For interface version 4 and up, the offset is the GMT wall-clock time read as local
	        // time, minus now, in whole seconds. In a zone nine hours ahead of GMT it is -32400.
	        // Milliseconds are not copied, so the difference can be off by under a second before
	        // the division truncates.
	        if(ifVersion >= 4) {
	            //Get the difference between current local and GMT time in seconds.
		        Calendar calGMT = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
	            Calendar calLocal = Calendar.getInstance();

	            calLocal.set(Calendar.YEAR, calGMT.get(Calendar.YEAR));
	            calLocal.set(Calendar.MONTH, calGMT.get(Calendar.MONTH));
	            calLocal.set(Calendar.DAY_OF_MONTH, calGMT.get(Calendar.DAY_OF_MONTH));

	            calLocal.set(Calendar.HOUR_OF_DAY, calGMT.get(Calendar.HOUR_OF_DAY));
	            calLocal.set(Calendar.MINUTE, calGMT.get(Calendar.MINUTE));
	            calLocal.set(Calendar.SECOND, calGMT.get(Calendar.SECOND));
	            
	            long localTimeInMillis = Calendar.getInstance().getTime().getTime();
	            long timeDifference = calLocal.getTime().getTime() - localTimeInMillis;
	            
	            buffer.putInt((int)(timeDifference/1000L));
	        } else {
	            buffer.putInt(0);
	        }

	        buffer.putInt(0);

	        buffer.putInt(0);
	    }
	    else
	    {
	        return packetToSend;
	    }

	    packetToSend = buffer.array();

	return packetToSend;
	}
	/**
	 * Gets MAC address of WiFi, converting to Byte array.
	 * 
	 * @return the MAC address as byte array, or null if it is not available
	 */
	private byte[] getMacBytes(Context context) {

		String macAddressString ="";
		
		// The parsed address is cached in the static cachedBytes, so the Wi-Fi checks and parsing
		// happen only until one call succeeds. After that the cached bytes are returned even if
		// Wi-Fi was turned off.
		byte[] rawBytes = cachedBytes;
		
		if(rawBytes == null) {
			WifiManager wifiMan = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			
			if ((wifiMan == null) || (wifiMan.isWifiEnabled() == false)){
				logger.addLog(logTag, " WIFI Not Enabled!", 2);      
				return null;
			}
			
			// WifiInfo is only checked for null; the address text itself comes from the device
			// manager singleton.
			WifiInfo wifiInf = wifiMan.getConnectionInfo();

			if (wifiInf == null)
			{
				logger.addLog(logTag, " WIFI Not Connected!", 2);      
				return null;
			}
			
			macAddressString = PFUSSDeviceManager.getInstance().getMacAddress();
			
			String str;
			
	        try {
				rawBytes = new byte[6]; 

		        // Each byte is written as two hex digits followed by a separator
		        for (int i = 0; i < 6; i++) {
		        	// Expects colon-separated hex text where byte i sits at characters 3i and
		        	// 3i+1, such as 0A:1B:... The high digit is shifted left 4 and the low digit
		        	// added, so 0A gives 0x0A and F0 gives (byte) 0xF0. A null or short text, or a
		        	// non-hex digit, throws; the method then returns null and caches nothing.
		        	str = macAddressString.substring(i*3, i*3+1); 
		            rawBytes[i] = (byte)(Byte.valueOf(str,16) << 4); // high nibble
		        	str = macAddressString.substring(i*3+1, i*3+2); 
		            rawBytes[i] += Byte.valueOf(str,16); // low nibble
		        }
	            cachedBytes = rawBytes;
	        } catch (Throwable e) {
	            logger.addLog(logTag, "Failed to get local mac address bytes.", 2);      
	            e.printStackTrace();
	            logger.printExceptionLog(e, 3);
	            return null;
	        }
	      }
		return rawBytes;
	}
	
	/**
	 * Discards whatever has already arrived on the stream, in skips of up to 8 KiB, without
	 * blocking. The next fixed-size read then starts with the answer to the request about to be
	 * sent. Bytes arriving after this check are not removed, and a null stream is ignored.
	 */
	private void skipGarbage(InputStream input) {
		logger.addLog(logTag, "Current Thread id :"+ Thread.currentThread().getId() + ";Method Begin ", 3);
	    if(input != null) {
	        try {
	            while(input.available() > 0) {
	                input.skip(8192);
	            }
	        } catch (IOException e) {
	            logger.addLog(logTag, " Failed to skip the garbage received.", 2);    
	            logger.addLog(logTag, "Current Thread id :"+ Thread.currentThread().getId() + ";Method End Err :  Failed to skip the garbage received.", 3); 
	            logger.printExceptionLog(e, 3);
	        }
	        logger.addLog(logTag, "Current Thread id :"+ Thread.currentThread().getId() + ";Method End ", 3);
	    }
	}

	/**
	 * Writes the whole packet once per try. Every caller here passes delay 0 and retry 0, so one
	 * failed write rethrows its IOException. If active is false or aborted is set on entry,
	 * nothing is written and false is returned without an exception.
	 */
	private boolean sendWithRetry(OutputStream output, byte[] byteData, int delay, int retry) throws IOException {
	    boolean ret = false;
	    int retryCount = 0;

	    if(byteData == null || output == null) {
	        throw new IOException("output is null or byteData is null");   
	    }

	    for(retryCount = 0; (retryCount <= retry) && (active == true) && (aborted == false); ) {
			try {
				output.write(byteData);
				ret = true;
				break; //for loop
			} catch (IOException e) {
				logger.addLog(logTag, " Packet Sending Failed. Retry... ", 2);      
				// retryCount++ >= retry compares before incrementing. With retry 0 the first
				// failure throws; with retry 2 two failures sleep for delay ms and the third
				// throws.
				if(retryCount++ >= retry) {
					logger.addLog(logTag, " Packet Sending Retries Failed!", 2);      
					logger.printExceptionLog(e, 3);
					throw e;
				}           
				try {
					Thread.sleep(delay);
				} catch (Throwable e2) {          
					e2.printStackTrace();
				}
			}
	        
	    }

	    if (ret == true) {
	        return true;
	    }
	    else {
	        return false;
	    }
	}
	
	/**
	 * Validates the 20-byte reserve answer: big-endian length 20, key code and status, then a
	 * short interface version at offset 12 that must be at least 2; the last 2 bytes are not read.
	 * status is stored before the version check, so the caller sees the device status even when
	 * the version fails. The result is true only for status 0.
	 */
	private boolean checkReserveAnswer(byte[] answer, ScanResult result) {
	    ByteBuffer wrapper;
	    int length;
	    boolean ret = false;

	    result.reset();
	    
	    if((answer == null) || (answer.length != 20)) {
	        
	        result.errorCode = ErrorCode.errParamCheckFailed;
	        return false;
	    }

	    wrapper = ByteBuffer.wrap(answer);
	    wrapper.order(ByteOrder.BIG_ENDIAN);

	    length = wrapper.getInt(); //Length at first 4 bytes
	    if(length != answer.length) {
	        result.errorCode = ErrorCode.errLenFieldIncorrect;
	        return false;
	    }

	    length = wrapper.getInt(); //KeyCode at second 4 bytes
	    if(length != getKeyCode()) {
	        result.errorCode = ErrorCode.errKeyFieldIncorrect;
	        return false;
	    }

	    // Read the result
	    result.status = wrapper.getInt(); //Status at third 4 bytes

	    // Read ifVersion of Controller
	    short cIfVer = wrapper.getShort();
	    if(cIfVer < 2) {
	        result.errorCode = ErrorCode.errReserveScannerIFVer;
	        return false;
	    }

	    ret = (result.status == 0);

	return ret;
	}

	/**
	 * Opens a data link, sends one inquiry of the given type and closes the link whatever the
	 * result. When the connect fails there is nothing to close, because connectSocket already
	 * released its fields. parseInquiryData accepts only types 0 and 2.
	 */
	private boolean runInquiry(int type, ScanResult result) {
		logger.addLog(logTag, "Current Thread id :"+ Thread.currentThread().getId() + ";Method Begin", 3);   
		
		boolean ret = false;

		result.reset();
	    
		if(connectWithRetry(result) == true) {
		    if(sendInquiry(type, result) == false) {
		        ret = false;
		    }
		    else {
		        ret = true; // Success!
		    }
		    
		    closeConnection2();
		}

		logger.addLog(logTag, "Current Thread id :"+ Thread.currentThread().getId() + ";Method End", 3);     
		return ret;
	}

	/**
	 * Single data-link attempt: a failed connectSocket sets count to 1 and ret to false, ending
	 * the loop. If active is false on entry, the condition short-circuits before connectSocket and
	 * true is returned with no link opened.
	 */
	private boolean connectWithRetry(ScanResult result) {
	    boolean ret = true;
	    int count = 0;
	    
		logger.addLog(logTag, "Current Thread id :"+ Thread.currentThread().getId() + ";Method Begin", 3);     
	    result.reset();
	    
	    while((active == true) && (ret == true) && (connectSocket(result) == false)) {
	        //data socket release is done by connectSocket()
	        count++;
	        if(count >= 1) {
	            logger.addLog(logTag, "SI: Connection retry is over.", 2);
	            ret = false;
	        }
	    }
	    
	    logger.addLog(logTag, "Current Thread id :"+ Thread.currentThread().getId() + ";Method End", 3);        
	    return ret;
	}
	
	/**
	 * Opens the data link to hostInfo.getPort1() and checks its 16-byte acknowledgement. Up to
	 * three connects are made, each limited to 3 s. The acknowledgement read tolerates two 3 s
	 * timeouts and throws on the third (repeatMax 2). On any failure the streams and socket are
	 * closed and nulled; on success all three stay open for the caller's commands.
	 */
	private boolean connectSocket(ScanResult result) {
	    int i;
	    InetAddress serverName = null;
	    boolean retFlag = false;
	    String hexString = "";
	    byte[] answer = new byte[16]; 
		
		logger.addLog(logTag, "Current Thread id :"+ Thread.currentThread().getId() + ";Method Begin", 3);        

	    result.reset();
		
		if (hostInfo == null) {
			result.errorCode = ErrorCode.errConUnknownTarget;
			logger.addLog(logTag, "Current Thread id :"+ Thread.currentThread().getId() + ";Method End Err : Target device information disappeared", 3);        
	        return false;
	    }
	    
	    try {
	        serverName = InetAddress.getByName(hostInfo.getIPAddress());
	    } catch (UnknownHostException e) {
	    	logger.addLog(logTag, " Device to connect is unknown.", 2);        
	        logger.printExceptionLog(e, 3);
	        result.errorCode = ErrorCode.errConUnknownTargetAddr;
			logger.addLog(logTag, "Current Thread id :"+ Thread.currentThread().getId() + ";Method End Err : Device to connect is unknown", 3);        
	        return false;
	    }

	    try {
		    /* ---- Create Data Connection ---- */
		    for(i = 0; i < 3; i++) {
		        try {
		            dataSocket = new Socket();
		            dataSocket.connect(new InetSocketAddress(serverName.getHostAddress(), hostInfo.getPort1()), 3000);
					logger.addLog(logTag, "Current Thread id :"+ Thread.currentThread().getId() +"; SourcePort: "+dataSocket.getLocalPort()+" DestinationPort: "+dataSocket.getPort(), 3);        
		            
					break;
		        } catch (IOException e) {
		        	logger.addLog(logTag, " Socket creation failed.", 2);               
		        	result.errorCode = ErrorCode.errSIConCreateSocket;
					logger.addLog(logTag, "Current Thread id :"+ Thread.currentThread().getId() + ";Err : Socket creation failed.", 3);        
		          	if(i == 3-1) {
		          		logger.printExceptionLog(e, 3);
		               	throw (e);
		          	}
		        } /* catch */
		    } /* for */

			try {    
				dataSocket.setSoTimeout(100);
		    } catch (IOException e) {
		    	logger.addLog(logTag, "Connect Scanner IF Failed to set socket option.", 2);
		        logger.printExceptionLog(e, 3);
		        result.errorCode = ErrorCode.errSIConSetSocketOption;
				logger.addLog(logTag, "Current Thread id :"+ Thread.currentThread().getId() + "; Err : Socket creation failed.", 3);        
		        throw (e);
		    }
		    
		    try {
		        inputStream = dataSocket.getInputStream();
		    } catch (IOException e) {
		    	logger.addLog(logTag, " Failed to get the input stream.", 2);        
		        logger.printExceptionLog(e, 3);
		        result.errorCode = ErrorCode.errSIConGetInputStream;
				logger.addLog(logTag, "Current Thread id :"+ Thread.currentThread().getId() + "; Err : Failed to get the input stream.", 3);        
		        throw (e);
		    }

		    try {
		        outputStream = dataSocket.getOutputStream();
		    } catch (IOException e) {
		    	logger.addLog(logTag, " Failed to get the output stream.", 2);        
		        logger.printExceptionLog(e, 3);
		        result.errorCode = ErrorCode.errSIConGetOutputStream;
				logger.addLog(logTag, "Current Thread id :"+ Thread.currentThread().getId() + ";Err : Failed to get the output stream.", 3);        
		        throw (e);
		    }

		    /* ---- Check Answer ---- */
		    try {
		        if(readPacket(dataSocket, inputStream, answer, 3000, 2) < answer.length) {
		        	logger.addLog(logTag, "Connect Scanner IF Answer Packet Length is not enough. ", 2); 
		            result.errorCode = ErrorCode.errSIIllegalAnswerLength;
		            retFlag = false;
		        } else {
		            retFlag = true;
		        }
		    } catch (SocketTimeoutException e) {
		    	logger.addLog(logTag, " Failed to read the connection ACK packet.(SocketTimeoutException)", 2); 
		        result.errorCode = ErrorCode.errSISockTimeOut;
				logger.addLog(logTag, "Current Thread id :"+ Thread.currentThread().getId() + ";Err : Failed to read the connection ACK packet.(SocketTimeoutException,"+e.getMessage()+")", 3);        
		        throw (e);
		    } catch (IOException e) {
		    	logger.addLog(logTag, " Failed to read the connection ACK packet.(IOException)", 2); 
		        result.errorCode = ErrorCode.errSIConReadPacket;
				logger.addLog(logTag, "Current Thread id :"+ Thread.currentThread().getId() + ";Err : Failed to read the connection ACK packet.(IOException,"+e.getMessage()+")", 3);        
		        logger.printExceptionLog(e, 3);
		        throw (e);
		    }

		    {
				String tempString = "";
				try {
					hexString = "";
					for(i = 0; i < answer.length; i++) {
						tempString = String.format("0x%02X ", answer[i]);
						hexString = hexString + tempString;
					}
					logger.addLog(logTag, "Current Thread id :"+ Thread.currentThread().getId() + ";connectScannerIF-Response packet:" + hexString, 3);            
				} catch(Exception e) {            
						    
				}
			}	            

		    // checkConnectAnswer needs length 16, this key code and status 0; a non-zero status is
		    // left in result.status for the caller.
		    if(retFlag == true) {
		        retFlag = checkConnectAnswer(answer, result);
		        if(retFlag == false) {
		    		logger.addLog(logTag, "Current Thread id :"+ Thread.currentThread().getId() + "; Err : SI: Scanner interface connection ACK packet is incorrect.", 3);        
		        }
		    }
		} catch (SocketTimeoutException e) {
			if(result.errorCode == ErrorCode.errNone) {
		        result.errorCode = ErrorCode.errSISockTimeOut;
			}
		    logger.addLog(logTag, "Current Thread id :"+ Thread.currentThread().getId() + "; Err : SI: Timeout occurred during connection.", 2);        
		    retFlag = false;
		} catch (IOException e) {
			if(result.errorCode == ErrorCode.errNone) {
		        result.errorCode = ErrorCode.errSISockIOException;
		    }
		    
		    e.printStackTrace();      
		    logger.printExceptionLog(e, 3);
		    retFlag = false;
		}

	    /* ---- Release the socket and streams on failure ---- */
	    if (retFlag == false) {
	        try {
	            if (inputStream != null) {
	                inputStream.close();
					inputStream = null;
	            }

	            if (outputStream != null) {
	                outputStream.close();
					outputStream = null;
	            }

	            if (dataSocket != null) {
					if(!dataSocket.isClosed()) {
		                dataSocket.close();
		            }
		            dataSocket = null;
	            }
	        } catch (IOException e) {
				logger.addLog(logTag, "Connect Scanner IF Failed to close the socket and streams.", 2);   
	            logger.printExceptionLog(e, 3);
				
				if (result.errorCode == ErrorCode.errNone) {
					result.errorCode = ErrorCode.errSISockClose;
				}
				logger.addLog(logTag, "Current Thread id :"+ Thread.currentThread().getId() + "; Err : Failed to close the socket and streams.(IOException,"+e.getMessage()+")", 3);        
	        }
	    } 
		
		logger.addLog(logTag, "Current Thread id :"+ Thread.currentThread().getId() + ";Method End", 3);     
	return (retFlag);
	}

	
	/**
	 * Same layout as parseAppIfAnswer: a big-endian length that must equal the 16-byte array
	 * length, the key code and the status, followed by 4 unread bytes.
	 */
	private boolean checkConnectAnswer(byte[] answer, ScanResult result) {
	    ByteBuffer wrapper;
	    boolean ret = false;
	    int length;

	    result.reset();
	    
	    if((answer == null) || (answer.length != 16)) {
	        result.errorCode = ErrorCode.errParamCheckFailed;
	        return false;
	    }

	    wrapper = ByteBuffer.wrap(answer);
	    wrapper.order(ByteOrder.BIG_ENDIAN);

	    length = wrapper.getInt(); //Length at first 4 bytes
	    if(length != answer.length) {
	        result.errorCode = ErrorCode.errLenFieldIncorrect;
	        return false;
	    }

	    length = wrapper.getInt(); //KeyCode at second 4 bytes
	    if(length != getKeyCode()) {
	        result.errorCode = ErrorCode.errKeyFieldIncorrect;
	        return false;
	    }

	    // Read the result
	    result.status = wrapper.getInt(); //Status at third 4 bytes

	    ret = (result.status == 0);

	    return ret;
	}

	/**
	 * Releases the data link. Input is shut down on the socket rather than closed, then the output
	 * stream is closed, then the socket. Each step has its own try, so one failure does not skip
	 * the rest, and each field is nulled even when its close failed. Returns false if any step
	 * threw; a non-null inputStream assumes dataSocket is also set.
	 */
	private boolean closeConnection2() {
	    boolean ret = true;
	    
	    logger.addLog(logTag, "Current Thread id :"+ Thread.currentThread().getId() + ";Method begin", 3);        
	    try {
	        if (inputStream != null) {
	            if (!dataSocket.isInputShutdown()) {
	                dataSocket.shutdownInput();
	            }
				inputStream = null;
			}

	    } catch (IOException e) {
	    	logger.addLog(logTag, "Close Scanner IF Failed to close the socket and streams.", 2);        
	        logger.printExceptionLog(e, 3);      
	    	logger.addLog(logTag, " Method End Err : Failed to close the socket and streams.(IOException,"+e.getMessage()+")", 3);	        
			inputStream = null;
	        ret = false;
		}

	    
	    try {
	        if (outputStream != null) {
	            outputStream.close();
				outputStream = null;
	        }
	    } catch (IOException e) {
	        logger.addLog(logTag, "Close Scanner IF Failed to close the socket and streams.", 2); 
	        logger.printExceptionLog(e, 3);
	        logger.addLog(logTag, " Method End Err : Failed to close the socket and streams.(IOException,"+e.getMessage()+")", 3);      
			outputStream = null;
	        ret = false;
		}

	    
	    try {
	        if(dataSocket != null) {
	            if(!dataSocket.isClosed()) {
	                dataSocket.close();
	            }
	            dataSocket = null;
	        }
	    } catch (IOException e) {
	    	logger.addLog(logTag, "Close Scanner IF Failed to close the socket and streams.", 2);          
	        logger.printExceptionLog(e, 3);
	        logger.addLog(logTag, " Method End Err : Failed to close the socket and streams.(IOException,"+e.getMessage()+")", 3);       
			dataSocket = null;
	        ret = false;
		}
	    
	    logger.addLog(logTag, "Current Thread id :"+ Thread.currentThread().getId() + ";Method End", 3);        
	return (ret);
	}
	
	/**
	 * Sends an inquiry over the open data link and parses the reply into hostInfo. The second
	 * buildPacket argument lands in the field after the command length. Each caller passes the
	 * payload size it expects back: 96 for type 0 and 144 for type 2, the lengths parseInquiryData
	 * checks.
	 */
	private boolean sendInquiry(int inquiryType, ScanResult result) {
	    byte[] packetToSend = null;
	    byte[] command      = new byte[6];
	    byte[] answer       = new byte[40];
	    
	    boolean ret = false;
	    int command_length = 96;
		
		
		logger.addLog(logTag, "Current Thread id :"+ Thread.currentThread().getId() + ";Method Begin", 3);  
	    result.reset();
        
	    if (hostInfo == null) {    	
		    result.errorCode = ErrorCode.errConUnknownTarget;
			logger.addLog(logTag, "Current Thread id :"+ Thread.currentThread().getId() +";Method End Err : target device disappear", 3); 
	        return false;
	    }

	    // Command byte 0 is 0x12 and byte 4 holds the expected payload length: 0x60 = 96, or 0x90
	    // = 144, written as -112 because Java bytes are signed. Type 2 also sets bytes 1 and 2.
	    command[0]= 0x12;
	    
	    // Inquiry type 0: standard, 2: vital product data
	    if (inquiryType == 0) {
	    	logger.addLog(logTag, "Current Thread id :"+ Thread.currentThread().getId() +";(SSResult result) : INQUIRY_STATUS_STANDARD", 2);      
	        command[4]= 0x60;
	    }
	    else if (inquiryType == 2) {
	    	logger.addLog(logTag, "Current Thread id :"+ Thread.currentThread().getId() +";(SSResult result) : INQUIRY_STATUS_VITAL_PRODUCT_DATA_JBMS", 2);      
	        command[1]= 0x1;
	        command[2]= -16;  //240
	        command[4]= -112;  //144
	        command_length = 144;
	    }
	    else {
	        command[4]= 0x60; 
	    }

	    packetToSend = buildPacket(command, command_length, null, false);

	    if(packetToSend == null) {
	        result.errorCode = ErrorCode.errLocalInfoUnknown;
	        logger.addLog(logTag, "Current Thread id :"+ Thread.currentThread().getId() + ";Method End Err : packetToSend is null", 3);   
	        return false;
	    }

	    // dataSocket is the lock, so it must be open. The 40-byte header read continues into the
	    // payload inside parseInquiryResponse while the lock is still held, so no other command
	    // can interleave.
	    synchronized(dataSocket) {
	        skipGarbage(inputStream);

	        /* send command */
	        try {
	            sendWithRetry(outputStream, packetToSend, 0, 0);
	        } catch (IOException e) {
	        	logger.addLog(logTag, " Failed to send the inquiry command.", 2);                  
	            result.errorCode = ErrorCode.errSIConWritePacket;
	            logger.addLog(logTag, "Current Thread id :"+ Thread.currentThread().getId() + ";Method End Err :Failed to send the inquiry command.(IOException,"+e.getMessage()+")", 3);   
	            logger.printExceptionLog(e, 3);
	            return false;
	        }

	        /* ---- Receive the Status Data ---- */
	        try {

	            // Only the 40-byte header is read here; its length field decides how many more
	            // bytes parseInquiryResponse reads.
	            if(readPacket(dataSocket, inputStream, answer, 120000, 0) < answer.length) {
	            	result.errorCode = ErrorCode.errSIIllegalAnswerLength;
	                logger.addLog(logTag, "Current Thread id :"+ Thread.currentThread().getId() + ";Method End Err :inquire Answer Packet Length is not enough.", 3);   
	                return false;
				}
	        } catch (SocketTimeoutException e) {
				logger.addLog(logTag, " Failed to read the inquiry command answer.(SocketTimeoutException)", 2);            
	            result.errorCode = ErrorCode.errSISockTimeOut;
	        	logger.addLog(logTag, "Current Thread id :"+ Thread.currentThread().getId() + ";Method End Err : Failed to read the inquiry command answer.(SocketTimeoutException,"+e.getMessage()+")", 3);   
	            return false;				
			} catch (IOException e) {
				logger.addLog(logTag, " Failed to read the inquiry command answer.(IOException)", 2);                  
	            result.errorCode = ErrorCode.errSIConReadPacket;
	            logger.addLog(logTag, "Current Thread id :"+ Thread.currentThread().getId() + ";Method End Err : Failed to read the inquiry command answer.(IOException,"+e.getMessage()+")", 3);   
				logger.printExceptionLog(e, 3);
				return false;				
			}
			
			String hexString = "";
			String tempString = "";
			try {
				for(int i = 0; i < answer.length; i++) {
					tempString = String.format("0x%02X ", answer[i]);
					hexString = hexString + tempString;
				}
				logger.addLog(logTag, "Current Thread id :"+ Thread.currentThread().getId() + ";inquiry-Response packet:"+ hexString, 3);            		                    
			} 
			catch(Exception e) {
	            
			}

	        // A non-zero scannerStatus (2 or 8, for example) fails the inquiry with no error code
	        // set; connectToDevice uses that status to fetch sense data or report busy.
	        if(parseInquiryResponse(answer, result) == false) {
	        	logger.addLog(logTag, "Current Thread id :"+ Thread.currentThread().getId() + ";Method End Err : Status field of answer is " + result.status, 3);  
	            ret = false;
			}
	        else if(result.scannerStatus != 0) {
	        	logger.addLog(logTag, "Current Thread id :"+ Thread.currentThread().getId() + ";Method End Err : Scanner Status field of answer is " + result.scannerStatus, 3);  
	            ret = false;
	        }
			else {
				logger.addLog(logTag, "Current Thread id :"+ Thread.currentThread().getId() + ";Method End ", 3);
	            // The payload is in the field answerBuffer, filled by parseInquiryResponse just
	            // before.
	            ret = parseInquiryData(answerBuffer, inquiryType, result);
	        }
	    }

		return ret;
	}

	public static boolean sharedFlag;
	private Socket mSocket = null;
	private String additionalInfo = null;

	/**
	 * Builds a data-link request: a 64-byte big-endian header plus optional data. Offsets: 0 total
	 * length, 4 key code, 8 direction (1, or 2 when fWrite), 12 zero, 16 six-byte local address,
	 * 22 two zeros, 24 and 28 zeros, 32 command length, 36 the value passed as timeout, 40 data
	 * length, 44 zero, 48 the command padded to 16 bytes, 64 data. A 6-byte command without data
	 * gives 64 bytes; 80 bytes of data give 144.
	 */
	private byte[] buildPacket(byte[] command, int timeout, byte[] data, boolean fWrite) {	
		byte[] buf = null;
		int nPacket = 0;
		byte[] mac = null;
		
		// Returns null for a null or over-16-byte command, data over 65,536 bytes, or a missing
		// local address; every caller maps null to errLocalInfoUnknown.
		if (null == command || command.length > 16) {
			return null;
		}

		if (null != data && data.length > 65536) {
			return null;
		}
		
		if (data!=null) {
			nPacket = 64 + data.length;
		} else {
			nPacket = 64;
		}
		
		ByteBuffer byteBuf = ByteBuffer.allocate(nPacket);
		byteBuf.order(ByteOrder.BIG_ENDIAN);
		
		byteBuf.putInt(nPacket);
		byteBuf.putInt(getKeyCode());
		// Every caller here passes false, including those that attach data, so the direction field
		// is 1 in every request this class builds.
		if (fWrite) {
			byteBuf.putInt(2);
		} else {
			byteBuf.putInt(1);
		}

		byteBuf.putInt(0);
		
		mac = getMacBytes(ScanSession.appContext);
		if (mac == null) {
			logger.addLog(logTag, " WIFI is off during connecting.", 2);
			return null;
		} 
		
		byteBuf.put(mac);
		
		byteBuf.put((byte)0);
		byteBuf.put((byte)0);
		byteBuf.putInt(0);

		byteBuf.putInt(0);
		byteBuf.putInt(command.length);

		byteBuf.putInt(timeout);
		if (data != null) {
			byteBuf.putInt(data.length);
		} else {
			byteBuf.putInt(0);
		}

		byteBuf.putInt(0);
		byteBuf.put(command);	

		// pad the command block to 16 bytes
		if (command.length < 16) {
			for (int nCount = command.length; nCount < 16; nCount++) {
				byteBuf.put((byte)0);
			}
		}

		if (data != null) {
			byteBuf.put(data);
		}

		buf = byteBuf.array();

		return buf;
	}
	

	/**
	 * Parses the 40-byte header common to data-link replies: length, key code, status, scanner
	 * status and 24 reserved bytes. It then reads length − 40 more bytes from the data link into
	 * answerBuffer, so a header of length 136 pulls 96 more bytes. The payload is read even when
	 * status is non-zero, which keeps the stream aligned. No payload sets answerBuffer to null,
	 * and aData must hold at least 40 bytes.
	 */
	private boolean parseInquiryResponse(byte[] aData, ScanResult sr) {		

		logger.addLog(logTag,"Current Thread id :"+Thread.currentThread().getId()+";Method Begin",3);

		sr.reset();
		int nDataSize = 0;
		
		if (null == aData) {
			sr.errorCode = ErrorCode.errParamCheckFailed;
			return false;
		}

		ByteBuffer byteBuf = ByteBuffer.wrap(aData);
		byteBuf.order(ByteOrder.BIG_ENDIAN);

		nDataSize = byteBuf.getInt();
		// Accepted header lengths run from 40 to 65,576 (40 + 65,536); anything else fails before
		// the key check.
		if (nDataSize < 40 || nDataSize - 40 > 65536) {	
			sr.errorCode = ErrorCode.errLenFieldIncorrect;
			logger.addLog(logTag,"Current Thread id :"+Thread.currentThread().getId()+";Method End  Err :parse inquiry data length incorrect",3);
			return false;	
		}

		//compare Key
		if (getKeyCode() != byteBuf.getInt()) {
			sr.errorCode = ErrorCode.errKeyFieldIncorrect;
			logger.addLog(logTag,"Current Thread id :"+Thread.currentThread().getId()+";Method End  Err :parse inquiry key field incorrect",3);
			return false;	
		}

		sr.status = byteBuf.getInt();// Status field of answer
		sr.scannerStatus = byteBuf.getInt();// Scanner status field of answer
		
		//jump over reserved space
		byte []nothing = new byte[24];
		byteBuf.get(nothing);

		//if there is more data , then read data
		nDataSize -= 40;
		if (nDataSize > 0) {
			try{
				answerBuffer = new byte[nDataSize];
				int nRead = readPacket(dataSocket , inputStream, answerBuffer, 120000, 0);
				if (nRead < nDataSize) {
					sr.errorCode= ErrorCode.errSIIllegalAnswerLength;
					logger.addLog(logTag,"Current Thread id :"+Thread.currentThread().getId()+";Method End  Err :parse Scanner inquiry Answer Packet Length is not enough.",3);
					return false;
				}
			} catch (SocketTimeoutException e) {
				logger.addLog(logTag, " Failed to read the Inquiry command answer.(SocketTimeoutException)", 2);
				sr.errorCode=ErrorCode.errSISockTimeOut;
				logger.addLog(logTag,"Current Thread id :"+Thread.currentThread().getId()+";Method End  Err : Failed to read the Inquiry command answer(SocketTimeoutException,"+e.getMessage() +")",3);
				return false;
			} catch (IOException e) {
				logger.addLog(logTag, " Failed to read the Inquiry command answer.(IOException)", 2);
				sr.errorCode=ErrorCode.errSIConReadPacket;
				logger.addLog(logTag,"Current Thread id :"+Thread.currentThread().getId()+";Method End  Err : Failed to read the Inquiry command answer(IOException,"+e.getMessage() +")",3);
				logger.printExceptionLog(e, 3);
				return false;
			}
		} else {
			answerBuffer = null;
		}
		logger.addLog(logTag,"Current Thread id :"+Thread.currentThread().getId()+";Method End",3);

		return (sr.status == 0);

	}


	/**
	 * Parses inquiry data
	 * 
	 * @param aData data on inquiry
	 * @param nMode mode of inquiry
	 * @param sr Scan result(success or not, error code, data)
	 * @return true on success, false on error
	 */
	private boolean parseInquiryData(byte[] aData, int nMode, ScanResult sr) {
		
		logger.addLog(logTag,"Current Thread id :"+Thread.currentThread().getId()+";Method Begin "+nMode,3);

		sr.reset();
		if (nMode == 2) {		
			logger.addLog(logTag,"Current Thread id :"+Thread.currentThread().getId()+";SSResult : INQUIRY_STATUS_STANDARD ",2);

			if (null == aData || aData.length != 144) {
				sr.errorCode = ErrorCode.errParamCheckFailed;
				logger.addLog(logTag,"Current Thread id :"+Thread.currentThread().getId()+";Method End  Err : Failed to check param",3);
				return false;
			}

			if (null == hostInfo) {
				sr.errorCode = ErrorCode.errConUnknownTarget;
				logger.addLog(logTag,"Current Thread id :"+Thread.currentThread().getId()+";Method End  Err : target device disparear",3);
				return false;
			}

			// Mode 2 uses only two bytes of the 144. The skipping reads reach offset 89, whose bit
			// 0x10 sets supportRotate. They then reach offset 108, which sets supportDualScan only
			// when both bits 0x10 and 0x08 are present: 0x18 sets it, 0x10 does not.
			ByteBuffer byteBuf = ByteBuffer.wrap(aData);
			byteBuf.order(ByteOrder.BIG_ENDIAN);

			// skip the fields before the rotation support flags
			byteBuf.getInt();
			byteBuf.getInt();
			byteBuf.getInt();
			byteBuf.getInt();
			byteBuf.getInt();
			byteBuf.getInt();
			byteBuf.getInt();
			byteBuf.getShort();

			byteBuf.getInt();
			byteBuf.getInt();
			byteBuf.getInt();
			byteBuf.getInt();

			byteBuf.getInt();
			byteBuf.getInt();
			byteBuf.getInt();
			byteBuf.getInt();

			byteBuf.getInt();
			byteBuf.getInt();
			byteBuf.getInt();
			byteBuf.getInt();

			byteBuf.getInt();
			byteBuf.getInt();
			byteBuf.getShort();

			byteBuf.get();

			byte bValue = byteBuf.get();

			hostInfo.setSupportRotate((bValue & 0x10) > 0);

			byteBuf.getInt();
			byteBuf.getInt();
			byteBuf.getInt();
			byteBuf.getShort();

			byteBuf.get();
			byteBuf.get();
			byteBuf.get();
			byteBuf.get();

			byte bbitpos = byteBuf.get();
			hostInfo.setSupportDualScan((((bbitpos & 0x10) > 0) && ((bbitpos & 0x08) > 0)));

			logger.addLog(logTag, "Check Dual Scan end , is " + hostInfo.isSupportDualScan(), 3);

		} else if (nMode == 0) {
			logger.addLog(logTag,"Current Thread id :"+Thread.currentThread().getId()+";Inquiry Read Data Result : INQUIRY_STATUS_STANDARD ",3);
			if (null == aData || aData.length != 96) {
				sr.errorCode = ErrorCode.errParamCheckFailed;
				logger.addLog(logTag,"Current Thread id :"+Thread.currentThread().getId()+";Method End  Err :Inquiry Read Failed to check param",3);
				return false;
			}

			if (null == hostInfo) {
				sr.errorCode = ErrorCode.errConUnknownTarget;
				logger.addLog(logTag,"Current Thread id :"+Thread.currentThread().getId()+";Method End  Err : target device disparear",3);
				return false;
			}

			// Mode 0 reads from the 96-byte block: vendor at offset 8 (8 bytes), product at 16 (16
			// bytes) and revision at 32 (4 bytes). The strings use the platform default charset
			// and keep any padding. The product name is lower-cased, so later contains() checks
			// must use lower-case text.
			ByteBuffer byteBuf = ByteBuffer.wrap(aData);
			byteBuf.order(ByteOrder.BIG_ENDIAN);

			byteBuf.getInt();
			byteBuf.getInt();

			byte []byteVendor = new byte[8];
			byteBuf.get(byteVendor);
			hostInfo.setVendor(new String(byteVendor));

			byte []byteProduct = new byte[16];
			byteBuf.get(byteProduct);
			hostInfo.setProductName(new String(byteProduct).toLowerCase());

			byte []byteRevision = new byte[4];
			byteBuf.get(byteRevision);
			hostInfo.setRevision(new String(byteRevision));
		} else {
			sr.errorCode = ErrorCode.errParamCheckFailed;
			logger.addLog(logTag,"Current Thread id :"+Thread.currentThread().getId()+";Method End  Err : Failed to check param",3);
			return false;
		}
		logger.addLog(logTag,"Current Thread id :"+Thread.currentThread().getId()+";Method End",3);

		return true;
	}


	/**
	 * Fetches sense data, reusing the open data link when all three data-link fields are set and
	 * opening one otherwise. bStatus true closes the link afterwards; false leaves it open for the
	 * scan loop. When the connect fails nothing is sent, and false is returned with the connect
	 * error in sr.
	 */
	private boolean executeRequestSense(boolean bStatus , SenseData struSense, ScanResult sr) {
		logger.addLog(logTag,"Current Thread id :"+Thread.currentThread().getId()+";Method begin",3);

		boolean blnResult = true;
		if (inputStream == null || outputStream == null || dataSocket == null) {
			blnResult = connectWithRetry(sr);
		}
		if(blnResult) {
			blnResult = requestSense(struSense, sr);
			if (bStatus) {
				closeConnection2();
			}
		}

		logger.addLog(logTag,"Current Thread id :"+Thread.currentThread().getId()+";Method end",3);

		return blnResult;
	}


	/**
	 * Sends the Request Sense command and parses its answer
	 * @param aSense sense data to fill
	 * @param sr success or fault
	 * @return true on success, false on error
	 */
	private boolean requestSense(SenseData aSense, ScanResult sr) {	 
		logger.addLog(logTag,"Current Thread id :"+Thread.currentThread().getId()+";Method Begin",3);

		sr.reset();

		if (null == aSense) {
			sr.errorCode = ErrorCode.errParamCheckFailed;
			logger.addLog(logTag,"Current Thread id :"+Thread.currentThread().getId()+";Method End Err : sense is null",3);
			return false;
		}

		byte[] command = new byte[6];
		command[0] = 0x03;
		command[4] = 18;

		byte[] answerBuffer = new byte[58];
		byte[] packetToSend = buildPacket(command, 18, null, false);

		if (null == packetToSend) {
			sr.errorCode = ErrorCode.errLocalInfoUnknown;;
			logger.addLog(logTag,"Current Thread id :"+Thread.currentThread().getId()+";Method : End Err : packetToSend is null",3);
			return false;
		}

		skipGarbage(inputStream);
		try {
			logger.addLog(logTag,"Socket communication begin(requestSense)" ,3);
			sendWithRetry(outputStream, packetToSend, 0, 0);
		} catch (IOException e) {
			logger.addLog(logTag, " Failed to send the Request Sense command.", 2);
			sr.errorCode=ErrorCode.errSIConWritePacket;
			logger.addLog(logTag,"Current Thread id :"+Thread.currentThread().getId()+";Method : End Err :Failed to send the Request Sense command.(IOException,"+e.getMessage() +")",3);
			logger.printExceptionLog(e, 3);
			return false;
		}
		try {

			int nRead = readPacket(dataSocket, inputStream, answerBuffer, 120000, 0);
			logger.addLog(logTag,"Socket communication end(requestSense)" ,3);
			if (nRead < 58) {
				sr.errorCode= ErrorCode.errSIIllegalAnswerLength;
				logger.addLog(logTag,"Current Thread id :"+Thread.currentThread().getId()+";Method : End Err :Request Sense Answer Packet Length is not enough.",3);
				return false;
			}
		} catch (SocketTimeoutException e) {
			logger.addLog(logTag, " Failed to read the Request Sense command answer.(SocketTimeoutException)", 2);
			sr.errorCode=ErrorCode.errSISockTimeOut;
			logger.addLog(logTag,"Current Thread id :"+Thread.currentThread().getId()+";Method : End Err : Failed to read the Request Sense command answer.(SocketTimeoutException,"+e.getMessage() +")",3);
			return false;
		} catch (IOException e) {
			logger.addLog(logTag, " Failed to read the Request Sense command answer.(IOException)", 2);
			sr.errorCode=ErrorCode.errSIConReadPacket;
			logger.addLog(logTag,"Current Thread id :"+Thread.currentThread().getId()+";Method End Err : Failed to read the Request Sense command answer.(IOException,"+e.getMessage() +")",3);
			logger.printExceptionLog(e, 3);
			return false;
		}

		try{
			String alloutput = "";
			for(int i=0;i<answerBuffer.length;i++){
				alloutput+= String.format("0x%02X ", answerBuffer[i]);
			}
			logger.addLog(logTag,"Current Thread id :"+Thread.currentThread().getId()+";requestSense-Response packet:" + alloutput,3);
		}catch(Exception e){

		}

		if (!parseScannerResponse(answerBuffer, sr)) {
			logger.addLog(logTag,"Current Thread id :"+Thread.currentThread().getId()+";Method : End Err : Status field of answer is "+sr.status,2);
			return false;
		}

		// A non-zero scannerStatus fails without an error code; callers read the status
		// themselves.
		if (sr.scannerStatus != 0) {
			logger.addLog(logTag,"Current Thread id :"+Thread.currentThread().getId()+";Method : End Scanner Status field of answer is "+sr.scannerStatus,3);
			return false;
		}
		logger.addLog(logTag,"Current Thread id :"+Thread.currentThread().getId()+";Method : End" ,3);

		// the sense data is the payload stored by parseScannerResponse
		return parseRequestSenseData(this.answerBuffer, aSense, sr);
	}

	/**
	 * Parses an answer from the scanner
	 * @param aData answer from the scanner
	 * @param sr success or fault
	 * @return true on success, false on error
	 */
	private boolean parseScannerResponse(byte[] aData, ScanResult sr) {
		logger.addLog(logTag,"Current Thread id :"+Thread.currentThread().getId()+";Method : Begin",3);

		sr.reset();
		if (null == aData) {
			sr.errorCode = ErrorCode.errParamCheckFailed;
			logger.addLog(logTag,"Current Thread id :"+Thread.currentThread().getId()+";Method : End Err :parse Scanner Command data is null",2);
			return false;	
		}

		ByteBuffer byteBuf = ByteBuffer.wrap(aData);
		byteBuf.order(ByteOrder.BIG_ENDIAN);

		int nDataSize = byteBuf.getInt();

		if (aData.length != nDataSize) {
			sr.errorCode = ErrorCode.errLenFieldIncorrect;
			logger.addLog(logTag,"Current Thread id :"+Thread.currentThread().getId()+";Method : End Err :parse Scanner Command data.length != nDataSize",2);
			return false;	
		}

		//compare Key
		if (getKeyCode()!= byteBuf.getInt()) {
			sr.errorCode = ErrorCode.errKeyFieldIncorrect;
			logger.addLog(logTag,"Current Thread id :"+Thread.currentThread().getId()+";Method : End Err :parse Scanner Command getDeviceKeyCode() != buf.getInt()",2);
			return false;	
		}

		sr.status = byteBuf.getInt();// Status field of answer
		sr.scannerStatus = byteBuf.getInt();// Scanner status field of answer

		//jump over reserved space
		byte []nothing = new byte[24];
		byteBuf.get(nothing);

		//if there is more data , then keep it
		int nDataLen = 0;
		if (aData.length > 40) {
			nDataLen = aData.length - 40;
			answerBuffer = new byte[nDataLen];
			byteBuf.get(answerBuffer);
		} else {
			answerBuffer = null;
		}
		logger.addLog(logTag,"Current Thread id :"+Thread.currentThread().getId()+";Method : End",3);

		return (sr.status == 0)?true:false;
	}

	/**
	 * Parses request sense data
	 * 
	 * @param aData data on request
	 * @param aSense data structure
	 * @return true on success, false on error
	 */
	private boolean parseRequestSenseData(byte[] aData, SenseData aSense, ScanResult sr) {
		logger.addLog(logTag,"Current Thread id :"+Thread.currentThread().getId()+";Method : Begin",3);

		sr.reset();
		if (null == aData || aData.length != 18 || null == aSense) {
			sr.errorCode = ErrorCode.errParamCheckFailed;
			logger.addLog(logTag,"Current Thread id :"+Thread.currentThread().getId()+";Method : End  Err :parse Request Sense Fialed to check param",2);
			return false;
		}

		ByteBuffer byteBuf = ByteBuffer.wrap(aData);
		byteBuf.order(ByteOrder.BIG_ENDIAN);

		byteBuf.get();
		byteBuf.get();
		byte bValue = byteBuf.get();
		aSense.eom = ((bValue & 0x40) > 0) ? true : false;
		aSense.ili = ((bValue & 0x20) > 0) ? true : false;
		aSense.senseKey = (byte) (bValue & 0x0F);
		aSense.information = byteBuf.getInt();

		byteBuf.get();
		byteBuf.getInt();

		aSense.asc = byteBuf.get();
		aSense.ascq = byteBuf.get();
		logger.addLog(logTag,"Current Thread id :"+Thread.currentThread().getId()+";Method : End",3);

		return true;
	}


	/**
	 * Execute judging error
	 * 
	 * @param aSenseData judging error information struct
	 * @param sr Result of scanning
	 * @return true on success, false on error
	 */
	private boolean analyzeCheckCondition(SenseData aSenseData, ScanResult sr) {

		boolean blnResult = false;

		logger.addLog(logTag,"Method : begin "+ aSenseData,3);

		if (2 == aSenseData.senseKey) {
			logger.addLog(logTag,"analysis Check Condition : errNotReady",2);
			sr.errorCode = ErrorCode.errNotReady;
		} else if (3 == aSenseData.senseKey) {
			logger.addLog(logTag,"analysis Check Condition : 0x03",3);

			if ((-128 == aSenseData.asc) && (1 == aSenseData.ascq)) {//ASC=80,ASCQ=01
				logger.addLog(logTag,"analysis Check Condition : errScanningJam",2);
				sr.errorCode = ErrorCode.errScanningJam;
			} else if ((-128 == aSenseData.asc) && (2 == aSenseData.ascq)) {//ASC=80,ASCQ=02
				logger.addLog(logTag,"analysis Check Condition : errAdfCoverOpen",2);
				sr.errorCode = ErrorCode.errAdfCoverOpen;
			} else if ((-128 == aSenseData.asc) && (3 == aSenseData.ascq)) {//ASC=80ASCQ=03
				logger.addLog(logTag,"analysis Check Condition : errHopperEmpty",2);
				sr.errorCode = ErrorCode.errHopperEmpty;
			} else if ((-128 == aSenseData.asc) && (7 == aSenseData.ascq)) {//ASC=80,ASCQ=07
				logger.addLog(logTag,"analysis Check Condition : errMultiFeedDectected",2);
				sr.errorCode = ErrorCode.errMultiFeedDectected;
			} else if ((-128 == aSenseData.asc) && (9 == aSenseData.ascq)) {//ASC=80,ASCQ=09
				logger.addLog(logTag,"analysis Check Condition : errCarrierSheetDectected",2);
				sr.errorCode = ErrorCode.errCarrierSheetDectected;
			} else if ((-128 == aSenseData.asc) && (19 == aSenseData.ascq)) {//ASC=80,ASCQ=13
				logger.addLog(logTag,"analysis Check Condition : errNotReady",2);
				sr.errorCode = ErrorCode.errLackData;
			} else if ((-128 == aSenseData.asc) && (51 == aSenseData.ascq)) {//ASC=80,ASCQ=33
				logger.addLog(logTag,"analysis Check Condition : errToolOccupy",2);
				sr.errorCode = ErrorCode.errToolOccupy;
			} else if ((-128 == aSenseData.asc) && (32 == aSenseData.ascq)) {//ASC=80,ASCQ=20
				logger.addLog(logTag,"analysis Check Condition : errEmergencyStopDec",2);
				sr.errorCode = ErrorCode.errEmergencyStopDec;
			}
			else {
				logger.addLog(logTag,"analysis Check Condition : errScanSnap",2);
				sr.errorCode = ErrorCode.errScanSnap;
			}
		} else if (4 == aSenseData.senseKey)
		{
			logger.addLog(logTag,"analysis Check Condition : 0x04",2);
			if ((-128 == aSenseData.asc) && (6 == aSenseData.ascq)) {//ASC=80,ASCQ=06
				logger.addLog(logTag,"analysis Check Condition : errOptical",2);
				sr.errorCode = ErrorCode.errOptical;
			} else if (((68 == aSenseData.asc) && (0x00 == aSenseData.ascq)) || ((-128 == aSenseData.asc) && (0x04 == aSenseData.ascq))) {
				logger.addLog(logTag,"analysis Check Condition : errHardware",2);
				sr.errorCode = ErrorCode.errHardware;
			} else if ((-128 == aSenseData.asc) && (34 == aSenseData.ascq)) {//ASC=80,ASCQ=22
				logger.addLog(logTag,"analysis Check Condition : errBatteryChangingStop",2);
				sr.errorCode = ErrorCode.errBatteryChangingStop;
			}
			else {
				logger.addLog(logTag,"analysis Check Condition : errScanSnap",2);
				sr.errorCode = ErrorCode.errScanSnap;
			}
		} else if (5 == aSenseData.senseKey)
		{
			logger.addLog(logTag,"analysis Check Condition : 0x05",3);
			if (((0x00 == aSenseData.asc) && (0x00 == aSenseData.ascq)) || ((32 == aSenseData.asc)&& (0x00 == aSenseData.ascq)) ||
					((36 == aSenseData.asc) &&(0x00 == aSenseData.ascq)) ||
					((38 == aSenseData.asc) && (0x00 == aSenseData.ascq))||
					((44 == aSenseData.asc)&&(0x00 == aSenseData.ascq)) ||
					((44 == aSenseData.asc)&&(0x02 == aSenseData.ascq))) {
				logger.addLog(logTag,"analysis Check Condition : errHardware",2);
				sr.errorCode = ErrorCode.errHardware;
			}
			else {
				logger.addLog(logTag,"analysis Check Condition : errScanSnap",2);
				sr.errorCode = ErrorCode.errScanSnap;
			}
		} else if (  11 == aSenseData.senseKey)
		{
			logger.addLog(logTag,"analysis Check Condition : 0x0b",3);
			if (((69 == aSenseData.asc) && (0x00 == aSenseData.ascq)) || ((72 == aSenseData.asc) && (0x00 == aSenseData.ascq)) ||
					((-128 == aSenseData.asc)&&(1 == aSenseData.ascq)) || ((-128 == aSenseData.asc) && (3 == aSenseData.ascq))) {
				logger.addLog(logTag,"analysis Check Condition : errTransferData",2);
				sr.errorCode = ErrorCode.errTransferData;
			}
			else {
				logger.addLog(logTag,"analysis Check Condition : errScanSnap",2);
				sr.errorCode = ErrorCode.errScanSnap;
			}
		}

		else {
			logger.addLog(logTag,"Method : over - >Check Condition No Err!!",3);
			blnResult = true;
		}
		return blnResult;

	}


	/**
	 * Clears running so listenTrigger's loop runs, then raises abortRequested, which blocks a new
	 * startConnecting and makes a failing connectToDevice join this thread. It then starts
	 * DeviceConnectRunnable with the trigger socket. When the start throws, the socket is left for
	 * connectToDevice's failure path to close.
	 */
	private boolean startTriggerThread(DatagramSocket socket) {
		logger.addLog(logTag,"Current Thread id :"+Thread.currentThread().getId()+";Method begin",3);

		try {
			abortRequested = true;
			running = false;
			triggerThread = new Thread(null, new DeviceConnectRunnable(this, socket), "Scan Trigger");
			triggerThread.start();
			logger.addLog(logTag,"Current Thread id :"+Thread.currentThread().getId()+";Method End",3);

		} catch (Throwable rte) {
			logger.addLog(logTag, "  Failed to start trigger thread.", 2);
			logger.printExceptionLog(rte, 3);
			logger.addLog(logTag,"Current Thread id :"+Thread.currentThread().getId()+";Method End Err : Failed to start trigger thread",3);
			return false;
		}
		return true;
	}


    /*
     * One scanner session: a TCP control link (commandSocket), a TCP data link (dataSocket), a UDP trigger
     * listener and a fifteen-minute auto-disconnect timer. The running flag doubles as the stop signal
     * for the trigger loop.
     */
    private static short sequence;
    static boolean scanSessionStarted;

    // Trigger listener thread: listenTrigger(socket)
    void listenTrigger(DatagramSocket socket) {
        logger.addLog(logTag, "Current Thread id :" + Thread.currentThread().getId() + ";Method begin", 3);
        // Loops until running becomes true, which a release trigger below, connectToDevice or
        // closeConnection(int, Boolean) can set. The 100 ms socket timeout makes receive return
        // regularly so the flag is seen. Timeouts are simply retried, and other I/O errors are
        // logged and the loop goes on. The socket is closed when the loop ends.
        if (!running) {
            byte[] packet = new byte[48];
            DatagramPacket triggerPacket = new DatagramPacket(packet, packet.length);
            // A packet whose sequence number is already in the filter is skipped, so a repeated
            // datagram is acted on only once; the filter is built with capacity argument 64 and
            // lives only as long as this loop.
            RecentTriggerFilter recentFilter = new RecentTriggerFilter(this, 64);
            while (!running) {
                try {
                    socket.receive(triggerPacket);
                    // Only 48-byte datagrams are parsed; others are dropped silently.
                    if (triggerPacket.getLength() == 48) {
                        try {
                            String traceOutput = new String();
                            for (int idx = 0; idx < packet.length; idx++) {
                                traceOutput += String.format("0x%02X ", packet[idx]);
                            }
                            logger.addLog(logTag, "Current Thread id :" + Thread.currentThread().getId() + ";triggerServerLoop-Response packet:" + traceOutput, 3);
                        } catch (Exception e) {
                            // the trace output is best effort only
                        }
                        ScanResult scanResult = new ScanResult();
                        TriggerPacket trigPacket = new TriggerPacket();
                        // duplicated notifications carry the same sequence number and are ignored
                        if (parseTriggerPacket(packet, trigPacket, scanResult) && !recentFilter.contains(trigPacket.sequenceNumber)) {
                            recentFilter.add(trigPacket.sequenceNumber);
                            if (trigPacket.command == 0x1)         // scan button pressed
                            {
                                logger.addLog(logTag, "trigger UDP received(scan papers).", 3);
                                // The scan-button broadcast goes out only while the scan status is
                                // 4099, set after a successful connect or scan, or 40962, set when
                                // a scan paused for multi-feed. Any other status, such as 40961
                                // during a scan, drops the press.
                                if (device.getScanStatus().getStatus() == 4099 || device.getScanStatus().getStatus() == 40962) {
                                    LocalBroadcastManager.getInstance(appContext).sendBroadcast(
                                            new Intent("com.belnonex.pfu.mobile.device.notify.SSDeviceDidPressScanButton.msg"));
                                } else {
                                    logger.addLog(logTag, "trigger UDP received(scan papers). Scan Status is Scaning. Not Send Broadcase", 2);
                                }
                            }
                            if (trigPacket.command == 0x10)   //TRIGGER_COMMAND_RELEASE_SCANNER_NORMAL
                            {
                                logger.addLog(logTag, "Current Thread id :" + Thread.currentThread().getId() + ";" + "TRIGGER_COMMAND_RELEASE_SCANNER_NORMAL : Receive", 2);
                                if (hostInfo != null) {
                                    logger.addLog(logTag, "Current Thread id :" + Thread.currentThread().getId() + "; Battery Level is : " + hostInfo.getBatteryLevel(), 3);
                                    logger.addLog(logTag, "Current Thread id :" + Thread.currentThread().getId() + "; Battery status is : " + hostInfo.getBatteryStatus(), 3);
                                }
                                if (batteryStopped) {
                                    logger.addLog(logTag, "Disconnect trigger --- > found 0% or hight temputer in Scan!!!!!", 2);
                                }
                                // A normal release ends this loop and sets the static aborted flag
                                // so readPacket and sendWithRetry stop. It sets connectSucceeded
                                // so startAutoDisconnect stays off, and starts a ReleaseThread
                                // unless autoDisconnectDisabled. A power-off broadcast follows.
                                running = true;
                                aborted = true;
                                connectSucceeded = true;
                                startDisconnectThread();
                                LocalBroadcastManager.getInstance(appContext).sendBroadcast(
                                        new Intent("com.belnonex.pfu.mobile.device.notify.SSDeviceDidPowerOff.msg"));
                            }
                            if (trigPacket.command == 0x11)            // TRIGGER_COMMAND_RELEASE_SCANNER_ENFORCE
                            {
                                logger.addLog(logTag, "Current Thread id :" + Thread.currentThread().getId() + ";" + "TRIGGER_COMMAND_RELEASE_SCANNER_ENFORCE : Receive", 2);
                                // The forced release does the same, except that no power-off
                                // broadcast is sent.
                                running = true;
                                aborted = true;
                                connectSucceeded = true;
                                startDisconnectThread();
                            }
                            if (trigPacket.command == 0x22)            // TRIGGER_COMMAND_RELEASE_SCANNER_BATTERY_SAVE_MODE
                            {
                                // Command 0x22 is only logged; the session stays connected and the
                                // loop continues.
                                logger.addLog(logTag, "Current Thread id :" + Thread.currentThread().getId() + ";" + "TRIGGER_COMMAND_RELEASE_SCANNER_BATTERY_SAVE_MODE : Receive" + appContext, 2);

                            }
                        }
                    }
                } catch (SocketTimeoutException e) {
                    continue;
                } catch (IOException e) {
                    logger.addLog(logTag, " Failed to read the notification from the "
                            + "trigger UDP interface.", 2);
                    logger.printExceptionLog(e, 3);
                    logger.addLog(logTag, "Current Thread id :" + Thread.currentThread().getId() + "; Err : Failed to read the notification from the trigger UDP interface.", 3);
                    e.printStackTrace();
                }
            }
            if (socket != null) {
                socket.close();
            }
            logger.addLog(logTag, "Current Thread id :" + Thread.currentThread().getId() + ";Method End", 3);
        } else {
            logger.addLog(logTag, "Current Thread id :" + Thread.currentThread().getId() + ";Method End", 3);
        }

        return;
    }

    // trigger response for packet
    private boolean parseTriggerPacket(byte[] pdu, TriggerPacket triggerPacket, ScanResult answer) {
        logger.addLog(logTag, "Current Thread id :" + Thread.currentThread().getId() + ";Method Begin", 3);
        answer.reset();
        if (pdu == null || pdu.length != 48) {
            answer.errorCode = ErrorCode.errParamCheckFailed;
            logger.addLog(logTag, "Current Thread id :" + Thread.currentThread().getId() + ";Method End  Err : parse Trigger Fialed to check param", 3);
            return false;
        }
        ByteBuffer byteBuffer = ByteBuffer.wrap(pdu);
        byteBuffer.order(ByteOrder.BIG_ENDIAN);
        if (pdu.length != byteBuffer.getInt()) {
            answer.errorCode = ErrorCode.errLenFieldIncorrect;
            logger.addLog(logTag, "Current Thread id :" + Thread.currentThread().getId() + ";Method End  Err : parse Trigger data length incorrect", 3);
            return false;
        }
        if (getKeyCode() != byteBuffer.getInt()) {
            answer.errorCode = ErrorCode.errKeyFieldIncorrect;
            logger.addLog(logTag, "Current Thread id :" + Thread.currentThread().getId() + ";Method End  Err : parse Trigger key field incorrect", 3);
            return false;
        } else {
            triggerPacket.command = byteBuffer.getInt();
            triggerPacket.parameters[0] = byteBuffer.get();
            triggerPacket.parameters[1] = byteBuffer.get();
            triggerPacket.parameters[2] = byteBuffer.get();
            triggerPacket.parameters[3] = byteBuffer.get();
            triggerPacket.sequenceNumber = byteBuffer.get();
            logger.addLog(logTag, "Current Thread id :" + Thread.currentThread().getId() + ";Method End", 3);
            return true;
        }
    }

    /**
     * Opens a fresh control link under this object's lock, sends one release request (the loop
     * body runs once) and closes the link. A failed connect returns false without sending, and
     * connectSocket has then already released its fields. closeConnection(int, Boolean) calls this
     * while active is still true, because connectWithRetry returns true without connecting when
     * active is false.
     */
    private boolean releaseScanner(int reason, ScanResult answer) {
        logger.addLog(logTag, "Current Thread id :" + Thread.currentThread().getId() + ";Method Begin ", 3);
        answer.reset();
        boolean success = false;
        synchronized (this) {
            if (connectWithRetry(answer, false)) {
                for (int attempt = 0; attempt < 1; attempt++) {
                    success = sendReleaseScanner(reason, answer);
                    if (success || answer.errorCode != ErrorCode.errAISockTimeOut) {
                        break;
                    }
                }
                closeConnection();
            }
        }
        logger.addLog(logTag, "Current Thread id :" + Thread.currentThread().getId() + ";Method End ", 3);
        return success;
    }

    /**
     * commandSocket must be non-null here, because synchronizing on null throws NullPointerException.
     * Holding its lock keeps the send and the 16-byte answer read paired on the control link.
     */
    private boolean sendReleaseScanner(int reason, ScanResult answer) {
        logger.addLog(logTag, "Current Thread id :" + Thread.currentThread().getId() + ";Method Begin ", 3);
        answer.reset();
        byte[] packet = buildReleasePacket(reason);
        if (packet == null) {
            answer.errorCode = ErrorCode.errLocalInfoUnknown;
            logger.addLog(logTag, "Current Thread id :" + Thread.currentThread().getId() + ";Method End Err : release scanner packetToSend is null", 3);
            return false;
        } else {
            synchronized (commandSocket) {
                skipGarbage(aiInput);
                try {
                    sendWithRetry(aiOutput, packet, 0, 0);
                } catch (IOException e) {
                    logger.addLog(logTag, " Failed to send the release scanner requirement packet.", 2);
                    answer.errorCode = ErrorCode.errAIConWritePacket;
                    logger.addLog(logTag, "Current Thread id :" + Thread.currentThread().getId() + ";Method End Err : Failed to send the release scanner requirement packet(IOException," + e.getMessage() + ")", 3);
                    logger.printExceptionLog(e, 3);
                    return false;
                }
                byte[] pdu = new byte[16];
                try {
                    // The 16-byte answer has the same layout as the connect acknowledgement, so
                    // parseAppIfAnswer checks it; it must arrive within 30 s.
                    if (readPacket(commandSocket, aiInput, pdu, 30000, 0) < 16) {
                        answer.errorCode = ErrorCode.errAIIllegalAnswerLength;
                        logger.addLog(logTag, "Current Thread id :" + Thread.currentThread().getId() + ";Method End Err : release scanner Answer Packet Length is not enough.", 3);
                        return false;
                    }
                } catch (SocketTimeoutException e) {
                    logger.addLog(logTag, " Failed to read the release scanner ACK packet.(SocketTimeoutException)", 2);
                    answer.errorCode = ErrorCode.errAISockTimeOut;
                    logger.addLog(logTag, "Current Thread id :" + Thread.currentThread().getId() + ";Method End Err : Failed to read the release scanner ACK packet.(SocketTimeoutException," + e.getMessage() + ")", 3);
                    return false;
                } catch (IOException e) {
                    logger.addLog(logTag, " Failed to read the release scanner ACK packet.(IOException)", 2);
                    answer.errorCode = ErrorCode.errAIConReadPacket;
                    logger.addLog(logTag, "Current Thread id :" + Thread.currentThread().getId() + ";Method End Err : Failed to read the release scanner ACK packet.(IOException," + e.getMessage() + ")", 3);
                    logger.printExceptionLog(e, 3);
                    return false;
                }

                try {
                    String traceOutput = new String();
                    for (int idx = 0; idx < pdu.length; idx++) {
                        traceOutput += String.format("0x%02X ", pdu[idx]);
                    }
                    logger.addLog(logTag, "Current Thread id :" + Thread.currentThread().getId() + ";" + "releaseScanner-Response packet:" + traceOutput, 3);
                } catch (Exception e) {
                    // the trace output is best effort only
                }
                if (parseAppIfAnswer(pdu, answer)) {
                    logger.addLog(logTag, "Current Thread id :" + Thread.currentThread().getId() + ";Method End ", 3);
                    return true;
                } else {
                    logger.addLog(logTag, "Current Thread id :" + Thread.currentThread().getId() + ";Method End Err : Failed to parse the release scanner answer packet.", 3);
                    return false;
                }
            }
        }
    }

    /**
     * Builds a 32-byte big-endian release request: length 32, key code, command 0x12 and a zero,
     * then the six-byte local address and two zero bytes. The reason int sits at offset 24,
     * followed by a trailing zero int. connectToDevice passes reason 1 and closeConnection(int,
     * Boolean) its own reason. Returns null when the local address is unavailable.
     */
    private byte[] buildReleasePacket(int reason) {
        ByteBuffer buffer = ByteBuffer.allocate(0x20);
        buffer.order(ByteOrder.BIG_ENDIAN);
        buffer.putInt(0x20);
        buffer.putInt(getKeyCode());
        buffer.putInt(0x12);            // release scanner command
        buffer.putInt(0x0);
        byte ifMac[] = getMacBytes(appContext);
        if (ifMac == null) {
            logger.addLog(logTag, " WIFI is off during connecting.", 2);
            return null;
        } else {
            buffer.put(ifMac);
            buffer.put((byte) 0);
            buffer.put((byte) 0);
            buffer.putInt(reason);
            buffer.putInt(0x0);
            return buffer.array();
        }
    }

    /**
     * Hands disconnect work to a new ReleaseThread so the caller, for example the trigger
     * listener, is not blocked by the joins and the release request.
     */
    public void startDisconnectThread() {
        if (!autoDisconnectDisabled) {
            new ReleaseThread(this).start();
        }
    }

    /**
     * Tears the session down and tells listeners. aborted is read before taking the lock: when a
     * release trigger set it, the scanner has already released itself, so closeConnection is told
     * not to send a release. Status is 4098 while closing and 4097 afterwards. An active scan
     * session on the device is ended before the disconnect broadcasts go out.
     */
    final void disconnect() {
        logger.addLog(logTag, "Method : begin", 3);

        device.updateScanStatus(4098);
        boolean infoAborted = aborted;
        synchronized (this) {

            closeConnection(1, infoAborted);
            PFUSSDeviceManager.instance().releaseDevice();

            PFUSSDeviceManager.instance().m_connectedDevice = null;

            device.updateScanStatus(4097);

            if (device.isScanSessionActive()) {
                device.endScanSession();
            }
            LocalBroadcastManager instance = LocalBroadcastManager.getInstance(appContext);
            instance.sendBroadcast(new Intent("com.belnonex.pfu.mobile.device.notify.PfuDeviceDidDisconnect.msg"));
            instance.sendBroadcast(new Intent("com.belnonex.pfu.mobile.device.notify.PfuConnectedDeviceDidChange.msg"));
        }
        logger.addLog(logTag, "Method : end", 3);
    }

    /**
     * Stops every worker and releases the device; apart from clearing batteryStopped, nothing
     * happens unless a connect or trigger thread exists. The connect thread is joined first with
     * aiClosing set, so connectToDevice skips its remaining steps and failure report. The release
     * is sent while active is still true. Then active is cleared, running is set and the trigger
     * thread is joined. Returns false only when a join is interrupted; mReleaseScan is unboxed and
     * must not be null.
     */
    private boolean closeConnection(int reason, Boolean mReleaseScan) {

        logger.addLog(logTag, "Current Thread id :" + Thread.currentThread().getId() + ";Method Begin", 3);
        ScanResult result = new ScanResult();
        boolean success = true;
        batteryStopped = false;
        // at least one thread is running
        if ((connectThread != null) || (null != triggerThread)) {
            if (stopRequested) {
                aiClosing = true;
                try {
                    if (connectThread != null) {
                        connectThread.join();
                    }
                    connectThread = null;
                } catch (InterruptedException e) {
                    logger.addLog(logTag, " Faile to join device connecting thread..", 2);
                    logger.printExceptionLog(e, 3);
                    result.errorCode = ErrorCode.errJoinAISIThread;
                    connectThread = null;
                    logger.addLog(logTag, "Current Thread id :" + Thread.currentThread().getId() + "; Err :Faile to join device connecting thread!!", 3);
                    success = false;
                }
            }

            synchronized (this) {
                // Normal path: a running scan is cancelled first, then the release request goes
                // out over a new control link; connected is cleared even when the release failed.
                if (!mReleaseScan) {
                    if (connected) {
                        if (dualScanFlag) {
                            cancelRead();
                        }

                        if (!releaseScanner(reason, result)) {
                            logger.addLog(logTag, "Current Thread id :" + Thread.currentThread().getId() + "; Err : Failed to release the scanner.", 2);
                        }
                        connected = false;
                    }
                } else {
                    // Device-initiated release: no release request is sent, and only the dual-scan
                    // model has a running scan cancelled. connectingFlag is raised so scanPages
                    // deletes the side it just saved and stops.
                    if ((hostInfo != null) && (hostInfo.getProductName() != null) && hostInfo.getProductName().contains("ix100") && (connected) && (dualScanFlag)) {
                        cancelRead();
                    }
                    connected = false;
                    synchronized (connectingFlag) {
                        if (!connectingFlag) {
                            connectingFlag = true;
                        }
                    }
                }
                active = false;
                running = true;

                // The data link is closed before the trigger thread is joined. The second join of
                // connectThread covers the case where stopRequested was false and the first join
                // was skipped.
                closeConnection2();

                logger.addLog(logTag,
                        "Method begin", 3);
                logger.addLog(logTag,
                        "Method End", 3);

                try {
                    if (triggerThread != null) {
                        triggerThread.join();
                    }
                    triggerThread = null;
                } catch (InterruptedException e) {
                    logger.addLog(logTag, " Faile to join triggrt thread.",
                            2);
                    logger.printExceptionLog(e, 3);
                    result.errorCode = ErrorCode.errJoinTriggerThread;
                    triggerThread = null;
                    logger.addLog(logTag, "Current Thread id :" + Thread.currentThread().getId() + "; Err :Faile to join triggrt thread!", 3);
                    success = false;
                }
                try {
                    if (connectThread != null) {
                        connectThread.join();
                    }
                    connectThread = null;
                } catch (InterruptedException e) {
                    logger.addLog(logTag, " Faile to join device connecting thread.", 2);
                    logger.printExceptionLog(e, 3);
                    result.errorCode = ErrorCode.errJoinAISIThread;
                    connectThread = null;
                    logger.addLog(logTag, "Current Thread id :" + Thread.currentThread().getId() + "; Err :Faile to join device connecting thread!", 3);
                    success = false;
                }
                // The auto-disconnect timer is stopped last, once all workers have ended.
                stopAutoDisconnect();
                logger.addLog(logTag, "Current Thread id :" + Thread.currentThread().getId() + ";Method End", 3);
            }
        } else {
            logger.addLog(logTag, "Current Thread id :" + Thread.currentThread().getId() + ";Method End", 3);
        }
        return success;
    }

    /**
     * Arms a Timer that runs DisconnectTask every fifteen minutes, the first run after fifteen
     * minutes. It is skipped when a release trigger already set connectSucceeded or a timer is
     * already armed. Connecting and a successful end-job arm it; a started job and a close stop
     * it, so it is not running between a job's start and its end-job.
     */
    public void startAutoDisconnect() {
        int period = 900 * 1000;        // Timer period as fifteen minutes
        logger.addLog(logTag, "Current Thread id :" + Thread.currentThread().getId() + ";Method Begin", 3);
        if (connectSucceeded) {
            logger.addLog(logTag, "Current Thread id :" + Thread.currentThread().getId() + ";Method End : trigServer is shut down.", 3);
            return;
        }

        if (autoDisconnectStarted) {
            logger.addLog(logTag, "Current Thread id :" + Thread.currentThread().getId() + ";Method End : m_bAutoDisconnectStarted is true", 3);
            return;
        }

        disconnectTimer = new Timer("DisconnectTimer");
        disconnectTimer.scheduleAtFixedRate(new DisconnectTask(this), period, period);

        logger.addLog(logTag, "Current Thread id :" + Thread.currentThread().getId() + ";Method End", 3);

        autoDisconnectStarted = true;
    }

    /**
     * Cancels and discards the timer; a call before any start, or a second call, returns at once.
     * cancel stops future runs and purge removes the cancelled task from the timer's queue.
     */
    public void stopAutoDisconnect() {
        logger.addLog(logTag, "Current Thread id :" + Thread.currentThread().getId() + ";Method Begin", 3);
        if (!autoDisconnectStarted) {
            return;
        }

        if (disconnectTimer != null) {
            disconnectTimer.cancel();
            disconnectTimer.purge();
            disconnectTimer = null;
        }
        autoDisconnectStarted = false;
        logger.addLog(logTag, "Current Thread id :" + Thread.currentThread().getId() + ";Method End", 3);
    }

    /**
     * Opens the data link if any of its fields is missing, then sends cancel-read; prepareScan
     * runs this right before sending the scan parameters. A failed cancel calls closeConnection(),
     * which closes the control-link fields and leaves the data link as it is.
     */
    private boolean ensureConnected(ScanResult answer) {
        answer.reset();
        logger.addLog(logTag, "Method begin", 3);
        boolean success = true;
        if ((inputStream == null) || (outputStream == null)
                || (dataSocket == null)) {
            success = connectWithRetry(answer);
        }
        if (success) {
            success = cancelRead(answer);
            if (!success) {
                closeConnection();
            }
        }
        logger.addLog(logTag, "Method end", 3);
        return success;
    }


    /**
     * Sends the cancel-read command and checks its 40-byte, header-only answer, waiting up to 120
     * s. The cast keeps the low eight bits, so command byte 0 is 0xD8, and the expected-payload
     * field is 0. A non-zero status or scanner status returns false; with a valid header neither
     * sets an error code. The exchange is not done under the dataSocket lock.
     */
    private boolean cancelRead(ScanResult answer) {
        logger.addLog(logTag, "Current Thread id :" + Thread.currentThread().getId() + ";Method Begin", 3);
        answer.reset();
        byte[] outgoing = new byte[6];
        outgoing[0] = (byte) 0x1d8;
        byte[] incoming = new byte[40];
        byte[] packetToSend = buildPacket(outgoing, 0, null, false);
        if (packetToSend == null) {
            answer.errorCode = ErrorCode.errLocalInfoUnknown;
            logger.addLog(logTag, "Current Thread id :" + Thread.currentThread().getId() + ";Method End  Err : cancel read packetToSend is null", 3);
            return false;
        }

        skipGarbage(inputStream);

        try {
            sendWithRetry(outputStream, packetToSend, 0, 0);
        } catch (IOException e) {
            logger.addLog(logTag, " Failed to send the Cancel Read command.", 2);
            answer.errorCode = ErrorCode.errSIConWritePacket;
            logger.addLog(logTag, "Current Thread id :" + Thread.currentThread().getId() + ";Method End  Err : Failed to send the Cancel Read command.(IOException," + e.getMessage() + ")", 3);
            logger.printExceptionLog(e, 3);
            return false;
        }
        try {
            if (readPacket(dataSocket, inputStream, incoming, 120000, 0
            ) < 40) {
                answer.errorCode = ErrorCode.errSIIllegalAnswerLength;
                logger.addLog(logTag, "Current Thread id :" + Thread.currentThread().getId() + ";Method End  Err :cancel read Answer Packet Length is not enough.", 2);
                return false;
            }
        } catch (SocketTimeoutException e) {
            logger.addLog(logTag, " Failed to read the Cancel Read command answer.(SocketTimeoutException)", 2);
            answer.errorCode = ErrorCode.errSISockTimeOut;
            logger.addLog(logTag, "Current Thread id :" + Thread.currentThread().getId() + ";Method End  Err : Failed to read the Cancel Read command answer(SocketTimeoutException," + e.getMessage() + ")", 3);
            return false;
        } catch (IOException e) {
            logger.addLog(logTag, " Failed to read the Cancel Read command answer.(IOException)", 2);
            answer.errorCode = ErrorCode.errSIConReadPacket;
            logger.addLog(logTag, "Current Thread id :" + Thread.currentThread().getId() + ";Method End  Err : Failed to read the Cancel Read command answer(IOException," + e.getMessage() + ")", 3);
            logger.printExceptionLog(e, 3);
            return false;
        }

        try {
            String traceOutput = new String();
            for (int idx = 0; idx < incoming.length; idx++) {
                traceOutput += String.format("0x%02X ", incoming[idx]);
            }
            logger.addLog(logTag, "Current Thread id :" + Thread.currentThread().getId() + ";DoCancelRead-Response packet:" + traceOutput, 3);
        } catch (Exception e) {
            // the trace output is best effort only
        }

        if (!parseScannerResponse(incoming, answer)) {
            logger.addLog(logTag, "Current Thread id :" + Thread.currentThread().getId() + ";Method End  Err : Status field of answer is " + answer.status, 3);
            return false;
        }
        if (answer.scannerStatus != 0) {
            logger.addLog(logTag, "Current Thread id :" + Thread.currentThread().getId() + ";Method End", 3);
            return false;
        }

        logger.addLog(logTag, "Current Thread id :" + Thread.currentThread().getId() + ";Method End", 3);
        return true;
    }

    /**
     * Opens the data link if needed and sends the scan parameters; a failure closes the data link
     * so the next step reconnects from scratch.
     */
    private boolean sendCommand(CommandPacket command, ScanResult answer) {

        boolean success = true;
        answer.reset();
        logger.addLog(logTag, "Method begin", 3);

        if ((inputStream == null) || (outputStream == null)
                || (dataSocket == null)) {
            success = connectWithRetry(answer);
        }

        if (success) {
            success = setScanParams(command, answer);
            if (!success) {
                closeConnection2();
            }
        }

        logger.addLog(logTag,
                "Method end", 3);

        return success;
    }


    /**
     * Sends command 0xD4 with the scan parameter block as data. Byte 4 of the command equals the
     * block length: 0x80 = 128 when white-black, colour and gray are all set (two 48-byte
     * entries), otherwise 0x50 = 80 (one entry). These match the buffer sizes
     * buildScanParamsPacket allocates. The answer is a bare 40-byte header read under the
     * dataSocket lock.
     */
    private boolean setScanParams(CommandPacket scanParams, ScanResult cmdStatus) {
        boolean retValue = true;
        logger.addLog(logTag, "Current Thread id :" + Thread.currentThread().getId() + ";Method Begin",
                3);

        cmdStatus.reset();
        if (scanParams == null) {
            cmdStatus.errorCode = ErrorCode.errParamCheckFailed;
            logger.addLog(logTag, "Current Thread id :" + Thread.currentThread().getId()
                    + ";Method End  Err : params is null", 3);
            return false;
        }

        byte[] headerPacket = new byte[6];

        headerPacket[0] = (byte) 0xD4;
        if (scanParams.whiteBlack && scanParams.colorPages && scanParams.grayPages) {
            headerPacket[4] = (byte) 0x80;
        } else {
            headerPacket[4] = (byte) 0x50;
        }
        byte[] scanParamsAnswer = new byte[40];

        byte[] packetToSend = buildPacket(headerPacket, 0, buildScanParamsPacket(scanParams), false);

        if (packetToSend == null) {
            cmdStatus.errorCode = ErrorCode.errLocalInfoUnknown;
            logger.addLog(logTag, "Current Thread id :" + Thread.currentThread().getId()
                    + ";Method End  Err :Scan Parameters packetToSend is null", 3);
            return false;
        }

        synchronized (dataSocket) {
            skipGarbage(inputStream);
            try {
                logger.addLog(logTag, "Socket communication begin(setParams)", 3);
                sendWithRetry(outputStream, packetToSend, 0, 0);
            } catch (IOException e) {
                logger.addLog(logTag, " Failed to send the Set Params command.", 2);
                cmdStatus.errorCode = ErrorCode.errSIConWritePacket;
                logger.addLog(logTag, "Current Thread id :" + Thread.currentThread().getId()
                        + ";Method End  Err : Failed to send the Set Params command.(IOException,"
                        + e.getMessage() + ")", 3);
                logger.printExceptionLog(e, 3);
                return false;
            }

            try {
                int answerLength = readPacket(dataSocket, inputStream, scanParamsAnswer, 120000, 0);
                logger.addLog(logTag, "Socket communication end(setParams)", 3);
                if (answerLength < 40) {
                    cmdStatus.errorCode = ErrorCode.errSIIllegalAnswerLength;
                    logger.addLog(logTag, "Current Thread id :" + Thread.currentThread().getId()
                            + ";Method End  Err : set Params Answer Packet Length is not enough.",
                            3);
                    return false;
                }
            } catch (java.net.SocketTimeoutException e1) {
                logger.addLog(logTag, " Failed to read the Set Params command answer.(SocketTimeoutException)",
                        2);
                cmdStatus.errorCode = ErrorCode.errSISockTimeOut;
                logger.addLog(logTag, "Current Thread id :" + Thread.currentThread().getId()
                                + ";Method End Err : Failed to read the Set Params command answer.(SocketTimeoutException,"
                                + e1.getMessage() + ")", 3);
                return false;
            } catch (IOException e2) {
                logger.addLog(logTag, " Failed to read the Set Params command answer.(IOException)", 2);
                cmdStatus.errorCode = ErrorCode.errSIConReadPacket;
                logger.addLog(logTag, "Current Thread id :" + Thread.currentThread().getId()
                        + ";Method End Err : Failed to read the Set Params command answer.(IOException,"
                        + e2.getMessage() + ")", 3);
                logger.printExceptionLog(e2, 3);
                return false;
            }

            try {
                String answerHex = "";
                for (int i = 0; i < scanParamsAnswer.length; i++) {
                    answerHex += String.format("0x%02X ", scanParamsAnswer[i]);
                }
                logger.addLog(logTag, "Current Thread id :" + Thread.currentThread().getId()
                        + ";setParams-Response packet:" + answerHex, 3);
            } catch (Exception e) {
                // ignore
            }

            retValue = parseScannerResponse(scanParamsAnswer, cmdStatus);
            if (!retValue) {
                logger.addLog(logTag, "Current Thread id :" + Thread.currentThread().getId()
                        + ";Method End Err : parse Scaner Status field of answer is " + cmdStatus.status,
                        3);
                return false;
            }
            // A non-zero cmdStatus.scannerStatus fails the command even when the answer parsed successfully.
            if (cmdStatus.scannerStatus != 0) {
                logger.addLog(logTag, "Current Thread id :" + Thread.currentThread().getId()
                        + ";Method End  Err : Scanner Status field of answer is " + cmdStatus.scannerStatus,
                        3);
                return false;
            }

        }

        logger.addLog(logTag, "Current Thread id :" + Thread.currentThread().getId() + ";Method End",
                3);
        return retValue;
    }

    /**
     * Builds the block: a 32-byte common part, then one 48-byte entry per imageParams element.
     * With either named model the offsets are 0 zero, 1 scan face, 2 auto paper, 3 paper mode, 4
     * option bits and 5 post-process. Then come 6 model byte, 7–12 feature bytes, 13 zero short,
     * 15 two model bytes, 17 zero short, 19–30 zeros and 31 the byte 0x30. Another product name
     * omits the three model bytes, so later fields move three bytes earlier and the block ends in
     * three zeros. getProductName() must be non-null.
     */
    private byte[] buildScanParamsPacket(CommandPacket scanParams) {
        ByteBuffer packet = null;
        if (scanParams.whiteBlack && scanParams.colorPages && scanParams.grayPages) {
            packet = ByteBuffer.allocate(128);
        } else {
            packet = ByteBuffer.allocate(80);
        }
        packet.order(ByteOrder.BIG_ENDIAN);
        packet.put((byte) 0);

        packet.put((byte) scanParams.scanFace);

        if (scanParams.paperAuto) {
            packet.put((byte) 1);
        } else {
            packet.put((byte) 0);
        }
        // Paper detection wins over long paper when both are set; applySettings never sets both,
        // since they come from different paper sizes.
        if (scanParams.paperDetection) {
            packet.put((byte) 1);
        } else if (scanParams.longPaper) {
            packet.put((byte) 2);
        } else {
            packet.put((byte) 0);
        }

        // Flag byte built from the individual options
        byte tempByte = 0;
        // Bit 0x80 is set when doubleFeedDetection is false, the opposite sense of the other three flags.
        if (!scanParams.doubleFeedDetection) {
            tempByte |= 0x80;
        }
        if (scanParams.tolerantDoubleFeed) {
            tempByte |= 0x40;
        }
        if (scanParams.skipDoubleFeed) {
            tempByte |= 0x10;
        }
        if (scanParams.autoLowerSpec) {
            tempByte |= 0x08;
        }
        packet.put(tempByte);
        packet.put((byte) scanParams.imagePostProcess);

        // Model-specific byte
        if (hostInfo.getProductName().contains("ix500")) {
            if (scanParams.tolerantDoubleFeed && scanParams.skipDoubleFeed) {
                packet.put((byte) 0xC1);
            } else {
                packet.put((byte) 0xC0);
            }
        } else if (hostInfo.getProductName().contains("ix100")) {
            // applySettings always clears twainUi, so for the dual-scan model this byte is 0x80 in
            // every job it prepares.
            if (scanParams.twainUi) {
                packet.put((byte) 0xC1);
            } else {
                packet.put((byte) 0x80);
            }
        }

        if (scanParams.whiteBlack) {
            packet.put((byte) 0xC1);
        } else {
            packet.put((byte) 0x80);
        }

        if (scanParams.blankPageDetect) {
            packet.put((byte) 0xE0);
        } else {
            packet.put((byte) 0x80);
        }

        if (hostInfo.getProductName().contains("ix500")) {
            packet.put((byte) 0xC8);
        } else if (hostInfo.getProductName().contains("ix100")) {
            packet.put((byte) 0xC8);
        } else {
            packet.put((byte) 0xC8);
        }
        if (scanParams.descreening) {
            packet.put((byte) 0xA0);
        } else {
            packet.put((byte) 0x80);
        }

        if (scanParams.bleedThroughReduction) {
            packet.put((byte) 0xC0);
        } else {
            packet.put((byte) 0x80);
        }

        if (scanParams.bleedThroughReduction) {
            // A second byte also depends on bleedThroughReduction: 0x80 when set, 0x00 otherwise.
            packet.put((byte) 0x80);
        } else {
            packet.put((byte) 0x00);
        }

        packet.putShort((short) 0x00);

        // Model-specific two bytes
        if (hostInfo.getProductName().contains("ix500")) {
            packet.putShort((short) 0x0000);
        } else if (hostInfo.getProductName().contains("ix100")) {
            // Dual-scan support from the type 2 inquiry makes the first byte 0x81; the rotation
            // byte is 0x00 either way.
            if (hostInfo.isSupportDualScan()) {
                packet.put((byte) 0x81);
            } else {
                packet.put((byte) 0x00);
            }
            if (hostInfo.isSupportRotate()) {
                packet.put((byte) 0x00);
            } else {
                packet.put((byte) 0x00);
            }
        }

        packet.putShort((short) 0x0000);

        packet.putInt((int) 0x00000000);
        packet.putInt((int) 0x00000000);
        packet.putInt((int) 0x00000000);

        packet.put((byte) 0x30);

        // One entry per element of scanParams.imageParams
        int i = 0;
        // Each entry is 48 bytes: 2 + 4 + 4 + 8 + 5 + 2 + 4 + 3 + 1 + 3 + 12. imageParams must be non-null.
        // More entries than the buffer holds makes put throw BufferOverflowException.
        for (i = 0; i < scanParams.imageParams.length; i++) {
            packet.put((byte) scanParams.imageParams[i].scanSide);
            packet.put((byte) scanParams.imageParams[i].imageComposition);
            packet.putShort((short) scanParams.imageParams[i].resolutionX);
            packet.putShort((short) scanParams.imageParams[i].resolutionY);
            packet.put((byte) scanParams.imageParams[i].gradationMode);
            packet.put((byte) scanParams.imageParams[i].colorType);
            packet.put((byte) scanParams.imageParams[i].compressionType);
            packet.put((byte) 0);
            packet.putInt(scanParams.imageParams[i].paperWidth);
            packet.putInt(scanParams.imageParams[i].paperLength);
            packet.put((byte) scanParams.imageParams[i].pp3);
            packet.put((byte) scanParams.imageParams[i].brightness);
            packet.put((byte) scanParams.imageParams[i].manualDetection);
            packet.put((byte) scanParams.imageParams[i].feedMode);
            packet.put((byte) scanParams.imageParams[i].feedSetting);
            if (scanParams.imageParams[i].deleteBlankPages) {
                packet.put((byte) 0x01);
            } else {
                packet.put((byte) 0x00);
            }
            if (scanParams.imageParams[i].subScanMagnificationAdjust) {
                packet.put((byte) 0x01);
            } else {
                packet.put((byte) 0x00);
            }
            packet.put((byte) scanParams.imageParams[i].daylightAdjustment);
            packet.put((byte) scanParams.imageParams[i].binaryDensity);
            packet.put((byte) scanParams.imageParams[i].stripInfo);
            packet.put((byte) scanParams.imageParams[i].feedAdjustment);
            packet.putShort((short) 0x00);
            packet.put((byte) 0x00);
            if (scanParams.imageParams[i].usePlaten) {
                packet.put((byte) 0x01);
            } else {
                packet.put((byte) 0x00);
            }
            packet.put((byte) scanParams.imageParams[i].htAdjustment);
            packet.put((byte) scanParams.imageParams[i].textEnhancement);
            packet.put((byte) 0x00);
            packet.putInt(scanParams.imageParams[i].gradationReduction);
            packet.putInt(scanParams.imageParams[i].sizeDensityFilter);
            packet.putInt(0x00000000);
        }

        return packet.array();
    }

    /**
     * Sends command 0xDB with the image table as data. Bytes 5 and 6 of the 8-byte command read
     * together as 0x010A = 266, the length buildImageTablePacket returns. prepareScan sends it
     * only when bleed-through reduction is on; the colour mode comes from this.settings.
     */
    private boolean sendTableCommand(ScanResult cmdStatus) {
        logger.addLog(logTag, "Current Thread id :" + Thread.currentThread().getId() + ";Method Begin",
                3);
        cmdStatus.reset();
        byte[] headerPacket = new byte[8];
        headerPacket[0] = (byte) 0xDB;
        headerPacket[1] = (byte) 0x85;
        headerPacket[3] = (byte) 0x00;
        headerPacket[5] = (byte) 0x01;
        headerPacket[6] = (byte) 0x0A;
        byte[] sendTableAnswer = new byte[40];

        byte[] packetToSend = buildPacket(headerPacket, 0, buildImageTablePacket(settings), false);

        if (packetToSend == null) {
            cmdStatus.errorCode = ErrorCode.errLocalInfoUnknown;
            logger.addLog(logTag, "Current Thread id :" + Thread.currentThread().getId()
                    + ";Method End  Err :send table packetToSend is null", 3);
            return false;
        }

        synchronized (dataSocket) {
            skipGarbage(inputStream);
            try {
                sendWithRetry(outputStream, packetToSend, 0, 0);
            } catch (IOException e) {
                logger.addLog(logTag, " Failed to send the Send Table command.", 2);
                cmdStatus.errorCode = ErrorCode.errSIConWritePacket;
                logger.addLog(logTag, "Current Thread id :" + Thread.currentThread().getId()
                        + ";Method End  Err : Failed to send the Send Table command.(IOException,"
                        + e.getMessage() + ")", 3);
                logger.printExceptionLog(e, 3);
                return false;
            }

            try {
                int answerLength = readPacket(dataSocket, inputStream, sendTableAnswer, 120000, 0);
                if (answerLength < 40) {
                    cmdStatus.errorCode = ErrorCode.errSIIllegalAnswerLength;
                    logger.addLog(logTag, "Current Thread id :" + Thread.currentThread().getId()
                            + ";Method End  Err : send table Answer Packet Length is not enough.",
                            3);
                    return false;
                }
            } catch (java.net.SocketTimeoutException e1) {
                logger.addLog(logTag,
                        " Failed to read the Send Table command answer.(SocketTimeoutException)",
                        2);
                cmdStatus.errorCode = ErrorCode.errSISockTimeOut;
                logger.addLog(logTag, "Current Thread id :" + Thread.currentThread().getId()
                        + ";Method End  Err : Failed to read the Send Table command answer.(SocketTimeoutException,"
                        + e1.getMessage() + ")", 3);
                return false;
            } catch (IOException e2) {
                logger.addLog(logTag, " Failed to read the Send Table command answer.(IOException)",
                        2);
                cmdStatus.errorCode = ErrorCode.errSIConReadPacket;
                logger.addLog(logTag, "Current Thread id :" + Thread.currentThread().getId()
                        + ";Method End  Err : Failed to read the Send Table command answer.(IOException,"
                        + e2.getMessage() + ")", 3);
                logger.printExceptionLog(e2, 3);
                return false;
            }

            try {
                String answerHex = "";
                for (int i = 0; i < sendTableAnswer.length; i++) {
                    answerHex += String.format("0x%02X ", sendTableAnswer[i]);
                }
                logger.addLog(logTag, "Current Thread id :" + Thread.currentThread().getId()
                        + ";sendTable-Response packet:" + answerHex, 3);

            } catch (Exception e) {
                // ignore
            }

            if (!parseScannerResponse(sendTableAnswer, cmdStatus)) {
                logger.addLog(logTag, "Current Thread id :" + Thread.currentThread().getId()
                        + ";Method End", 3);
                return false;
            }
            // A non-zero cmdStatus.scannerStatus fails the command even when the answer parsed successfully.
            if (cmdStatus.scannerStatus != 0) {
                logger.addLog(logTag, "Current Thread id :" + Thread.currentThread().getId()
                        + ";Method End  Err : Scanner Status field of answer is " + cmdStatus.scannerStatus,
                        3);
                return false;
            }

        }

        logger.addLog(logTag, "Current Thread id :" + Thread.currentThread().getId()
                + ";Method End", 3);

        return true;
    }

    /**
     * Same connect-then-send pattern as sendCommand; a failed send closes the data link.
     */
    private boolean prepareAndSendTable(ScanResult cmdStatus) {
        logger.addLog(logTag, "Current Thread id :" + Thread.currentThread().getId() + ";Method Begin",
                3);
        boolean proceed = true;
        cmdStatus.reset();

        if (inputStream == null || outputStream == null || dataSocket == null) {
            proceed = connectWithRetry(cmdStatus);
        }

        if (proceed) {

            proceed = sendTableCommand(cmdStatus);
            if (!proceed) {
                closeConnection2();
            }

        }
        logger.addLog(logTag, "Current Thread id :" + Thread.currentThread().getId() + ";Method End",
                3);
        return proceed;
    }

    /**
     * Builds the 266-byte send-table data: a 10-byte header (short 0, 0x10, 0, short 0x0100 twice,
     * short 0), then 256 table bytes. The table is ZERO_PAD for colour mode 3 and FILL_PAD
     * otherwise, and settings must be non-null.
     */
    private byte[] buildImageTablePacket(ScanSnapSettings settings) {
        ByteBuffer packet = ByteBuffer.allocate(266);
        packet.order(ByteOrder.BIG_ENDIAN);
        packet.putShort((short) 0x0);
        packet.put((byte) 0x10);

        packet.put((byte) 0x00);
        packet.putShort((short) 0x0100);
        packet.putShort((short) 0x0100);
        packet.putShort((short) 0x0000);

        // Colour mode 3 uses its own 256-entry table
        byte[] table = FILL_PAD;
        switch (settings.getColorMode()) {
        case 3: {
            table = ZERO_PAD;

        }
            break;
        default:
            break;
        }

        int i = 0;
        for (i = 0; i < 0x100; i++) {
            packet.put(table[i]);
        }
        return packet.array();
    }

    /**
     * Parses the start-job header and reads the bytes it announces. length − 40 must be between 0
     * and 8, and a length of 48 pulls 8 more bytes into answerBuffer, which parseStartJobHeader
     * needs in full. A 40-byte reply sets answerBuffer to null, so the header parse then fails.
     * The extra bytes are read before the status check, which keeps the stream aligned.
     */
    private boolean parseStartJobResponse(byte[] data, ScanResult cmdStatus) {
        logger.addLog(logTag, "Current Thread id :" + Thread.currentThread().getId() + ";Method Begin",
                3);
        boolean retValue = true;
        cmdStatus.reset();

        if (data == null) {
            cmdStatus.errorCode = ErrorCode.errParamCheckFailed;
            logger.addLog(logTag, "Current Thread id :" + Thread.currentThread().getId()
                    + ";Method End  Err : Failed to check param", 3);
            return false;
        }

        ByteBuffer responseBuf = ByteBuffer.wrap(data);
        responseBuf.order(ByteOrder.BIG_ENDIAN);

        int len = responseBuf.getInt();
        if (len < 40) {
            cmdStatus.errorCode = ErrorCode.errLenFieldIncorrect;
            logger.addLog(logTag, "Current Thread id :" + Thread.currentThread().getId()
                    + ";Method End  Err : start job data length incorrect", 3);
            return false;
        }

        int key = responseBuf.getInt();
        if (getKeyCode() != key) {
            cmdStatus.errorCode = ErrorCode.errKeyFieldIncorrect;
            logger.addLog(logTag, "Current Thread id :" + Thread.currentThread().getId()
                    + ";Method End  Err : start job key field incorrect", 3);
            return false;
        }

        cmdStatus.status = responseBuf.getInt();
        cmdStatus.scannerStatus = responseBuf.getInt();
        byte[] temp = new byte[24];
        responseBuf.get(temp);
        // Any length beyond the 40-byte header is read as extra answer data,
        // which is the 8-byte start job header
        int answerLength = len - 40;
        if (answerLength > 8) {
            cmdStatus.errorCode = ErrorCode.errLenFieldIncorrect;
            logger.addLog(logTag, "Current Thread id :" + Thread.currentThread().getId()
                    + ";Method End  Err : start job data length incorrect", 3);
            return false;
        }
        if (answerLength > 0) {

            try {
                answerBuffer = new byte[answerLength];
                answerLength = readPacket(dataSocket, inputStream, answerBuffer, 120000, 0);
                logger.addLog(logTag, "Socket communication end(startJob)", 3);
                if (answerLength < answerBuffer.length) {
                    cmdStatus.errorCode = ErrorCode.errSIIllegalAnswerLength;
                    logger.addLog(logTag, "Current Thread id :" + Thread.currentThread().getId()
                            + ";Method End  Err : start job Answer Packet Length is not enough.",
                            3);
                    return false;
                }
            } catch (java.net.SocketTimeoutException e1) {
                logger.addLog(logTag,
                        " Failed to read the StartJob command answer.(SocketTimeoutException)",
                        2);
                cmdStatus.errorCode = ErrorCode.errSISockTimeOut;
                logger.addLog(logTag, "Current Thread id :" + Thread.currentThread().getId()
                        + ";Method End  Err : Failed to read the StartJob command answer.(SocketTimeoutException,"
                        + e1.getMessage() + ")", 3);
                return false;
            } catch (IOException e2) {
                logger.addLog(logTag, " Failed to read the StartJob command answer.(IOException)",
                        2);
                cmdStatus.errorCode = ErrorCode.errSIConReadPacket;
                logger.addLog(logTag, "Current Thread id :" + Thread.currentThread().getId()
                        + ";Method End  Err : Failed to read the StartJob command answer.(IOException,"
                        + e2.getMessage() + ")", 3);
                logger.printExceptionLog(e2, 3);
                return false;
            }
        } else {
            answerBuffer = null;
            logger.addLog(logTag, "Socket communication end(startJob)", 3);
        }
        logger.addLog(logTag, "Current Thread id :" + Thread.currentThread().getId() + ";Method End",
                3);
        if (cmdStatus.status != 0) {
            return false;
        }

        return retValue;
    }

    /**
     * Requires exactly 8 bytes, so a start-job answer without its payload fails here with
     * errParamCheckFailed.
     */
    private boolean parseStartJobHeader(byte[] data, ScanResult cmdStatus) {
        logger.addLog(logTag, "Current Thread id :" + Thread.currentThread().getId() + ";Method Begin",
                3);
        boolean retValue = true;

        if (data == null || data.length != 8) {
            cmdStatus.errorCode = ErrorCode.errParamCheckFailed;
            logger.addLog(logTag, "Current Thread id :" + Thread.currentThread().getId()
                    + ";Method End  Err : Failed to check param", 3);
            return false;
        }

        ByteBuffer responseBuf = ByteBuffer.wrap(data);
        responseBuf.order(ByteOrder.BIG_ENDIAN);

        // Only the first 4 of the 8 bytes are read. cmdStatus is not reset here, so the status and
        // scannerStatus values from the response stay set.
        cmdStatus.jobId = responseBuf.getInt();
        logger.addLog(logTag, "Current Thread id :" + Thread.currentThread().getId() + ";Method End",
                3);
        return retValue;
    }

    /**
     * Sends command 0xD5 with an 8-byte block, param followed by a zero int. Bytes 4 and 5 of the
     * command are both 8, and 8 is also passed as the expected payload. A parsed job id stops the
     * auto-disconnect timer until sendEndJob re-arms it.
     */
    private boolean startJob(int param, ScanResult cmdStatus) {
        logger.addLog(logTag, "Current Thread id :" + Thread.currentThread().getId() + ";Method Begin",
                3);
        cmdStatus.reset();
        byte[] headerPacket = new byte[6];
        headerPacket[0] = (byte) 0xD5;
        headerPacket[4] = (byte) 0x08;
        headerPacket[5] = (byte) 0x08;
        byte[] startJobAnswer = new byte[40];

        byte[] packetToSend = buildPacket(headerPacket, 8, buildStartJobPacket(param), false);

        if (packetToSend == null) {
            cmdStatus.errorCode = ErrorCode.errLocalInfoUnknown;
            logger.addLog(logTag, "Current Thread id :" + Thread.currentThread().getId()
                    + ";Method End Err : start job packetToSend is null", 3);
            return false;

        }

        synchronized (dataSocket) {
            skipGarbage(inputStream);
            try {
                logger.addLog(logTag, "Socket communication begin(startJob)", 3);
                sendWithRetry(outputStream, packetToSend, 0, 0);
            } catch (IOException e) {
                logger.addLog(logTag, " Failed to send the Start Job command.", 2);
                cmdStatus.errorCode = ErrorCode.errSIConWritePacket;
                logger.addLog(logTag, "Current Thread id :" + Thread.currentThread().getId()
                        + ";Method End Err : Failed to send the Start Job command.(IOException," + e.getMessage()
                        + ")", 3);
                logger.printExceptionLog(e, 3);
                return false;
            }

            try {
                int answerLength = readPacket(dataSocket, inputStream, startJobAnswer, 120000, 0);
                if (answerLength < 40) {
                    cmdStatus.errorCode = ErrorCode.errSIIllegalAnswerLength;
                    logger.addLog(logTag, "Current Thread id :" + Thread.currentThread().getId()
                            + ";Method End Err : start job Answer Packet Length is not enough.",
                            3);
                    return false;
                }

            } catch (java.net.SocketTimeoutException e1) {
                logger.addLog(logTag, " Failed to read the Start Job command answer.(SocketTimeoutException)",
                        2);
                cmdStatus.errorCode = ErrorCode.errSISockTimeOut;
                logger.addLog(logTag, "Current Thread id :" + Thread.currentThread().getId()
                        + ";Method End Err : Failed to read the Start Job command answer.(SocketTimeoutException,"
                        + e1.getMessage() + ")", 3);
                return false;
            } catch (IOException e2) {
                logger.addLog(logTag, " Failed to read the Start Job command answer.(IOException)",
                        2);
                cmdStatus.errorCode = ErrorCode.errSIConReadPacket;
                logger.addLog(logTag, "Current Thread id :" + Thread.currentThread().getId()
                        + ";Method End Err : Failed to read the Start Job command answer.(IOException,"
                        + e2.getMessage() + ")", 3);
                logger.printExceptionLog(e2, 3);
                return false;
            }

            try {
                String answerHex = "";
                for (int i = 0; i < startJobAnswer.length; i++) {
                    answerHex += String.format("0x%02X ", startJobAnswer[i]);
                }
                logger.addLog(logTag, "Current Thread id :" + Thread.currentThread().getId()
                        + ";startJob-Response packet:" + answerHex, 3);
            } catch (Exception e) {
                // ignore
            }

            if (!parseStartJobResponse(startJobAnswer, cmdStatus)) {
                logger.addLog(logTag, "Current Thread id :" + Thread.currentThread().getId()
                        + ";Method End Err : start Job Status field of answer is " + cmdStatus.status,
                        3);
                return false;
            }
            if (cmdStatus.scannerStatus != 0) {
                logger.addLog(logTag, "Current Thread id :" + Thread.currentThread().getId()
                        + ";Method End Scanner Status field of answer is " + cmdStatus.scannerStatus, 3);
                return false;
            }
            boolean status = parseStartJobHeader(answerBuffer, cmdStatus);
            if (status) {
                stopAutoDisconnect();
            }
            logger.addLog(logTag, "Current Thread id :" + Thread.currentThread().getId() + ";Method End",
                    3);
            return status;
        }
    }

    /**
     * prepareScan passes 0, so the block is eight zero bytes.
     */
    private byte[] buildStartJobPacket(int param) {
        ByteBuffer packet = ByteBuffer.allocate(8);
        packet.order(ByteOrder.BIG_ENDIAN);

        packet.putInt(param);
        packet.putInt(0);

        return packet.array();
    }

    /**
     * Connect-then-start with the same failure rule as sendCommand: a failed start closes the data
     * link.
     */
    private boolean prepareAndStartJob(int jobCommand, ScanResult cmdStatus) {
        boolean proceed = true;
        cmdStatus.reset();
        logger.addLog(logTag, "Method begin", 3);

        if (inputStream == null || outputStream == null || dataSocket == null) {
            proceed = connectWithRetry(cmdStatus);
        }

        if (proceed) {

            proceed = startJob(jobCommand, cmdStatus);
            if (!proceed) {
                closeConnection2();
            }

        }
        logger.addLog(logTag, "Method end", 3);
        return proceed;
    }

    /**
     * Reconnects the data link if needed and sends the start-paper command through startPaper.
     * doReset closes the link afterwards whether or not startPaper succeeded. scanPages calls it
     * with false before each new sheet, keeping the link for the reads that follow.
     */
    public boolean finishJob(ScanResult cmdStatus, boolean doReset) {
        cmdStatus.reset();
        boolean proceed = true;

        if (inputStream == null || outputStream == null || dataSocket == null) {
            proceed = connectWithRetry(cmdStatus);
        }

        if (proceed) {

            proceed = startPaper(cmdStatus);
            if (doReset) {
                closeConnection2();
            }
        }

        return proceed;
    }

	/**
	 * Size of the header every data-link answer starts with; replies carrying a payload announce
	 * the extra bytes in its length field.
	 */
	private static final int MAX_COMMAND_SIZE = 40;

	/**
	 * 120 s read timeout for the hardware-status and read commands.
	 */
	private static final int MAX_TIME_OUT = 120 * 1000;

	// size of the hardware status information requested from the scanner
	private static final int HARDWARE_STATUS_SIZE = 0x20;
	static int sessionCount;
	// image data received.
	private byte[] imageBuffer = null;

	// ///////////////////////////////////////////////////////////////////
	// Scan process
	// ///////////////////////////////////////////////////////////////////

	private static final int SCANNER_STATUS_BUSY = 8;

	/**
	 * Sends the 6-byte command 0xE0 and resends it as long as the answer has status 0 and scanner
	 * status 8. There is no delay or limit between tries: answers busy, busy, ready mean three
	 * sends. It succeeds only when the final scanner status is 0, and status 2 returns false so
	 * the caller can fetch sense data. skipGarbage runs only once, before the first send.
	 */
	private boolean startPaper(ScanResult result) {
		result.reset();
		boolean ret = true;

		logger.addLog(logTag, "Method begin.", 3);
		ByteBuffer packet = ByteBuffer.allocate(6);
		packet.order(ByteOrder.BIG_ENDIAN);

		packet.put((byte) 0xe0);
		packet.putShort((short) 0);
		packet.putShort((short) 0);

		byte[] nullData = null;
		byte[] responseBytes = new byte[MAX_COMMAND_SIZE];

		logger.addLog(logTag, "prepare StartPaper scanner cmd begin.", 3);
		byte[] packetToSend = buildPacket(packet.array(), 0, nullData, false);

		if (packetToSend != null) {
			logger.addLog(logTag, "prepare StartPaper scanner cmd end.", 3);
			skipGarbage(inputStream);
			int timeout = 120 * 1000;
			do {
				if (result.status == 0
						&& result.scannerStatus == SCANNER_STATUS_BUSY)
					logger.addLog(logTag,
							"Socket communication begin(StartPaper): SCANNER_STATUS_BUSY",
							2);
				try {
					// send request
					logger.addLog(logTag,
							"Socket communication begin(StartPaper)", 3);
					sendWithRetry(outputStream, packetToSend, 0, 0);
				} catch (IOException e) {
					logger.addLog(logTag,
							" Failed to send the StartPaper command.", 2);
					logger.addLog(
							logTag,
							"Current Thread id :"
									+ Thread.currentThread().getId()
									+ ";Method End Err : Failed to send the StartPaper command.(IOException,"
									+ e.getMessage() + ")", 3);
					result.errorCode = ErrorCode.errSIConWritePacket;
					logger.printExceptionLog(e, 3);
					return false;
				}
				try {
					// receive response
					int rcvdBytes = readPacket(dataSocket, inputStream,
							responseBytes, timeout, 0);
					logger.addLog(logTag,
							"Socket communication end(StartPaper)", 3);
					if (rcvdBytes < MAX_COMMAND_SIZE) {
						logger.addLog(logTag,
								"Start Paper Answer Packet Length is not enough. ",
								2);
						result.errorCode = ErrorCode.errSIIllegalAnswerLength;
						return false;
					}
				} catch (SocketTimeoutException ste) {
					logger.addLog(logTag,
							" Failed to read the StartPaper command answer.(SocketTimeoutException)",
							2);
					logger.addLog(
							logTag,
							"Current Thread id :"
									+ Thread.currentThread().getId()
									+ ";Method End Err : Failed to read the StartPaper command answer(SocketTimeoutException,"
									+ ste.getMessage() + ")", 3);
					result.errorCode = ErrorCode.errSISockTimeOut;
					return false;
				} catch (IOException e) {
					logger.addLog(logTag,
							" Failed to read the StartPaper command answer.(IOException)",
							2);
					logger.addLog(
							logTag,
							"Current Thread id :"
									+ Thread.currentThread().getId()
									+ ";Method End Err : Failed to read the StartPaper command answer(IOException,"
									+ e.getMessage() + ")", 3);
					result.errorCode = ErrorCode.errSIConReadPacket;
					logger.printExceptionLog(e, 3);
					return false;
				}

				// parse result
				ret = parseScannerResponse(responseBytes, result);
				if (ret == false) {
					logger.addLog(logTag,
							"Start Paper Status field of answer is "
									+ result.status, 2);
					return false;
				}
			} while (result.status == 0
					&& result.scannerStatus == SCANNER_STATUS_BUSY);

			if (result.scannerStatus != 0) {
				logger.addLog(logTag,
						"Start Paper Scanner Status field of answer is "
								+ result.scannerStatus, 2);
				return false;
			}
			logger.addLog(logTag, "Method end.", 3);
			return true;
		} else {
			result.errorCode = ErrorCode.errLocalInfoUnknown;
			return false;
		}
	}

	// ///////////////////////////////////////////////////////////////////
	// Scanner setting and status info
	// ///////////////////////////////////////////////////////////////////

	// fill a HardwareStatus structure.
	boolean getHardwareStatus(boolean release, ScanResult result) {
		boolean ret = true;
		result.reset();
		logger.addLog(logTag, "Method begin.", 3);
		if (inputStream == null || outputStream == null || dataSocket == null)
			ret = connectWithRetry(result);
		if (ret) {
			hardwareStatus = new HardwareStatus();
			ret = fetchHardwareStatus(hardwareStatus, result);
			if (release)
				closeConnection2();
		}
		logger.addLog(logTag, "Method end.", 3);
		return ret;
	}

	// fill a HardwareStatus structure.
	private boolean fetchHardwareStatus(HardwareStatus data, ScanResult result) {
		logger.addLog(logTag, "Current Thread id :"
				+ Thread.currentThread().getId() + ";Method Begin ", 3);
		result.reset();
		boolean ret = true;
		if (data == null) {
			result.errorCode = ErrorCode.errParamCheckFailed;
			logger.addLog(logTag, "Current Thread id :"
					+ Thread.currentThread().getId()
					+ ";Method End  Err : get hardware status is null", 3);
			return false;
		}

		ByteBuffer packet = ByteBuffer.allocate(10);
		packet.order(ByteOrder.BIG_ENDIAN);

		packet.put((byte) 0xc2);
		packet.putShort((short) 0);
		packet.putShort((short) 0);
		packet.putShort((short) 0);
		packet.put((byte) 0);
		packet.put((byte) HARDWARE_STATUS_SIZE);
		packet.put((byte) 0);

		byte[] packetToSend = buildPacket(packet.array(), HARDWARE_STATUS_SIZE, null, false);

		byte[] responseBytes = new byte[MAX_COMMAND_SIZE];
		if (packetToSend == null) {
			result.errorCode = ErrorCode.errLocalInfoUnknown;
			logger.addLog(logTag, "Current Thread id :"
					+ Thread.currentThread().getId()
					+ ";Method End  Err : get hardware packetToSend is null",
					3);
			return false;
		}

		int length = 0;
		synchronized (dataSocket) {
			skipGarbage(inputStream);
			try {
				// send request
				logger.addLog(logTag, "Socket communication begin(getHardwareStatus)",3);
				sendWithRetry(outputStream, packetToSend, 0, 0);
			} catch (IOException e) {
				logger.addLog(logTag,
						" Failed to send the Get Hardware Status command.", 2);
				result.errorCode = ErrorCode.errSIConWritePacket;
				logger.addLog(
						logTag,
						"Current Thread id :"
								+ Thread.currentThread().getId()
								+ ";Method End  Err : Failed to send the Get Hardware Status command.(IOException,"
								+ e.getMessage() + ")", 3);
				logger.printExceptionLog(e, 3);
				return false;
			}

			try {
				// receive response
				length = readPacket(dataSocket, inputStream, responseBytes,
						MAX_TIME_OUT, 0);
				logger.addLog(logTag, "Socket communication end(getHardwareStatus)", 3);
				if (length < MAX_COMMAND_SIZE) {
					logger.addLog(logTag,
							"get Hardware Status Answer Packet Length is not enough. ",
							2);
					result.errorCode = ErrorCode.errSIIllegalAnswerLength;
					logger.addLog(
							logTag,
							"Current Thread id :"
									+ Thread.currentThread().getId()
									+ ";Method End  Err : get hardware Answer Packet Length is not enough.",
							3);
					return false;
				}
			} catch (SocketTimeoutException ste) {
				logger.addLog(logTag,
						" Failed to read the Get Hardware Status command answer.(SocketTimeoutException)", 2);
				result.errorCode = ErrorCode.errSISockTimeOut;
				logger.addLog(
						logTag,
						"Current Thread id :"
								+ Thread.currentThread().getId()
								+ ";Method End  Err : Failed to read the Get Hardware Status command answer.(SocketTimeoutException,"
								+ ste.getMessage() + ")", 3);
				return false;
			} catch (IOException e) {
				logger.addLog(logTag,
						" Failed to read the Get Hardware Status command answer.(IOException)", 2);
				result.errorCode = ErrorCode.errSIConReadPacket;
				logger.addLog(
						logTag,
						"Current Thread id :"
								+ Thread.currentThread().getId()
								+ ";Method End  Err : Failed to read the Get Hardware Status command answer.(IOException,"
								+ e.getMessage() + ")", 3);
				logger.printExceptionLog(e, 3);
				return false;
			}

			try {
				int i;
				String txt = "";
				for (i = 0; i < responseBytes.length; i++) {
					txt += String.format("0x%02X ", responseBytes[i]);
				}
				logger.addLog(logTag, "Current Thread id :"
						+ Thread.currentThread().getId()
						+ ";getHardwareStatus-Response packet:" + txt, 3);
			} catch (Exception e) {

			}

			ret = parseHardwareStatusHeader(responseBytes, result);
			if (!ret) {
				logger.addLog(
						logTag,
						"Current Thread id :"
								+ Thread.currentThread().getId()
								+ ";Method End  Err : parse Scanner Get Hardware Status Command Answer false",
						3);
				return false;
			} else if (result.scannerStatus != 0) {
				logger.addLog(logTag, "Current Thread id :"
						+ Thread.currentThread().getId()
						+ ";Method End  Err : Scanner Status field of answer is " + result.scannerStatus, 3);
			} else {
				logger.addLog(logTag, "Current Thread id :"
						+ Thread.currentThread().getId() + ";Method End ", 3);
				try {
					int i;
					String txt = "";
					for (i = 0; i < answerBuffer.length; i++) {
						txt += String.format("0x%02X ", answerBuffer[i]);
					}
					logger.addLog(logTag, "Current Thread id :"
							+ Thread.currentThread().getId()
							+ ";getHardwareStatus-Response packet:" + txt, 3);
				} catch (Exception e) {

				}
				return parseHardwareStatus(answerBuffer, data, result);
			}
		}

		return false;
	}

	/**
	 * Same header checks as the other parsers, then reads length − 40 extra bytes, at most 32,
	 * into answerBuffer; a length of 72 pulls 32 bytes. A length of 40 leaves answerBuffer null,
	 * and parseHardwareStatus then fails its length check. The & 0xffffffff masks leave an int
	 * unchanged.
	 */
	private boolean parseHardwareStatusHeader(byte[] buffer, ScanResult result) {
		logger.addLog(logTag, "Current Thread id :"
				+ Thread.currentThread().getId() + ";Method Begin ", 3);
		result.reset();
		if (buffer == null) {
			result.errorCode = ErrorCode.errParamCheckFailed;
			logger.addLog(logTag, "Current Thread id :"
					+ Thread.currentThread().getId()
					+ ";Method End  Err : Failed to check param", 3);
			return false;
		}

		ByteBuffer data = ByteBuffer.wrap(buffer);
		data.order(ByteOrder.BIG_ENDIAN); // network byte order

		int len = data.getInt();
		if (len < MAX_COMMAND_SIZE) {
			result.errorCode = ErrorCode.errLenFieldIncorrect;
			logger.addLog(logTag, "Current Thread id :"
					+ Thread.currentThread().getId()
					+ ";Method End  Err : get Hardware status data size incorrect", 3);
			return false;
		}

		// validate the key in the answer
		if (getKeyCode() != data.getInt()) {
			result.errorCode = ErrorCode.errKeyFieldIncorrect;
			logger.addLog(logTag, "Current Thread id :"
					+ Thread.currentThread().getId()
					+ ";Method End  Err : get Hardware status key field incorrect", 3);
			return false;
		}

		result.status = (int) data.getInt() & 0xffffffff;
		result.scannerStatus = (int) data.getInt() & 0xffffffff;
		byte[] skip = new byte[24];
		data.get(skip);

		int infoLen = len - 40;// exclude header, received, do not count again.
		if (infoLen > HARDWARE_STATUS_SIZE) {
			result.errorCode = ErrorCode.errLenFieldIncorrect;
			logger.addLog(logTag, "Current Thread id :"
					+ Thread.currentThread().getId()
					+ ";Method End  Err : get Hardware status data size incorrect", 3);
			return false;
		}
		if (infoLen > 0) {
			try {
				answerBuffer = new byte[infoLen];
				int nTotalBytesRcvd = readPacket(dataSocket, inputStream,
						answerBuffer, MAX_TIME_OUT, 0);
				logger.addLog(logTag, "Socket communication end(getHardwareStatus)", 3);
				if (nTotalBytesRcvd < infoLen) {
					result.errorCode = ErrorCode.errSIIllegalAnswerLength;
					logger.addLog(logTag, "Current Thread id :"
							+ Thread.currentThread().getId()
							+ ";Method End  Err : get Hardware status Answer Packet Length is not enough.", 3);
					return false;
				}
			} catch (SocketTimeoutException ste) {
				logger.addLog(logTag,
						" Failed to read the GetHardwareStatus command answer.(SocketTimeoutException)", 2);
				result.errorCode = ErrorCode.errSISockTimeOut;
				logger.addLog(logTag, "Current Thread id :"
						+ Thread.currentThread().getId()
						+ ";Method End  Err : Failed to read the GetHardwareStatus command answer.(SocketTimeoutException,"
						+ ste.getMessage() + ")", 3);
				return false;
			} catch (IOException e) {
				logger.addLog(logTag,
						" Failed to read the GetHardwareStatus command answer.(IOException)", 2);
				result.errorCode = ErrorCode.errSIConReadPacket;
				logger.addLog(logTag, "Current Thread id :"
						+ Thread.currentThread().getId()
						+ ";Method End  Err : Failed to read the GetHardwareStatus command answer.(IOException,"
						+ e.getMessage() + ")", 3);
				logger.printExceptionLog(e, 3);
				return false;
			}
		} else {
			answerBuffer = null;
			logger.addLog(logTag, "Socket communication end(getHardwareStatus)", 3);
		}
		logger.addLog(logTag, "Current Thread id :"
				+ Thread.currentThread().getId() + ";Method End ", 3);
		return result.status == 0;
	}

	/**
	 * Decodes the 32-byte block by offset. Byte 2 bit 0x80 is cover open; byte 3 bits 0x80 and
	 * 0x20 are paper empty and LED error. Byte 4 bits 0x80, 0x20 and 0x01 are jam, double feed and
	 * dirty roller, and byte 6 bit 0x01 is power. Byte 7 is compared with four character codes for
	 * ready, idle, busy and error; byte 17 bit 0x20 is the button and byte 18 is kept raw. Bytes 5
	 * and 9 are read again from raw below. A byte 7 matching none of the four codes leaves all
	 * four state flags false.
	 */
	private boolean parseHardwareStatus(byte[] raw, HardwareStatus data, ScanResult result) {
		logger.addLog(logTag, "Current Thread id :"
				+ Thread.currentThread().getId() + ";Method Begin ", 3);
		result.reset();

		if (data == null || raw == null || raw.length != 32) {
			result.errorCode = ErrorCode.errParamCheckFailed;
			logger.addLog(logTag, "Current Thread id :"
					+ Thread.currentThread().getId()
					+ ";Method End  Err : Failed to check param", 3);
			return false;
		}

		ByteBuffer buffer = ByteBuffer.wrap(raw);
		buffer.order(ByteOrder.BIG_ENDIAN); // network byte order

		buffer.get();
		buffer.get();
		byte b = buffer.get();
		data.coverOpen = (b & 0x80) > 0 ? true : false;
		b = buffer.get();
		data.paperEmpty = (b & 0x80) > 0 ? true : false;
		data.ledError = (b & 0x20) > 0 ? true : false;
		b = buffer.get();
		data.jam = (b & 0x80) > 0 ? true : false;
		data.doubleFeed = (b & 0x20) > 0 ? true : false;
		data.dirtyRoller = (b & 0x01) > 0 ? true : false;
		buffer.get();
		b = buffer.get();
		data.powerOn = (b & 0x01) > 0 ? true : false;
		b = buffer.get();
		data.readyState = (b == 'U') ? true : false;
		data.idleState = (b == '1') ? true : false;
		data.busyState = (b == ']') ? true : false;
		data.errorState = (b == '^') ? true : false;

		buffer.get();
		buffer.get();
		buffer.get();
		buffer.get();
		buffer.get();
		buffer.get();
		buffer.get();
		buffer.get();
		buffer.get();
		b = buffer.get();
		data.buttonPressed = (b & 0x20) > 0 ? true : false; // button pressed bit
		b = buffer.get();
		data.zeroFlag = (b == 0) ? true : false;
		data.rawStatus = b;
		// The fields the page loop reads: a multi-feed is the double-feed bit above; byte 5 holds
		// the multi-feed check switch (0x80), over temperature (0x40) and the read, scan and paper
		// length errors (0x20, 0x10, 0x08); byte 9 is the battery level in percent.
		data.multiFeedOccurred = data.doubleFeed;
		data.multiFeedCheckEnabled = (raw[5] & 0x80) > 0;
		data.overTemperature = (raw[5] & 0x40) > 0;
		data.readLengthError = (raw[5] & 0x20) > 0;
		data.scanLengthError = (raw[5] & 0x10) > 0;
		data.paperLengthError = (raw[5] & 0x08) > 0;
		data.batteryLevel = raw[9] & 0xFF;

		logger.addLog(logTag, "Current Thread id :"
				+ Thread.currentThread().getId() + ";Method End ", 3);
		return true;
	}

	// Issue a read command, result is either stored in imageBuffer, or
	// answerBuffer depending on the type of command.
	private boolean doRead(ReadCommand readCmd, ScanResult result, boolean passive) {
		result.reset();
		boolean connected = true;
		if (dataSocket == null || inputStream == null || outputStream == null)
			connected = connectWithRetry(result);
		if (!connected) {
			return false;
		}
		boolean ret = doReadCommand(readCmd, result);
		if (passive)
			closeConnection2();
		return ret;
	}

	/**
	 * The key value goes into buildPacket's expected-payload field. An image read (type 0) uses
	 * readCmd.address, which releaseSession sets to 256,000, and types 128, 129 and 131 use 0x20,
	 * 8 and 4. Only the answer header is read here; parseReadResponse reads the payload. The
	 * exchange is not done under the dataSocket lock.
	 */
	private boolean doReadCommand(ReadCommand readCmd, ScanResult result) {
		int key;
		byte[] nullData = null;

		result.reset();
		logger.addLog(logTag, "Method begin.", 3);
		if (readCmd == null) {
			result.errorCode = ErrorCode.errParamCheckFailed;
			return false;
		}
		switch (readCmd.type) {
		case 0:
			key = readCmd.address;
			break;
		case 128:
			key = 0x20;
			break;
		case 129:
			key = 0x08;
			break;
		case 131:
			key = 0x04;
			break;
		default:
			key = 0;
			break;
		}

		logger.addLog(logTag, "prepare read comannd begin.", 3);
		byte[] readCommandBytes = buildReadPacket(readCmd);
		byte[] answerBytes = new byte[MAX_COMMAND_SIZE];
		byte[] packetToSend = buildPacket(readCommandBytes, key, nullData, false);
		if (packetToSend == null) {
			result.errorCode = ErrorCode.errLocalInfoUnknown;
			return false;
		}
		logger.addLog(logTag, "prepare read comannd end.", 3);

		skipGarbage(inputStream);
		try {
			// send request
			logger.addLog(logTag, "Socket communication begin(DoRead)", 3);
			sendWithRetry(outputStream, packetToSend, 0, 0);
		} catch (IOException e) {
			logger.addLog(logTag," Failed to send the READ command.", 2);
			logger.addLog(logTag, "Current Thread id :"
					+ Thread.currentThread().getId()
					+ ";Method End  Err : Failed to send the READ command.(IOException,"
					+ e.getMessage() + ")", 3);
			result.errorCode = ErrorCode.errSIConWritePacket;
			logger.printExceptionLog(e, 3);
			return false;
		}

		try {
			// receive response
			int length = readPacket(dataSocket, inputStream, answerBytes,
					MAX_TIME_OUT, 0);
			logger.addLog(logTag, "DoRead recvData nTotalBytesRcvd: " + length, 3);
			if (length < MAX_COMMAND_SIZE) {
				logger.addLog(logTag,
						"Do Read Answer Packet Length is not enough. ", 2);
				result.errorCode = ErrorCode.errSIIllegalAnswerLength;
				return false;
			}
		} catch (SocketTimeoutException ste) {
			logger.addLog(logTag,
					" Failed to read the READ command answer.(SocketTimeoutException)",
					2);
			logger.addLog(
					logTag,
					"Current Thread id :"
							+ Thread.currentThread().getId()
							+ ";Method End  Err : Failed to read the READ command answer.(SocketTimeoutException,"
							+ ste.getMessage() + ")", 3);
			result.errorCode = ErrorCode.errSISockTimeOut;
			return false;
		} catch (IOException e) {
			logger.addLog(logTag,
					" Failed to read the READ command answer.(IOException)", 2);
			logger.addLog(
					logTag,
					"Current Thread id :"
							+ Thread.currentThread().getId()
							+ ";Method End  Err : Failed to read the READ command answer.(IOException,"
							+ e.getMessage() + ")", 3);
			result.errorCode = ErrorCode.errSIConReadPacket;
			logger.printExceptionLog(e, 3);
			return false;
		}

		try {
			int i;
			String txt = "";
			for (i = 0; i < answerBytes.length; i++) {
				txt += String.format("0x%02X ", answerBytes[i]);
			}
			logger.addLog(logTag, "Current Thread id :"
					+ Thread.currentThread().getId() + ";DoRead-Response packet:" + txt, 3);
		} catch (Exception e) {

		}

		// parse result

		if (parseReadResponse(readCmd, answerBytes, result) == false) {
			logger.addLog(logTag, "Do Read Status field of answer is "
					+ result.status, 2);
			logger.addLog(logTag, "Method end.", 3);
			return false;
		}

		if (result.scannerStatus != 0) {
			logger.addLog(logTag, "Do Read Scanner Status field of answer is "
					+ result.scannerStatus, 2);
			logger.addLog(logTag, "Method end.", 3);
			return false;
		}
		logger.addLog(logTag, "Method end.", 3);
		return true;
	}

	/**
	 * 12-byte read command: 0x28, 0, type, subType, 0, then 0x00 for defaults or 0x80. The address
	 * follows as three big-endian bytes, then 0, length and option. An address of 256,000
	 * (0x03E800) is sent as 0x03, 0xE8, 0x00. Higher address bits are dropped, and so is anything
	 * above the low byte of length and option.
	 */
	private byte[] buildReadPacket(ReadCommand readCmd) {
		ByteBuffer buffer = ByteBuffer.allocate(12);
		buffer.order(ByteOrder.BIG_ENDIAN); // we must put fields in network
		// byte
		// order
		buffer.put((byte) 0x28);
		buffer.put((byte) 0x00); // reserved, must be 0
		buffer.put((byte) readCmd.type);
		buffer.put((byte) readCmd.subType);
		buffer.put((byte) 0x00);

		if (readCmd.useDefault) {
			buffer.put((byte) 0x00);
		} else {
			buffer.put((byte) 0x80);
		}

		buffer.put((byte) ((readCmd.address >> 16) & 0xFF));
		buffer.put((byte) ((readCmd.address >> 8) & 0xFF));
		buffer.put((byte) (readCmd.address & 0xFF));
		buffer.put((byte) 0x00);
		buffer.put((byte) readCmd.length);
		buffer.put((byte) readCmd.option);

		return buffer.array();
	}

	/**
	 * Reads the payload the header announces: image reads into imageBuffer, other types into
	 * answerBuffer. A buffer of the right size is reused and otherwise reallocated, and an
	 * OutOfMemoryError from that allocation becomes errNoEnoughMemory. No payload sets the
	 * matching buffer to null, which scanPages treats as nothing to write. The payload is read
	 * before the status is checked.
	 */
	private boolean parseReadResponse(ReadCommand readCmd, byte[] buffer, ScanResult result) {
		int nTotalBytesRcvd;

		logger.addLog(logTag, "Current Thread id :"
				+ Thread.currentThread().getId() + ";Method Begin ", 3);
		result.reset();
		if (buffer == null) {
			result.errorCode = ErrorCode.errParamCheckFailed;
			logger.addLog(logTag, "Current Thread id :"
					+ Thread.currentThread().getId()
					+ ";Method End  Err : Failed to check param", 3);
			return false;
		}

		ByteBuffer data = ByteBuffer.wrap(buffer);
		data.order(ByteOrder.BIG_ENDIAN); // network byte order

		int dataLength = (int) (data.getInt() & 0xFFFFFFFF);

		if (dataLength < 40) {
			result.errorCode = ErrorCode.errLenFieldIncorrect;
			logger.addLog(logTag, "Current Thread id :"
					+ Thread.currentThread().getId()
					+ ";Method End  Err : data length incorrect", 3);
			return false;
		}

		if (getKeyCode() != data.getInt()) {
			result.errorCode = ErrorCode.errKeyFieldIncorrect;
			logger.addLog(logTag, "Current Thread id :"
					+ Thread.currentThread().getId()
					+ ";Method End  Err : key field incorrect", 3);
			return false;
		}

		result.status = data.getInt();
		result.scannerStatus = (int) data.getInt() & 0xffffffff;
		byte[] skip = new byte[24];
		data.get(skip);

        int infoLength = dataLength - 40;// exclude header, received, do not count again.

		if (infoLength > 0) {
			if (readCmd.type == 0) {
				int requiredLength = readCmd.option;
			}

			try {
				if (readCmd.type == 0) {
					if (imageBuffer == null
							|| imageBuffer.length != infoLength) {
						imageBuffer = new byte[infoLength];
					}
					nTotalBytesRcvd = readPacket(dataSocket, inputStream,
							imageBuffer, MAX_TIME_OUT, 0);
                    logger.addLog(logTag, "reveice image data:" + nTotalBytesRcvd + "KB", 2);
				} else {
					if (answerBuffer == null
							|| answerBuffer.length != infoLength) {
						answerBuffer = new byte[infoLength];
					}
					nTotalBytesRcvd = readPacket(dataSocket, inputStream,
							answerBuffer, MAX_TIME_OUT, 0);
				}
				logger.addLog(logTag, "Socket communication end(DoRead)", 3);
				if (nTotalBytesRcvd < infoLength) {
					result.errorCode = ErrorCode.errSIIllegalAnswerLength;
					logger.addLog(logTag, "Current Thread id :"
							+ Thread.currentThread().getId()
							+ "; Answer Packet Length is not enough.TotalBytesRcvd: "
							+ nTotalBytesRcvd, 2);
					logger.addLog(logTag, "Current Thread id :"
							+ Thread.currentThread().getId()
							+ ";Method End  Err : Answer Packet Length is not enough.", 3);
					return false;
				}
			} catch (SocketTimeoutException ste) {
				logger.addLog(logTag,
						" Failed to read the READ command answer.(SocketTimeoutException)", 2);
				result.errorCode = ErrorCode.errSISockTimeOut;
				logger.addLog(logTag, "Current Thread id :"
						+ Thread.currentThread().getId()
						+ ";Method End  Err : Failed to read the READ command answer.(SocketTimeoutException,"
						+ ste.getMessage() + ")", 3);
				return false;
			} catch (IOException e) {
				logger.addLog(logTag,
						" Failed to read the READ command answer.(IOException)",2);
				result.errorCode = ErrorCode.errSIConReadPacket;
				logger.addLog(logTag, "Current Thread id :"
						+ Thread.currentThread().getId()
						+ ";Method End  Err : Failed to read the READ command answer.(IOException,"
						+ e.getMessage() + ")", 3);
				logger.printExceptionLog(e, 3);
				return false;
			}catch (OutOfMemoryError e) {
				logger.addLog(
						logTag,
						" Failed to new byte[].(OutOfMemoryError)",
						2);
				result.errorCode = ErrorCode.errNoEnoughMemory;
				logger.addLog(
						logTag,
						"Current Thread id :"
								+ Thread.currentThread().getId()
								+ ";Method End  Err : Failed to new byte[].(OutOfMemoryError,"
								+ e.getMessage() + ")", 3);
				logger.printExceptionLog(e, 3);
				return false;
			}
		} else {
			if (readCmd.type == 0) {
				imageBuffer = null;
			} else {
				answerBuffer = null;
			}
			logger.addLog(logTag, "Socket communication end(DoRead)", 3);
		}
		logger.addLog(logTag, "Current Thread id :"
				+ Thread.currentThread().getId() + ";Method End ", 3);
		return (result.status == 0);
	}


    private String creatorName;

    /**
     * Reads sheets until the hopper empties, an error occurs or a cancel is seen, saving each side
     * to its own file. Each pass starts a sheet or continues a side, reads one block through
     * scanOnePage and appends it to the open file. When a side ends, its file is closed, a blank
     * side is deleted and page-info broadcasts go out; in PDF mode finished sheets are added to
     * the PDF. In duplex an even sideCount is a front and an odd one a back. The dual-scan model
     * also polls hardware status after each side.
     */
    private boolean scanPages(final ScanSnapSettings scanSettings, final ReadCommand readCommand, final ScanResult result) {
        logger.addLog(this.logTag, "Current Thread id :" + Thread.currentThread().getId() + ";Method Begin", 3);
        result.reset();
        // The per-call counters restart here, so sideCount parity refers to this scan. pageCount
        // and pageNumber are fields that carry over when releaseSession keeps them after a
        // multi-feed.
        readCommand.sideCount = 0;
        readCommand.blockIndex = 0;
        readCommand.checkMultiFeed = scanSettings.isMultiFeed();
        final PageFiles pageFiles = new PageFiles();
        final ReadState readState = new ReadState();
        int usedSpaceKb = 0;
        final HopperState hopperState = new HopperState();
        String frontImagePath = null;
        boolean frontBlankPage = false;
        boolean backBlankPage = false;
        int pageStart;
        boolean success;
        FileOutputStream outputStream;
        // Both branches set the same locals; only the PDF branch fetches the PDF creator instance.
        if (scanSettings.getScanFileType() == 2) {
            this.pdfCreator = PdfCreator.getInstance();
            logger.addLog(this.logTag, "get Pages In Single Mode --> the m_Creator get is " + this.pdfCreator, 3);
            outputStream = null;
            pageStart = 1;
            success = true;
        } else {
            outputStream = null;
            pageStart = 1;
            success = true;
        }
        while (hopperState.scanning) {
            // On a cancel with a duplex front saved but its back not yet read (odd sideCount), the
            // front file is deleted and pageCount stepped back, so no half sheet remains. In PDF
            // mode the pending front page file is removed as well.
            if (this.cancelled) {
                if (this.hostInfo.getProductName() != null && this.hostInfo.getProductName().contains("ix100") && pageStart != 0) {
                    this.busy = false;
                }
                logger.addLog(this.logTag, "Current Thread id :" + Thread.currentThread().getId() + "; cancel scan is detected!", 2);
                if (this.settings.getFaceToRead() == 3 && readCommand.sideCount % 2 == 1 && this.settings.getScanFileType() != 2) {
                    if (!frontBlankPage && frontImagePath != null) {
                        final File file = new File(frontImagePath);
                        if (file.exists()) {
                            file.delete();
                        }
                        --this.pageCount;
                    }
                } else if (this.settings.getFaceToRead() == 3 && readCommand.sideCount % 2 == 1 && this.settings.getScanFileType() == 2 && pageFiles.file != null) {
                    if (pageFiles.file.exists()) {
                        pageFiles.file.delete();
                        --this.pageCount;
                        if (this.frontPagePath != null) {
                            logger.addLog(this.logTag, "cancel was detected ! " + this.frontPagePath, 2);
                            final File file2 = new File(this.frontPagePath);
                            if (file2.exists()) {
                                file2.delete();
                            }
                            this.frontPagePath = null;
                        }
                    }
                    pageFiles.file = null;
                }
                result.errorCode = ErrorCode.errCancelRead;
                success = false;
                break;
            }
            if (pageStart != 0 && ((this.settings.getFaceToRead() == 3 && readCommand.sideCount % 2 == 0) || this.settings.getFaceToRead() == 1)) {
                this.busy = false;
                this.multiFeedDetected = false;
                this.frontBlank = false;
                frontBlankPage = false;
                backBlankPage = false;
                logger.addLog(this.logTag, "start Paper begin.", 3);
                if (!this.finishJob(result, false)) {
                    logger.addLog(this.logTag, "Current Thread id :" + Thread.currentThread().getId() + "; startPaper False", 2);
                    logger.addLog(this.logTag, "Failed to startPaper.", 2);
                    if (result.status != 0) {
                        hopperState.pageInProgress = false;
                        hopperState.scanning = false;
                        result.errorCode = ErrorCode.errScanningFileDataReceiving;
                        logger.addLog(this.logTag, "Current Thread id :" + Thread.currentThread().getId() + "; startPaper False : result.m_nStatus != SSResult.STATUS_OK", 2);
                        success = false;
                        break;
                    }
                    if (result.scannerStatus == 2) {
                        logger.addLog(this.logTag, " RequestSense begin.", 3);
                        this.senseData = new SenseData();
                        if (!this.executeRequestSense(false, this.senseData, result)) {
                            logger.addLog(this.logTag, "Current Thread id :" + Thread.currentThread().getId() + "; RequestSense error", 2);
                            result.errorCode = ErrorCode.errSIRequestSenseFailed;
                            success = false;
                            break;
                        }
                        this.analyzeCheckCondition(this.senseData, result);
                        logger.addLog(this.logTag, " RequestSense over.", 3);
                        if (result.errorCode == ErrorCode.errHopperEmpty) {
                            logger.addLog(this.logTag, "Current Thread id :" + Thread.currentThread().getId() + "; HopperEmpty dectected!", 2);
                            if (readCommand.sideCount == 0) {
                                result.errorCode = ErrorCode.errNoPaper;
                                logger.addLog(this.logTag, "Current Thread id :" + Thread.currentThread().getId() + ";Method  End startPaper : HopperEmpty no paper", 3);
                                return false;
                            }
                            if (this.pageCount == 1) {
                                result.errorCode = ErrorCode.errAllBlankPaper;
                                logger.addLog(this.logTag, "Current Thread id :" + Thread.currentThread().getId() + ";Method End Start Paper: HopperEmpty all blank paper", 3);
                                return false;
                            }
                            logger.addLog(this.logTag, "Current Thread id :" + Thread.currentThread().getId() + ";Method End Start Paper: HopperEmpty read End", 3);
                            if (this.hostInfo != null && this.hostInfo.getProductName().contains("ix100")) {
                                result.errorCode = ErrorCode.errNoPaper;
                                return false;
                            }
                            return true;
                        }
                        logger.addLog(this.logTag, "Current Thread id :" + Thread.currentThread().getId() + ";  No HopperEmpty!!", 2);
                    }
                    success = false;
                    break;
                }
                logger.addLog(this.logTag, "start Paper end.", 3);
            }
            int blockResult = 1;
            this.busy = false;
            if (!this.scanOnePage(readCommand, readState, hopperState, result)) {
                logger.addLog(this.logTag, "handle One Read Block : err occureed!", 2);
                blockResult = 0;
            }
            if (blockResult == 0) {
                logger.addLog(this.logTag, "handle One Read Block Not emergency stop, begin to process", 2);
                if (result.errorCode == ErrorCode.errSIRequestSenseFailed) {
                    if (!this.scanOnePage(readCommand, readState, hopperState, result)) {
                        if (result.errorCode != ErrorCode.errMultiFeedDectected) {
                            success = false;
                            break;
                        }
                        success = false;
                    }
                } else {
                    if (result.errorCode != ErrorCode.errMultiFeedDectected) {
                        success = false;
                        break;
                    }
                    success = false;
                }
            } else if (this.hostInfo != null && this.hostInfo.getProductName().contains("ix100") && this.cancelled) {
                logger.addLog(this.logTag, "IX100 - > Read Over - > Check Cancnel!!!", 2);
                result.errorCode = ErrorCode.errCancelRead;
                success = false;
                break;
            }
            if (result.errorCode == ErrorCode.errHopperEmpty && this.pageCount == 1) {
                result.errorCode = ErrorCode.errAllBlankPaper;
                return false;
            }
            if (!hopperState.scanning && result.errorCode != ErrorCode.errMultiFeedDectected) {
                continue;
            }
            if (result.errorCode == ErrorCode.errMultiFeedDectected) {
                logger.addLog(this.logTag, "Multifeed err is detected !", 2);
                this.multiFeedDetected = true;
            }
            if (pageStart != 0 && this.imageBuffer != null) {
                logger.addLog(this.logTag, "get File Output begin.", 3);
                if (!this.openSaveFile(scanSettings, result, 1, this.pageCount, pageFiles)) {
                    if (pageFiles.output != null) {
                        try {
                            pageFiles.output.close();
                        } catch (IOException exClose) {
                            logger.printExceptionLog(exClose, 3);
                        }
                        pageFiles.output = null;
                    }
                    success = false;
                    logger.addLog(this.logTag, "get File Output end.", 3);
                    break;
                }
                logger.addLog(this.logTag, "get File Output end.", 3);
                outputStream = pageFiles.output;
                if (outputStream == null) {
                    success = false;
                    break;
                }
                pageStart = 0;
            }
            if (this.imageBuffer != null) {
                try {
                    if (this.imageBuffer.length > 2) {
                        logger.addLog(this.logTag, "Save recv data to file begin.", 3);
                        outputStream.write(this.imageBuffer, 2, this.imageBuffer.length - 2);
                        logger.addLog(this.logTag, "Save recv data to file end.", 3);
                    }
                } catch (IOException ex2) {
                    logger.addLog(this.logTag, "Method: Failed to write to the file stream to save the data.", 2);
                    logger.printExceptionLog(ex2, 3);
                    result.errorCode = ErrorCode.errScanningFileDataWriting;
                    success = false;
                    break;
                }
            }
            if (hopperState.pageInProgress) {
                continue;
            }
            logger.addLog(this.logTag, "One page receive over , page number is : " + this.pageCount, 2);
            ++this.pageCount;
            try {
                if (pageFiles.output != null) {
                    logger.addLog(this.logTag, "in single mode ,file close begin.", 3);
                    pageFiles.output.close();
                    logger.addLog(this.logTag, "in single mode ,file close end.", 3);
                }
            } catch (IOException ex3) {
                logger.addLog(this.logTag, "Method: Failed to close the file stream to save the data.", 2);
                logger.printExceptionLog(ex3, 3);
                result.errorCode = ErrorCode.errScanningFailedToCloseFileToSave;
                success = false;
                break;
            }
            pageFiles.output = null;
            outputStream = null;
            if (ScanSession.connectingFlag && (this.hostInfo.getProductName().contains("ix100") && this.hostInfo.getBatteryLevel() != 0
                    || this.hostInfo.getProductName().contains("ix500"))) {
                try {
                    logger.addLog(this.logTag, "file delete begin.", 3);
                    pageFiles.file.delete();
                    --this.pageCount;
                    logger.addLog(this.logTag, "file delete end.", 3);
                } catch (SecurityException ex4) {
                    logger.addLog(this.logTag, "Method: Failed to delete to the file stream to save the data.", 2);
                    logger.printExceptionLog(ex4, 3);
                    result.errorCode = ErrorCode.errScanningDeleteCancelFile;
                    success = false;
                }
                break;
            }
            // Two bytes of data mean the side was blank
            if (this.imageBuffer != null && this.imageBuffer.length == 2) {
                try {
                    if (this.settings.getFaceToRead() == 3 && readCommand.sideCount % 2 == 0) {
                        this.frontBlank = true;
                    }
                    if (this.settings.getFaceToRead() == 3 && readCommand.sideCount % 2 == 0 || this.settings.getFaceToRead() == 1) {
                        frontBlankPage = true;
                    } else {
                        backBlankPage = true;
                    }
                    --this.pageCount;
                    logger.addLog(this.logTag, "Blank page to delete : Begin", 3);
                    pageFiles.file.delete();
                    logger.addLog(this.logTag, "Blank page to delete : End", 3);
                    pageFiles.file = null;
                } catch (SecurityException ex5) {
                    logger.addLog(this.logTag, "Method: Failed to delete to the file stream to save the data.", 2);
                    logger.printExceptionLog(ex5, 3);
                    result.errorCode = ErrorCode.errScanningDeleteBlankFile;
                    success = false;
                    break;
                }
            }
            if (this.settings.getFaceToRead() == 3) {
                if (readCommand.sideCount % 2 == 0 && !frontBlankPage && pageFiles.file != null) {
                    this.pendingCommands.add(pageFiles.file.getAbsolutePath());
                } else if (this.multiFeedDetected && !backBlankPage) {
                    if (pageFiles.file != null) {
                        this.pendingCommands.add(pageFiles.file.getAbsolutePath());
                    }
                    this.hasPendingFiles = false;
                } else if (this.multiFeedDetected && backBlankPage) {
                    this.hasPendingFiles = false;
                } else {
                    this.pendingCommands.clear();
                }
            } else if (this.multiFeedDetected && !frontBlankPage && pageFiles.file != null) {
                if (pageFiles.file != null) {
                    this.pendingCommands.add(pageFiles.file.getAbsolutePath());
                    this.hasPendingFiles = false;
                }
            } else {
                this.pendingCommands.clear();
            }
            if (this.multiFeedDetected) {
                if (this.settings.getFaceToRead() == 1) {
                    File multiFeedFile = pageFiles.file;
                } else if (this.settings.getFaceToRead() == 3 && this.frontBlank) {
                    this.frontBlank = false;
                }
            }
            if (this.settings.getScanFileType() == 0) {
                if (this.settings.getFaceToRead() == 3) {
                    if (readCommand.sideCount % 2 == 0) {
                        if (pageFiles.file != null && !frontBlankPage) {
                            frontImagePath = pageFiles.file.getAbsolutePath();
                        } else {
                            frontImagePath = null;
                        }
                    } else {
                        String backImagePath = null;
                        if (!backBlankPage && pageFiles.file != null) {
                            backImagePath = pageFiles.file.getAbsolutePath();
                        }
                        SSDevicePageInfo info = new SSDevicePageInfo(this.pageNumber, frontImagePath, backImagePath, frontBlankPage, backBlankPage);
                        LocalBroadcastManager instance = LocalBroadcastManager.getInstance(this.appContext);
                        Intent intent = new Intent("com.belnonex.pfu.mobile.device.notify.SSDeviceDidScanPage.msg");
                        intent.putExtra("com.belnonex.pfu.mobile.device.notify.SSDeviceDidScanPage.data", info);
                        instance.sendBroadcast(intent);
                        frontImagePath = null;
                    }
                } else if (this.settings.getFaceToRead() == 1) {
                    if (pageFiles.file != null && !frontBlankPage) {
                        frontImagePath = pageFiles.file.getAbsolutePath();
                    } else {
                        frontImagePath = null;
                    }
                    SSDevicePageInfo info = new SSDevicePageInfo(this.pageNumber, frontImagePath, null, frontBlankPage, false);
                    LocalBroadcastManager instance = LocalBroadcastManager.getInstance(this.appContext);
                    Intent intent = new Intent("com.belnonex.pfu.mobile.device.notify.SSDeviceDidScanPage.msg");
                    intent.putExtra("com.belnonex.pfu.mobile.device.notify.SSDeviceDidScanPage.data", info);
                    instance.sendBroadcast(intent);
                }
                if (pageFiles.file != null) {
                    pageFiles.file = null;
                }
            }
            logger.addLog(this.logTag, "Page number exceed 100, DoCancelRead end.", 3);
            if (this.settings.getScanFileType() == 2 && pageFiles.file != null) {
                if (this.settings.getFaceToRead() == 3) {
                    if (readCommand.sideCount % 2 == 0) {
                        this.frontPagePath = pageFiles.file.getAbsolutePath();
                        usedSpaceKb = (int) (usedSpaceKb + new File(this.frontPagePath).length() / 1024L);
                    } else {
                        this.backPagePath = pageFiles.file.getAbsolutePath();
                        usedSpaceKb = (int) (usedSpaceKb + new File(this.backPagePath).length() / 1024L);
                    }
                } else if (this.settings.getFaceToRead() == 1) {
                    this.frontPagePath = pageFiles.file.getAbsolutePath();
                    usedSpaceKb = (int) (usedSpaceKb + new File(this.frontPagePath).length() / 1024L);
                }
            }
            long freeSpace;
            if (this.settings.getScanFileType() == 2 && pageFiles.file != null) {
                String absolutePath = pageFiles.file.getAbsolutePath();
                if (!new File(absolutePath).exists()) {
                    logger.addLog(this.logTag, "Image File donot exist! imagePath: " + absolutePath, 2);
                    result.errorCode = ErrorCode.errScanningGetPathNameFailed;
                    success = false;
                    break;
                }
                freeSpace = this.getFreeSpaceKb(absolutePath);
            } else {
                freeSpace = usedSpaceKb + 1;
            }
            if (this.settings.getScanFileType() == 2 && usedSpaceKb > freeSpace) {
                logger.addLog(this.logTag, "free space not enough:" + usedSpaceKb, 2);
                result.errorCode = ErrorCode.errScanningFailedFreeSpaceNotEnough;
                success = false;
                break;
            }
            if (this.settings.getScanFileType() == 2) {
                if (this.settings.getFaceToRead() == 3) {
                    if (readCommand.sideCount % 2 == 0) {
                        if (!frontBlankPage && pageFiles.file != null) {
                            frontImagePath = pageFiles.file.getAbsolutePath();
                        }
                    } else {
                        String backImagePath = null;
                        if (!backBlankPage && pageFiles.file != null) {
                            backImagePath = pageFiles.file.getAbsolutePath();
                        }
                        SSDevicePageInfo info = new SSDevicePageInfo(this.pageNumber, frontImagePath, backImagePath, frontBlankPage, backBlankPage);
                        LocalBroadcastManager instance = LocalBroadcastManager.getInstance(this.appContext);
                        Intent intent = new Intent("com.belnonex.pfu.mobile.device.notify.SSDeviceDidScanPage.msg");
                        intent.putExtra("com.belnonex.pfu.mobile.device.notify.SSDeviceDidScanPage.data", info);
                        instance.sendBroadcast(intent);
                        frontImagePath = null;
                    }
                } else if (this.settings.getFaceToRead() == 1) {
                    if (!frontBlankPage && pageFiles.file != null) {
                        frontImagePath = pageFiles.file.getAbsolutePath();
                    } else {
                        frontImagePath = null;
                    }
                    SSDevicePageInfo info = new SSDevicePageInfo(this.pageNumber, frontImagePath, null, frontBlankPage, false);
                    LocalBroadcastManager instance = LocalBroadcastManager.getInstance(this.appContext);
                    Intent intent = new Intent("com.belnonex.pfu.mobile.device.notify.SSDeviceDidScanPage.msg");
                    intent.putExtra("com.belnonex.pfu.mobile.device.notify.SSDeviceDidScanPage.data", info);
                    instance.sendBroadcast(intent);
                }
                if (this.settings.getFaceToRead() == 1 || this.settings.getFaceToRead() == 3 && readCommand.sideCount % 2 == 1 || this.pageCount >= 1001L) {
                    usedSpaceKb = 0;
                    // The PDF file is created once per scan, on the first sheet to reach this
                    // point, and pdfOpened guards against a second create.
                    if (this.pdfPath != null && !this.pdfOpened) {
                        if (this.hostInfo != null) {
                            String productName = this.hostInfo.getProductName();
                            keyName = productName.substring(productName.indexOf("scansnap") + 8);
                            keyName = keyName.trim();
                        }
                        this.creatorName = "Acme ScanSnap SDK for Android #";
                        if (!this.pdfCreator.create(this.pdfPath, 2, this.creatorName, keyName)) {
                            logger.addLog(this.logTag, "pdf create faile", 2);
                            result.errorCode = ErrorCode.errScanningPDF;
                            success = false;
                            break;
                        }
                        this.pdfOpened = true;
                    }
                    if (this.pdfPath != null && !new File(this.pdfPath).exists()) {
                        logger.addLog(this.logTag, "PDF File do not exist!", 2);
                        result.errorCode = ErrorCode.errScanningPDF;
                        success = false;
                        break;
                    }
                    if (this.frontPagePath != null) {
                        if (!this.multiFeedDetected) {
                            if (this.pdfCreator.getStatus() != 0 && this.pdfCreator.getStatus() != 1) {
                                logger.addLog(this.logTag, "Check error front page --> the m_Creator is " + this.pdfCreator, 3);
                                logger.addLog(this.logTag, "Check error front page " + this.pdfCreator.getStatus(), 2);
                                result.errorCode = ErrorCode.errScanningPDF;
                                success = false;
                                break;
                            }
                            this.pdfCreator.addPage(this.frontPagePath);
                        }
                        this.frontPagePath = null;
                    }
                    if (this.settings.getFaceToRead() == 3) {
                        if (this.backPagePath != null) {
                            if (!this.multiFeedDetected) {
                                if (this.pdfCreator.getStatus() != 0 && this.pdfCreator.getStatus() != 1) {
                                    logger.addLog(this.logTag, "Check error reverse page " + this.pdfCreator.getStatus(), 2);
                                    result.errorCode = ErrorCode.errScanningPDF;
                                    success = false;
                                    break;
                                }
                                this.pdfCreator.addPage(this.backPagePath);
                            }
                            this.backPagePath = null;
                        } else if (this.multiFeedDetected) {
                            File reverseFile = pageFiles.file;
                        }
                    }
                    pageFiles.file = null;
                }
            }
            readCommand.sideCount++;
            readCommand.blockIndex = 0;
            hopperState.pageInProgress = true;
            if (this.settings.getFaceToRead() == 3) {
                if (readCommand.sheetComplete) {
                    readCommand.sheetComplete = false;
                } else {
                    readCommand.sheetComplete = true;
                }
            }
            if (readCommand.sheetComplete) {
                this.pageNumber++;
            }
            if (!this.hostInfo.getProductName().contains("ix100")) {
                pageStart = 1;
                continue;
            }
            if (!this.getHardwareStatus(false, result)) {
                logger.addLog(this.logTag, "Failed to doGetHardwareStatus!", 2);
                if (result.scannerStatus == 2) {
                    this.senseData = new SenseData();
                    if (!this.executeRequestSense(false, this.senseData, result)) {
                        result.errorCode = ErrorCode.errSIRequestSenseFailed;
                    } else {
                        this.analyzeCheckCondition(this.senseData, result);
                    }
                } else if (result.scannerStatus == 8) {
                    result.errorCode = ErrorCode.errBusy;
                }
                success = false;
                break;
            }
            if (!this.hardwareStatus.overTemperature) {
                this.errorCount = 0;
                logger.addLog(this.logTag, "IX100 , One page received over , check continue scan setting", 3);
                logger.addLog(this.logTag, "IX100 , One page received over , continue scan", 3);
                this.errorCount = 1;
                this.startHardwareStatusTimer(result);
                logger.addLog(this.logTag, "IX100 , get hardware status wait begin", 3);
                // Wait until the status poll reports whether scanning continues
                while (this.errorCount == 1) {
                    try {
                        Thread.sleep(300L);
                    } catch (InterruptedException ex6) {
                        ex6.printStackTrace();
                    }
                }
                logger.addLog(this.logTag, "IX100 , get hardware status wait End " + this.errorCount, 3);
                try {
                    logger.addLog(this.logTag,
                            "IX100 , One page received over , continue scan : wait the result of get hardware status",
                            2);
                    this.cancelHardwareStatusTimer();
                    if (this.errorCount == 2) {
                        logger.addLog(this.logTag,
                                "IX100 , One page received over , continue scan : the result of get hardware of status is to continue scan",
                                2);
                        try {
                            Thread.sleep(200L);
                        } catch (Exception ex7) {
                            logger.addLog(this.logTag, "Failed to sleep", 2);
                        }
                        this.cancelled = false;
                        this.device.updateScanStatus(40961);
                        pageStart = 1;
                        continue;
                    }
                    if (this.errorCount == 3) {
                        logger.addLog(this.logTag,
                                "IX100 , One page received over , continue scan : the result of get hardware of status is to end scan",
                                2);
                        if (this.hostInfo.getBatteryStatus() != 3) {
                            logger.addLog(this.logTag,
                                    "IX100 , One page received over , continue scan : the result of get hardware of status is to end scan",
                                    2);
                        }
                    } else {
                        if (this.errorCount == 5) {
                            logger.addLog(this.logTag, "300 ms timer - > get hardware status - > found high temputer!!!!", 2);
                            result.errorCode = ErrorCode.errBatteryChangingStop;
                            success = false;
                            break;
                        }
                        if (this.errorCount == 4) {
                            logger.addLog(this.logTag,
                                    "IX100 , One page received over , continue scan : err occured when get the result of get hardware of status",
                                    2);
                            success = false;
                            break;
                        }
                    }
                } catch (Throwable t) {
                    t.printStackTrace();
                }
                logger.addLog(this.logTag, "Current Thread id :" + Thread.currentThread().getId() + ";Method End iX100 ScanEnd", 3);
                return true;
            }
            logger.addLog(this.logTag, "Read one page over - > get hardware status - > found high temputer!!!!", 2);
            result.errorCode = ErrorCode.errBatteryChangingStop;
            success = false;
            break;
        }
        if (this.settings.getScanFileType() == 0) {
            try {
                if (outputStream != null) {
                    outputStream.close();
                    outputStream = null;
                }
                if (pageFiles.file != null) {
                    if (pageFiles.file.exists()) {
                        pageFiles.file.delete();
                    }
                    pageFiles.file = null;
                }
            } catch (IOException ex8) {
                logger.addLog(this.logTag, " Failed to close the file stream to save the data.", 2);
                logger.printExceptionLog(ex8, 3);
                result.errorCode = ErrorCode.errScanningFailedToCloseFileToSave;
                logger.addLog(this.logTag, "Current Thread id :" + Thread.currentThread().getId() + "; Failed to close the file stream to save the data.", 3);
                if (success) {
                    success = false;
                }
            }
        }
        if (this.settings.getScanFileType() == 2) {
            try {
                if (outputStream != null) {
                    outputStream.close();
                }
                if (pageFiles.file != null) {
                    logger.addLog(this.logTag, " " + pageFiles.file.getName(), 2);
                    if (pageFiles.file.exists()) {
                        pageFiles.file.delete();
                    }
                    if (this.frontPagePath != null) {
                        final File file3 = new File(this.frontPagePath);
                        if (file3.exists()) {
                            file3.delete();
                            this.frontPagePath = null;
                            --this.pageCount;
                        }
                    }
                    pageFiles.file = null;
                }
            } catch (IOException ex9) {
                logger.addLog(this.logTag, " Failed to close the file stream to save the data.", 2);
                logger.printExceptionLog(ex9, 3);
                result.errorCode = ErrorCode.errScanningFailedToCloseFileToSave;
                logger.addLog(this.logTag, "Current Thread id :" + Thread.currentThread().getId() + "; Failed to close the file stream to save the data.", 3);
                if (success) {
                    success = false;
                }
            }
        }
        if (!success) {
            logger.addLog(this.logTag, "cancel read when error occur!!", 2);
            if (result.errorCode == ErrorCode.errScanningJam) {
                logger.addLog(this.logTag, "Err -> Jam!!", 2);
                if (this.hostInfo != null && this.hostInfo.getProductName().contains("ix100")) {
                    logger.addLog(this.logTag, "Err -> Jam -> IX100 -> Support Dual Scan!", 2);
                    if (!this.getHardwareStatus(false, result)) {
                        logger.addLog(this.logTag, " Dual Scan : Failed to doGetHardwareStatus!", 2);
                        result.errorCode = ErrorCode.errScanningJam;
                    } else {
                        logger.addLog(this.logTag, "Err -> Jam -> IX100 -> Support Dual Scan -> Check Get HardWareStatus Responce!", 2);
                        if (this.hardwareStatus.batteryLevel <= 2) {
                            logger.addLog(this.logTag, "Err -> Jam -> IX100 -> Check Get HardWareStatus Responce -> Battery Level < 2% : " + this.hardwareStatus.batteryLevel, 2);
                            result.errorCode = ErrorCode.errJamBatteryLow;
                        } else if (!this.hardwareStatus.readLengthError && !this.hardwareStatus.scanLengthError) {
                            if (this.hardwareStatus.paperLengthError) {
                                logger.addLog(this.logTag, "Err -> Jam -> IX100 -> Support Dual Scan -> Check Get HardWareStatus Responce -> Paper_Len_Err!!", 2);
                                result.errorCode = ErrorCode.errPaperLen;
                            } else {
                                logger.addLog(this.logTag, "Err -> Jam -> IX100 -> Support Dual Scan -> Check Get HardWareStatus Responce -> Normal_Jam_Err!!", 2);
                                result.errorCode = ErrorCode.errScanningJam;
                            }
                        } else {
                            logger.addLog(this.logTag, "Err -> Jam -> IX100 -> Support Dual Scan -> Check Get HardWareStatus Responce -> Read_Len_Err!!", 2);
                            result.errorCode = ErrorCode.errReadLen;
                        }
                    }
                } else {
                    logger.addLog(this.logTag, "Err -> Jam -> Normal_Jam_Err!!", 2);
                }
            }
            if (result.errorCode == ErrorCode.errBatteryChangingStop) {
                logger.addLog(this.logTag, "Found high temputer or 0% in Scan!!!!", 2);
                try {
                    if (result.errorCode == ErrorCode.errBatteryChangingStop) {
                        logger.addLog(this.logTag, "Found high temputer in Scan - > set status!!!!" + this.hostInfo.getBatteryStatus(), 2);
                        if (this.hostInfo != null) {
                            this.hostInfo.setBatteryStatus(3);
                        }
                    }
                } catch (Throwable t) {
                    logger.addLog(this.logTag, "Found high temputer in Scan - > Exception Occurred!!!! " + t, 2);
                }
                this.batteryStopped = true;
            }
            if (!ScanSession.aborted && this.toResultCode(result) == 5) {
                this.closeConnection2();
            }
            final ScanResult scanResult2 = new ScanResult();
            if (!this.connectAndExecuteRequest(scanResult2, false)) {
                logger.addLog(this.logTag, "Current Thread id :" + Thread.currentThread().getId() + "; DoCancelRead false." + ScanSession.aborted, 3);
                if (result.errorCode == ErrorCode.errScanningFileDataReceiving || result.errorCode == ErrorCode.errCancelRead) {
                    result.errorCode = scanResult2.errorCode;
                }
            }
            if (result.errorCode == ErrorCode.errNone) {
                result.errorCode = ErrorCode.errAISockIOException;
            }
        }
        logger.addLog(this.logTag, "Current Thread id :" + Thread.currentThread().getId() + ";Method End", 3);
        return success;
    }

    private static final int AI_TIMEOUT_MS = 5000;

    private static final int MAX_RETRY = 1;
    static int statusCode;
    static boolean globalFlag;
    private volatile boolean m_bRun = false;
    public boolean activeFlag = false;

    private boolean connectAndExecuteRequest(ScanResult result, boolean closeAfter) {
        result.reset();
        boolean success = true;
        if (inputStream == null || outputStream == null || dataSocket == null) {
            success = connectWithRetry(result);
        }
        if (success) {
            success = cancelRead(result);
            if (closeAfter) {
                closeConnection2();
            }
        }
        return success;
    }
    
   protected boolean doStartEndScanThread(boolean bUserStop) {
		boolean success = true;
		try {
			Thread t = new Thread(null, new EndScanRunnable(this, bUserStop),
					"End Scan");
			t.start();
		} catch (Throwable t) {
			/*-------------------------------------------------
			 * start thread failed
			 *-------------------------------------------------
			 */
			logger.addLog(logTag,
					" Failed to start end Scan thread.", 2);
			logger.printExceptionLog(t, 3);
			logger.addLog(logTag, "Current Thread id :" + Thread.currentThread().getId() + ";Method: End",3);
			success = false;
		}
		return success;
	}

    boolean endScan(boolean isStopStop) {
        logger.addLog(logTag, "Current Thread id :" + Thread.currentThread().getId() + ";Method Begin", 3);
        try {
            if (!sendEndScan(new ScanResult(), isStopStop)) {
                return false;
            }
        } catch (Exception e) {
            logger.addLog(logTag, " Failed to endScan.", 2);
            logger.printExceptionLog(e, 3);
            logger.addLog(logTag, "Current Thread id :" + Thread.currentThread().getId() + ";Method End  Err : Failed to endScan", 3);
            return false;
        }
        logger.addLog(logTag, "Current Thread id :" + Thread.currentThread().getId() + ";Method End", 3);
        return true;
    }
   
    private boolean sendEndJob(ScanResult result) {
    	boolean success = true;
    	logger.addLog(logTag, "Current Thread id :" + Thread.currentThread().getId() + ";Method Begin",3);
    	byte[] packetToSend = null;
    	byte[] storedArray = null;
    	int packetSizeWrite = 40;
    	int owlTimeout = 120000;
    	result.reset();
    	storedArray = new byte[6];
		storedArray[0] = (byte) 0xd6;
		
		packetToSend = buildPacket(storedArray, 0, null, false); // end scan
        if (packetToSend == null) {
        	result.errorCode = ErrorCode.errLocalInfoUnknown;
        	success = false;
        	logger.addLog(logTag, "Current Thread id :" + Thread.currentThread().getId() + ";Method End  Err : packetToSend is null",3);
        } else {
            synchronized (dataSocket) {
                byte[] answerTemp = new byte[packetSizeWrite];
                skipGarbage(inputStream);
                // send
                logger.addLog(logTag, "Socket communication begin(endJob)", 3);
                boolean sent = true;
                try {
                    sendWithRetry(outputStream, packetToSend, 0, 0);
                } catch (IOException eWrite) {
                    sent = false;
                    logger.addLog(logTag,
                            " Failed to send the End Job command.", 2);
                    result.errorCode = ErrorCode.errSIConWritePacket;
                    logger.addLog(logTag, "Current Thread id :" + Thread.currentThread().getId() + ";Method End  Err : Failed to send the End Job command.(IOException,"+ eWrite.getMessage() + ")",3);
                    logger.printExceptionLog(eWrite,3);
                    success = false;
                }
            	if (sent) {
                    boolean receive = true;
                    int packetSizeRead;
                    try {
                        packetSizeRead = readPacket(dataSocket, inputStream,
                                answerTemp, owlTimeout, 0);
                        logger.addLog(logTag, "Socket communication end(endJob)", 3);
                        if (packetSizeRead < packetSizeWrite) {
                            // received the data doesn't have needed length
                            receive = false;
                            logger.addLog(logTag,
                                    "Current Thread id :" + Thread.currentThread().getId() + ";Method End  Err : Answer Packet Length is not enough.",3);

                            result.errorCode = ErrorCode.errSIIllegalAnswerLength;
                            success = false;
                        }
                    } catch (SocketTimeoutException eRead) {
                        /*
                         * Socket Timed out, receiving end job retry is not
                         * needed here.
                         */
                        logger.addLog(
                                logTag,
                                " Failed to read the End Job command answer.(SocketTimeoutException)",
                                2);
                        result.errorCode = ErrorCode.errSISockTimeOut;
                        success = false;
                        receive = false;
                        logger.addLog(logTag,"Current Thread id :" + Thread.currentThread().getId()  + ";Method End  Err : Failed to read the End Job command answer.(SocketTimeoutException,"+ eRead.getMessage() + ")",3);
                    } catch (IOException eRead) {
                        /*
                         * IOExecption, receiving end job retry is not needed
                         * here.
                         */
                        receive = false;
                        logger.addLog(logTag,
                                " Failed to read the End Job command answer.(IOException)",
                                2);
                        result.errorCode = ErrorCode.errSIConReadPacket;
                        success = false;
                        logger.addLog(logTag, "Current Thread id :" + Thread.currentThread().getId() + ";Method End  Err : Failed to read the End Job command answer.(IOException,"+ eRead.getMessage() + ")",3);
                        logger.printExceptionLog(eRead, 3);
                    }
                	if (receive) { // successfully read data from socket
        				try{
        					String message = "";
        					for (int i = 0; i < answerTemp.length; i++) {
    							message = message + String.format("0x%02X ", answerTemp[i]);
    						}
    						logger.addLog(logTag, "Current Thread id :" + Thread.currentThread().getId() + ";endJob-Response packet:" + message,3);
        				}catch(Exception e){
        					
        				}
        				
                        if (parseScannerResponse(answerTemp, result)) { // data
                                                                    // is
                                                                    // consistent
                                                                    // with
                                                                    // spec.
                            if (result.scannerStatus == 0) {
                                success = true;
                            } else {
                                logger.addLog(logTag, "Current Thread id :" + Thread.currentThread().getId() + ";Method End  Err : Scanner Status field of answer is " + result.scannerStatus,3);
                                success = false;
                            }
                        } else {
                            logger
									.addLog(logTag, "Current Thread id :"
											+ Thread.currentThread().getId()
											+ ";Method End  Err : Status field of answer is " + result.status, 3);
                            success = false;
                        }
                	}
                }
            }
            if (success) {
            	logger.addLog(logTag, "Current Thread id :" + Thread.currentThread().getId() + ";Method End",3);
            	startAutoDisconnect();
            }
        }
		return success;
	}
    
    
    private boolean sendEndScan(ScanResult result, boolean isStopStop) {
    	
    	boolean success = true;
    	result.reset();
    	
    	boolean isConnect = false;
    	if (inputStream == null || outputStream == null || dataSocket == null){
    		isConnect = connectWithRetry(result);
    	}else{
    		isConnect = true;
    	}

        
        if (isConnect == false) {
        	success = false;
        } else {
        	for(int i = 0; i < 1; i++){
        		success = sendEndJob(result);

				if (success == true || result.errorCode != ErrorCode.errSISockTimeOut) {
					break;
				}
        	}
        	
            if (isStopStop) {
				closeConnection2();
            }
        }
        return success;
	}
    
    public void fetchScannerInfo() {
        if (this.infoFetched == false) {
            Thread t = new Thread(null, new ScannerInfoTask(this),
                    "Get ScannerInfo Thread");
            t.start();
        }
    }
    
    private boolean getConsumables(DeviceCounters counters, final ScanResult result) {
    	boolean success = false;
        result.reset();
		if (connectWithRetry(result)) {
			success = requestConsumables(counters, result);
            closeConnection2();
		}
		return success;
	}

    
    private boolean requestConsumables(DeviceCounters counters, final ScanResult result) {
    	boolean success = true;
	    byte[] packetToSend = null;
	    byte[] storedArray = null;
	    result.reset();
	    int packetSizeWrite = 72;
	    int owlTimeout = 120000;
		if (counters == null) {
			result.errorCode = ErrorCode.errParamCheckFailed;
            success = false;
		} else {
		    storedArray = new byte[6];
			storedArray[0] = (byte) 0xd9;
			storedArray[4] = (byte) 0x20;
			
			packetToSend = buildPacket(storedArray, 32, null, false); 
		    if (packetToSend == null) { // problem with building packet
		        result.errorCode = ErrorCode.errLocalInfoUnknown;
		        success = false;
		    } else {
		        synchronized (dataSocket) {
		            byte[] answerAll = new byte[packetSizeWrite];
		            skipGarbage(inputStream);
		            boolean sent = true; // for sending command packet
		            try {
		                sendWithRetry(outputStream, packetToSend, 0, 0);
		            } catch (IOException eWrite) {
		                sent = false;
		                logger.addLog(logTag,
								" Failed to send the Get Consumables command.",
								2);
		                result.errorCode = ErrorCode.errSIConWritePacket;
		                success = false;
		                logger.printExceptionLog(eWrite, 3);
		            }
		            if (sent) {
		                boolean receive = true; // for receiving data packet
		                int packetSizeRead;
		                try { // reading packet from socket
		                    packetSizeRead = readPacket(dataSocket, inputStream, answerAll, owlTimeout, 0);
		                    if (packetSizeRead < packetSizeWrite) { // received the data doesn't have needed length
		                        receive = false;
		                        logger.addLog(
		                                        logTag,
		                                        "get Consumables Info Answer Packet Length is not enough. ",
		                                        2);
		                        result.errorCode = ErrorCode.errSIIllegalAnswerLength;
		                        success = false;
		                    }
		                } catch (SocketTimeoutException eRead) {
		                    receive = false;
		                    success = false;
		                    logger.addLog(
									logTag,
									" Failed to read the Get Consumables command answer.(SocketTimeoutException)",
									2);
		                    result.errorCode = ErrorCode.errSISockTimeOut;
		                } catch (IOException eRead) {
		                    receive = false;
		                    success = false;
		                    logger.addLog(logTag,
									" Failed to read the Get Consumables command answer.(IOException)",
									2);
		                    result.errorCode = ErrorCode.errSIConReadPacket;
		                    logger.printExceptionLog(eRead, 3);
		                }
		                if (receive) { 
		                    if (parseScannerResponse(answerAll, result)) { 
		                        if (result.scannerStatus == 0) { // received Scanner status without problem
		                            success = parseConsumables(answerBuffer, counters, result);
		                        } else {
		                            success = false;
		                            logger.addLog(
											logTag,
											"get Consumables Info Scanner Status field of answer is "
													+ result.scannerStatus,
											2);
		                        }
		                    } else { // not received Scanner status without problem
		                        success = false;
		                        logger.addLog(
		                                logTag,
		                                "get Consumables Info Status field of answer is "
		                                        + result.status, 2);
		                    }
		                }
		            }
		        }
		    }
		}
		return success;
	}

    
    private boolean parseConsumables(byte[] byteArray, DeviceCounters counters, ScanResult result) {

        boolean success = true;
        result.reset();

        if (counters == null || byteArray == null || byteArray.length != 32) {
            result.errorCode = ErrorCode.errParamCheckFailed;
            success = false;
        } else {
        	ByteBuffer byteBuffer = ByteBuffer.wrap(byteArray);
            byteBuffer.order(ByteOrder.BIG_ENDIAN);
            int offset = 0;
            counters.found = byteBuffer.getInt(offset); offset += 4;
            counters.lost = byteBuffer.getInt(offset); offset += 4;
            counters.retries = byteBuffer.getInt(offset);
        }

        return success;
	}

    /**
	 * Asks the scanner for its wifi status over AppIF.
	 * @return wifi status, or -1 on failure
	 */
    final int queryWifiStatus() {
		int res = -1;
		hostInfo.setBatteryLevel(-1);
		int retry = 0;
		ScanResult result = new ScanResult();
		synchronized (this) {
			while (retry < MAX_RETRY && connectWithRetry(result, true)) {
				logger.addLog(logTag, "do Connect AppIF succeed.", 3);
				if (requestWifiStatus(result)) {
					res = hostInfo.getWifiStatus();
				} else if (result.errorCode == ErrorCode.errAISockTimeOut) {
					// if get wifistatus failed with a socket timeout, connect again.
					retry++;
					logger.addLog(logTag, "do Close AppIF begin.", 3);
					closeConnection();
					logger.addLog(logTag, "do Close AppIF end.", 3);
					continue;
				}
				logger.addLog(logTag, "do Close AppIF begin.", 3);
				closeConnection();
				logger.addLog(logTag, "do Close AppIF end.", 3);
				break;
			}
			return res;
		}
	}
    
    /**
	 * Asks scanner about wifi status
	 * @return true on success, false on error (result.errorCode contains error
	 *         code)
	 */
    private boolean requestWifiStatus(ScanResult result) {
        logger.addLog(logTag, "Current Thread id :" + Thread.currentThread().getId() + ";Method Begin",3);
        boolean success = true; 
        result.reset();
        byte[] packet = buildWifiStatusPacket();

        if (packet == null) {
            result.errorCode = ErrorCode.errLocalInfoUnknown;
            success = false;
            logger.addLog(logTag, "Current Thread id :" + Thread.currentThread().getId() + ";Method End Err : packetToSend is null",3);
        } else {
            synchronized (commandSocket) {
                skipGarbage(aiInput);
                try {
                    sendWithRetry(aiOutput, packet, 0, 0);
                } catch (IOException eWrite) {
                    logger.addLog(logTag,
							" Failed to send the get wifi status requirement.",
							2);
                    result.errorCode = ErrorCode.errAIConWritePacket;
                    success = false;
                    logger.addLog(logTag, "Current Thread id :"
									+ Thread.currentThread().getId()
									+ ";Method End Err : Failed to send the get wifi status requirement.(IOException,"
									+ eWrite.getMessage() + ")", 3);
                    logger.printExceptionLog(eWrite,3);
                }
                if (success) {
                    byte[] buffer = new byte[32];
                    int read = 0;
                    try {
                    	read = readPacket(commandSocket, aiInput, buffer, AI_TIMEOUT_MS, 0);
                    	if (read < 32) {
							result.errorCode = ErrorCode.errAIIllegalAnswerLength;
							success = false;
							logger.addLog(logTag, "Current Thread id :" + Thread.currentThread().getId() + ";Method End Err : Answer Packet Length is not enough.",3);
						}
                    } catch (SocketTimeoutException eRead) {

                        logger.addLog(
									logTag,
									" Failed to read the get wifi status answer packet.(SocketTimeoutException)",
									2);
                        result.errorCode = ErrorCode.errAISockTimeOut;
                        success = false;
                        logger.addLog(logTag, "Current Thread id :"
									+ Thread.currentThread().getId()
									+ ";Method EndErr : Failed to read the get wifi status answer packet.(SocketTimeoutException,"
									+ eRead.getMessage() + ")", 3);
                    } catch (IOException eRead) {
                        logger.addLog(logTag,
									" Failed to read the get wifi status answer packet.(IOException)",
									2);
						result.errorCode = ErrorCode.errAIConReadPacket;
						success = false;
						logger.addLog(logTag, "Current Thread id :"
							+ Thread.currentThread().getId()
							+ ";Method EndErr : Failed to read the get wifi status answer packet.(IOException,"
							+ eRead.getMessage() + ")", 3);
						logger.printExceptionLog(eRead,3);
                    }
					if (success) {
						try{
							String message = "";
							for (int i = 0; i < buffer.length; i++) {
								message = message + String.format("0x%02X ", buffer[i]);
							}
							logger.addLog(logTag, "Current Thread id :" + Thread.currentThread().getId() + ";getWifiStatus-Response packet:" + message,3);
						}catch(Exception e){
							
						}
						
						
						if (parseWifiStatus(buffer, result)) {
							logger.addLog(logTag, "Current Thread id :" + Thread.currentThread().getId()+ ";getWifiStatus End ", 3);
							success = true;
						} else {
							logger.addLog(logTag,"Current Thread id :"+ Thread.currentThread().getId()+ ";Method End Err : Failed to parse the get wifi status answer packet.",3);
							success = false;

						}
					}

                }
            }
        }

        return success;
	}

    private byte[] buildWifiStatusPacket() {
		byte[] res = null;

		ByteBuffer byteBuffer = ByteBuffer.allocate(32);
		byteBuffer.order(ByteOrder.BIG_ENDIAN);
		byteBuffer.putInt(32);
		byteBuffer.putInt(getKeyCode());
		byteBuffer.putInt(48);
		byteBuffer.putInt(0);
		byte[] macAddr = getMacBytes(appContext);
		if (macAddr == null) {
			logger.addLog(logTag, " WIFI is off during connecting.", 2);
		} else {
			byteBuffer.put(macAddr);
			byteBuffer.put((byte) 0);
			byteBuffer.put((byte) 0);
			byteBuffer.putInt(0);
			byteBuffer.putInt(0);
			res = byteBuffer.array();
		}
		return res;
	}
    
    private boolean parseWifiStatus(byte[] byteArray, ScanResult result) {
		logger.addLog(logTag, "Current Thread id :"
                        + Thread.currentThread().getId() + ";Method Begin ",3);
		boolean success = true;
		int batteryStatus = 2;
		result.reset();
		// if the response has a consistent length
		if (byteArray == null || byteArray.length != 32) {
		    result.errorCode = ErrorCode.errParamCheckFailed;
		    success = false;
		    logger.addLog(logTag,"Current Thread id :" + Thread.currentThread().getId() + ";Method End  Err : Failed to check param",3);
		} else {
		    if( hostInfo == null ){
		        result.errorCode = ErrorCode.errConUnknownTarget;
		        success = false;
		        logger.addLog(logTag,"Current Thread id :" + Thread.currentThread().getId() + ";Method End  Err : target device disparear",3);
		        return success;
		    }
		    ByteBuffer byteBuffer = ByteBuffer.wrap(byteArray);
		    byteBuffer.order(ByteOrder.BIG_ENDIAN);
	
		    int offset = 0;
		    int len = byteBuffer.getInt(offset); offset += 4;	// bytes 0~3: length
		    
		    if(32!=len ){
		        result.errorCode = ErrorCode.errLenFieldIncorrect;
		        success = false;
		        logger.addLog(logTag,"Current Thread id :" + Thread.currentThread().getId() + ";Method End  Err : data length incorrent",3);
		        return success;
		    }
		    int key = byteBuffer.getInt(offset); offset += 4; // bytes 4~7: key
	        if(getKeyCode()!= key){
	            result.errorCode = ErrorCode.errKeyFieldIncorrect;
	            success = false;
	            logger.addLog(logTag,"Current Thread id :" + Thread.currentThread().getId() + ";Method End  Err : key field incorrect",3);
	            return success;
	        }
		    result.status = byteBuffer.getInt(offset); offset += 4; // bytes 8~11: status
		    byteBuffer.getInt(offset); offset += 4;	// bytes 12~15: extended status
		    int wifiStatus = byteBuffer.getInt(offset);	offset += 4; // bytes 16~19: WiFi status
		    hostInfo.setWifiStatus(wifiStatus);
		    logger.addLog(logTag,"Current Thread id :" + Thread.currentThread().getId() + ";Method End ", 3);
		    offset++; // byte 20 is skipped
	
		    byte wifiMode = byteBuffer.get(offset); offset += 1; // byte 21: device WiFi mode
		    hostInfo.setDeviceWifiMode(wifiMode);
		    byte battery = byteBuffer.get(offset); offset += 1; // byte 22: battery flags
	
		    if ((battery & 0x80) > 0) {
			    if((battery & 0x40) >0){
			        logger.addLog(logTag,"Current Thread id :" + Thread.currentThread().getId() + "; Device battery is charging!",2);
			    } else {
			        if((battery & 0x20)>0){
				        batteryStatus = 3;
				    }else{
				        logger.addLog(logTag,"Current Thread id :" + Thread.currentThread().getId() + "; Device battery not charge!",2);
				        batteryStatus = 1;
				    }
			    }
			    battery = byteBuffer.get(offset); offset += 1; // byte 23: battery level
			    logger.addLog(logTag,"Current Thread id :" + Thread.currentThread().getId() + "; battery level is " + battery,3);
			    hostInfo.setBatteryLevel(battery);   
		    } else {
			    logger.addLog(logTag,"Current Thread id :" + Thread.currentThread().getId() + "; Device has not battery!",2);
			    batteryStatus = 0; 
		    }
		    hostInfo.setBatteryStatus(batteryStatus);
			if (result.status == 0) { 
					success = true;
			} else { 
					success = false;
			}
		}
		return success;
	}
    
    private void resetScanState() {
    	logger.addLog(logTag, "Current Thread id :" + Thread.currentThread().getId() + " ; Method Begin",3);
    	dataReady = false;
		savePath = null;
		pdfCreator = null;
		hasPendingFiles = false;
		pendingCommands.clear();
    	logger.addLog(logTag, "Current Thread id :" + Thread.currentThread().getId() + " ; Method End",3);
	}

	public synchronized boolean startScan(ScanSnapSettings settings, String dir) {
		logger.addLog(logTag, "Current Thread id :" + Thread.currentThread().getId() + ";Method Begin",3);
		boolean success = true; // optimism
		if (settings == null) {
			success = false;
			logger.addLog(logTag, "Current Thread id :"	+ Thread.currentThread().getId() + ";Method End Err : settings is null",3);
			return success;
		}
		device.updateScanStatus(40961);
		synchronized (dualScanFlag) {
			if (dualScanFlag == true) {
				success = false;
				logger.addLog(logTag, "Current Thread id :"+ Thread.currentThread().getId()+ ";Method End Err : m_bScanning is true",3);
				return success;
			} else {
				dualScanFlag = true;
				connectingFlag = false;
			}
		}
		this.settings = settings;
		this.dirPath = dir;
		if (settings.getScanFileType() == 0) {
			this.dirPath += File.separator;
		} else {
			this.dirPath += File.separator + ".temp" + File.separator;
			resetScanState();
		}
		File fDirPath = new File(this.dirPath);
		if (!fDirPath.exists()) {
			fDirPath.mkdirs();
		}

		try {
			scanThread = new Thread(null, new ScanTask(this), "Scanning");
			scanThread.start();
			logger.addLog(logTag, "Current Thread id :" + Thread.currentThread().getId() + ";Method End",3);
		} catch (Throwable t) {
			synchronized (dualScanFlag) {
				dualScanFlag = false;
				connectingFlag = false;
				aborted = false;
			}

			logger.addLog(logTag, "StartScan: Failed to start scanning thread.", 2);
			logger.printExceptionLog(t, 3);
			logger.addLog(logTag,"Current Thread id :" + Thread.currentThread().getId()+ ";Method End Err : Failed to start scanning thread.",3);
			success = false;
			// indicate in callback that scanning thread couldn't be started
			device.updateScanStatus(40963);
		}

		return success;
	}

	protected boolean doStartScanThread(ScanSnapSettings tempSettings, String savePath) {
		boolean success = true; // optimism
		device.updateScanStatus(40961);
		logger.addLog(logTag, "Current Thread id :" + Thread.currentThread().getId() + ";Method Begin",3);
		try {
			scanThread = new Thread(null, new ScanWithSettingsTask(this, tempSettings,  savePath), "Scanning");
			scanThread.start();
			logger.addLog(logTag, "Current Thread id :" + Thread.currentThread().getId() + ";Method End",3);
		} catch (Throwable t) {
			synchronized (dualScanFlag) {
				dualScanFlag = false;
				connectingFlag = false;
				aborted = false;
			}
			/*
			 * start thread failed
			 */
			logger.addLog(logTag, " Failed to start scanning thread.", 2);
			logger.printExceptionLog(t,3);
			logger.addLog(logTag,"Current Thread id :"
									+ Thread.currentThread().getId()
									+ ";Method End  Err : Failed to start scanning thread.",
							3);
			success = false;
			// indicate in callback that scanning thread couldn't be started
			device.updateScanStatus(40963);
		}
		return success;
	}

  private static String sharedString;
  private volatile boolean workerActive = false;
  private Thread workerThread = null;
  private String instanceString;
  private String pendingString = null;

  void releaseSession(boolean multiFeed)
  {
    logger.addLog(logTag, "Method begin.",3);
    connectingFlag = false;

    int nErrType = 1;

    cancelled = false;
    if(multiFeed == false)
    {
      pageCount = 1;
      pageNumber = 1;
    }

    boolean err = false;
    ScanResult result = new ScanResult();

    if (!checkDiskForScan(result))
    {
      err = true;
      logger.addLog(logTag,"Current Thread id :" + Thread.currentThread().getId()+";check Disk For Scan false",2);
    }

    CommandPacket commandPacket = new CommandPacket();

    if (!err)
    {
      if (!prepareScan(settings, commandPacket, result))
      {
        err = true;
        logger.addLog(logTag,"Current Thread id :" + Thread.currentThread().getId()+";prepare Scan Error",2);
      }
    }

    if (err)
    {
      if (result.scannerStatus == 2)
      {
        logger.addLog(logTag,"Current Thread id :" + Thread.currentThread().getId()+";start Job Error : doRequestSense",2);

        senseData = new SenseData();
        if (!executeRequestSense(true, senseData, result))
        {
          logger.addLog(logTag,"Current Thread id :" + Thread.currentThread().getId()+";start Job Error : doRequestSense Error",2);
          result.errorCode = ErrorCode.errSIRequestSenseFailed;
        }
        else
        {
          analyzeCheckCondition(senseData, result);
          if (result.errorCode == ErrorCode.errHopperEmpty)
          {
            result.errorCode = ErrorCode.errNoPaper;
            logger.addLog(logTag,"Current Thread id :" + Thread.currentThread().getId()+";startJ ob Error : doRequestSense no Paper",2);
          }
          else if(result.errorCode == ErrorCode.errBatteryChangingStop)
          {
            batteryStopped=true;
          }
        }

      }
      else if (result.scannerStatus == 8)
      {
        result.errorCode = ErrorCode.errBusy;
        logger.addLog(logTag,"Current Thread id :" + Thread.currentThread().getId()+ ";start Job Error : SCANNER_STATUS_BUSY",2);
      }
    }
    else
    {
      ReadCommand readCommand = new ReadCommand();
      readCommand.singleMode = true;
      readCommand.type = 0x0000;
      readCommand.startOffset = 0;
      readCommand.endOffset = 0;
      readCommand.address = 1000 * 256;
      readCommand.dataQualifier = 2;

      if (!scanPages(settings, readCommand, result))
      {
        err = true;
        logger.addLog(logTag," getPagesInSingleMode False",2);
      }
      else
      {
        logger.addLog(logTag,"getPagesInSingleMode True",2);
        if (result.errorCode == ErrorCode.errHopperEmpty)
        {
          logger.addLog(logTag,"getPagesInSingleMode Hopper",2);
        }
      }
    }

    // PDF output: wait until the creator has written the pending pages
    if (settings.getScanFileType() == 2)
    {
      while ((pdfCreator != null) && (pdfCreator.getPendingPageCount() > 0))
      {
        if (pdfCreator.isRunning())
        {
          try
          {
            Thread.sleep(100);
          }
          catch (Throwable thr)
          {
            thr.printStackTrace();
          }
          continue;
        }
        else
        {
          break;
        }
      }
      if ((pdfCreator != null) && (pdfCreator.getErrorCode() != 0) && (pdfCreator.getErrorCode() != 1))
      {
        if ((result.errorCode == ErrorCode.errNone) || (result.errorCode == ErrorCode.errHopperEmpty))
        {
          result.errorCode = ErrorCode.errScanningPDF;
          err = true;
        }
      }
    }

    fileSuffixIndex = 1;

    this.logger.addLog(logTag,"Method end.",3);

    int nTempErrType = 0;
    if (err)
    {
      logger.addLog(logTag,"Method end : Err occurred , Check Err." + result.errorCode,3);
      if (result.errorCode == ErrorCode.errScanningFailedFreeSpaceNotEnough)
      {
        nErrType = 6;
      }
      else if ((result.errorCode == ErrorCode.errScanningFailedToGetFreeSpace) ||
               (result.errorCode == ErrorCode.errScanningGetPathNameFailed) ||
               (result.errorCode == ErrorCode.errScanningFailedToOpenFileToSave) ||
               (result.errorCode == ErrorCode.errScanningFileDataWriting) ||
               (result.errorCode == ErrorCode.errScanningFailedToCloseFileToSave))
      {
        nErrType = 10;
      }
      else if ((result.errorCode == ErrorCode.errSIConWritePacket) ||
               (result.errorCode == ErrorCode.errSIConReadPacket) ||
               (result.errorCode == ErrorCode.errParamCheckFailed) ||
               (result.errorCode == ErrorCode.errLenFieldIncorrect) ||
               (result.errorCode == ErrorCode.errKeyFieldIncorrect) ||
               (result.errorCode == ErrorCode.errConUnknownTarget) ||
               (result.errorCode == ErrorCode.errConUnknownTargetAddr) ||
               (result.errorCode == ErrorCode.errSIConCreateSocket) ||
               (result.errorCode == ErrorCode.errSIConSetSocketOption) ||
               (result.errorCode == ErrorCode.errSIConGetInputStream) ||
               (result.errorCode == ErrorCode.errSIConGetOutputStream) ||
               (result.errorCode == ErrorCode.errSIIllegalAnswerLength) ||
               (result.errorCode == ErrorCode.errSISockIOException) ||
               (result.errorCode == ErrorCode.errSISockClose) ||
               (result.errorCode == ErrorCode.errSISockTimeOut))
      {
        nErrType = 8;
      }
      else if (result.errorCode == ErrorCode.errMultiFeedDectected)
      {
        nErrType = 0;
      }
      else if (result.errorCode == ErrorCode.errCarrierSheetDectected)
      {
        nErrType = 9;
      }
      else if (result.errorCode == ErrorCode.errScanningJam)
      {
        nErrType = 1;
      }
      else if (result.errorCode == ErrorCode.errAdfCoverOpen)
      {
        nErrType = 2;
      }
      else if (result.errorCode == ErrorCode.errOptical)
      {
        nErrType = 257;
      }
      else if (result.errorCode == ErrorCode.errTransferData)
      {
        nErrType = 257;
      }
      else if (result.errorCode == ErrorCode.errHardware)
      {
        nErrType = 257;
      }
      else if (result.errorCode == ErrorCode.errScanSnap)
      {
        nErrType = 257;
      }
      else if (result.errorCode == ErrorCode.errScanningFileDataReceiving)
      {
        nErrType = 8;
      }
      else if (result.errorCode == ErrorCode.errLocalInfoUnknown)
      {
        nErrType = 256;
      }
      else if (result.errorCode == ErrorCode.errNoPaper)
      {
        nErrType = 3;
      }
      else if (result.errorCode == ErrorCode.errAllBlankPaper)
      {
        nErrType = 12;
      }
      else if (result.errorCode == ErrorCode.errCancelRead)
      {
        nErrType = 0;
      }
      else if (result.errorCode == ErrorCode.errScanningPDF)
      {
        if ((pdfCreator != null) && (pdfCreator.getErrorCode() == -18))
        {
          nErrType = 7;
        }
        else if ((pdfCreator != null) && (pdfCreator.getErrorCode() == -15))
        {
          nErrType = 5;
        }
        else
        {
          nErrType = 10;
        }
      }
      else if (result.errorCode == ErrorCode.errGetDiskSpace)
      {
        nErrType = 256;
      }
      else if (result.errorCode == ErrorCode.errFreeSpaceNotEnough)
      {
        nErrType = 6;
      }
      else if (result.errorCode == ErrorCode.errSavePathNotExist)
      {
        nErrType = 4;
      }
      else if (result.errorCode == ErrorCode.errSavePathNotFolder)
      {
        nErrType = 4;
      }
      else if (result.errorCode == ErrorCode.errSavePathSpaceNotEnough)
      {
        nErrType = 6;
      }
      else if (result.errorCode == ErrorCode.errBusy)
      {
        nErrType = 257;
      }
      else if(result.errorCode == ErrorCode.errNotReady)
      {
        nErrType=257;
      }
      else if(result.errorCode == ErrorCode.errToolOccupy)
      {
        nErrType=257;
      }
      else if (result.errorCode == ErrorCode.errBatteryChangingStop)
      {
        nErrType=14;
      }
      else if (( result.errorCode == ErrorCode.errReadLen)||(result.errorCode == ErrorCode.errPaperLen))
      {
        nErrType=1;
      }
      else if (result.errorCode == ErrorCode.errEmergencyStopDec)
      {
        nErrType=13;
      }else if (result.errorCode == ErrorCode.errJamBatteryLow)
      {
        nErrType=8;
      }
      else if (result.errorCode == ErrorCode.errNoEnoughMemory)
      {
        nErrType=5;
      }
      else
      {
        logger.addLog(logTag," Method : check err over - > Can not decide which Err!!!",2);
        nErrType = 256;
      }

      if (nErrType == 0)
      {
        nTempErrType = 0;
        logger.addLog(logTag," check err over - > nErrType is 0!!",2);
      }
      else
      {
        nTempErrType = nErrType;
      }

      if(result.errorCode==ErrorCode.errMultiFeedDectected)
      {
        if((device.getScanStatus().getStatus()!=4098) && (device.getScanStatus().getStatus()!=4097)){
          device.updateScanStatus(40962);
        }
        Intent intent = new Intent("com.belnonex.pfu.mobile.device.notify.SSDeviceDidPauseForMultifeed.msg");
        LocalBroadcastManager.getInstance(appContext).sendBroadcast(intent);
      }
      else if(result.errorCode==ErrorCode.errCancelRead)
      {
        if((device.getScanStatus().getStatus()!=4098) && (device.getScanStatus().getStatus()!=4097)){
          device.updateScanStatus(4099);
        }
        Intent intent = new Intent("com.belnonex.pfu.mobile.device.notify.SSDeviceDidFinishScan.msg");
        LocalBroadcastManager.getInstance(appContext).sendBroadcast(intent);
      }
      else
      {
        if((device.getScanStatus().getStatus()!=4098) && (device.getScanStatus().getStatus()!=4097)){
          if(isSupportedStatus(nTempErrType))
          {
            device.updateScanStatus(4099);
          } else
          {
            device.updateScanStatus(40963);
          }
        }

        Intent intent = new Intent("com.belnonex.pfu.mobile.device.notify.SSDeviceDidErrorDuringScan.msg");
        SSDeviceScanningError error = new SSDeviceScanningError(nTempErrType);
        intent.putExtra("com.belnonex.pfu.mobile.device.notify.SSDeviceDidErrorDuringScan.data", error);
        LocalBroadcastManager.getInstance(appContext).sendBroadcast(intent);
      }
    }
    else
    {
      if((device.getScanStatus().getStatus()!=4098) && (device.getScanStatus().getStatus()!=4097))
        device.updateScanStatus(4099);

      if(!(hostInfo.getProductName().contains("ix100")))
      {
        Intent intent = new Intent("com.belnonex.pfu.mobile.device.notify.SSDeviceDidFinishScan.msg");
        LocalBroadcastManager.getInstance(appContext).sendBroadcast(intent);
      }
    }

    this.busy = false;
  }

  private boolean checkSavePathWritable(ScanResult result)
  {
    boolean blnCan = false;
    boolean blnExist = false;
    if (settings != null)
    {
      // probe the save path with a temporary, time-stamped file
      Date dateTmp = new Date();
      String timeFmt="";
      try
      {
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmssSSS");
        timeFmt = df.format(dateTmp);
      }
      catch (Throwable thr)
      {
        timeFmt = "XXX";
      }
      StringBuilder sb = new StringBuilder();
      sb.append(settings.getFileSavePath());
      sb.append(File.separator);
      sb.append(".file");
      sb.append("_");
      sb.append(timeFmt);

      File tempFile = new File(sb.toString());
      blnExist = tempFile.exists();

      if (!blnExist)
      {
        try
        {
          tempFile.createNewFile();
          blnCan = true;
        }
        catch (IOException e)
        {
          blnCan = false;
          e.printStackTrace();
          result.errorCode = ErrorCode.errSavePathNotExist;
          return false;
        }
      }
      if (tempFile.exists())
      {
        tempFile.delete();
        blnCan = true;
      }
      else
      {
        blnCan = false;
        result.errorCode = ErrorCode.errSavePathNotExist;
      }
    }
    else
    {
      blnCan = false;
      result.errorCode = ErrorCode.errSavePathNotExist;
    }

    return blnCan;
  }

  private boolean checkDiskForScan(ScanResult result)
  {
    logger.addLog(logTag,"Current Thread id :" + Thread.currentThread().getId() + " ; Method Begin",3);
    result.reset();
    long nAvailableSize = 0;
    long nBlockSize = 0;
    long nAvailableBlock = 0;

    boolean blnCan = false;

    if (checkSavePathWritable(result))
    {

      try
      {
        File path = new File(settings.getFileSavePath());

        if (!path.exists())
        {
          result.errorCode = ErrorCode.errSavePathNotExist;
          this.logger.addLog(logTag," check savePath not exist.",2);
          return false;
        }

        StatFs statfs = new StatFs(path.getPath());
        nAvailableBlock = statfs.getAvailableBlocks();
        nBlockSize = statfs.getBlockSize();
        nAvailableSize = nAvailableBlock * nBlockSize;
      }
      catch (IllegalArgumentException e)
      {
        result.errorCode = ErrorCode.errGetDiskSpace;
        logger.addLog(logTag," Failed to get the free space on the SD card.",2);
        logger.printExceptionLog(e, 3);
        logger.addLog(logTag,"Current Thread id :" + Thread.currentThread().getId()+" ; Method End : Err" +e,3);
        return false;
      }

      // at least 100 MB must be free
      if (nAvailableSize < 104857600L)
      {
        result.errorCode = ErrorCode.errFreeSpaceNotEnough;
        logger.addLog(logTag,"Current Thread id :" + Thread.currentThread().getId()+" ; Method End : Err SDCard is not enough(100M)",3);
      }
      else
      {
        blnCan = true;
      }
    }
    else
    {
      logger.addLog(logTag," Failed check path writeable.",2);
    }

    if (blnCan)
    {
      try
      {
        ScanSnapSettings scanSnapSettings = ScanSnapSettings.getInstance();

        if (!scanSnapSettings.isDefaultSavePath())
        {
          String strDir = scanSnapSettings.getFileSavePath();

          if (strDir == null)
          {
            result.errorCode = ErrorCode.errSavePathNotExist;
            blnCan = false;
            logger.addLog(logTag,"Current Thread id :" + Thread.currentThread().getId()+" ; Method End : Err fileSavePath == null",3);
            return false;
          }

          File path = new File(strDir);

          if (!path.exists())
          {
            result.errorCode = ErrorCode.errSavePathNotExist;
            blnCan = false;
            logger.addLog(logTag,"Current Thread id :" + Thread.currentThread().getId()+" ; Method End : Err Save path is not exist!",3);
            return false;
          }

          if (!path.isDirectory())
          {
            result.errorCode = ErrorCode.errSavePathNotFolder;
            blnCan = false;
            logger.addLog(logTag,"Current Thread id :" + Thread.currentThread().getId()+" ; Method End : Err Save path is not directory!",3);
            return false;
          }

          StatFs statfs = new StatFs(strDir);
          nAvailableBlock = statfs.getAvailableBlocks();
          nBlockSize = statfs.getBlockSize();
          nAvailableSize = nAvailableBlock * nBlockSize;
          if (nAvailableSize < 104857600L)
          {
            result.errorCode = ErrorCode.errSavePathSpaceNotEnough;
            blnCan = false;
            logger.addLog(logTag,"Current Thread id :" + Thread.currentThread().getId()+" ; Method End : Err " +
                " Not default path :nAvailableSize < SSDevCtl.m_nDiskMaxAvailableSize",3);
            return false;
          }
          else
          {
            blnCan = true;
          }
        }
      }

      catch (IllegalArgumentException e)
      {
        result.errorCode = ErrorCode.errGetDiskSpace;
        logger.addLog(logTag," Failed to get the free space on file save path.",2);
        logger.printExceptionLog(e, 3);
        logger.addLog(logTag,"Current Thread id :" + Thread.currentThread().getId()+" ; Method End : Err " +e,3);
        return false;
      }
      logger.addLog(logTag,"Current Thread id :" + Thread.currentThread().getId()+" ; checkDiskForScan End",3);
    }
    return blnCan;
  }

  private boolean prepareScan(ScanSnapSettings settings, CommandPacket commandPacket, ScanResult result)
  {
    logger.addLog(logTag,"Current Thread id :" + Thread.currentThread().getId()+";Method Begin",3);
    boolean ret = true;

    result.reset();

    if (ret)
    {
      ret = applySettings(settings, commandPacket, result);
    }

    if (ret)
    {
      ret = ensureConnected(result);
    }

    if (ret)
    {
      ret = sendCommand(commandPacket, result);
    }

    if (settings.isBleedThroughReduction())
    {
      if (ret)
      {
        ret = prepareAndSendTable(result);
      }
    }

    if (ret)
    {
      ret = prepareAndStartJob(0, result);
    }

    if (!ret)
    {
      logger.addLog(logTag,"Current Thread id :" + Thread.currentThread().getId()+";Method End: Err doStartJob",3);
    }
    logger.addLog(logTag,"Current Thread id :" + Thread.currentThread().getId()+";Method End",3);
    return ret;
  }

  private boolean applySettings(ScanSnapSettings settings, CommandPacket commandPacket, ScanResult result)
  {
    logger.addLog(logTag,"Current Thread id :" + Thread.currentThread().getId()+";Method Begin",3);
    boolean ret = true;
    boolean scanFrontOnly = false;
    int scanPageCount = 0;

    result.reset();

    if ((settings == null) || (commandPacket == null))
    {
      result.errorCode = ErrorCode.errParamCheckFailed;
      logger.addLog(logTag,"Current Thread id :" + Thread.currentThread().getId()+";Method End Err : setting is null",3);
      return false;
    }

    commandPacket.packetType = 0x10;

    commandPacket.pdfEnabled = false;
    commandPacket.uploadEnabled = false;
    commandPacket.endCommandEnabled = false;
    commandPacket.cleaningCommandEnabled = false;

    if (settings.getFaceToRead() == 3)
    {
      commandPacket.scanFace = 3;
    }
    else
    {
      commandPacket.scanFace = 1;
    }

    if (settings.getPaperSize() == 0)
    {
      commandPacket.paperAuto = true;
    }
    else
    {
      commandPacket.paperAuto = false;
    }

    if (settings.getPaperSize() == 0)
    {
      commandPacket.paperDetection = true;
    }
    else
    {
      commandPacket.paperDetection = false;
    }

    if (settings.getPaperSize() == 2)
    {
      commandPacket.longPaper = true;
    }
    else
    {
      commandPacket.longPaper = false;
    }

    commandPacket.doubleFeedDetection = false;

    if (hostInfo.getProductName().contains("ix500"))
    {
      if (settings.isMultiFeed())
      {
        commandPacket.tolerantDoubleFeed = true;
      }
      else
      {
        commandPacket.tolerantDoubleFeed = false;
      }
    }
    else if (hostInfo.getProductName().contains("ix100"))
    {
      if (settings.isSkipMultiFeed())
      {
        commandPacket.skipDoubleFeed = true;
      }
      else
      {
        commandPacket.skipDoubleFeed = false;
      }
    }

    commandPacket.twainUi = false;
    if (hostInfo.getProductName().contains("ix500"))
    {
      if (settings.isMultiFeed())
      {
        commandPacket.autoLowerSpec = true;
      }
      else
      {
        commandPacket.autoLowerSpec = false;
      }
    }

    if (settings.getPaperSize() == 0)
    {
      commandPacket.imagePostProcess = 1;
    }
    else
    {
      commandPacket.imagePostProcess = 0;
    }

    commandPacket.postProcessMode = false;
    commandPacket.blackWhiteSet = false;

    switch (settings.getColorMode())
    {
      case 0:
      {
        commandPacket.whiteBlack = true;
        commandPacket.colorPages = true;
        commandPacket.grayPages = true;
        commandPacket.blackWhiteSet = false;
      }
      break;

      case 1:
      {
        commandPacket.whiteBlack = false;
        commandPacket.colorPages = true;
        commandPacket.grayPages = false;
        commandPacket.blackWhiteSet = false;
      }
      break;

      case 2:
      {
        commandPacket.whiteBlack = false;
        commandPacket.colorPages = false;
        commandPacket.grayPages = true;
        commandPacket.blackWhiteSet = false;
      }
      break;

      case 3:
      {
        commandPacket.whiteBlack = false;
        commandPacket.colorPages = false;
        commandPacket.grayPages = false;
        commandPacket.blackWhiteSet = true;
      }
      break;

      default:
      {
        result.errorCode = ErrorCode.errParamCheckFailed;
        logger.addLog(logTag,"Current Thread id :" + Thread.currentThread().getId()+";Method End Err : result.m_errMethodCall = enmCallErr.errParamCheckFailed",3);
        return false;
      }
    }

    commandPacket.blankPageDetect = settings.isDelWhitePage();

    if (settings.getQuality() == 0)
    {
      commandPacket.descreening = true;
    }
    else
    {
      commandPacket.descreening = false;
    }

    if (settings.isBleedThroughReduction())
    {
      commandPacket.bleedThroughReduction = true;
    }
    else
    {
      commandPacket.bleedThroughReduction = false;
    }

    if (commandPacket.scanFace == 3)
    {
      if (commandPacket.blackWhiteSet)
      {
        scanPageCount += 1;
        scanFrontOnly = true;
      }
      if (commandPacket.colorPages)
      {
        scanPageCount += 1;
        scanFrontOnly = true;
      }
      if (commandPacket.grayPages)
      {
        scanPageCount += 1;
        scanFrontOnly = true;
      }
    }
    else
    {
      if (commandPacket.blackWhiteSet)
      {
        scanPageCount += 1;
        scanFrontOnly = true;
      }
      if (commandPacket.colorPages)
      {
        scanPageCount += 1;
        scanFrontOnly = true;
      }
      if (commandPacket.grayPages)
      {
        scanPageCount += 1;
        scanFrontOnly = true;
      }
    }

    commandPacket.imageParams = new ImageParams[scanPageCount];

    int i = 0;
    if (scanFrontOnly) // Set front
    {
      if (commandPacket.blackWhiteSet) // Black White Page
      {
        commandPacket.imageParams[i] = new ImageParams();
        if(!applyScanParams(settings, commandPacket.imageParams[i], true, 3, result))
        {
          return false;
        }
        i++;
      }

      if (commandPacket.colorPages) // Color Page
      {

        commandPacket.imageParams[i] = new ImageParams();
        if(!applyScanParams(settings, commandPacket.imageParams[i], true, 1, result))
        {
          return false;
        }
        i++;
      }

      if (commandPacket.grayPages) // Gray Page
      {
        commandPacket.imageParams[i] = new ImageParams();
        if(!applyScanParams(settings, commandPacket.imageParams[i], true, 2, result))
        {
          return false;
        }
        i++;
      }
    }
    logger.addLog(logTag,"Current Thread id :" + Thread.currentThread().getId()+";Method End",3);
    return ret;
  }


    /*
     * Snap scan, session control class
     */

    /**
     * Apply scan data
     * <p />
     * 
     * @param settings
     *            ScanSnap settings
     * @param params
     *            Options/parameters
     * @param isFrontFirst
     *            First side front side scan flag
     * @param scanTimes
     *            Scan mode (3: binary)
     * @param errorStatus
     *            Receives the error on failure
     * @return Success: true Failed: false
     */
    private boolean applyScanParams(final ScanSnapSettings settings,
            final ImageParams params,
            final boolean isFrontFirst, final int scanTimes,
            final ScanResult errorStatus) {
        logger.addLog(logTag, "Current Thread id :"
                + Thread.currentThread().getId() + ";" + "Method Begin",
                3);
        errorStatus.reset();

        if (settings == null || params == null) {
            errorStatus.errorCode = ErrorCode.errParamCheckFailed;
            logger.addLog(logTag, "Current Thread id :"
                    + Thread.currentThread().getId() + ";"
                    + "Method End" + "  Err : Failed to check param",
                    3);
            return false;
        }
        // Color mode
        if (0 == settings.getColorMode()) {
            if (isFrontFirst) {
                switch (scanTimes) {
                case 1:
                    params.scanSide = 0;
                    break;
                case 2:
                    params.scanSide = 1;
                    break;
                default:
                    return false;
                }
            } else {
                switch (scanTimes) {
                case 1:
                    params.scanSide = 128;
                    break;
                case 2:
                    params.scanSide = 129;
                    break;
                default:
                    return false;
                }
            }
        } else {
            if (isFrontFirst) {
                params.scanSide = 0;
            } else {
                params.scanSide = 128;
            }
        }

        // Resolution
        switch (settings.getQuality()) {
        case 0:
            params.resolutionX = 0;
            params.resolutionY = 0;
            break;
        case 1:
            params.resolutionX = 150;
            params.resolutionY = 150;
            break;
        case 2:
            params.resolutionX = 200;
            params.resolutionY = 200;
            break;
        case 3:
            params.resolutionX = 300;
            params.resolutionY = 300;
            break;
        default:
            errorStatus.errorCode = ErrorCode.errParamCheckFailed;
            return false;
        }

        // Image format by scan mode
        switch (scanTimes) {
        case 0x01:
            params.imageComposition = 16;
            params.gradationMode = 5;
            params.colorType = 130;
            break;
        case 0x02:
            params.imageComposition = 16;
            params.gradationMode = 2;
            params.colorType = 130;
            break;
        case 0x03:
            params.imageComposition = 64;
            params.gradationMode = 0;
            params.colorType = 3;
            break;
        default:
            errorStatus.errorCode = ErrorCode.errParamCheckFailed;
            logger.addLog(logTag, "Current Thread id :"
                    + Thread.currentThread().getId() + ";"
                    + "Method End" + "  Err : Failed to check param",
                    3);
            return false;
        }

        // Compression type
        switch (settings.getFileCompression()) {
        case 1:
            params.compressionType = 13;
            break;
        case 2:
            params.compressionType = 12;
            break;
        case 3:
            params.compressionType = 11;
            break;
        case 4:
            params.compressionType = 10;
            break;
        case 5:
            params.compressionType = 9;
            break;
        default:
            errorStatus.errorCode = ErrorCode.errParamCheckFailed;
            logger.addLog(logTag, "Current Thread id :"
                    + Thread.currentThread().getId() + ";"
                    + "Method End" + "  Err : Failed to check param",
                    3);
            return false;
        }
        // Disable compression in binary mode
        if (3 == scanTimes) {
            params.compressionType = 0;
        }

        // Document content
        switch (settings.getPaperSize()) {
        case 0:
            if (hostInfo.getProductName().contains("ix500")) {
                params.paperWidth = 10448;
                params.paperLength = 17828;
            } else if (hostInfo.getProductName().contains("ix100")) {
                params.paperWidth = 10368;
                if (hostInfo.isSupportDualScan()) {
                    params.paperLength = 42307;
                } else {
                    params.paperLength = 17828;
                }
            }

            break;
        case 1:
            params.paperWidth = 4736;
            params.paperLength = 6992;

            break;
        case 2:
            if (hostInfo.getProductName().contains("ix500")) {
                params.paperWidth = 10448;
            } else if (hostInfo.getProductName().contains("ix100")) {
                params.paperWidth = 10368;
            }
            params.paperLength = 4724;

            break;
        case 3:
            params.paperWidth = 10208;
            params.paperLength = 13200;

            break;
        case 4:
            params.paperWidth = 10208;
            params.paperLength = 16800;

            break;
        case 164:
            params.paperWidth = 9936;
            params.paperLength = 14032;
            break;
        case 165:
            params.paperWidth = 6992;
            params.paperLength = 9920;
            break;
        case 166:
            params.paperWidth = 4960;
            params.paperLength = 6992;
            break;
        case 181:
            params.paperWidth = 8608;
            params.paperLength = 12144;
            break;
        case 182:
            params.paperWidth = 6048;
            params.paperLength = 8600;
            break;
        default:
            errorStatus.errorCode = ErrorCode.errParamCheckFailed;
            logger.addLog(logTag, "Current Thread id :"
                    + Thread.currentThread().getId() + ";"
                    + "Method End" + "  Err : Failed to check param",
                    3);
            return false;
        }

        // PP3
        params.pp3 = 4;

        // Brightness adjustment
        params.brightness = 0;

        // Manual detection
        params.manualDetection = 0;
        // Feed mode
        params.feedMode = 0;

        params.feedSetting = 1;

        // Delete blank pages
        params.deleteBlankPages = true;

        // Sub scanning magnification adjustment
        params.subScanMagnificationAdjust = true;

        if (3 == scanTimes) {
            params.daylightAdjustment = 1;
            // Binarization level
            params.binaryDensity = settings.getBinaryDensity();
        } else {
            params.daylightAdjustment = 0;
            params.binaryDensity = 0;
        }

        // Write additional information in strips
        params.stripInfo = 0;

        // Feed adjustment
        params.feedAdjustment = 0;

        // Do not use the scanner platen
        params.usePlaten = false;
        // HT adjustment
        params.htAdjustment = 0;

        // Enhanced text quality parameters
        params.textEnhancement = 0;
        // Reduced gradation level parameter
        params.gradationReduction = 0;
        // Filter string parameter by size and density
        params.sizeDensityFilter = 0;
        logger.addLog(logTag, "Current Thread id :"
                + Thread.currentThread().getId() + ";" + "Method End",
                3);
        return true;
    }

    public static boolean scanInProgress;
    static Boolean cancelling = false;
    static boolean keepReading;
    private volatile boolean closeRequested = false;
    boolean hardwareStatusReady = false;
    public boolean continuousScan = false;
    private boolean duplexPending = false;
    private String pdfPath = null;
    private boolean pdfOpened = false;
    private String savePath = null;

    private boolean scanOnePage(ReadCommand command, ReadState readState, HopperState hopperState, ScanResult scanResult) {
        logger.addLog(logTag, "Current Thread id :" + Thread.currentThread().getId() + ";Method Begin ", 3);
        scanResult.reset();
        answerBuffer = null;
        logger.addLog(logTag, "SequenceID check(>FF?) begin.", 3);
        if (command.sequenceId > 255)
            command.sequenceId &= 255;
        logger.addLog(logTag, "SequenceID check(>FF?) end.", 3);
        logger.addLog(logTag, "SequenceID++ begin.", 3);
        if (doRead(command, scanResult, false)) {
            command.sequenceId++;
            logger.addLog(logTag, "SequenceID++ end.", 3);
        } else if (scanResult.errorCode == ErrorCode.errSISockTimeOut) {
            logger.addLog(logTag, "Current Thread id :"
                    + Thread.currentThread().getId()
                    + ";Method End  Err : result.m_errMethodCall == enmCallErr.errSISockTimeOut", 3);
            return false;
        } else if (scanResult.errorCode == ErrorCode.errNoEnoughMemory) {
            logger.addLog(logTag, "Current Thread id :"
                    + Thread.currentThread().getId()
                    + ";Method End  Err : result.m_errMethodCall == enmCallErr.errNoEnoughMemory", 3);
            return false;
        } else if (scanResult.status != 0x00) {
            scanResult.errorCode = ErrorCode.errScanningFileDataReceiving;
            logger.addLog(logTag, "Current Thread id :"
                    + Thread.currentThread().getId()
                    + ";Method End  Err : result.m_nStatus != SSResult.STATUS_OK", 3);
            return false;
        } else if (scanResult.scannerStatus != 2) {
            // 2: check condition, 8: busy
            if (scanResult.scannerStatus == 8) {
                scanResult.errorCode = ErrorCode.errBusy;
                logger.addLog(logTag, "Current Thread id :" + Thread.currentThread().getId() + ";Method End  Err : result.m_nScanStatus != SSResult.SCANNER_STATUS_BUSY", 3);
            } else {
                scanResult.errorCode = ErrorCode.errScanningFileDataReceiving;
            }
            logger.addLog(logTag, "Current Thread id :"
                    + Thread.currentThread().getId()
                    + ";Method End  Err : result.m_nScanStatus != SSResult.SCANNER_STATUS_CHK_CONDITION", 3);
            return false;
        } else {
            senseData = new SenseData();
            if (!executeRequestSense(false, senseData, scanResult)) {
                scanResult.errorCode = ErrorCode.errSIRequestSenseFailed;
                logger.addLog(logTag, "Current Thread id :"
                        + Thread.currentThread().getId()
                        + ";Method End  Err : doRequestSense false", 3);
                return false;
            }

            if (!analyzeCheckCondition(senseData, scanResult)) {
                if (scanResult.errorCode == ErrorCode.errHopperEmpty) {
                    hopperState.pageInProgress = false;
                    hopperState.scanning = false;
                    logger.addLog(logTag, "Current Thread id :" + Thread.currentThread().getId() + ";Method End  : Hopper Empty", 3);
                    return true;
                }

                if (scanResult.errorCode == ErrorCode.errLackData) {
                    logger.addLog(logTag, "Current Thread id :" + Thread.currentThread().getId() + ";Method End  : retry", 3);
                    return true;
                }
                hopperState.pageInProgress = false;
                hopperState.scanning = false;
                logger.addLog(logTag, "Current Thread id :" + Thread.currentThread().getId() + ";Method End  false", 3);
                return false;
            }

            if (senseData.eom) {
                hopperState.pageInProgress = false;
                if (command.checkMultiFeed && ((settings.getFaceToRead() == 3 && command.sideCount % 2 == 1) || settings.getFaceToRead() == 1)) {
                    // If the hardware status query fails, sense is requested again on status 2 to
                    // refine errorCode, or errBusy is set on status 8. Either way scanning
                    // stops.
                    if (!getHardwareStatus(false, scanResult)) {
                        if (scanResult.scannerStatus == 2) {
                            senseData = new SenseData();
                            if (!executeRequestSense(false, senseData, scanResult)) {
                                scanResult.errorCode = ErrorCode.errSIRequestSenseFailed;
                            } else {
                                analyzeCheckCondition(senseData, scanResult);
                            }
                        } else if (scanResult.scannerStatus == 8) {
                            scanResult.errorCode = ErrorCode.errBusy;
                        }
                        hopperState.scanning = false;
                        logger.addLog(logTag, "Current Thread id :" + Thread.currentThread().getId() + ";Method End  Err : doGetHardwareStatus false", 3);
                        return false;
                    }
                    if (hardwareStatus.multiFeedCheckEnabled && hardwareStatus.multiFeedOccurred) {
                        hopperState.scanning = false;
                        scanResult.errorCode = ErrorCode.errMultiFeedDectected;
                        logger.addLog(logTag, "Current Thread id :" + Thread.currentThread().getId() + ";Method End  : MultiFeed detected!", 3);
                        return false;
                    }
                }
                logger.addLog(logTag, "Current Thread id :" + Thread.currentThread().getId() + ";Method End", 3);
            } else {
                logger.addLog(logTag, "Current Thread id :" + Thread.currentThread().getId() + ";Method End", 3);
                return false;
            }
        }
        return true;
    }

    private boolean openSaveFile(ScanSnapSettings scanSnapSettings, ScanResult scanResult, int flag, int fileType, PageFiles fileToSave) {
        logger.addLog(logTag, "Current Thread id :" + Thread.currentThread().getId() + ";Method Begin", 3);
        StatFs fs;
        File file;
        long availableSpace;
        int blockSize;
        if (fileToSave == null) {
            scanResult.errorCode = ErrorCode.errParamCheckFailed;
            logger.addLog(logTag, "Current Thread id :" + Thread.currentThread().getId() + ";Method End  Err : fileToSave is null", 3);
            return false;
        } else {
            fileToSave.reset();
            savePath = buildSavePath(dirPath, scanSnapSettings, fileType);
            if (savePath == null) {
                scanResult.errorCode = ErrorCode.errScanningGetPathNameFailed;
                logger.addLog(logTag, "Current Thread id :" + Thread.currentThread().getId() + ";Method End  Err : Failed to get the pathname of the file to save.", 3);
                return false;
            } else {
                fileToSave.file = new File(savePath);
                if (fileToSave.file == null) {
                    scanResult.errorCode = ErrorCode.errScanningFailedToOpenFileToSave;
                    logger.addLog(logTag, "Current Thread id :" + Thread.currentThread().getId() + ";Method End  Err : Failed to create the file stream to save the data.", 3);
                    return false;
                } else {

                    try {
                        // The output stream is opened before the folder and free-space checks. On
                        // those later failures, fileToSave.output stays set.
                        fileToSave.output = new FileOutputStream(fileToSave.file);
                    } catch (Throwable tw1) {
                        scanResult.errorCode = ErrorCode.errScanningFailedToOpenFileToSave;
                        logger.addLog(logTag, " Failed to create the file stream to save the data.", 2);
                        logger.printExceptionLog(tw1, 3);
                        logger.addLog(logTag, "Current Thread id :" + Thread.currentThread().getId() + ";Method End  Err : Failed to create the file stream to save the data.", 3);

                        return false;
                    }

                    try {
                        file = new File(scanSnapSettings.getFileSavePath());
                        if (!file.exists()) {
                            scanResult.errorCode = ErrorCode.errSavePathNotExist;
                            return false;
                        }
                        fs = new StatFs(file.getPath());
                        availableSpace = fs.getAvailableBlocks();
                        blockSize = fs.getBlockSize();
                    } catch (IllegalArgumentException tw1) {
                        scanResult.errorCode = ErrorCode.errScanningFailedToGetFreeSpace;
                        logger.addLog(logTag, " Failed to get the free space on the SD card.", 2);
                        logger.printExceptionLog(tw1, 3);
                        logger.addLog(logTag, "Current Thread id :" + Thread.currentThread().getId() + ";Method End  Err : Failed to get the free space on the SD card.", 3);
                        return false;
                    }

                    // A null imageBuffer skips the space check. The space needed is
                    // imageBuffer.length - 2, compared with >=, so an exact fit passes. For
                    // example, a 10,002-byte buffer needs 10,000 free bytes.
                    if (imageBuffer == null || (((long) blockSize) * availableSpace) >= ((long) (imageBuffer.length - 2))) {
                        logger.addLog(logTag, "Current Thread id :" + Thread.currentThread().getId() + ";Method End", 3);
                        return true;
                    }

                    scanResult.errorCode = ErrorCode.errScanningFailedFreeSpaceNotEnough;
                    logger.addLog(logTag, "Current Thread id :" + Thread.currentThread().getId() + ";Method End  Err : The free space on the SD card is not sufficient.", 3);
                    return false;
                }
            }
        }
    }

    // Builds the path of the next image file in the given folder; for PDF output also picks the PDF path.
    private String buildSavePath(String folder, ScanSnapSettings scanSnapSettings, int fileType) {
        if (folder == null || scanSnapSettings == null) {
            return null;
        }
        String extension;
        if (scanSnapSettings.getColorMode() == 3) {
            extension = ".tif";
        } else {
            extension = ".jpg";
        }
        String fileName;
        switch (scanSnapSettings.getFileNameFormat()) {
            case 0:
            case 1:
            case 2: {
                String pattern;
                if (scanSnapSettings.getFileNameFormat() == 0) {
                    pattern = "yyyy_MM_dd_HH_mm_ss";
                } else if (scanSnapSettings.getFileNameFormat() == 1) {
                    pattern = "yyyy-MM-dd-HH-mm-ss";
                } else {
                    pattern = "yyyyMMddHHmmss";
                }
                SimpleDateFormat dateFormat = new SimpleDateFormat(pattern);
                Date date = new Date(System.currentTimeMillis());
                fileName = dateFormat.format(date) + extension;
                break;
            }
            case 3:
                if (scanSnapSettings.getFileNameMain() != null && !scanSnapSettings.getFileNameMain().equals("")) {
                    fileName = scanSnapSettings.getFileNameMain() + extension;
                    break;
                }
                fileName = "unbenannt" + extension;
                break;
            default:
                return null;
        }
        String path;
        if (settings.isBatchMode() && settings.getScanFileType() == 0) {
            path = folder + File.separator + fileName;
        } else {
            path = folder + fileName;
        }
        if (pdfPath == null && scanSnapSettings.getScanFileType() == 2) {
            String pdfFolder = folder.substring(0, path.indexOf(".temp" + File.separator));
            String pdfName;
            if (scanSnapSettings.getColorMode() != 3) {
                pdfName = fileName.substring(0, fileName.lastIndexOf(".jpg")) + ".pdf";
            } else {
                pdfName = fileName.substring(0, fileName.lastIndexOf(".tif")) + ".pdf";
            }
            pdfPath = pdfFolder + pdfName;
            int index = 1;
            while (new File(pdfPath).exists()) {
                pdfPath = pdfFolder + pdfName.substring(0, pdfName.lastIndexOf(".pdf"))
                        + String.format("_%03d", index) + ".pdf";
                index++;
            }
            logger.addLog(logTag, "PDF = " + pdfPath, 2);
        }
        try {
            if (!scanSnapSettings.isBatchMode() && !new File(path).exists() && scanSnapSettings.getFileNameFormat() != 3) {
                return path;
            }
        } catch (Throwable tw1) {
            logger.addLog(logTag, "Failed to check result file whether exists.", 2);
            return null;
        }
        int dotIndex = fileName.lastIndexOf(".");
        String suffix;
        String baseName;
        if (dotIndex == -1) {
            baseName = fileName;
            suffix = "";
        } else {
            baseName = fileName.substring(0, dotIndex);
            suffix = fileName.substring(dotIndex);
        }
        fileSuffixIndex = 1;
        while (true) {
            if (dotIndex == -1) {
                path = folder + File.separator + baseName + String.format("_%03d", Integer.valueOf(fileSuffixIndex));
            } else if (scanSnapSettings.isBatchMode() && scanSnapSettings.getScanFileType() == 0) {
                path = folder + File.separator + baseName + String.format("_%03d", Integer.valueOf(fileSuffixIndex)) + suffix;
            } else if (fileSuffixIndex == 1) {
                path = folder + File.separator + baseName + suffix;
            } else {
                path = folder + File.separator + baseName + String.format("_%03d", Integer.valueOf(fileSuffixIndex - 1)) + suffix;
            }
            try {
                if (!new File(path).exists()) {
                    return path;
                }
            } catch (Throwable tw1) {
                logger.addLog(logTag, "Failed to check result file whether exists.", 2);
                return null;
            }
            fileSuffixIndex++;
        }
    }

    // Free space in KB with a 2 MB reserve subtracted.
    private long getFreeSpaceKb(String path) {
        long freeBytes = 0L;
        try {
            StatFs fs = new StatFs(path);
            long availableBlocks = fs.getAvailableBlocks();
            freeBytes = fs.getBlockSize() * availableBlocks;
        } catch (IllegalArgumentException e) {
            logger.addLog(logTag, " Failed to get the free space on the SD card.", 2);
            logger.printExceptionLog(e, 3);
            logger.addLog(logTag, "Current Thread id :" + Thread.currentThread().getId() + " ; Method End : Err" + e, 3);
        }
        return freeBytes / 1024L - 2048L;
    }

    protected int toResultCode(ScanResult scanResult) {
        int code = 5;
        ErrorCode error = scanResult.errorCode;
        if (error != ErrorCode.errScanningTooManyFiles && error != ErrorCode.errScanningFailedFreeSpaceNotEnough
                && error != ErrorCode.errScanningFailedToGetFreeSpace && error != ErrorCode.errScanningGetPathNameFailed
                && error != ErrorCode.errScanningFailedToOpenFileToSave && error != ErrorCode.errScanningFileDataWriting
                && error != ErrorCode.errScanningFailedToCloseFileToSave && error != ErrorCode.errSIConWritePacket
                && error != ErrorCode.errSIConReadPacket && error != ErrorCode.errParamCheckFailed
                && error != ErrorCode.errLenFieldIncorrect && error != ErrorCode.errKeyFieldIncorrect
                && error != ErrorCode.errConUnknownTarget && error != ErrorCode.errConUnknownTargetAddr
                && error != ErrorCode.errSIConCreateSocket && error != ErrorCode.errSIConSetSocketOption
                && error != ErrorCode.errSIConGetInputStream && error != ErrorCode.errSIConGetOutputStream
                && error != ErrorCode.errSIIllegalAnswerLength && error != ErrorCode.errSISockIOException
                && error != ErrorCode.errSISockClose && error != ErrorCode.errSISockTimeOut) {
            if (error == ErrorCode.errMultiFeedDectected) {
                code = 4;
            } else if (error == ErrorCode.errCarrierSheetDectected) {
                code = 2;
            } else if (error == ErrorCode.errScanningJam) {
                code = 2;
            } else if (error == ErrorCode.errAdfCoverOpen) {
                code = 2;
            } else if (error != ErrorCode.errTransferData && error != ErrorCode.errHardware
                    && error != ErrorCode.errScanSnap && error != ErrorCode.errScanningFileDataReceiving
                    && error != ErrorCode.errLocalInfoUnknown && error != ErrorCode.errNoPaper
                    && error != ErrorCode.errTooManyPages) {
                if (error == ErrorCode.errAllBlankPaper) {
                    code = 2;
                } else if (error == ErrorCode.errCancelRead) {
                    code = 1;
                } else if (scanInProgress && error != ErrorCode.errNotReady && error != ErrorCode.errToolOccupy
                        && error == ErrorCode.errNoEnoughMemory) {
                }
            }
        }
        return code;
    }

    protected synchronized boolean cancelRead() {
        boolean cancelled = false;
        logger.addLog(logTag, "Current Thread id :" + Thread.currentThread().getId() + ";Method Begin ", 3);
        synchronized (cancelling) {
            if (cancelling) {
                return cancelled;
            }
            cancelling = true;
        }
        try {
            if (dualScanFlag && scanThread != null) {
                keepReading = false;
                requestHardwareStatusStop();
                scanThread.join();
            }
            scanThread = null;
            dualScanFlag = false;
            scanInProgress = false;
            logger.addLog(logTag, "Current Thread id :" + Thread.currentThread().getId() + ";Method End ", 3);
            cancelled = true;
        } catch (InterruptedException e) {
            logger.addLog(logTag, "cancel Read Failed to join scanning thread.", 2);
            logger.printExceptionLog(e, 3);
            scanThread = null;
            dualScanFlag = false;
            scanInProgress = false;
            logger.addLog(logTag, "Current Thread id :" + Thread.currentThread().getId()
                    + ";Method EndErr :  Failed to join scanning thread", 3);
        }
        return cancelled;
    }

    public int discardMultiFeedPages() {
        int result = 0;
        logger.addLog(logTag, "Method : begin", 3);
        if (multiFeedDetected && !hasPendingFiles) {
            hasPendingFiles = true;
            if (pageNumber > 1) {
                pageNumber--;
            }
            if (pendingCommands.size() == 0) {
                logger.addLog(logTag, "Method : end", 3);
            } else {
                pageCount--;
                if (settings.getFaceToRead() == 3) {
                    if (pendingCommands.size() != 2) {
                        logger.addLog(logTag, "Method : end", 3);
                        return result;
                    }
                    pageCount--;
                }
                logger.addLog(logTag, "Method : end", 3);
            }
        } else {
            logger.addLog(logTag, " SSDEVICEERR_SEQUENCE_ERR end", 3);
            result = 40964;
        }
        return result;
    }

    final boolean applyMultiFeedPages() {
        logger.addLog(logTag, "Method : begin", 3);
        if (!multiFeedDetected) {
            pendingCommands.clear();
            logger.addLog(logTag, "Method : end. err: multifeed did not happen.", 3);
            return true;
        }
        if (!hasPendingFiles) {
            if (pdfPath != null && !new File(pdfPath).exists()) {
                logger.addLog(logTag, "PDF File do not exist!", 2);
                logger.addLog(logTag, "Method : end", 3);
                return false;
            }
            if (2 == settings.getScanFileType()) {
                if (pendingCommands.size() < 1) {
                    pendingCommands.clear();
                    logger.addLog(logTag, "Method : end", 3);
                    return true;
                }
                if (!new File((String) pendingCommands.get(0)).exists()) {
                    pendingCommands.clear();
                    logger.addLog(logTag, "First JPEG Page File does not Exist", 2);
                    logger.addLog(logTag, "Method : end", 3);
                    return false;
                }
                if (pdfCreator.getStatus() != 0 && pdfCreator.getStatus() != 1) {
                    logger.addLog(logTag, "Check error front page --> the m_Creator is " + pdfCreator, 3);
                    logger.addLog(logTag, "Check error front page " + pdfCreator.getStatus(), 2);
                    pendingCommands.clear();
                    logger.addLog(logTag, "Method : end", 3);
                    return false;
                }
                pdfCreator.addPage((String) pendingCommands.get(0));
                if (3 == settings.getFaceToRead()) {
                    if (pendingCommands.size() != 2) {
                        pendingCommands.clear();
                        logger.addLog(logTag, "Method : end", 3);
                        return true;
                    }
                    if (!new File((String) pendingCommands.get(1)).exists()) {
                        pendingCommands.clear();
                        logger.addLog(logTag, "Second JPEG Page File does not Exist", 2);
                        logger.addLog(logTag, "Method : end", 3);
                        return false;
                    }
                    if (pdfCreator.getStatus() != 0 && pdfCreator.getStatus() != 1) {
                        logger.addLog(logTag, "Check error front page --> the m_Creator is " + pdfCreator, 3);
                        logger.addLog(logTag, "Check error front page " + pdfCreator.getStatus(), 2);
                        pendingCommands.clear();
                        logger.addLog(logTag, "Method : end", 3);
                        return false;
                    }
                    pdfCreator.addPage((String) pendingCommands.get(1));
                }
            }
        } else {
            hasPendingFiles = false;
        }
        pendingCommands.clear();
        logger.addLog(logTag, "Method : end", 3);
        return true;
    }

    void setContinuousScan(boolean continuousScan) {
        this.continuousScan = continuousScan;
    }

    public int endSession() {
        logger.addLog(logTag, "Method : begin", 3);
        requestHardwareStatusStop();
        applyMultiFeedPages();
        int result;
        if (settings != null && settings.getScanFileType() == 2) {
            if (pageCount > 1) {
                if (pdfCreator != null && pdfPath != null) {
                    File pdfFile = new File(pdfPath);
                    if (pdfFile.exists()) {
                        pdfCreator.finish();
                        if (pdfCreator.getStatus() != 0 && pdfCreator.getStatus() != 1) {
                            logger.addLog(logTag, "Check error --> the m_Creator is " + pdfCreator.getStatus(), 3);
                            pdfCreator.abort();
                            logger.addLog(logTag, "End Session close PDF Error" + pdfCreator.getStatus(), 2);
                            pdfFile.delete();
                            result = 40967;
                        } else {
                            String finishedPdfPath = pdfPath;
                            LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(appContext);
                            Intent intent = new Intent("com.belnonex.pfu.mobile.device.notify.SSDeviceDidFinishMakePDF.msg");
                            intent.putExtra("com.belnonex.pfu.mobile.device.notify.SSDeviceDidFinishMakPdf.data", finishedPdfPath);
                            broadcastManager.sendBroadcast(intent);
                            result = 0;
                        }
                    } else {
                        pdfCreator.abort();
                        result = 40967;
                    }
                } else {
                    result = 0;
                }
            } else {
                if (pdfCreator != null) {
                    pdfCreator.abort();
                }
                if (pdfPath != null) {
                    File pdfFile = new File(pdfPath);
                    if (pdfFile.exists()) {
                        pdfFile.delete();
                    }
                }
                result = 0;
            }
            // The temp folder path is dirPath. It is cleared only when the save path exists, and
            // only its direct entries are deleted, since File.delete() fails on a non-empty
            // directory. A missing temp folder is created.
            String fileSavePath = settings.getFileSavePath();
            if (fileSavePath != null && new File(fileSavePath).exists()) {
                File tempFolder = new File(dirPath);
                try {
                    if (!tempFolder.exists()) {
                        logger.addLog(logTag, "clear Temp File temp file not exist", 2);
                        tempFolder.mkdirs();
                    } else {
                        logger.addLog(logTag, "clear Temp File temp file exist : clear", 2);
                        File[] files = tempFolder.listFiles();
                        if (files != null && files.length > 0) {
                            for (File tempFile : files) {
                                tempFile.delete();
                            }
                        }
                    }
                } catch (Exception e) {
                    logger.addLog(logTag, "clear TempFile Failed to clear files in the temp folder" + e, 2);
                }
            }
        } else {
            result = 0;
        }
        dualScanFlag = false;
        scanThread = null;
        multiFeedDetected = false;
        duplexPending = false;
        continuousScan = false;
        pageCount = 1;
        frontPagePath = null;
        cancelling = false;
        backPagePath = null;
        pdfPath = null;
        pdfOpened = false;
        logger.addLog(logTag, "Method : end", 3);
        return result;
    }

    protected int getKeyCode() {
        return hostInfo.getKeyCode();
    }

    private boolean isSupportedStatus(int status) {
        return status == 1 || status == 2 || status == 3 || status == 9 || status == 12 || status == 13;
    }

    private void startHardwareStatusTimer(ScanResult scanResult) {
        logger.addLog(logTag, "Method : begin", 3);
        batteryStopped = false;
        hardwareStatusReady = false;
        hardwareStatusTimer = new Timer("GetHardwareStatusTimer");
        hardwareStatusTimer.scheduleAtFixedRate(new HardwareStatusTimerTask(this, scanResult), 0L, 300L);
    }

    public void requestHardwareStatusStop() {
        logger.addLog(logTag, "Method begin", 3);
        if (hardwareStatusTimer != null) {
            errorCount = 3;
        }
        logger.addLog(logTag, "Method End", 3);
    }

    private void cancelHardwareStatusTimer() {
        logger.addLog(logTag, "Method : begin", 3);
        if (hardwareStatusTimer != null) {
            logger.addLog(logTag, "cancel Get Hardware Status Timer not null , cancel!", 2);
            hardwareStatusTimer.cancel();
            hardwareStatusTimer.purge();
            hardwareStatusTimer = null;
        }
        logger.addLog(logTag, "Method : End", 3);
    }
}
