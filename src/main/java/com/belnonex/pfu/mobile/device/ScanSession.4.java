package com.belnonex.pfu.mobile.device;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

class ScanSession {

	private static final int MAX_COMMAND_SIZE = 40;

	private static final int MAX_TIME_OUT = 120 * 1000;

	// size of the hardware status information requested from the scanner
	private static final int HARDWARE_STATUS_SIZE = 0x20;

	static final byte[] ZERO_PAD;
	static PFULog logger;
	static String logTag;
	static int sessionCount;
	volatile boolean stopRequested = false;

	// scanner connection and data settings
	private volatile boolean running = false;
	private Socket dataSocket = null;
	private InputStream inputStream = null;
	private OutputStream outputStream = null;
	private byte[] answerBuffer = null;

	HardwareStatus hardwareStatus = null;

	// image data received.
	private byte[] imageBuffer = null;

	public boolean cancelled = false;
	PdfCreator pdfCreator = null;
	private String deviceAddress = null;
	boolean batteryStopped = false;

	// ///////////////////////////////////////////////////////////////////
	// Scan process
	// ///////////////////////////////////////////////////////////////////

	private static final int SCANNER_STATUS_BUSY = 8;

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
				if (result.statusCode == 0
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
									+ result.statusCode, 2);
					return false;
				}
			} while (result.statusCode == 0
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
	private boolean getHardwareStatus(boolean release, ScanResult result) {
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

		result.statusCode = (int) data.getInt() & 0xffffffff;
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
		return result.statusCode == 0;
	}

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
					+ result.statusCode, 2);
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

		result.statusCode = data.getInt();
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
		return (result.statusCode == 0);
	}

}
