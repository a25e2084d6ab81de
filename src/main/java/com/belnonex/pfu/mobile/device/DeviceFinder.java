/*
 * Finds devices over UDP and watches a connected one with keep-alive probes. startDeviceFinding
 * starts a thread that picks a free receive port, starts the receive thread and then sends search
 * packets through the socket that thread opens. receiveUdpLoop parses each reply, filters it by
 * product name and scanFilter, and adds new hosts to deviceList. startKeepAlive runs runKeepAlive
 * on its own thread, which probes the host and declares it dead when no keep-alive reply re-arms
 * keepAliveArmed in time. The socket, receivePort and the volatile flags are shared across these
 * threads.
 */
package com.belnonex.pfu.mobile.device;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

class DeviceFinder
{
	static PFULog logger = PFULog.getInstance();
	static String tag = "";

	/**
	 * Selects the header tag in buildSearchPacket: 4150 and 4192 each pick their own tag, and any
	 * other value picks the default one.
	 */
	private int productCode = 0;
	/**
	 * Bit mask applied to search replies in receiveUdpLoop; zero means no mask, and then only the
	 * three fixed product names pass.
	 */
	private int scanFilter = 0;
	private DeviceRegistry deviceList = new DeviceRegistry(this);
	/**
	 * Static, so shared by every DeviceFinder; runKeepAlive clears it before each probe round and
	 * receiveUdpLoop sets it on a valid keep-alive reply.
	 */
	private static volatile boolean keepAliveArmed = true;
	/**
	 * True while the receive thread should keep reading; receiveUdpLoop clears it on exit, and
	 * startReceiving and findFreePort test it.
	 */
	private volatile boolean receiving;
	private volatile boolean keepAliveRunning;

	int receivePort = 0xD7EA;
	/**
	 * 0xCBF9 is 52217, the same value that sendKeepAliveProbes and findFreePort use directly.
	 */
	int sendPort = 0xCBF9;

	/**
	 * Opened and closed by receiveUdpLoop, but sendSearchPacket sends through it too, so any send
	 * needs the receive thread running.
	 */
	private DatagramSocket socket = null;
	private Thread receiveThread = null;
	private Thread findThread = null;
	private Thread keepAliveThread = null;

	public Context context = null;

	boolean finding = false;

	public synchronized void setProductCode(int nProductCode)
	{
		this.productCode = nProductCode;
	}

	public synchronized void setScanFilter(int nScanFilter)
	{
		this.scanFilter = nScanFilter;
	}
	
	public synchronized void clearDevices()
	{
		deviceList.clear();
	}
	
	/**
	 * With no receive thread running, probes for a free port starting at the current one, which
	 * can change receivePort before it is returned.
	 */
	public int getReceivePort()
	{
		if (!receiving) {
			findFreePort(receivePort, sendPort);
		}
		return receivePort;
	}

	void setReceivePort(int nReceivePort)
	{
		this.receivePort = nReceivePort;
	}	
	
	/**
	 * Stops and joins any earlier keep-alive thread first, so at most one runs per instance;
	 * returns false only when creating or starting the new thread throws.
	 */
	protected boolean startKeepAlive(HostInfo hostInfo)
	{
		boolean bRet = true;
		logger.addLog(tag, "Method : Begin", 3);
		stopKeepAlive();
		keepAliveRunning = true;
		keepAliveArmed = true;
		try {
			keepAliveThread = new Thread(null, new KeepAliveRunnable(this, hostInfo), "doKeepAliveProcess");
			keepAliveThread.start();
			logger.addLog(tag, "Method : End", 3);	
		}
		catch (Throwable e) {
		  keepAliveRunning = false;
		  e.printStackTrace();
		  logger.addLog(tag, "Check Keep Alive Throwable.e", 2);
		  logger.printExceptionLog(e, 3);
		  logger.addLog(tag, "Method : End", 3);
		  bRet = false;
		}
		return bRet;
	}
	
	/**
	 * Each round clears keepAliveArmed, sends three probes 500 ms apart, then waits up to 155 ×
	 * 200 ms = 31 s; if no reply has re-armed the flag by the next check, the device is treated as
	 * dead.
	 */
	void runKeepAlive(HostInfo hInfo) {
		logger.addLog(tag, "Method : Begin", 3);
		keepAliveArmed = true;
		while(keepAliveRunning) {
			if (keepAliveArmed) {
				// Disarm; a keep-alive response re-arms it before the next round.
				keepAliveArmed = false;
				sendKeepAliveProbes(hInfo);
				for (int i = 0; i < 155; i++) {
					if (keepAliveRunning == false) break;
					try { Thread.sleep(200); }
					catch (Exception e ) {};
				}
			} else {
				// Dead device: marks the scan aborted and asks the connected device's session, if
				// there is one, to disconnect, then leaves the loop for good.
				logger.addLog(tag, "Keep Alive Device Deaded", 1);
				ScanSession.aborted = true;
				PFUSSDevice ssd = (PFUSSDevice) PFUSSDeviceManager.getSharedManager().getConnectedDevice();
				if (ssd != null && ssd.session != null) {
					ssd.session.startDisconnectThread();
				}
				keepAliveArmed = false;
				break;
			}
		}
		logger.addLog(tag, "Method : End", 3);	
	}
	
	
	/**
	 * Sends nothing unless the host has a non-empty address and host type 48; otherwise three
	 * keep-alive packets go to port 52217, 500 ms apart.
	 */
	private void sendKeepAliveProbes(HostInfo hInfo) {
		logger.addLog(tag, "Method : Begin", 3);
		if (hInfo != null) {
			String sendAddress = hInfo.getIPAddress();
			if ((sendAddress.compareTo("") != 0) && (hInfo.getHostType() == 48)) {
				for (int i = 0; i < 3; i++) {
					sendSearchPacket(sendAddress, 52217, receivePort, true);
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}
		logger.addLog(tag, "Method : End", 3);
	}
	
	/**
	 * The run flag is cleared before joining, yet the join can still block for a probe round in
	 * progress, about 1.5 s, plus one 200 ms sleep.
	 */
	protected void stopKeepAlive() {
		logger.addLog(tag, "Method : Begin", 3);
		keepAliveRunning = false;
		
		if (keepAliveThread == null) {
			logger.addLog(tag, "Method : End", 3);
			return;
		}

		try {
			keepAliveThread.join();
			keepAliveThread = null;
			logger.addLog(tag, "Method : End", 3);
		} catch (InterruptedException e) {
			Log.e(tag, " Device Finder (ReceivingUDP) Faile to join the thread!", e);
			e.printStackTrace();
			logger.addLog(tag, "Stop Server Receiving UDP Throwable.e", 2);
			keepAliveThread = null;
			logger.printExceptionLog(e, 3);
			logger.addLog(tag, "Method : End", 3);
			
		}
	}
	
	// Returns 0 for an unknown packet, 1 for a search request/response, 2 for a keep-alive.
	private static synchronized int getPacketType(final byte[] arrBuf)
	{ 
		logger.addLog(tag, "Method : Begin", 3);
		// The tag is the first 4 bytes and the flag the next 2; a known tag with a flag other than
		// 0, 1 or -32767 still gives 0.
		int nPacketType = 0;
		ByteBuffer wrapper = ByteBuffer.wrap(arrBuf);
		wrapper.order(ByteOrder.BIG_ENDIAN);

		// Check the packet-header. If false, return 0.
		int nHeaderTag = wrapper.getInt();
		if( (1447382611 != nHeaderTag) && 
			(1397966158 != nHeaderTag) && 
			(1397642062 != nHeaderTag) ) {
		    logger.addLog(tag, "Method : End", 3);
		    return 0; 
		}
		
		// Get the Request Responce flag.
		short nRequestFlag = wrapper.getShort();
		if( (0 == nRequestFlag) || 
		    (1 == nRequestFlag) ) {
		     nPacketType = 1;
		}
		else {
		     if(-32767 == nRequestFlag) {
		         nPacketType = 2;
		     }
		}
		logger.addLog(tag, "Method : End", 3);
		return nPacketType;
	}
	
	/**
	 * Reads a 124-byte reply laid out as tag 4, flag 2, status 2, interface version 2, host type
	 * 2, key flag 4, IPv4 address 4, two ports of 4, MAC 8, status 4, name 64, product name 16.
	 * Returns null for an unknown tag, a nonzero status or a failed address conversion.
	 */
	private static synchronized HostInfo parseSearchResponse(final byte[] arrBuf) {
		logger.addLog(tag, "Method : Begin", 3);
		// Create the HOST_INFO instance
		HostInfo hInfo = new HostInfo();

		ByteBuffer wrapper = ByteBuffer.wrap(arrBuf);

		wrapper.order(ByteOrder.BIG_ENDIAN);

		// Set header-tag to hinfo instance
		int nHeaderTag = wrapper.getInt();	
	
		hInfo.setKeyCode(nHeaderTag);
		
		// Check the packet-header. If false, return the NULL. 
		if( (1397966158 != nHeaderTag) && 
			(1447382611 != nHeaderTag) &&
			(1397642062 != nHeaderTag)){
		    logger.addLog(tag, "Method : End", 3);
		    return null; 
		}
		
		// Skip the Request Responce flag.
		wrapper.getShort();

		//Get the Status.
		short nRequestCode = wrapper.getShort();	
			
		// Only status 0 yields a HostInfo; any other status falls through to the null return at
		// the end.
		if( 0 == nRequestCode ) {
			// Set the IF Version. 
			hInfo.setIFVersion(wrapper.getShort());
		
			// Set the Host Type.
			hInfo.setHostType(wrapper.getShort());

			// Set the Shared key flag. 
			if(0 == wrapper.getInt() ) {
				hInfo.setNeedPassword(false);
			} 
			else {
		         hInfo.setNeedPassword(true);
		    }
		    // Set the IPAddress
		    byte[] arrIP = new byte[4];
		    wrapper.get(arrIP);
		    InetAddress address;
		    try {
		    	address = InetAddress.getByAddress(arrIP);
		    } catch (UnknownHostException e) {
				logger.addLog(tag, "Parse RecvSearch Data : UnknownHostException", 2);
				logger.printExceptionLog(e, 3);
				logger.addLog(tag, "Method : End", 3);
				return null;
			}
			// Set the IP to hinfo instance. 
		    hInfo.setIPAddress( address.getHostAddress() );
		           
		    hInfo.setPort1( wrapper.getInt() );

		    hInfo.setPort2( wrapper.getInt() ) ;
		  
			// Set the Mac-Address
		    byte[] arrMacAdd = new byte[8];
		    wrapper.get(arrMacAdd);
		    String strMacAdd = new String();
		    // Formats the first six of the eight MAC bytes as uppercase hex pairs, e.g. 00 1A 2B
		    // 3C 4D 5E gives 00:1A:2B:3C:4D:5E; all eight are consumed so later fields keep their
		    // offsets.
		    for(int i=0; i<5; i++){
		    	strMacAdd += String.format("%02X", arrMacAdd[i]);
		        strMacAdd += ":";
		    }
		    strMacAdd += String.format("%02X", arrMacAdd[5]);
		    // Set the Mac-Address instance
		    hInfo.setMacAddress(strMacAdd);

		    // Set the Status
		    hInfo.setStatus(wrapper.getInt());
	    
		    // Set the Host Name
		    byte[] arrName = new byte[64];
		    wrapper.get(arrName);
		    // Decoded with the platform default charset; trim also strips the zero bytes padding
		    // the 64-byte field, since they are below U+0020.
		    String strName = new String(arrName);
		    strName = strName.trim();

			if (strName!=null&&!strName.equals("")){
		   	    logger.addLog(tag,"ParseRecvData-> setHostName:"+ strName, 3);
			    hInfo.setHostName( strName );
			}
			else{
			    logger.addLog(tag,"ParseRecvData--> setHostName: empty!"+ strName, 3);
			    hInfo.setHostName("");
			}
	

		    // Get Product Name
		    if (hInfo.getHostType() == 48) {
				// Lowercased but not trimmed, and receiveUdpLoop compares it with 16-character
				// names that end in spaces, so its padding must match those names exactly.
				byte[] arrProductName = new byte[16];
				wrapper.get(arrProductName);
				String strProductName = new String(arrProductName);
				hInfo.setProductName(strProductName.toLowerCase());
			}else {   
				// Other host types get "PC", which matches no name in receiveUdpLoop's filter, so
				// such hosts are never listed.
				hInfo.setProductName("PC");
			}

		    // Set hInfo to return-instance.
		    logger.addLog(tag, "Method : End", 3);
		    return hInfo;
		}
		logger.addLog(tag, "Method : End", 3);
		return null;
	}
	
	/**
	 * Stricter than type 2 in getPacketType: besides a known tag and flag -32767, the status short
	 * after the flag must be zero.
	 */
	private static synchronized boolean isKeepAliveResponse(final byte[] arrBuf)
	{ 
		boolean bRet = false;
		logger.addLog(tag, "Method : Begin", 3);
		ByteBuffer wrapper = ByteBuffer.wrap(arrBuf);
		wrapper.order(ByteOrder.BIG_ENDIAN);
			
		// Get the header-tag.
		int nHeaderTag = wrapper.getInt(); 
		
		// Check the packet-header. If false, return the false.
		if( (1397966158 != nHeaderTag) && 
			(1447382611 != nHeaderTag) && 
			(1397642062 != nHeaderTag) ) {
			logger.addLog(tag, "Method : End", 3);
		    return false; 
		}
		//
		// Get the Request Responce flag.
		// If the packet is not KEEP_ALIVE packet, return false;
		if(-32767 != wrapper.getShort() ) {
			logger.addLog(tag, "Method : End", 3);
			return false;
		}
		// If stuseCode is not zero, return false.
		if(0 != wrapper.getShort() ) {
			logger.addLog(tag, "Method : End", 3);
			return false;
		}

		logger.addLog(tag, "Method : End", 3);
		return true;
	} 
	
	/**
	 * Runs on the receive thread until receiving is cleared, sorting each datagram into search
	 * reply, keep-alive reply or junk. Socket setup failures are logged and rethrown to the outer
	 * catch; the finally closes the socket and clears receiving, so startReceiving can start a
	 * fresh loop.
	 */
	final void receiveUdpLoop(int nReceivePort)
	{
		logger.addLog(tag, "Method : Begin", 3);
		// 124 bytes, the size of a full search reply; DatagramSocket truncates longer datagrams to
		// the buffer.
		byte[] byBuf = new byte[124];
		try {
			try {
				socket = new DatagramSocket(nReceivePort);		
			} catch (SocketException e) {
				logger.addLog(tag, "Device Finding(Receiving) Socket Creation Failed!", 2);
				logger.printExceptionLog(e, 3);
				logger.addLog(tag, "Method : End", 3);
				throw e;
			}

			try {
				socket.setReuseAddress(true);
				// The 500 ms timeout makes receive return regularly so the loop can see receiving
				// cleared; timeouts are simply retried.
				socket.setSoTimeout(500);
			} catch (SocketException e) {
				logger.addLog(tag, "Device Finding(Receiving) DatagramSocket Option Setting Failed!", 2);
				logger.printExceptionLog(e, 3);
				logger.addLog(tag, "Method : End", 3);
				throw e;
			}
		
			while(receiving)
			{
				// Zeroing keeps bytes of an earlier, longer datagram out of the parse of a shorter
				// one.
				for( int i = 0; i < 124; i++ ) {
				    byBuf[i] = 0;
				}
				
				DatagramPacket packet = new DatagramPacket(byBuf, byBuf.length); 
				try {
					socket.receive(packet);
				}
				catch (SocketTimeoutException e) {
					continue;
				}
				catch (IOException e) {
					logger.addLog(tag, "Device Finder Socket receive data fail", 2);
					logger.printExceptionLog(e, 3);
					e.printStackTrace();
					continue;
				}
		
				int nLength = packet.getLength();
		    
		    	if( nLength < 8 ) {
			    	logger.addLog(tag, "Pasrse receive response UDP packet Length Error.", 3);
			    	continue;
		    	}
		    
		    	// Decide the packet-type.
		    	int nPacketType = getPacketType(byBuf);

		    	switch (nPacketType) {
		    	case 1:
		    	    // Search replies must be exactly 124 bytes; any other size is hex-dumped to
		    	    // the log and dropped.
		    	    if(nLength != 124) { 
						logger.addLog(tag, "Lost Datagrams which size is not correct,error packet size="+ nLength, 3);
						String strRecvPacket = "";						
						try{
							for(int i=0 ; i < byBuf.length; i++){
								strRecvPacket += String.format("0x%02X ", byBuf[i]);
							}
							logger.addLog(tag, "error UDP packet:" + strRecvPacket, 3);		
						}
						catch (Exception e) {
						}
						break; 
				    }

					logger.addLog(tag, "Pasrse receive response search UDP packet after broadcast : Begin", 3);
					HostInfo hInfo = parseSearchResponse(byBuf);
					if(null == hInfo) {
						logger.addLog(tag, " Incrrect device finding UDP packet received!", 3);
						logger.addLog(tag, "Pasrse receive response search UDP packet after broadcast : Over", 3);
						break;
					}
				
			    	// With a nonzero scanFilter a host passes only if its product name equals a
			    	// listed name whose bit is set; e.g. scanFilter 0x08 admits only the second
			    	// name, while 0x40 or 0x100000 admit the first.
			    	if (scanFilter != 0) {
						if (hInfo.getProductName() == null) {
							break;
						}else if (hInfo.getProductName().compareToIgnoreCase("ScanSnap iX500  ") == 0 && (scanFilter & 0x000040) != 0) {
						
						}
						else if (hInfo.getProductName().compareToIgnoreCase("ScanSnap iX100  ") == 0 && (scanFilter & 0x000008) != 0) {

						}
						else if (hInfo.getProductName().compareToIgnoreCase("ScanSnapiX500EE ") == 0 && (scanFilter & 0x010000) != 0) {

						}
						else if (hInfo.getProductName().compareToIgnoreCase("ScanSnap iX500  ") == 0 && (scanFilter & 0x100000) != 0) {

						}
						else {
							break;
						}
					}
					else {
						// With no filter, any of the three listed names passes and every other
						// name is dropped.
						if (hInfo.getProductName().compareToIgnoreCase("ScanSnap iX500  ") != 0 && 
							hInfo.getProductName().compareToIgnoreCase("ScanSnap iX100  ") != 0 &&
							hInfo.getProductName().compareToIgnoreCase("ScanSnapiX500EE ") != 0 ) {
							break;
						}
					}

			    	// A reply is new only if isScanSnapSame is false for every stored host, so
			    	// repeated replies do not duplicate entries.
			    	Iterator<?> iter = deviceList.hosts.entrySet().iterator();
			    	boolean contains = false;
			    	while (iter.hasNext()) {
				    	Map.Entry<?, ?> thisEntry = (Map.Entry<?, ?>) iter.next();
				    	HostInfo otherHInfo = (HostInfo) thisEntry.getValue();
				    	if (hInfo.isScanSnapSame(otherHInfo)) {
					    	contains = true;
					    	break;
				    	}
			    	}
			    	if (!contains) {
					
						//////////////////////Recv Data Dump Begin ///////////////////////
				    	try{
							String strRecvPacket = "";
							for(int i = 0; i < byBuf.length; i++){
								strRecvPacket += String.format("0x%02X ", byBuf[i]);
							}
							logger.addLog(tag, "Broadcast-Response UDP search packet:" + strRecvPacket, 3);		
				    	}
					    catch (Exception e) {
				    	}		
					    // Listeners learn of the change through a local broadcast with this action
					    // string, sent only when a host was added.
					    deviceList.add(hInfo);
				    	LocalBroadcastManager
						    .getInstance(context).sendBroadcast(new Intent("com.belnonex.pfu.mobile.device.notify.PfuListOfDeviceDidChange.msg"));	
			    	} 
			    	else {
					    break;
			    	}
					logger.addLog(tag, "Pasrse receive response search UDP packet after broadcast : Over", 3);
					break;
			    case 2:
					logger.addLog(tag, "Pasrse receive response keep alive UDP packet after broadcast : Begin", 3);
			        // Re-arms the watchdog so runKeepAlive's next check passes; a keep-alive with
			        // nonzero status is only logged.
			        if (isKeepAliveResponse(byBuf)) keepAliveArmed = true;

					//////////////////////Recv Data Dump Begin ///////////////////////
			    	try{
						String strRecvPacket = "";						
						for(int i = 0; i < byBuf.length; i++){
							strRecvPacket += String.format("0x%02X ", byBuf[i]);
						}
						logger.addLog(tag, "Broadcast-Response keep alive UDP packet:" + strRecvPacket, 3);		
			    	}
				    catch (Exception e) {
			    	}		
					logger.addLog(tag, "Pasrse receive response keep alive UDP packet after broadcast : Over", 3);
					break;
			    default:
					logger.addLog(tag, "Pasrse receive response UDP packet type Error.", 3);
					break;
			    } 		    
			}
		} catch (SocketException e) {
			logger.printExceptionLog(e, 3);
			logger.addLog(tag,"error occured while ReceiveDataUDP " , 2);			
			e.printStackTrace();
		}
		finally
		{
	    	if (socket != null) {
				socket.close();
		
    		}
			receiving = false;
			logger.addLog(tag, "Method : End", 3);
		}
	}		
	
	/**
	 * Returns true at once if a receive thread already runs; otherwise starts one and polls in 10
	 * ms steps until its socket is open, so a following send has a socket. Returns false only if
	 * starting the thread throws.
	 */
	protected synchronized boolean startReceiving(int nReceivePort)
	{
		logger.addLog(tag, "Method : Begin", 3);
		if(receiving == true) {	
			logger.addLog(tag, "Method : End", 3);
			return true;
		}
		receiving = true;
		try
		{
			receiveThread = new Thread(null, new ReceiveRunnable(this, nReceivePort), 
					"ReceiveDataUDP"); 
			receiveThread.start();	
			// Searches go out through the socket this thread opens, so wait (at most 2 s) for it.
			for (int i = 0; i < 200 && receiving && (socket == null || socket.isClosed()); i++) {
				try { Thread.sleep(10); } catch (InterruptedException e) { break; }
			}
			logger.addLog(tag, "Method : End", 3);
		}
		catch (Throwable e)
		{
			logger.addLog(tag, "Failed to start server receiving UDP thread.", 2);
			e.printStackTrace();			
			logger.printExceptionLog(e, 3);
			logger.addLog(tag, "Method : End", 3);
			receiving = false;
			return false;
		}
		
		return true;
	}
	
	protected boolean searchDevices(int nSendPort, int nReceivePort, boolean bBroadcast, String addresses)
	{
		logger.addLog(tag, "Method : Begin", 3);
		boolean bRet;
		if (bBroadcast) {
		  bRet = sendSearchPacket("255.255.255.255", nSendPort, nReceivePort, false);
		}
		else {
		  bRet = true;
		}
		if (addresses != null) {
			if (addresses.compareTo("") != 0)  {
				if (sendSearchPacket(addresses, nSendPort, nReceivePort, false) != true) {
					bRet = false;
				}
			}
		}
		logger.addLog(tag, "Method : End", 3);
		return bRet;
	}
		
	/**
	 * Builds the request from LocalDeviceInfo and sends it from the shared socket to
	 * address:nSendPort. True only after a successful send; missing local info, an unresolvable
	 * address, a send error or a null socket all log and give false.
	 */
	private boolean sendSearchPacket(String address,int nSendPort,	int nReceivePort,boolean bKeepAlive)	{
		logger.addLog(tag, "Method : Begin", 3);
		boolean bRet = false;
		byte[] data = null;
		LocalDeviceInfo localDev = LocalDeviceInfo.getInstance(context);
		if (localDev == null) {
			logger.addLog(tag, "No Local Host Info to send!", 2);
			logger.addLog(tag, "Method : End", 3);
			return bRet;
		}
		int hostPC = localDev.getHostCode();
		byte[] arrHostName = localDev.getHostNameBytes();

		try {
			data = buildSearchPacket(hostPC, arrHostName, nReceivePort, bKeepAlive);

			InetAddress InIp;
		
			try {
				InIp = InetAddress.getByName(address);
			} catch (UnknownHostException e) {
		    	logger.addLog(tag, " Device Finding Target Host Unknown!", 2);
				logger.printExceptionLog(e, 3);
				logger.addLog(tag, "Method : End", 3);
		    	throw e;
			}
		
			DatagramPacket sendPacket = new DatagramPacket(data, data.length, InIp, nSendPort);
		
		    try {
				socket.send(sendPacket);
				bRet = true;
			} catch (IOException e) {		    	
		    	logger.addLog(tag, " Device Finding Packet Sending Failed!", 2);
				logger.printExceptionLog(e, 3);
				logger.addLog(tag, "Method : End", 3);
		    	throw e;	
			}
		} catch (Throwable e) {
			e.printStackTrace();
			logger.addLog(tag, "SocketException occured", 2);
			logger.printExceptionLog(e, 3);
			logger.addLog(tag, "Method : End", 3);
			return bRet;
		}	
	    return bRet;
	}	
		
	/**
	 * Fills 32 big-endian bytes: tag, request (1 for keep-alive, else 0), host code, host name,
	 * two zeros, receive port, interface version 5, then six zero bytes. The fixed fields take 26
	 * bytes, so arrHostName may hold at most 6 bytes or put throws BufferOverflowException;
	 * shorter names leave trailing zeros.
	 */
	private byte[] buildSearchPacket(int hostPC, byte[] arrHostName, int nReceivePort, boolean bKeepAlive) 
	{
		logger.addLog(tag, "Method : Begin", 3);
		ByteBuffer wrapper = ByteBuffer.allocate(32);
		wrapper.order(ByteOrder.BIG_ENDIAN);

		// Set Header-Tag.
		if (productCode == 4150) {
			wrapper.putInt(1447382611);
		}else if (productCode == 4192) {
			wrapper.putInt(1397642062);
		}else {
			wrapper.putInt(1397966158);
		}

		// Set Request-Tag.
		if (bKeepAlive == true) {
			wrapper.putInt(1);
		}
		else {
			wrapper.putInt(0); 
		}

		wrapper.putInt(hostPC);	  
	
		// Set the Machine Name from buf of LocalHostInfo.
		wrapper.put(arrHostName); 
	
		// Set 2byte space
		wrapper.put((byte)0);
		wrapper.put((byte)0);

		// Set the Receive-Port number
		wrapper.putInt(nReceivePort);	
 
		// Set the IF-Version
		wrapper.putShort((short)5);
	
		wrapper.putShort((short)0);

		wrapper.putInt(0x00000000);
		
		logger.addLog(tag, "Method : End", 3);
		return wrapper.array();
	}

	/**
	 * Returns once the DeviceFinding thread has started; the search runs asynchronously, and false
	 * means only that the thread could not be started.
	 */
	public boolean startDeviceFinding(boolean searchLocal, String addresses) 
	{
		logger.addLog(tag, "Method : Begin", 3);
		finding = true;
		try
		{
			findThread = new Thread(null, new DeviceFindingRunnable(this, searchLocal, addresses), 	
					"DeviceFinding"); 
			findThread.start();	
			logger.addLog(tag, "Method : End", 3);
		}
		catch (Throwable e)
		{
			logger.addLog(tag, "Failed to start server receiving UDP thread.", 2);
			e.printStackTrace();			
			logger.printExceptionLog(e, 3);
			logger.addLog(tag, "Method : End", 3);
			finding = false;
			return false;
		}

		return true;
	}
	
	/**
	 * Binds and at once closes test sockets to find a usable receive port, storing it in
	 * receivePort. While a receive thread runs, the loop is skipped and startingPort is stored
	 * unchecked.
	 */
	boolean findFreePort(int startingPort, int filteredPort)
	{
		logger.addLog(tag, "Method : Begin", 3);
		DatagramSocket ds;
		// A start equal to the send port or 52217 is refused outright, so probing never begins on
		// the send port.
		if ((startingPort == filteredPort) || (startingPort == 52217)) {
			logger.addLog(tag, "Method End (m_nReceivePort == m_nServerPort) || (m_nServerPort == 52217)", 3);
			return false;
		}

		int calculatedPort = startingPort;
		int p = 0;                // counter

		while (receiving == false) {
			try {
				ds = new DatagramSocket(calculatedPort);	
			}
			catch (SocketException e) {
				// Port in use: try the next one, wrapping into the dynamic range.
				calculatedPort++;
				// E.g. 65535 in use gives 65536, which wraps to 49152, the start of the dynamic
				// range; after 16384 failed binds the search gives up.
				if (calculatedPort > 65535) calculatedPort = 49152;
				p++;
				if (p > 16383) {
					e.printStackTrace();
					logger.printExceptionLog(e, 3);
					logger.addLog(tag, "Method End (DatagramSocket SocketException)", 3);
					return false;
				}
				continue;
			}
			try { ds.close(); } catch (Exception e) { e.printStackTrace(); }
			break;
		}
		receivePort = calculatedPort;
		logger.addLog(tag, "Method : End", 3);
		return true;
	}
	
	public List getDevices()
	{
		return deviceList.getHostList();
	}

}
