package com.belnonex.pfu.mobile.device;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Calendar;
import java.util.TimeZone;

/**
 * Holds one data socket to the scanner at a time. hostInfo, appContext, aborted and the cached MAC
 * are static and shared by every instance.
 */
class ScannerConnection {
	static PFULog logger; 
	static String logTag;
	static int retryCount;
	static com.belnonex.pfu.mobile.device.HostInfo hostInfo;
	volatile boolean stopRequested = false;
	private volatile boolean running = false;
	private Socket dataSocket = null;
	private InputStream inputStream = null;
	private OutputStream outputStream = null;
	private byte[] answerBuffer = null;
	private volatile boolean active = false;
	static Context appContext;
	private String deviceAddress = null;
	public static boolean aborted = false;
	private static short InterfaceVersion;

	static final byte[] ZERO_PAD;
	static final byte[] FILL_PAD;
	
	private byte[] buildReservePacket(byte[] MAC, int addressNumber, int specialRight, int lastContact, int hostType) {
	    java.nio.ByteBuffer buffer;
	    // The fields below fill exactly 128 bytes: 16 header, 6 local MAC, 2, 8, 2 version, 2, 4
	    // host type, 4 flag, 8, 48 MAC, 8 date and time, 8, 4 offset, 8. Adding a field without
	    // raising this length throws BufferOverflowException.
	    int packetLength = 128;
	    int pos;
	    byte[] packetToSend = null;
	    
	    // Host type 2: firmware update tool, 1: mobile
	    if(hostType == 2 || hostType == 1)
	    { 
	        // A MAC longer than the 48-byte field is rejected; a shorter one is zero-padded below.
	        if(MAC != null && MAC.length > 48)
	            return packetToSend;
	        
	    	buffer = java.nio.ByteBuffer.allocate(packetLength);

	        buffer.order(java.nio.ByteOrder.BIG_ENDIAN);
	        
	        buffer.putInt(packetLength);
	        buffer.putInt(getKeyCode());
	    	buffer.putInt(17);
	    	buffer.putInt(0);
	    	
    		byte[] macAddressHex = null;

	        macAddressHex = this.getMacBytes(appContext);
	        
	        // Without a local MAC the request is not built and null is returned.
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
	        buffer.putShort(InterfaceVersion);

	        buffer.put((byte) lastContact); //LastContactAddressNumber
	        buffer.put((byte) 0);
	        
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
	            // Flag telling whether the 48-byte MAC field below holds a value.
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
	            
	            // If the calendar lookup throws, date and time are both sent as zero rather than
	            // aborting the reservation.
	            try {
	                Calendar sysCal = Calendar.getInstance();
	                int year = sysCal.get(Calendar.YEAR);
	                int month = sysCal.get(Calendar.MONTH) + 1;
	                int day = sysCal.get(Calendar.DAY_OF_MONTH);
	                // Calendar.MONTH is zero-based, hence the +1. The year takes the upper 16
	                // bits, the month and day one byte each.
	                reservingDate = (year << 16) | (month << 8) | (day);
	                int hour = sysCal.get(Calendar.HOUR_OF_DAY);
	                int minute = sysCal.get(Calendar.MINUTE);
	                int seconds = sysCal.get(Calendar.SECOND);
	                                    
	                // For example 13:05:09 packs to 0x0D050900; the low byte is always zero.
	                reservingTime = (hour << 24) | (minute << 16) | (seconds << 8);

	            } catch(IllegalArgumentException e) {
	                logger.addLog(logTag, " Failed to get current date and time for scanner reserving.", 2);      
	                logger.printExceptionLog(e, 3);
	            }                
	            buffer.putInt(reservingDate); //Date
	            buffer.putInt(reservingTime); //Time

	        buffer.putInt(0);
	        buffer.putInt(0);
	        
	        if(InterfaceVersion >= 4) {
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
	            
	            // The stored value is the negative of the local UTC offset: at GMT+9 the GMT wall
	            // clock, read as local time, lies 9 hours back, giving -32400 seconds; at GMT-5 it
	            // gives +18000.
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

	private static byte[] cachedBytes;

	/**
	 * Gets MAC address of WiFi, converting to Byte array.
	 * 
	 * @return the MAC address as byte array, or null if it is not available
	 */
	private byte[] getMacBytes(Context context) {

		String macAddressString ="";
		
		// The parsed MAC is cached in a static field, so once set, the Wi-Fi state is not checked
		// again for any instance.
		byte[] rawBytes = cachedBytes;
		
		if(rawBytes == null) {
			WifiManager wifiMan = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			
			if ((wifiMan == null) || (wifiMan.isWifiEnabled() == false)){
				logger.addLog(logTag, " WIFI Not Enabled!", 2);      
				return null;
			}
			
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
		        	// The string is read at every third character, so it must have two hex digits
		        	// and one separator per byte, at least 17 characters in all.
		        	str = macAddressString.substring(i*3, i*3+1); 
		            // One hex digit shifted left by 4 overflows into the sign bit, e.g. 0xA gives
		            // (byte) -96; adding low nibble 0xB gives -85, which is 0xAB.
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
	 * Discards bytes still waiting on the stream so they are not read as the answer to the next
	 * command.
	 */
	private void skipGarbage(InputStream input) {
		logger.addLog(logTag, "Current Thread id :"+ Thread.currentThread().getId() + ";Method Begin ", 3);
	    if(input != null) {
	        try {
	            // available() only counts bytes already received; data arriving after this loop is
	            // not discarded.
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

	private boolean sendWithRetry(OutputStream output, byte[] byteData, int delay, int retry) throws IOException {
	    boolean ret = false;
	    // This local hides the static retryCount field, so the static value is never changed here.
	    int retryCount = 0;

	    if(byteData == null || output == null) {
	        throw new IOException("output is null or byteData is null");   
	    }

	    // Makes at most retry+1 write attempts; retry 0 means a single attempt whose failure is
	    // rethrown. Returns false without writing if active is false or aborted is set.
	    for(retryCount = 0; (retryCount <= retry) && (active == true) && (aborted == false); ) {
			try {
				output.write(byteData);
				ret = true;
				break; //for loop
			} catch (IOException e) {
				logger.addLog(logTag, " Packet Sending Failed. Retry... ", 2);      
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
	 * Expected 20-byte layout: length, key code, status, then a 2-byte interface version; the last
	 * 6 bytes are not read.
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
	    // A version below 2 is rejected before the status is looked at.
	    if(cIfVer < 2) {
	        result.errorCode = ErrorCode.errReserveScannerIFVer;
	        return false;
	    }

	    // A non-zero status returns false with errorCode left at its reset value, so callers must
	    // check status to tell this from a field error.
	    ret = (result.status == 0);

	return ret;
	}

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
		    
		    // Closed whether the inquiry succeeded or failed, but only when the connection was
		    // made.
		    closeConnection2();
		}

		logger.addLog(logTag, "Current Thread id :"+ Thread.currentThread().getId() + ";Method End", 3);     
		return ret;
	}

	private boolean connectWithRetry(ScanResult result) {
	    boolean ret = true;
	    int count = 0;
	    
		logger.addLog(logTag, "Current Thread id :"+ Thread.currentThread().getId() + ";Method Begin", 3);     
	    result.reset();
	    
	    // The loop ends after the first failed connectSocket call because count reaches 1 at once;
	    // socket-level retries happen inside connectSocket. If active is false the loop body never
	    // runs and ret stays true.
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
				// Each blocking read on this socket waits at most 100 ms; readPacket is given its
				// own timeout for the whole answer.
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

		    if(retFlag == true) {
		        retFlag = checkConnectAnswer(answer, result);
		        if(retFlag == false) {
		    		logger.addLog(logTag, "Current Thread id :"+ Thread.currentThread().getId() + "; Err : SI: Scanner interface connection ACK packet is incorrect.", 3);        
		        }
		    }
		} catch (SocketTimeoutException e) {
			// Only filled in when no step has set a more specific code, so the first recorded
			// cause is kept.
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

	
	private boolean checkConnectAnswer(byte[] answer, ScanResult result) {
	    ByteBuffer wrapper;
	    boolean ret = false;
	    int length;

	    result.reset();
	    
	    // Expected 16-byte layout: length, key code, status; the last 4 bytes are not read.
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

	    // As with the reserve answer, a non-zero status gives false while errorCode stays at its
	    // reset value.
	    ret = (result.status == 0);

	    return ret;
	}

	private boolean closeConnection2() {
	    boolean ret = true;
	    
	    logger.addLog(logTag, "Current Thread id :"+ Thread.currentThread().getId() + ";Method begin", 3);        
	    try {
	        if (inputStream != null) {
	            // Input is shut down instead of closing the stream, because closing a socket
	            // stream also closes the socket.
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

	    
	    // Each resource is released in its own try so one failure does not stop the rest, and
	    // every field is set to null even when its close fails.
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
	            // Closing outputStream above already closes the socket, so this check avoids a
	            // second close.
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

	    command[0]= 0x12;
	    
	    // Inquiry type 0: standard, 2: vital product data
	    if (inquiryType == 0) {
	    	logger.addLog(logTag, "Current Thread id :"+ Thread.currentThread().getId() +";(SSResult result) : INQUIRY_STATUS_STANDARD", 2);      
	        // Byte 4 matches command_length: 0x60 is 96.
	        command[4]= 0x60;
	    }
	    else if (inquiryType == 2) {
	    	logger.addLog(logTag, "Current Thread id :"+ Thread.currentThread().getId() +";(SSResult result) : INQUIRY_STATUS_VITAL_PRODUCT_DATA_JBMS", 2);      
	        command[1]= 0x1;
	        command[2]= -16;  //240
	        // -112 is 0x90, i.e. 144, matching command_length below; byte 2 -16 is 0xF0.
	        command[4]= -112;  //144
	        command_length = 144;
	    }
	    else {
	        // Any other type falls back to the standard 96-byte request.
	        command[4]= 0x60; 
	    }

	    packetToSend = buildPacket(command, command_length, null, false);

	    // A null packet is reported as missing local information.
	    if(packetToSend == null) {
	        result.errorCode = ErrorCode.errLocalInfoUnknown;
	        logger.addLog(logTag, "Current Thread id :"+ Thread.currentThread().getId() + ";Method End Err : packetToSend is null", 3);   
	        return false;
	    }

	    // dataSocket must be set, i.e. connectSocket must have succeeded, or this throws
	    // NullPointerException. Holding the lock keeps the skip, send and read on this socket
	    // together.
	    synchronized(dataSocket) {
	        skipGarbage(inputStream);

	        /* send command */
	        try {
	            // Zero delay and zero retries: one write attempt only.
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

	            // Waits up to 120000 ms for the inquiry answer, much longer than the 3000 ms used
	            // for the connection answer.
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
	            ret = parseInquiryData(answerBuffer, inquiryType, result);
	        }
	    }

		return ret;
	}
}
