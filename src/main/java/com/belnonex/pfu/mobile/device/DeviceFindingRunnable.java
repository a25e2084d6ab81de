/*
 * Thread body from startDeviceFinding: it empties the device list, stops when no local device info
 * exists, picks a free receive port and starts the receive thread, then sends up to three search
 * rounds 500 ms apart. finding is cleared on every exit, so callers can poll it.
 */
package com.belnonex.pfu.mobile.device;

class DeviceFindingRunnable implements Runnable{

    private final boolean searchLocal;   
    private final String addresses;
    final DeviceFinder df;

	DeviceFindingRunnable(DeviceFinder deviceFinder, boolean bSearchLocalSegment, String strIPAddresses) 
	{
		this.df = deviceFinder;
		this.searchLocal = bSearchLocalSegment;
		this.addresses = strIPAddresses;
	}
	
	@Override
	public void run()
	{
    	DeviceFinder.logger.addLog(DeviceFinder.tag, "Thread Start", 3);
		// Clear all found devices.
		df.clearDevices();
		
			LocalDeviceInfo localDev = LocalDeviceInfo.getInstance(df.context);
			if (localDev == null) {
					DeviceFinder.logger.addLog(DeviceFinder.tag, "Thread End (WIFI shutdown during startDeviceFinding call.)", 3);
					df.finding = false;
			    	return;
		    }
	   else {
		    // Both steps must succeed before sending, because sendSearchPacket uses the socket the
		    // receive thread opens.
		    if (!df.findFreePort(df.receivePort, df.sendPort) || !df.startReceiving(df.receivePort)) {
					DeviceFinder.logger.addLog(DeviceFinder.tag, "Thread End (Start Server Receiving UDP Fail)", 3);
					df.finding = false;
					return;
		    }
		    for (int i = 0; i < 3; i++) {
			    if (df.searchDevices(df.sendPort, df.receivePort, searchLocal, addresses) == false) {
					DeviceFinder.logger.addLog(DeviceFinder.tag, "Thread End (find device fail)", 3);
				    break;
			    }
			    try { Thread.sleep(500); } catch (Exception e) {};
		    }
 		    df.finding = false;
		}
	}
}
