package com.belnonex.pfu.mobile.device;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * One connection to a scanner. Every command sends its request and reads its 40-byte answer while
 * holding dataSocket's monitor, so one command's answer cannot interleave with another's.
 */
class ScanSession {
    volatile boolean stopRequested = false;
    ScanSnapSettings settings = null;

    private volatile boolean running = false;

    private Socket dataSocket = null;
    private InputStream inputStream = null;
    private OutputStream outputStream = null;

    /**
     * Written by parseStartJobResponse and read by startJob within the same dataSocket lock.
     */
    private byte[] answerBuffer = null;
    private static String keyName;
    private String deviceAddress = null;
    /**
     * buildImageTablePacket copies the first 256 bytes of one of these two arrays into every table
     * packet.
     */
    static final byte[] ZERO_PAD;
    static final byte[] FILL_PAD;

    boolean batteryStopped = false;
    static PFULog logger;
    static HostInfo hostInfo;

    static String logTag;
    static int retryCount;
    static boolean cancelRequested;
    static Object lock;

    private boolean setScanParams(ScanParams scanParams, CommandStatus cmdStatus) {
        boolean retValue = true;
        logger.addLog(logTag, "Current Thread id :" + Thread.currentThread().getId() + ";Method Begin",
                3);

        cmdStatus.a();
        if (scanParams == null) {
            cmdStatus.a = ErrorCode.errParamCheckFailed;
            logger.addLog(logTag, "Current Thread id :" + Thread.currentThread().getId()
                    + ";Method End  Err : params is null", 3);
            return false;
        }

        byte[] headerPacket = new byte[6];

        headerPacket[0] = (byte) 0xD4;
        // 0x80 and 0x50 are 128 and 80, the two buffer sizes buildScanParamsPacket picks under
        // this same condition, so the two must change together.
        if (scanParams.q && scanParams.r && scanParams.s) {
            headerPacket[4] = (byte) 0x80;
        } else {
            headerPacket[4] = (byte) 0x50;
        }
        byte[] scanParamsAnswer = new byte[40];

        byte[] packetToSend = buildPacket(headerPacket, 0, buildScanParamsPacket(scanParams), false);

        if (packetToSend == null) {
            cmdStatus.a = ErrorCode.errLocalInfoUnknown;
            logger.addLog(logTag, "Current Thread id :" + Thread.currentThread().getId()
                    + ";Method End  Err :Scan Parameters packetToSend is null", 3);
            return false;
        }

        // The send and the read happen under one lock so the answer read belongs to this request.
        // dataSocket must already be non-null; this method does not connect.
        synchronized (dataSocket) {
            // Runs inside the lock and before the send, so nothing it reads can be this command's
            // answer.
            skipGarbage(inputStream);
            try {
                logger.addLog(logTag, "Socket communication begin(setParams)", 3);
                sendWithRetry(outputStream, packetToSend, 0, 0);
            } catch (IOException e) {
                logger.addLog(logTag, " Failed to send the Set Params command.", 2);
                cmdStatus.a = ErrorCode.errSIConWritePacket;
                logger.addLog(logTag, "Current Thread id :" + Thread.currentThread().getId()
                        + ";Method End  Err : Failed to send the Set Params command.(IOException,"
                        + e.getMessage() + ")", 3);
                logger.printExceptionLog(e, 3);
                return false;
            }

            try {
                // The answer goes into a fixed 40-byte array. Fewer bytes than that fail with
                // errSIIllegalAnswerLength.
                int answerLength = readPacket(dataSocket, inputStream, scanParamsAnswer, 120000, 0);
                logger.addLog(logTag, "Socket communication end(setParams)", 3);
                if (answerLength < 40) {
                    cmdStatus.a = ErrorCode.errSIIllegalAnswerLength;
                    logger.addLog(logTag, "Current Thread id :" + Thread.currentThread().getId()
                            + ";Method End  Err : set Params Answer Packet Length is not enough.",
                            3);
                    return false;
                }
            } catch (java.net.SocketTimeoutException e1) {
                logger.addLog(logTag, " Failed to read the Set Params command answer.(SocketTimeoutException)",
                        2);
                cmdStatus.a = ErrorCode.errSISockTimeOut;
                logger.addLog(logTag, "Current Thread id :" + Thread.currentThread().getId()
                                + ";Method End Err : Failed to read the Set Params command answer.(SocketTimeoutException,"
                                + e1.getMessage() + ")", 3);
                return false;
            } catch (IOException e2) {
                logger.addLog(logTag, " Failed to read the Set Params command answer.(IOException)", 2);
                cmdStatus.a = ErrorCode.errSIConReadPacket;
                logger.addLog(logTag, "Current Thread id :" + Thread.currentThread().getId()
                        + ";Method End Err : Failed to read the Set Params command answer.(IOException,"
                        + e2.getMessage() + ")", 3);
                logger.printExceptionLog(e2, 3);
                return false;
            }

            try {
                // Logging is wrapped so a formatting failure can never fail the command.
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
                        + ";Method End Err : parse Scaner Status field of answer is " + cmdStatus.b,
                        3);
                return false;
            }
            // A non-zero cmdStatus.c fails the command even when the answer parsed successfully.
            if (cmdStatus.c != 0) {
                logger.addLog(logTag, "Current Thread id :" + Thread.currentThread().getId()
                        + ";Method End  Err : Scanner Status field of answer is " + cmdStatus.c,
                        3);
                return false;
            }

        }

        logger.addLog(logTag, "Current Thread id :" + Thread.currentThread().getId() + ";Method End",
                3);
        return retValue;
    }

    private byte[] buildScanParamsPacket(ScanParams scanParams) {
        ByteBuffer packet = null;
        if (scanParams.q && scanParams.r && scanParams.s) {
            // 128 is the 32-byte fixed part plus two 48-byte entries; 80 is the fixed part plus
            // one entry. The fixed part is 32 bytes only for ix500 and ix100 names; other products
            // write 29.
            packet = ByteBuffer.allocate(128);
        } else {
            packet = ByteBuffer.allocate(80);
        }
        packet.order(ByteOrder.BIG_ENDIAN);
        packet.put((byte) 0);

        packet.put((byte) scanParams.f);

        if (scanParams.g) {
            packet.put((byte) 1);
        } else {
            packet.put((byte) 0);
        }
        if (scanParams.h) {
            packet.put((byte) 1);
        } else if (scanParams.i) {
            packet.put((byte) 2);
        } else {
            packet.put((byte) 0);
        }

        // Flag byte built from the individual options
        byte tempByte = 0;
        // Bit 0x80 is set when j is false, the opposite sense of the other three flags.
        if (!scanParams.j) {
            tempByte |= 0x80;
        }
        if (scanParams.k) {
            tempByte |= 0x40;
        }
        if (scanParams.l) {
            tempByte |= 0x10;
        }
        if (scanParams.n) {
            tempByte |= 0x08;
        }
        packet.put(tempByte);
        packet.put((byte) scanParams.o);

        // Model-specific byte
        if (hostInfo.getProductName().contains("ix500")) {
            if (scanParams.k && scanParams.l) {
                packet.put((byte) 0xC1);
            } else {
                packet.put((byte) 0xC0);
            }
        } else if (hostInfo.getProductName().contains("ix100")) {
            if (scanParams.m) {
                packet.put((byte) 0xC1);
            } else {
                packet.put((byte) 0x80);
            }
        }

        if (scanParams.q) {
            packet.put((byte) 0xC1);
        } else {
            packet.put((byte) 0x80);
        }

        if (scanParams.u) {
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
        if (scanParams.v) {
            packet.put((byte) 0xA0);
        } else {
            packet.put((byte) 0x80);
        }

        if (scanParams.w) {
            packet.put((byte) 0xC0);
        } else {
            packet.put((byte) 0x80);
        }

        if (scanParams.w) {
            // A second byte also depends on w: 0x80 when set, 0x00 otherwise.
            packet.put((byte) 0x80);
        } else {
            packet.put((byte) 0x00);
        }

        packet.putShort((short) 0x00);

        // Model-specific two bytes
        if (hostInfo.getProductName().contains("ix500")) {
            packet.putShort((short) 0x0000);
        } else if (hostInfo.getProductName().contains("ix100")) {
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

        // 0x30 is 48, the byte count of each entry the loop below writes.
        packet.put((byte) 0x30);

        // One entry per element of scanParams.x
        int i = 0;
        // Each entry is 48 bytes: 2 + 4 + 4 + 8 + 5 + 2 + 4 + 3 + 1 + 3 + 12. x must be non-null.
        // More entries than the buffer holds makes put throw BufferOverflowException.
        for (i = 0; i < scanParams.x.length; i++) {
            packet.put((byte) scanParams.x[i].a);
            packet.put((byte) scanParams.x[i].b);
            packet.putShort((short) scanParams.x[i].c);
            packet.putShort((short) scanParams.x[i].d);
            packet.put((byte) scanParams.x[i].e);
            packet.put((byte) scanParams.x[i].f);
            packet.put((byte) scanParams.x[i].g);
            packet.put((byte) 0);
            packet.putInt(scanParams.x[i].h);
            packet.putInt(scanParams.x[i].i);
            packet.put((byte) scanParams.x[i].j);
            packet.put((byte) scanParams.x[i].k);
            packet.put((byte) scanParams.x[i].l);
            packet.put((byte) scanParams.x[i].m);
            packet.put((byte) scanParams.x[i].n);
            if (scanParams.x[i].o) {
                packet.put((byte) 0x01);
            } else {
                packet.put((byte) 0x00);
            }
            if (scanParams.x[i].p) {
                packet.put((byte) 0x01);
            } else {
                packet.put((byte) 0x00);
            }
            packet.put((byte) scanParams.x[i].q);
            packet.put((byte) scanParams.x[i].r);
            packet.put((byte) scanParams.x[i].s);
            packet.put((byte) scanParams.x[i].t);
            packet.putShort((short) 0x00);
            packet.put((byte) 0x00);
            if (scanParams.x[i].u) {
                packet.put((byte) 0x01);
            } else {
                packet.put((byte) 0x00);
            }
            packet.put((byte) scanParams.x[i].v);
            packet.put((byte) scanParams.x[i].w);
            packet.put((byte) 0x00);
            packet.putInt(scanParams.x[i].x);
            packet.putInt(scanParams.x[i].y);
            packet.putInt(0x00000000);
        }

        // array() returns the whole backing buffer whatever was written, so any unwritten tail
        // goes out as zeros.
        return packet.array();
    }

    private boolean sendTableCommand(CommandStatus cmdStatus) {
        logger.addLog(logTag, "Current Thread id :" + Thread.currentThread().getId() + ";Method Begin",
                3);
        cmdStatus.a();
        byte[] headerPacket = new byte[8];
        headerPacket[0] = (byte) 0xDB;
        headerPacket[1] = (byte) 0x85;
        headerPacket[3] = (byte) 0x00;
        // Bytes 5 and 6 read together as 0x010A give 266, the size of the buffer
        // buildImageTablePacket fills.
        headerPacket[5] = (byte) 0x01;
        headerPacket[6] = (byte) 0x0A;
        byte[] sendTableAnswer = new byte[40];

        byte[] packetToSend = buildPacket(headerPacket, 0, buildImageTablePacket(settings), false);

        if (packetToSend == null) {
            cmdStatus.a = ErrorCode.errLocalInfoUnknown;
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
                cmdStatus.a = ErrorCode.errSIConWritePacket;
                logger.addLog(logTag, "Current Thread id :" + Thread.currentThread().getId()
                        + ";Method End  Err : Failed to send the Send Table command.(IOException,"
                        + e.getMessage() + ")", 3);
                logger.printExceptionLog(e, 3);
                return false;
            }

            try {
                int answerLength = readPacket(dataSocket, inputStream, sendTableAnswer, 120000, 0);
                if (answerLength < 40) {
                    cmdStatus.a = ErrorCode.errSIIllegalAnswerLength;
                    logger.addLog(logTag, "Current Thread id :" + Thread.currentThread().getId()
                            + ";Method End  Err : send table Answer Packet Length is not enough.",
                            3);
                    return false;
                }
            } catch (java.net.SocketTimeoutException e1) {
                logger.addLog(logTag,
                        " Failed to read the Send Table command answer.(SocketTimeoutException)",
                        2);
                cmdStatus.a = ErrorCode.errSISockTimeOut;
                logger.addLog(logTag, "Current Thread id :" + Thread.currentThread().getId()
                        + ";Method End  Err : Failed to read the Send Table command answer.(SocketTimeoutException,"
                        + e1.getMessage() + ")", 3);
                return false;
            } catch (IOException e2) {
                logger.addLog(logTag, " Failed to read the Send Table command answer.(IOException)",
                        2);
                cmdStatus.a = ErrorCode.errSIConReadPacket;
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
            // A non-zero cmdStatus.c fails the command even when the answer parsed successfully.
            if (cmdStatus.c != 0) {
                logger.addLog(logTag, "Current Thread id :" + Thread.currentThread().getId()
                        + ";Method End  Err : Scanner Status field of answer is " + cmdStatus.c,
                        3);
                return false;
            }

        }

        logger.addLog(logTag, "Current Thread id :" + Thread.currentThread().getId()
                + ";Method End", 3);

        return true;
    }

    private boolean prepareAndSendTable(CommandStatus cmdStatus) {
        logger.addLog(logTag, "Current Thread id :" + Thread.currentThread().getId() + ";Method Begin",
                3);
        boolean proceed = true;
        cmdStatus.a();

        // Connects only when one of the three is missing. If connecting fails, the command is not
        // sent and nothing is closed.
        if (inputStream == null || outputStream == null || dataSocket == null) {
            proceed = connectWithRetry(cmdStatus);
        }

        if (proceed) {

            proceed = sendTableCommand(cmdStatus);
            if (!proceed) {
                // The connection is closed only when the command itself failed.
                closeConnection2();
            }

        }
        logger.addLog(logTag, "Current Thread id :" + Thread.currentThread().getId() + ";Method End",
                3);
        return proceed;
    }

    private byte[] buildImageTablePacket(ScanSnapSettings settings) {
        // 266 is 10 header bytes (2 + 1 + 1 + 2 + 2 + 2) plus 256 table entries.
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
        // Whichever table is chosen must hold at least 256 bytes, or this loop throws
        // ArrayIndexOutOfBoundsException.
        for (i = 0; i < 0x100; i++) {
            packet.put(table[i]);
        }
        return packet.array();
    }

    /**
     * Reads the rest of the answer from the socket, so it must run while the caller holds the
     * dataSocket lock. It leaves any extra bytes in answerBuffer for parseStartJobHeader.
     */
    private boolean parseStartJobResponse(byte[] data, CommandStatus cmdStatus) {
        logger.addLog(logTag, "Current Thread id :" + Thread.currentThread().getId() + ";Method Begin",
                3);
        boolean retValue = true;
        cmdStatus.a();

        if (data == null) {
            cmdStatus.a = ErrorCode.errParamCheckFailed;
            logger.addLog(logTag, "Current Thread id :" + Thread.currentThread().getId()
                    + ";Method End  Err : Failed to check param", 3);
            return false;
        }

        ByteBuffer responseBuf = ByteBuffer.wrap(data);
        responseBuf.order(ByteOrder.BIG_ENDIAN);

        // The length field counts the whole answer, including the 40-byte part already read, so
        // anything under 40 is rejected.
        int len = responseBuf.getInt();
        if (len < 40) {
            cmdStatus.a = ErrorCode.errLenFieldIncorrect;
            logger.addLog(logTag, "Current Thread id :" + Thread.currentThread().getId()
                    + ";Method End  Err : start job data length incorrect", 3);
            return false;
        }

        int key = responseBuf.getInt();
        if (getKeyCode() != key) {
            cmdStatus.a = ErrorCode.errKeyFieldIncorrect;
            logger.addLog(logTag, "Current Thread id :" + Thread.currentThread().getId()
                    + ";Method End  Err : start job key field incorrect", 3);
            return false;
        }

        cmdStatus.b = responseBuf.getInt();
        cmdStatus.c = responseBuf.getInt();
        // 4 + 4 + 4 + 4 + 24 = 40, so this consumes the fixed answer exactly.
        byte[] temp = new byte[24];
        responseBuf.get(temp);
        // Any length beyond the 40-byte header is read as extra answer data,
        // which is the 8-byte start job header
        int answerLength = len - 40;
        // Only lengths from 40 to 48 are accepted. Example: a length field of 48 reads 8 more
        // bytes.
        if (answerLength > 8) {
            cmdStatus.a = ErrorCode.errLenFieldIncorrect;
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
                    cmdStatus.a = ErrorCode.errSIIllegalAnswerLength;
                    logger.addLog(logTag, "Current Thread id :" + Thread.currentThread().getId()
                            + ";Method End  Err : start job Answer Packet Length is not enough.",
                            3);
                    return false;
                }
            } catch (java.net.SocketTimeoutException e1) {
                logger.addLog(logTag,
                        " Failed to read the StartJob command answer.(SocketTimeoutException)",
                        2);
                cmdStatus.a = ErrorCode.errSISockTimeOut;
                logger.addLog(logTag, "Current Thread id :" + Thread.currentThread().getId()
                        + ";Method End  Err : Failed to read the StartJob command answer.(SocketTimeoutException,"
                        + e1.getMessage() + ")", 3);
                return false;
            } catch (IOException e2) {
                logger.addLog(logTag, " Failed to read the StartJob command answer.(IOException)",
                        2);
                cmdStatus.a = ErrorCode.errSIConReadPacket;
                logger.addLog(logTag, "Current Thread id :" + Thread.currentThread().getId()
                        + ";Method End  Err : Failed to read the StartJob command answer.(IOException,"
                        + e2.getMessage() + ")", 3);
                logger.printExceptionLog(e2, 3);
                return false;
            }
        } else {
            // A null answerBuffer makes the following parseStartJobHeader fail with
            // errParamCheckFailed. An answer with no extra bytes therefore never completes
            // startJob.
            answerBuffer = null;
            logger.addLog(logTag, "Socket communication end(startJob)", 3);
        }
        logger.addLog(logTag, "Current Thread id :" + Thread.currentThread().getId() + ";Method End",
                3);
        // The extra bytes are already read before this check, so a non-zero status still consumes
        // the whole answer from the stream.
        if (cmdStatus.b != 0) {
            return false;
        }

        return retValue;
    }

    private boolean parseStartJobHeader(byte[] data, CommandStatus cmdStatus) {
        logger.addLog(logTag, "Current Thread id :" + Thread.currentThread().getId() + ";Method Begin",
                3);
        boolean retValue = true;

        // Only exactly 8 bytes pass. An extra length from 1 to 7 is accepted by
        // parseStartJobResponse but rejected here.
        if (data == null || data.length != 8) {
            cmdStatus.a = ErrorCode.errParamCheckFailed;
            logger.addLog(logTag, "Current Thread id :" + Thread.currentThread().getId()
                    + ";Method End  Err : Failed to check param", 3);
            return false;
        }

        ByteBuffer responseBuf = ByteBuffer.wrap(data);
        responseBuf.order(ByteOrder.BIG_ENDIAN);

        // Only the first 4 of the 8 bytes are read. cmdStatus is not reset here, so the b and c
        // values from the response stay set.
        cmdStatus.d = responseBuf.getInt();
        logger.addLog(logTag, "Current Thread id :" + Thread.currentThread().getId() + ";Method End",
                3);
        return retValue;
    }

    private boolean startJob(int param, CommandStatus cmdStatus) {
        logger.addLog(logTag, "Current Thread id :" + Thread.currentThread().getId() + ";Method Begin",
                3);
        cmdStatus.a();
        byte[] headerPacket = new byte[6];
        headerPacket[0] = (byte) 0xD5;
        // Both bytes are 8, the length of the payload buildStartJobPacket returns.
        headerPacket[4] = (byte) 0x08;
        headerPacket[5] = (byte) 0x08;
        byte[] startJobAnswer = new byte[40];

        byte[] packetToSend = buildPacket(headerPacket, 8, buildStartJobPacket(param), false);

        if (packetToSend == null) {
            cmdStatus.a = ErrorCode.errLocalInfoUnknown;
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
                cmdStatus.a = ErrorCode.errSIConWritePacket;
                logger.addLog(logTag, "Current Thread id :" + Thread.currentThread().getId()
                        + ";Method End Err : Failed to send the Start Job command.(IOException," + e.getMessage()
                        + ")", 3);
                logger.printExceptionLog(e, 3);
                return false;
            }

            try {
                // Only the fixed 40 bytes are read here. Any extra bytes are read inside
                // parseStartJobResponse while the lock is still held.
                int answerLength = readPacket(dataSocket, inputStream, startJobAnswer, 120000, 0);
                if (answerLength < 40) {
                    cmdStatus.a = ErrorCode.errSIIllegalAnswerLength;
                    logger.addLog(logTag, "Current Thread id :" + Thread.currentThread().getId()
                            + ";Method End Err : start job Answer Packet Length is not enough.",
                            3);
                    return false;
                }

            } catch (java.net.SocketTimeoutException e1) {
                logger.addLog(logTag, " Failed to read the Start Job command answer.(SocketTimeoutException)",
                        2);
                cmdStatus.a = ErrorCode.errSISockTimeOut;
                logger.addLog(logTag, "Current Thread id :" + Thread.currentThread().getId()
                        + ";Method End Err : Failed to read the Start Job command answer.(SocketTimeoutException,"
                        + e1.getMessage() + ")", 3);
                return false;
            } catch (IOException e2) {
                logger.addLog(logTag, " Failed to read the Start Job command answer.(IOException)",
                        2);
                cmdStatus.a = ErrorCode.errSIConReadPacket;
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
                        + ";Method End Err : start Job Status field of answer is " + cmdStatus.b,
                        3);
                return false;
            }
            if (cmdStatus.c != 0) {
                logger.addLog(logTag, "Current Thread id :" + Thread.currentThread().getId()
                        + ";Method End Scanner Status field of answer is " + cmdStatus.c, 3);
                return false;
            }
            boolean status = parseStartJobHeader(answerBuffer, cmdStatus);
            if (status) {
                // Runs only after the response, the status field and the 8-byte header have all
                // passed.
                stopAutoDisconnect();
            }
            logger.addLog(logTag, "Current Thread id :" + Thread.currentThread().getId() + ";Method End",
                    3);
            return status;
        }
    }

    private byte[] buildStartJobPacket(int param) {
        ByteBuffer packet = ByteBuffer.allocate(8);
        packet.order(ByteOrder.BIG_ENDIAN);

        // Example: param 1 gives 00 00 00 01 00 00 00 00.
        packet.putInt(param);
        packet.putInt(0);

        return packet.array();
    }

    private boolean prepareAndStartJob(int jobCommand, CommandStatus cmdStatus) {
        boolean proceed = true;
        cmdStatus.a();
        logger.addLog(logTag, "Method begin", 3);

        // Same lazy connect as prepareAndSendTable.
        if (inputStream == null || outputStream == null || dataSocket == null) {
            proceed = connectWithRetry(cmdStatus);
        }

        if (proceed) {

            proceed = startJob(jobCommand, cmdStatus);
            if (!proceed) {
                // The connection is closed only when startJob itself failed.
                closeConnection2();
            }

        }
        logger.addLog(logTag, "Method end", 3);
        return proceed;
    }

    public boolean finishJob(CommandStatus cmdStatus, boolean doReset) {
        cmdStatus.a();
        boolean proceed = true;

        if (inputStream == null || outputStream == null || dataSocket == null) {
            proceed = connectWithRetry(cmdStatus);
        }

        if (proceed) {

            proceed = startPaper(cmdStatus);
            // With doReset the connection is closed whether startPaper succeeded or not. It is not
            // closed when connecting failed.
            if (doReset) {
                closeConnection2();
            }
        }

        return proceed;
    }
}
