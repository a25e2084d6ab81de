package com.belnonex.pfu.mobile.device;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Timer;

/**
 * One scanner session: a TCP control link (aiSocket), a TCP data link (dataSocket), a UDP trigger
 * listener and a fifteen-minute auto-disconnect timer. The running flag doubles as the stop signal
 * for the trigger loop.
 */
class ScanSession {

    static final byte[] ZERO_PAD;
    static final byte[] FILL_PAD;

    private static short sequence;

    private Socket aiSocket = null;
    private InputStream aiInput = null;
    private OutputStream aiOutput = null;
    private Socket dataSocket = null;
    private InputStream inputStream = null;
    private OutputStream outputStream = null;
    private volatile boolean aiClosing = false;
    private volatile boolean active = false;
    boolean connected = false;
    private Thread connectThread = null;
    PFUSSDevice device = null;

    boolean autoDisconnectDisabled = false;
    private boolean autoDisconnectStarted = false;
    private Timer disconnectTimer = null;

    static Context context;

    boolean connectSucceeded = false;
    public Boolean dualScanFlag = false;
    public static boolean aborted;
    public boolean cancelled = false;
    private String deviceAddress = null;
    private static String keyName;

    static Boolean connectingFlag;
    static boolean scanSessionStarted;

    private String pendingHost = null;

    static PFULog logger;
    static HostInfo hostInfo;

    static String logTag;
    static int retryCount;

    // set when the battery ran out or the scanner overheated during a scan
    boolean batteryStopped = false;

    private Thread triggerThread = null;

    volatile boolean stopRequested = false;
    private volatile boolean running = false;

    // Trigger listener thread: listenTrigger(socket)
    private void listenTrigger(DatagramSocket socket) {
        logger.addLog(logTag, "Current Thread id :" + Thread.currentThread().getId() + ";Method begin", 3);
        if (!running) {
            byte[] packet = new byte[48];
            DatagramPacket triggerPacket = new DatagramPacket(packet, packet.length);
            RecentTriggerFilter recentFilter = new RecentTriggerFilter(this, 64);
            while (!running) {
                try {
                    socket.receive(triggerPacket);
                    // Only datagrams of exactly 48 bytes are parsed. Any other length is dropped
                    // without a log entry.
                    if (triggerPacket.getLength() == 48) {
                        try {
                            String traceOutput = new String();
                            // Dumps all 48 bytes at log level 3, for example "0x00 0x00 0x00 0x30
                            // ..." for the length field.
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
                            // Record the sequence number only after a successful parse, so a
                            // packet with a bad key does not block a later valid packet that
                            // reuses its number.
                            recentFilter.add(trigPacket.sequenceNumber);
                            if (trigPacket.command == 0x1)         // scan button pressed
                            {
                                logger.addLog(logTag, "trigger UDP received(scan papers).", 3);
                                // The button press is forwarded to the app only in these two scan
                                // states. In any other state it is only logged.
                                if (device.getScanStatus().getStatus() == 4099 || device.getScanStatus().getStatus() == 40962) {
                                    LocalBroadcastManager.getInstance(context).sendBroadcast(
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
                                // running ends this loop after the current packet. aborted makes
                                // the next disconnect skip sending a release packet back, because
                                // the scanner has already released itself. connectSucceeded makes
                                // startAutoDisconnect return early from now on.
                                running = true;
                                aborted = true;
                                connectSucceeded = true;
                                startDisconnectThread();
                                LocalBroadcastManager.getInstance(context).sendBroadcast(
                                        new Intent("com.belnonex.pfu.mobile.device.notify.SSDeviceDidPowerOff.msg"));
                            }
                            // Same shutdown as the normal release, but no power-off broadcast is
                            // sent.
                            if (trigPacket.command == 0x11)            // TRIGGER_COMMAND_RELEASE_SCANNER_ENFORCE
                            {
                                logger.addLog(logTag, "Current Thread id :" + Thread.currentThread().getId() + ";" + "TRIGGER_COMMAND_RELEASE_SCANNER_ENFORCE : Receive", 2);
                                running = true;
                                aborted = true;
                                connectSucceeded = true;
                                startDisconnectThread();
                            }
                            // Only logged. The loop keeps listening.
                            if (trigPacket.command == 0x22)            // TRIGGER_COMMAND_RELEASE_SCANNER_BATTERY_SAVE_MODE
                            {
                                logger.addLog(logTag, "Current Thread id :" + Thread.currentThread().getId() + ";" + "TRIGGER_COMMAND_RELEASE_SCANNER_BATTERY_SAVE_MODE : Receive" + context, 2);

                            }
                        }
                    }
                } catch (SocketTimeoutException e) {
                    // A receive timeout goes round again, so the running flag is rechecked.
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
        answer.clear();
        if (pdu == null || pdu.length != 48) {
            answer.errorCode = ErrorCode.errParamCheckFailed;
            logger.addLog(logTag, "Current Thread id :" + Thread.currentThread().getId() + ";Method End  Err : parse Trigger Fialed to check param", 3);
            return false;
        }
        ByteBuffer byteBuffer = ByteBuffer.wrap(pdu);
        byteBuffer.order(ByteOrder.BIG_ENDIAN);
        // The first int must read 48, i.e. bytes 00 00 00 30.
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
     * Holds this session's lock for the whole connect, send and close. The control connection is
     * closed only when it was opened here. If the connect fails, the method returns false with the
     * error left in answer.
     */
    private boolean releaseScanner(int reason, ScanResult answer) {
        logger.addLog(logTag, "Current Thread id :" + Thread.currentThread().getId() + ";Method Begin ", 3);
        answer.clear();
        boolean success = false;
        synchronized (this) {
            if (connectWithRetry(answer, false)) {
                for (int attempt = 0; attempt < 1; attempt++) {
                    success = sendReleaseScanner(reason, answer);
                    // The loop body runs once. It stops on success or on any error other than a
                    // control socket timeout.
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
     * aiSocket must be non-null here, because synchronizing on null throws NullPointerException.
     * Holding its lock keeps the send and the 16-byte answer read paired on the control link.
     */
    private boolean sendReleaseScanner(int reason, ScanResult answer) {
        logger.addLog(logTag, "Current Thread id :" + Thread.currentThread().getId() + ";Method Begin ", 3);
        answer.clear();
        byte[] packet = buildReleasePacket(reason);
        if (packet == null) {
            answer.errorCode = ErrorCode.errLocalInfoUnknown;
            logger.addLog(logTag, "Current Thread id :" + Thread.currentThread().getId() + ";Method End Err : release scanner packetToSend is null", 3);
            return false;
        } else {
            synchronized (aiSocket) {
                // Drain pending input before sending, so the answer read below belongs to this
                // request.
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
                    // Waits up to 30 s. A short answer, a timeout and an IO error each map to
                    // their own error code. Only the timeout code lets releaseScanner's loop
                    // continue.
                    if (readPacket(aiSocket, aiInput, pdu, 30000, 0) < 16) {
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
     * Builds a 32-byte request: 0 length 0x20, 4 key, 8 command 0x12, 12 zero, 16 MAC, then two
     * zero bytes, the reason int and a zero int. The sizes add up only with a 6-byte MAC (16 + 6 +
     * 2 + 4 + 4 = 32). A longer array overflows the buffer and throws BufferOverflowException.
     * Returns null when no MAC is available, which callers report as errLocalInfoUnknown.
     */
    private byte[] buildReleasePacket(int reason) {
        ByteBuffer buffer = ByteBuffer.allocate(0x20);
        buffer.order(ByteOrder.BIG_ENDIAN);
        buffer.putInt(0x20);
        buffer.putInt(getKeyCode());
        buffer.putInt(0x12);            // release scanner command
        buffer.putInt(0x0);
        byte ifMac[] = getMacBytes(context);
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
     * Does nothing while autoDisconnectDisabled is set.
     */
    public void startDisconnectThread() {
        if (!autoDisconnectDisabled) {
            new ReleaseThread(this).start();
        }
    }

    /**
     * aborted is read before taking the lock. It decides whether closeConnection sends a release
     * packet. The device reference and scan status are cleared before the broadcasts, so receivers
     * see the disconnected state.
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
            LocalBroadcastManager instance = LocalBroadcastManager.getInstance(context);
            instance.sendBroadcast(new Intent("com.belnonex.pfu.mobile.device.notify.PfuDeviceDidDisconnect.msg"));
            instance.sendBroadcast(new Intent("com.belnonex.pfu.mobile.device.notify.PfuConnectedDeviceDidChange.msg"));
        }
        logger.addLog(logTag, "Method : end", 3);
    }

    /**
     * Works only when a connect or trigger thread exists. Otherwise it returns true and only
     * resets batteryStopped. With mReleaseScan true, the scanner is treated as already released
     * and no release packet is sent.
     */
    private boolean closeConnection(int reason, Boolean mReleaseScan) {

        logger.addLog(logTag, "Current Thread id :" + Thread.currentThread().getId() + ";Method Begin", 3);
        ScanResult result = new ScanResult();
        boolean success = true;
        batteryStopped = false;
        // at least one thread is running
        if ((connectThread != null) || (null != triggerThread)) {
            // On a requested stop, aiClosing is set first, and then the connect thread is joined
            // before this lock is taken.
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
                // A release packet goes out only if the control link was marked connected. Any
                // dual-scan work is cancelled first.
                if (!mReleaseScan) {
                    if (connected) {
                        if (dualScanFlag) {
                            cancelScanThread();
                        }

                        if (!releaseScanner(reason, result)) {
                            logger.addLog(logTag, "Current Thread id :" + Thread.currentThread().getId() + "; Err : Failed to release the scanner.", 2);
                        }
                        connected = false;
                    }
                } else {
                    // When the scanner released itself, a dual scan is cancelled only for product
                    // names containing "ix100".
                    if ((hostInfo != null) && (hostInfo.getProductName() != null) && hostInfo.getProductName().contains("ix100") && (connected) && (dualScanFlag)) {
                        cancelScanThread();
                    }
                    connected = false;
                    synchronized (connectingFlag) {
                        if (!connectingFlag) {
                            connectingFlag = true;
                        }
                    }
                }
                active = false;
                // Must be set before the trigger thread is joined below. listenTrigger exits only
                // once running is true, so the join would otherwise wait forever.
                running = true;

                closeDataConnection();

                logger.addLog(logTag,
                        "Method begin", 3);
                logger.addLog(logTag,
                        "Method End", 3);

                try {
                    if (triggerThread != null) {
                        triggerThread.join();
                    }
                    // The field is cleared whether or not the join is interrupted, so a later
                    // close does not join a finished thread again.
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
                stopAutoDisconnect();
                logger.addLog(logTag, "Current Thread id :" + Thread.currentThread().getId() + ";Method End", 3);
            }
        } else {
            logger.addLog(logTag, "Current Thread id :" + Thread.currentThread().getId() + ";Method End", 3);
        }
        return success;
    }

    public void startAutoDisconnect() {
        // 900 * 1000 ms = 900000 ms, fifteen minutes. The first run comes after one period, then
        // one every period.
        int period = 900 * 1000;        // Timer period as fifteen minutes
        logger.addLog(logTag, "Current Thread id :" + Thread.currentThread().getId() + ";Method Begin", 3);
        // Skipped after the scanner has released itself through the trigger port, and when a timer
        // is already running.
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
     * Cancel and purge, then drop the reference. A cancelled Timer cannot be scheduled again, so
     * the next start has to create a new one.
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
     * Reconnects only when any of the three data link members is null. It then sends Cancel Read
     * to put the scanner in a known state. If that fails, the connection is closed.
     */
    private boolean ensureConnected(ScanResult answer) {
        answer.clear();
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
     * Sends a 6-byte command block with only the first byte set. Success needs a full 40-byte
     * answer within 120 s, a status that parses, and a result code of 0.
     */
    private boolean cancelRead(ScanResult answer) {
        logger.addLog(logTag, "Current Thread id :" + Thread.currentThread().getId() + ";Method Begin", 3);
        answer.clear();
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

        // answer.status is logged here to show why the parse was rejected.
        if (!parseScannerResponse(incoming, answer)) {
            logger.addLog(logTag, "Current Thread id :" + Thread.currentThread().getId() + ";Method End  Err : Status field of answer is " + answer.status, 3);
            return false;
        }
        if (answer.resultCode != 0) {
            logger.addLog(logTag, "Current Thread id :" + Thread.currentThread().getId() + ";Method End", 3);
            return false;
        }

        logger.addLog(logTag, "Current Thread id :" + Thread.currentThread().getId() + ";Method End", 3);
        return true;
    }

    /**
     * Unlike ensureConnected, a failure here closes only the data connection and leaves the
     * control link open.
     */
    private boolean sendCommand(CommandPacket command, ScanResult answer) {

        boolean success = true;
        answer.clear();
        logger.addLog(logTag, "Method begin", 3);

        if ((inputStream == null) || (outputStream == null)
                || (dataSocket == null)) {
            success = connectWithRetry(answer);
        }

        if (success) {
            success = setScanParams(command, answer);
            if (!success) {
                closeDataConnection();
            }
        }

        logger.addLog(logTag,
                "Method end", 3);

        return success;
    }
}
