package com.belnonex.pfu.mobile.device;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramSocket;
import java.net.Socket;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Timer;

/**
 * Holds one scanner connection: the connect worker thread, the command and data sockets, the UDP
 * trigger socket and the auto-disconnect timer. hostInfo, ifVersion and the port base are static,
 * so they are shared by every instance.
 */
class ScanSession {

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
    private Timer hardwareStatusTimer;

    volatile boolean stopRequested = false;
    volatile boolean abortRequested = false;
    private volatile boolean running = false;
    private Thread triggerThread = null;

    private Socket commandSocket = null;
    private InputStream aiInput = null;
    private OutputStream aiOutput = null;

    private Socket dataSocket = null;
    private InputStream inputStream = null;
    private OutputStream outputStream = null;
    private byte[] answerBuffer = null;

    private volatile boolean aiClosing = false;
    private volatile boolean active = false;
    boolean connected = false;
    private int sequenceNumber = 0;

    SenseData senseData = null;
    private Thread connectThread = null;

    PFUSSDevice device = null;
    private int pageNumber = 1;

    ScanSnapSettings settings = null;

    String lastError = null;
    boolean scanning = false;

    boolean autoDisconnectDisabled = false;
    private boolean autoDisconnectStarted = false;
    private Timer disconnectTimer = null;
    boolean connectSucceeded = false;

    HardwareStatus hardwareStatus = null;
    private byte[] replyBuffer = null;

    static Context appContext;
    boolean infoFetched = false;

    private boolean hasPendingFiles = false;
    private ArrayList pendingCommands = new ArrayList();
    public Boolean dualScanFlag = false;

    private Thread scanThread = null;
    public boolean cancelled = false;
    private boolean multiFeedDetected = false;
    private boolean frontBlank = false;

    int pageCount = 1;
    private String frontPagePath = null;
    private String backPagePath = null;
    PdfCreator pdfCreator = null;

    private String deviceAddress = null;
    private boolean dataReady = false;
    private String pendingHost = null;
    private int fileSuffixIndex = 1;

    boolean busy = false;
    int errorCount = 0;
    boolean batteryStopped = false;

    static PFULog logger = PFULog.getInstance();
    public static boolean aborted = false;

    private static byte[] cachedBytes = null;
    private static short ifVersion = 0;
    static HostInfo hostInfo = null;
    static String logTag="";
    static int retryCount = 55274;
    static int triggerPortAlt = 55284;
    static Boolean connectingFlag = false;
    static boolean cancelRequested = true;
    static Object lock = new Object();
    private static String keyName;

    public ScanSession() {
        // The first trigger port tried is retryCount + 1, e.g. 55275; createTriggerSocket moves it
        // up from there.
        sequenceNumber = retryCount+1;
    }
    /**
     * Overrides the starting trigger port. A value below 49152 is still counted upward until 65535
     * and then wraps into 49152..65535.
     */
    void setPort(int port) { this.sequenceNumber = port; }
    public void attachDevice(PFUSSDevice device) {
        this.device = device;
        // hostInfo is static, so the device attached last replaces the host info seen by every
        // session and returned by getHostInfo.
        hostInfo = device.hostInfo;
        ifVersion = device.hostInfo.getIFVersion();
    }
    public static void setContext(Context appContext) {
        ScanSession.appContext = appContext;
    }

    public HostInfo getHostInfo() {
        return hostInfo;
    }

    public boolean isScannerAcquired() {
        return this.connected;
    }

    protected boolean startConnecting() {
        logger.addLog(logTag, "Current Thread id :" + Thread.currentThread().getId() + ";Method Begin", 3);
        boolean flag = true;
        // Refuses a second connect while one is active or after an abort was requested. Only this
        // method sets active to true, so two connect workers never run at once.
        if (active || abortRequested) {
            logger.addLog(logTag, "Connect Loop thread has run.", 3);
            logger.addLog(logTag, "Current Thread id :" + Thread.currentThread().getId() + ";Method End", 3);
            flag = false;
        } else {
            // active is set before the thread starts, so a repeated call made before the worker
            // runs is already rejected.
            active = true;
            connectSucceeded = false;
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

    final Boolean connectToDevice() {
        logger.addLog(logTag, "Current Thread id :" + Thread.currentThread().getId() + ";Method Begin", 3);
        boolean flag = false;
        boolean result = true;
        CommandStatus commandStatus = new CommandStatus();
        device.updateScanStatus(4100);
        if (hostInfo == null) {
            logger.addLog(logTag, "Target device information disappeared.", 2);
            commandStatus.error = ErrorCode.errConUnknownTarget;
            result = false;
        }
        // The trigger socket is created even when hostInfo is missing, so the failure path below
        // has a socket to close.
        DatagramSocket datagramSocket = createTriggerSocket();
        if (datagramSocket == null) {
            logger.addLog(logTag, "Trigger Data Receive Data Socket Create Failed.", 2);
            commandStatus.error = ErrorCode.errTriggerCreateSocket;
            result = false;
        }
        // Each step runs only while every earlier step succeeded and no close is in progress
        // (aiClosing). Later steps are skipped, not undone.
        if (result && !aiClosing && !connect(commandStatus)) {
            result = false;
        }
        // The check is case-sensitive, so only product names containing lower-case "ix100" get the
        // Wi-Fi query and the second inquiry.
        if (hostInfo != null && hostInfo.getProductName() != null && hostInfo.getProductName().contains("ix100")) {
            if (result && !aiClosing) {
                queryWifiStatus();
            }
        }
        if (result && !aiClosing && !runInquiry(0, commandStatus)) {
            result = false;
        }
        if (hostInfo != null && hostInfo.getProductName() != null && hostInfo.getProductName().contains("ix100")) {
            if (result && !aiClosing) {
                logger.addLog(logTag, "IX100 : Do inquiry to check whether support Dual Scan", 3);
                // Inquiry page 2 is sent only to ix100 models. Its failure fails the whole
                // connect.
                if (!runInquiry(2, commandStatus)) {

                    logger.addLog(logTag, "IX100 : Do inquiry : Failed to check whether support Dual Scan", 3);
                    result = false;

                }
            }
        }
        // Turns the last command status into an error code. Status 2 is resolved by a request
        // sense whose result is stored in senseData. Status 8 becomes errBusy. Any other status
        // keeps the error already set.
        if (!result && !aiClosing) {
            if (commandStatus.status == 2) {
                this.senseData = new SenseData();
                CommandStatus senseStatus = new CommandStatus();
                if (!executeRequestSense(true, this.senseData, senseStatus)) {
                    commandStatus.error = ErrorCode.errSIRequestSenseFailed;
                } else {
                    analyzeCheckCondition(this.senseData, commandStatus);
                }
            } else if (commandStatus.status == 8) {
                commandStatus.error = ErrorCode.errBusy;
            }
        }
        // The trigger thread starts last, so it only runs for a session that passed every command
        // step.
        if (result && !aiClosing && !startTriggerThread(datagramSocket)) {
            result = false;
        }
        // flag, not result, decides success here. A close that starts during connect makes this a
        // failure even when every command succeeded.
        if (result && !aiClosing) {
            this.batteryStopped = false;
            PFUSSDeviceManager.getInstance().setConnectedHost(hostInfo);
            startAutoDisconnect();
            PFUSSDeviceManager.getInstance().m_connectedDevice = this.device;
            flag = true;
        } else {
            if (abortRequested) {
                // On abort the trigger thread is joined before the datagram socket is closed
                // below, so the socket is not closed while that thread is still being waited for.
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
            if (datagramSocket != null) {
                datagramSocket.close();
            }
            // The scanner is released only by this thread and only when no close is in progress.
            // Otherwise the closing path owns the release.
            if (connected && !aiClosing) {
                if (!releaseScanner(1, new CommandStatus())) {
                    logger.addLog(logTag, "Failed to release the scanner.", 2);
                }
                connected = false;
            }
            // While a close is running, active stays true so a new connect cannot start until that
            // close finishes.
            if (!aiClosing) {
                active = false;
            }
        }
        try {
            Thread.sleep(100L);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        // Success sends the two connect broadcasts. Failure reports commandStatus.error through
        // notifyConnectError.
        if (flag) {
            device.updateScanStatus(4099);
            LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(appContext);
            localBroadcastManager.sendBroadcast(new Intent("com.belnonex.pfu.mobile.device.notify.PfuDeviceDidConnect.msg"));
            localBroadcastManager.sendBroadcast(new Intent("com.belnonex.pfu.mobile.device.notify.PfuConnectedDeviceDidChange.msg"));
        } else {
            device.updateScanStatus(4097);
            notifyConnectError(commandStatus);
        }
        logger.addLog(logTag, "Current Thread id :" + Thread.currentThread().getId() + ";Method End", 3);
        // Returns result, which can be true while the failure path was taken because aiClosing was
        // set.
        return result;
    }

    // Binds the UDP trigger socket, moving on to the next port while the current one is taken.
    private DatagramSocket createTriggerSocket() {
        logger.addLog(logTag, "Current Thread id :" + Thread.currentThread().getId() + ";Method Begin", 3);
        int portIndex = 0;
        DatagramSocket triggerSocket = null;
        while (true) {
            boolean createSuc = true;
            try {
                // Tries one port per pass: from the start port up to 65535, then from 49152.
                triggerSocket = new DatagramSocket(sequenceNumber);
                logger.addLog(logTag, " Success to create the trigger socket. ", 3);
            } catch (SocketException e) {
                portIndex++;
                sequenceNumber++;
                if (sequenceNumber > 65535) {
                    sequenceNumber = 49152;
                }
                // 0xFFFF - 0xC000 is 16383, so the method gives up on the 16384th failed bind.
                // That is as many attempts as there are ports in 49152..65535.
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
                    // Receives on this socket return after at most 100 ms instead of blocking
                    // indefinitely.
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
}
