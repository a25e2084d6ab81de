package com.belnonex.pfu.mobile.device;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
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

/**
 * Opens the app-interface command socket to the device in hostInfo and reads a 16-byte connect
 * ACK, then sends a reserve request and reads a 20-byte answer. Failures come back through
 * ConnectionResult, and notifyConnectError turns them into a local broadcast.
 */
class ScannerConnection {

	static PFULog logger;
	static Context appContext;
	static String logTag;
	
	static HostInfo hostInfo = null;
	
	/**
	 * aborted is static, so setting it stops readPacket in every instance.
	 */
	static public boolean aborted = false;
	static final byte[] ZERO_PAD;
	
	static final byte[] FILL_PAD;

	volatile boolean stopRequested = false;
	private volatile boolean running = false;
	
	private Socket command_sock = null;
	private InputStream recvStream = null;
	private OutputStream sendStream = null;
	private volatile boolean toolClosing = false;
	private volatile boolean active = false;
	
	boolean connected = false;
	private int sequenceNumber = 0;
	
	PFUSSDevice device = null;
	private String devPassword = null;
	
	/**
	 * Nothing is broadcast for errNone or while toolClosing is set. The error sent is 1 for
	 * occupied by the tool or status -4, 2 for a rejected password or status -3/-2, 5 for
	 * cancelled, thread-join or unknown-target errors, and 4 for everything else.
	 */
	private void notifyConnectError(ConnectionResult res){
		if(res.errorCode.compareTo(ErrorCode.errNone) != 0 && !toolClosing){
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
	    	// LocalBroadcastManager delivers only to receivers registered in this app's process.
	    	LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(appContext);
	        Intent intent = new Intent("com.belnonex.pfu.mobile.device.notify.PfuDeviceFailToConnect.msg");
	        intent.putExtra("com.belnonex.pfu.mobile.device.notify.PfuDeviceFailToConnect.data", error);
	        broadcastManager.sendBroadcast(intent);	
		}
	}
	
	private boolean connect(ConnectionResult res) {
		logger.addLog(logTag, "Current Thread id :" + Thread.currentThread().getId() + ";Method Begin", 3);
		res.reset();
		boolean ret = true;
		synchronized(this) {
			// connected is cleared first under the lock, so a failed attempt never leaves it true
			// from an earlier run.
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
	private boolean authenticate(ConnectionResult res) {
		logger.addLog(logTag, "Current Thread id :" + Thread.currentThread().getId() + ";Method Begin", 3);
		
		boolean ret = true;
		res.reset();
		byte[] md5Pass = null;
		int tryCount = 0;
		
		// hostInfo is static and shared, so it is checked here and again in connectSocket.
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
			LocalDeviceInfo lInfo = LocalDeviceInfo.get(appContext);
			if(lInfo != null) {
				final int keyCode = lInfo.getCode();
				String password;
				// Counts rejected passwords; the retry count is kept across reconnections.
				int passwordFailCount = 0;
				int retryCount = 0;
				
				if(hostInfo.getNeedPassword()) {
					password = device.getPassword();
					if(password == null || password.equals("")) {
						// With no stored password, the last four characters of the host name are
						// used, e.g. "HOSTNAME1234" gives "1234". Names of four characters or
						// fewer are used whole.
						password = hostInfo.getHostName();
						if(password.length() > 4) {
							password = password.substring(password.length() - 4);
						}
					}
					
					md5Pass = PasswordEncoder.encode(password);
					if(md5Pass != null) {
						// tryCount caps rejected passwords: 4 when encoding succeeded, 3
						// otherwise.
						tryCount = 4;
					}
					else {
						tryCount = 3;
					}
				}
				else {
					// A 48-byte buffer passes the length check in tryReserveScanner. password
					// stays null, so setPassword stores null on success.
					md5Pass = new byte[48];
					tryCount = 3;
					password = null;
				}
				
				// Each pass opens a socket, tries to reserve and closes the socket. A new pass
				// starts only after a rejected password, and only while active.
				while(active == true) {
					if(hostInfo.getNeedPassword() && md5Pass == null) {
						res.errorCode = ErrorCode.errReserveScannerPSWIncorrect;
						logger.addLog(logTag, "Current Thread id :" + Thread.currentThread().getId() + ";Method End Err : Password is null", 3);
						return false;
					}
					
					if(connectWithRetry(res, false) == false) {
						logger.addLog(logTag, "the connect if is err!", 2);
						logger.addLog(logTag, "Current Thread id :" + Thread.currentThread().getId() + ";Method End", 3);					
						return false;
					}

					while(retryCount < 2 && active == true) {
						if(tryReserveScanner(md5Pass, keyCode, sequenceNumber, 1, res) == true) {
							// Only a successful reservation stores the password, including the
							// host-name fallback.
							device.setPassword(password);
							logger.addLog(logTag, "Current Thread id :" + Thread.currentThread().getId() + ";Method End", 3);
							// The command socket is closed even on success, so a true result means
							// the device was reserved, not that a socket is left open.
							closeConnection();
							return true;
						}

						// A read timeout ends authentication at once. Neither the password count
						// nor the 3 s retry applies.
						if(res.errorCode == ErrorCode.errAISockTimeOut) {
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
							// After one rejection md5Pass is cleared, so when the device needs a
							// password the next pass stops at the null check above with
							// errReserveScannerPSWIncorrect instead of sending again.
							md5Pass = null;
							if(passwordFailCount >= tryCount) {
								res.errorCode = ErrorCode.errReserveScannerPSWIncorrect;
								logger.addLog(logTag, "Current Thread id :" + Thread.currentThread().getId() + ";Method End Err : Connection retry is over.", 3);
								closeConnection();
								return false;
							}
							// Leaves the inner loop so the socket is closed and reopened before
							// the next attempt.
							break;
						}
						else {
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
					
					// connectSocket opens a fresh socket into command_sock on the next pass, so
					// the current one is closed first.
					closeConnection();
				}
				
				// Reached only once active turns false. Any code other than a timeout is replaced
				// by errReserveScannerCancelled.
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


	
	private boolean connectWithRetry(ConnectionResult res, boolean timeAdjust) {
		logger.addLog(logTag, "Current Thread id :" + Thread.currentThread().getId() + ";Method Begin", 3);
		
		res.reset();
		boolean ret = true;
		
		// A failed connectSocket bumps i to at least 1 and ends the loop, so each call makes one
		// connectSocket attempt. connectSocket retries the TCP connect itself.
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
	private boolean connectSocket(ConnectionResult res, boolean timeAdjust) {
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
			// Runs once: success breaks out, and an unknown host returns false with
			// errConUnknownTargetAddr.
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
				
				// Each attempt makes a new Socket with a 3000 ms connect timeout. The third
				// failure is rethrown to the outer catch, which keeps errAIConCreateSocket because
				// it only fills in a code while none is set.
				for(int tryCount = 0; tryCount < 3; tryCount ++){
					try{
						command_sock = new Socket();
						command_sock.connect(new InetSocketAddress(destAddr.getHostAddress(), hostInfo.getPort2()), 3000);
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
					// This 100 ms timeout lasts only until readPacket, which sets its own read
					// timeout before reading.
					command_sock.setSoTimeout(100);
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
					recvStream = command_sock.getInputStream();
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
					sendStream = command_sock.getOutputStream();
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
					// The ACK wait is 3000 ms with timeAdjust and 30000 ms otherwise. With
					// repeatMax 0 the first timeout is thrown.
					if(timeAdjust) {
						recvCount = readPacket(command_sock, recvStream, recvBuf, 3000, 0);
					}
					else {
						recvCount = readPacket(command_sock, recvStream, recvBuf, 30000, 0);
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

					if(parseAppIfAnswer(recvBuf, res) == false) {
						ret = false;
						logger.addLog(logTag, "Current Thread id :" + Thread.currentThread().getId() + ";parseAppIFAnswer Err :App interface connection ACK packet is incorrect. Status is " + res.errorCode, 2);
					}
				}
			}
			catch (SocketTimeoutException e) {
				// The inner catches have already set a specific code and rethrown. These outer
				// catches only set a generic code when errorCode is still errNone.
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
			
			// On any failure the streams and socket are closed and nulled, so a later
			// closeConnection() has nothing left to close.
			if(ret == false) {
				try {
					if(recvStream != null) {
						recvStream.close();
						recvStream = null;
					}
					
					if(sendStream != null) {
						sendStream.close();
						sendStream = null;
					}
					
					if(command_sock != null) {
						if(!command_sock.isClosed())
							command_sock.close();
						command_sock = null;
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
	
	private boolean parseAppIfAnswer(byte[] answerBuf, ConnectionResult res) {	

		boolean ret = false;
		res.reset();
		do {
			if(answerBuf == null || answerBuf.length != 16) {
				res.errorCode = ErrorCode.errParamCheckFailed;
				break;
			}

			// Big-endian layout: bytes 0–3 hold the length and must be 16 (00 00 00 10). Bytes 4–7
			// must equal getKeyCode(). Bytes 8–11 hold the status, where 0 means accepted. Bytes
			// 12–15 are not read. A non-zero status is left in res.status for the caller.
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
		
		socket.setSoTimeout(timeOutVal);
		
		int nRepeatCount = 0;
		int nTotalBytesRcvd = 0;
		int nBytesReceived = 0;
		
		// The loop also ends when active turns false or aborted is set. The only return is on a
		// full buffer, so the method either returns param.length or throws.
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
				// repeatMax counts tolerated timeouts: with 0 the first timeout is rethrown, with
				// 2 the third one is.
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
			
			// End of stream leaves the loop and ends in the "Data receiving Failed" IOException,
			// even if part of the buffer was filled.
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
		// Each field is nulled after closing, so a repeated call does nothing. An IOException
		// stops at that step, leaves the later fields set and returns false.
		boolean ret = true;
		try {
			if(recvStream != null) {
				recvStream.close();
				recvStream = null;
			}

			if(sendStream != null) {
				sendStream.close();
				sendStream = null;
			}

			if(command_sock != null) {
				if(!command_sock.isClosed())
					command_sock.close();
				command_sock = null;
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
	private boolean tryReserveScanner(byte[] password, int keyCode, int seqNum, int retVal, final ConnectionResult res) {
		logger.addLog(logTag, "Current Thread id :" + Thread.currentThread().getId() + ";Method Begin", 3);
		boolean ret = true;
		res.reset();
		
		// A null password passes this check. A non-null one must be exactly 48 bytes, the size
		// authenticate uses for md5Pass when no password is needed.
		if(password != null && 48 != password.length) {
			ret = false;
			res.errorCode = ErrorCode.errReserveScannerPSWIncorrect;
			logger.addLog(logTag, "Current Thread id :" + Thread.currentThread().getId() + ";Method End Err : Length of the password is not correct.", 3);
		}
		else {
			byte[] packetToSend = buildReservePacket(password, keyCode, seqNum, 30, retVal);
			if(packetToSend == null) {
				ret = false;
				res.errorCode = ErrorCode.errLocalInfoUnknown;
				logger.addLog(logTag, "Current Thread id :" + Thread.currentThread().getId() + ";Method End Err : packetToSend == null.", 3);
			}
			else {
				// Holding the socket's lock keeps other code that locks the same socket from
				// interleaving between this send and its read. Leftover bytes are skipped first so
				// the 20-byte read gets this answer only.
				synchronized(command_sock) {
					
					// Erase unnecessary data if exists in the receive stream;
					skipGarbage(recvStream);
					
					// send out request packet
					try {
						sendWithRetry(sendStream, packetToSend, 0, 0);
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
					// The reserve answer is 20 bytes, waited for up to 30000 ms with no timeout
					// tolerated. A timeout returns errAISockTimeOut, which authenticate treats as
					// final.
					byte[] recvBuf = new byte[20];
					try {
						recvCount = readPacket(command_sock, recvStream, recvBuf, 30000, 0);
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

}
