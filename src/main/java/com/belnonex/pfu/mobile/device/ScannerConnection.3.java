package com.belnonex.pfu.mobile.device;

import android.content.Context;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Frames scanner commands into packets with a 64-byte big-endian header and parses 40-byte answer
 * headers. The static fields are shared by every instance.
 */
class ScannerConnection {

	static Context appContext;
	static final byte[] FIXED_BYTES;
	static final byte[] EXTRA_FIXED_BYTES;
	public static boolean sharedFlag;
	static HostInfo hostInfo;

	private volatile boolean running = false;

  	private String deviceAddress;
	static String logTag;
	static PFULog logger;
	static int retryCount;
    
	private byte[] answerBuffer = null;

	volatile boolean stopRequested = false;
	volatile boolean abortRequested = false;
	private Thread triggerThread = null;
	private Socket mSocket = null;
	private Socket mDataSocket = null;
	private InputStream mInputStream = null;
	private OutputStream mOutputStream = null;
	SenseData senseData = null;
	private String additionalInfo = null;

	/**
	 * Returns null when the command is null or longer than 16 bytes, when data exceeds 65536
	 * bytes, or when no MAC is available. The packet length counts the header as well as the data.
	 * For example, a 6-byte command with no data gives 64, and 100 data bytes give 164, up to
	 * 65600.
	 */
	private byte[] buildPacket(byte[] command, int timeout, byte[] data, boolean fWrite) {	
		byte[] buf = null;
		int nPacket = 0;
		byte[] mac = null;
		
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
		if (fWrite) {
			byteBuf.putInt(2);
		} else {
			byteBuf.putInt(1);
		}

		byteBuf.putInt(0);
		
		mac = getMacBytes(ScannerConnection.appContext);
		if (mac == null) {
			logger.addLog(logTag, " WIFI is off during connecting.", 2);
			return null;
		} 
		
		// The header fields add up to 58 bytes plus the MAC. The 64-byte allocation therefore
		// holds only for a 6-byte MAC. A longer one makes a later put throw
		// BufferOverflowException, and a shorter one shifts the command forward and leaves zero
		// bytes at the end.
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
	 * The length field counts the 40-byte header plus the payload. The payload is not in aData; it
	 * is read afterwards from the data socket into answerBuffer. aData must hold at least 40
	 * bytes, or the reads below throw BufferUnderflowException.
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
		// This accepts payloads of 0 to 65536 bytes, matching the limit buildPacket puts on
		// outgoing data.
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
		// The payload is read even when the status is nonzero, so the stream stays aligned for the
		// next answer.
		if (nDataSize > 0) {
			try{
				answerBuffer = new byte[nDataSize];
				int nRead = readPacket(mDataSocket , mInputStream, answerBuffer, 120000, 0);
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

		// A nonzero status returns false with errorCode left at its reset value.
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
		// Mode 2 expects a 144-byte block. The skipped reads put the rotation flags at offset 89
		// and the dual-scan flags at offset 108.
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

			// Masking a signed byte yields 0 or 0x10, so the > 0 test also works for bytes with
			// the high bit set.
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
			// Dual scan requires both bit 0x10 and bit 0x08. Either one alone reports no support.
			hostInfo.setSupportDualScan((((bbitpos & 0x10) > 0) && ((bbitpos & 0x08) > 0)));

			logger.addLog(logTag, "Check Dual Scan end , is " + hostInfo.isSupportDualScan(), 3);

		} else if (nMode == 0) {
			logger.addLog(logTag,"Current Thread id :"+Thread.currentThread().getId()+";Inquiry Read Data Result : INQUIRY_STATUS_STANDARD ",3);
			// Mode 0 expects a 96-byte block, with vendor at offset 8, product at 16 and revision
			// at 32. The strings use the default charset and keep any padding. Only the product
			// name is lowercased.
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
	 * The connection is opened only when a stream or the data socket is missing. When bStatus is
	 * true, connection 2 is closed after the sense request, whether or not that request succeeded.
	 */
	private boolean executeRequestSense(boolean bStatus , SenseData struSense, ScanResult sr) {
		logger.addLog(logTag,"Current Thread id :"+Thread.currentThread().getId()+";Method begin",3);

		boolean blnResult = true;
		if (mInputStream == null || mOutputStream == null || mDataSocket == null) {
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

		// This is a 6-byte Request Sense command with opcode 0x03. Byte 4 asks for an 18-byte
		// sense block.
		byte[] command = new byte[6];
		command[0] = 0x03;
		command[4] = 18;

		// The expected answer is the 40-byte header plus the 18 sense bytes. This local buffer
		// shadows the field, which parseScannerResponse fills with only the 18-byte payload.
		byte[] answerBuffer = new byte[58];
		byte[] packetToSend = buildPacket(command, 18, null, false);

		if (null == packetToSend) {
			sr.errorCode = ErrorCode.errLocalInfoUnknown;;
			logger.addLog(logTag,"Current Thread id :"+Thread.currentThread().getId()+";Method : End Err : packetToSend is null",3);
			return false;
		}

		skipGarbage(mInputStream);
		try {
			logger.addLog(logTag,"Socket communication begin(requestSense)" ,3);
			sendWithRetry(mOutputStream, packetToSend, 0, 0);
		} catch (IOException e) {
			logger.addLog(logTag, " Failed to send the Request Sense command.", 2);
			sr.errorCode=ErrorCode.errSIConWritePacket;
			logger.addLog(logTag,"Current Thread id :"+Thread.currentThread().getId()+";Method : End Err :Failed to send the Request Sense command.(IOException,"+e.getMessage() +")",3);
			logger.printExceptionLog(e, 3);
			return false;
		}
		try {

			int nRead = readPacket(mDataSocket, mInputStream, answerBuffer, 120000, 0);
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

		// Any failure while building the hex dump is swallowed, so logging cannot abort the
		// command.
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

		// A nonzero scanner status returns false without an error code; errorCode keeps the reset
		// value set by parseScannerResponse.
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
		// The length field must equal the whole array length. The array must also be at least 40
		// bytes, or reading the reserved block throws BufferUnderflowException.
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
		// Bytes after the 40-byte header replace the answerBuffer field, which is set to null when
		// there are none. requestSense depends on this field.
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

		// The bytes are read in SCSI fixed-format sense layout. Byte 2 holds the flags and the
		// sense key, bytes 3 to 6 hold information, and bytes 12 and 13 hold ASC and ASCQ. The
		// last four bytes are ignored.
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

		// aSenseData must not be null. Only sense keys 2, 3, 4, 5 and 11 are treated as errors,
		// and each of them returns false. Any other key, including 0, returns true and leaves
		// errorCode untouched.
		boolean blnResult = false;

		logger.addLog(logTag,"Method : begin "+ aSenseData,3);

		if (2 == aSenseData.senseKey) {
			logger.addLog(logTag,"analysis Check Condition : errNotReady",2);
			sr.errorCode = ErrorCode.errNotReady;
		} else if (3 == aSenseData.senseKey) {
			logger.addLog(logTag,"analysis Check Condition : 0x03",3);

			// asc is a signed byte, so 0x80 compares as -128.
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
				// Any ASC/ASCQ pair not listed under a known sense key falls back to errScanSnap.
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
			// The pairs 80/01 and 80/03 also appear under sense key 3. Their meaning depends on
			// the sense key, so a check must not be moved between branches.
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


	private boolean startTriggerThread(DatagramSocket socket) {
		logger.addLog(logTag,"Current Thread id :"+Thread.currentThread().getId()+";Method begin",3);

		try {
			// Both flags are set before start(). Because they are volatile and start()
			// happens-before the new thread runs, the trigger thread sees these values.
			abortRequested = true;
			running = false;
			triggerThread = new Thread(null, new TriggerRunnable(this, socket), "Scan Trigger");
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

}
