package com.belnonex.pfu.mobile.device;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;

/**
 * Holds two connections: commandSocket with aiInput/aiOutput for the wifi status query, and
 * dataSocket with inputStream/outputStream for end-job and consumables. Each exchange locks its
 * own socket object, so one exchange per socket runs at a time.
 */
class ScanSession {

    /**
     * Read timeout for the 32-byte wifi status answer; the data-socket commands wait 120000 ms
     * (two minutes) instead.
     */
    private static final int AI_TIMEOUT_MS = 5000;

    /**
     * Bounds the attempts in queryWifiStatus. At 1 a socket timeout closes the connection and ends
     * the loop with no second try.
     */
    private static final int MAX_RETRY = 1;
	static final byte[] ZERO_PAD;
	static final byte[] FILL_PAD;

    static PFULog logger;
    static String logTag;
    static int statusCode;
    static boolean globalFlag;

    // begin task attribute
    volatile boolean stopRequested = false;
    public static boolean aborted = false;
    static Boolean connectingFlag;
    private static byte[] cachedBytes = null;
	

    volatile boolean abortRequested = false;
	
    private volatile boolean m_bRun = false;
    
	private Socket commandSocket = null;
    private InputStream aiInput = null;
    private OutputStream aiOutput = null;
     
    private Socket dataSocket = null;
    private InputStream inputStream = null;
    private OutputStream outputStream = null;
    
    /**
     * requestConsumables hands this field to parseConsumables, which accepts it only when it is
     * exactly 32 bytes long.
     */
    private byte[] answerBuffer = null;
    
    PFUSSDevice device = null;
        
    static Context appContext;
    
    static HostInfo hostInfo;
    
    ScanSnapSettings settings = null;
    String dirPath = null;
    boolean infoFetched = false;
    private boolean hasPendingFiles = false;
    private ArrayList pendingCommands = new ArrayList();
    public Boolean dualScanFlag = false;
    private Thread scanThread = null;
    public boolean activeFlag = false;
    PdfCreator pdfCreator = null;
    private String saveFilePath = null;
    private boolean dataReady = false;

    /**
     * Connects only when one of the three data-connection fields is null, otherwise reuses the
     * open one. The connection is closed only when the request actually ran and closeAfter is
     * true.
     */
    private boolean connectAndExecuteRequest(ScanResult result, boolean closeAfter) {
        result.reset();
        boolean success = true;
        if (inputStream == null || outputStream == null || dataSocket == null) {
            success = connectWithRetry(result);
        }
        if (success) {
            success = executeRequest(result);
            if (closeAfter) {
                closeConnection2();
            }
        }
        return success;
    }
    
   /**
    * Returns true as soon as the thread starts; the outcome of the end-scan exchange is not
    * reported here. Throwable is caught so that a failure to create or start the thread also
    * yields false.
    */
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

    private boolean endScan(boolean isStopStop) {
        logger.addLog(logTag, "Current Thread id :" + Thread.currentThread().getId() + ";Method Begin", 3);
        try {
            // A fresh ScanResult is passed, so the error code is dropped and the caller sees only
            // true or false.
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
   
    /**
     * Needs dataSocket, inputStream and outputStream already set; the synchronized block
     * dereferences dataSocket. Succeeds only if the send works, at least 40 bytes come back,
     * parseScannerResponse accepts them and scannerStatus is 0.
     */
    private boolean sendEndJob(ScanResult result) {
    	boolean success = true;
    	logger.addLog(logTag, "Current Thread id :" + Thread.currentThread().getId() + ";Method Begin",3);
    	byte[] packetToSend = null;
    	byte[] storedArray = null;
    	int packetSizeWrite = 40;
    	int owlTimeout = 120000;
    	result.reset();
    	// Six-byte command header: byte 0 is set, the other five stay zero as Java initialises
    	// them.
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
                // Runs before the send, so whatever it drains is left over from earlier traffic
                // and not this command's answer.
                skipGarbage(inputStream);
                // send
                logger.addLog(logTag, "Socket communication begin(endJob)", 3);
                boolean sent = true;
                try {
                    // An IOException here skips the read entirely and leaves errSIConWritePacket
                    // in result.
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
                        // A short read fails the command even if the bytes that did arrive would
                        // parse.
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
        					// Hex dump for the log only; any exception is swallowed so logging can
        					// never change the result. Each byte gives five characters, e.g.
        					// (byte) 0xd6 prints as "0xD6 ".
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
            // Auto-disconnect is started only on success; on failure the connection is left as it
            // is for the caller.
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
    	// Connects only if a data-connection field is missing, like connectAndExecuteRequest.
    	if (inputStream == null || outputStream == null || dataSocket == null){
    		isConnect = connectWithRetry(result);
    	}else{
    		isConnect = true;
    	}

        
        if (isConnect == false) {
        	success = false;
        } else {
        	// With a bound of 1 the body runs once. With a higher bound, only a socket timeout
        	// would repeat sendEndJob; success or any other error ends the loop.
        	for(int i = 0; i < 1; i++){
        		success = sendEndJob(result);

				if (success == true || result.errorCode != ErrorCode.errSISockTimeOut) {
					break;
				}
        	}
        	
            // Closes after the attempt whether it succeeded or not, but only when isStopStop is
            // set and the connection was made.
            if (isStopStop) {
				closeConnection2();
            }
        }
        return success;
	}
    
    public void fetchScannerInfo() {
        // Returns at once; the work runs on a new thread. Nothing here sets infoFetched, and calls
        // made before it becomes true each start a thread.
        if (this.infoFetched == false) {
            Thread t = new Thread(null, new ScannerInfoTask(this),
                    "Get ScannerInfo Thread");
            t.start();
        }
    }
    
    private boolean getConsumables(DeviceCounters counters, final ScanResult result) {
    	boolean success = false;
        result.reset();
		// Unlike sendEndScan, always calls connectWithRetry even if a connection exists, and
		// always closes after the request once connected.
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
			// Byte 4 is 0x20 = 32, the same 32 passed to buildPacket and the size parseConsumables
			// requires.
			storedArray[0] = (byte) 0xd9;
			storedArray[4] = (byte) 0x20;
			
			packetToSend = buildPacket(storedArray, 32, null, false); 
		    if (packetToSend == null) { // problem with building packet
		        result.errorCode = ErrorCode.errLocalInfoUnknown;
		        success = false;
		    } else {
		        synchronized (dataSocket) {
		            byte[] answerAll = new byte[packetSizeWrite];
		            // Same ordering as sendEndJob: leftover input is drained before the command
		            // goes out.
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
		                            // Counters are read from answerBuffer, not from answerAll;
		                            // success then depends on parseConsumables alone.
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

    
    /**
     * Resets result, so status values set by the earlier response parse are cleared. Requires
     * exactly 32 bytes and reads only the first 12 as big-endian ints: found at 0, lost at 4,
     * retries at 8. Bytes 12 to 31 are ignored. Example: bytes 00 00 01 00 at offset 0 give found
     * = 256.
     */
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
		// Cleared first so that a failed query, or an answer without the battery bit, leaves -1
		// rather than an older level.
		hostInfo.setBatteryLevel(-1);
		int retry = 0;
		ScanResult result = new ScanResult();
		// Shares the monitor with the synchronized startScan, so a wifi query and a scan start
		// never overlap.
		synchronized (this) {
			// A failed connectAppIF ends the loop at once with -1.
			while (retry < MAX_RETRY && connectAppIF(result, true)) {
				logger.addLog(logTag, "do Connect AppIF succeed.", 3);
				if (requestWifiStatus(result)) {
					// res is set only when requestWifiStatus returns true. parseWifiStatus may
					// already have stored a wifi status in hostInfo when the answer's status field
					// is non-zero, yet res stays -1.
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
            // Needs commandSocket, aiInput and aiOutput set by connectAppIF; the lock keeps other
            // command-socket exchanges out until the answer is read.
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
                    	// Answers shorter than 32 bytes fail with errAIIllegalAnswerLength and are
                    	// not parsed.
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

    /**
     * Big-endian layout of 32 bytes: length 32, getKeyCode(), 48, 0, then macAddr, two zero bytes
     * and two zero ints. 16 + 6 + 2 + 8 = 32, so macAddr fits only up to 6 bytes; a longer one
     * makes a later put throw BufferOverflowException. A null macAddr yields null, which the
     * caller reports as errLocalInfoUnknown.
     */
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
    
    /**
     * Rejects anything that is not exactly 32 bytes, a length field other than 32, or a key other
     * than getKeyCode(). Those early returns leave hostInfo untouched. After that, hostInfo is
     * updated even when the status field is non-zero and false is returned.
     */
    private boolean parseWifiStatus(byte[] byteArray, ScanResult result) {
		logger.addLog(logTag, "Current Thread id :"
                        + Thread.currentThread().getId() + ";Method Begin ",3);
		boolean success = true;
		// 2 is kept when bits 0x80 and 0x40 are both set. Otherwise 0x80 with 0x20 gives 3, 0x80
		// alone gives 1, and no 0x80 gives 0.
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
	
		    // battery is sign-extended to int before the mask, which does not change the test:
		    // 0xA0 becomes -96, and -96 & 0x80 = 0x80 > 0.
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
			    // Only read when bit 0x80 is set. The byte is signed, so a raw 0xC8 is stored as
			    // -56.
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
    
    /**
     * Clears per-scan output state; startScan calls it only for a file type other than 0.
     */
    private void resetScanState() {
    	logger.addLog(logTag, "Current Thread id :" + Thread.currentThread().getId() + " ; Method Begin",3);
    	dataReady = false;
		saveFilePath = null;
		pdfCreator = null;
		hasPendingFiles = false;
		pendingCommands.clear();
    	logger.addLog(logTag, "Current Thread id :" + Thread.currentThread().getId() + " ; Method End",3);
	}

	public synchronized boolean startScan(ScanSnapSettings settings, String dir) {
		logger.addLog(logTag, "Current Thread id :" + Thread.currentThread().getId() + ";Method Begin",3);
		boolean success = true; // optimism
		// Checked before any status is reported, so a null settings leaves the device status
		// unchanged.
		if (settings == null) {
			success = false;
			logger.addLog(logTag, "Current Thread id :"	+ Thread.currentThread().getId() + ";Method End Err : settings is null",3);
			return success;
		}
		// Reported before the busy check, so a call rejected because dualScanFlag is already true
		// has still emitted this status.
		device.updateScanStatus(40961);
		synchronized (dualScanFlag) {
			// Only one scan at a time; a successful start leaves dualScanFlag true, and this
			// method never clears it on that path.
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
		// Type 0 writes straight into dir; any other type uses a hidden subfolder, e.g.
		// "/sdcard/scan" becomes "/sdcard/scan/.temp/".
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
			// Undoes the busy flags set above so that a later startScan is not rejected, then
			// reports the start failure.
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

	/**
	 * Not synchronized, and it neither checks nor sets dualScanFlag, though its failure path
	 * clears it the same way startScan does.
	 */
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
}
