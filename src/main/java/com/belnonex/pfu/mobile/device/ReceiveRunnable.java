/*
 * Thread body from startReceiving that runs DeviceFinder.receiveUdpLoop on the given port and logs
 * any throwable that escapes; the loop's own finally still closes the socket.
 */
package com.belnonex.pfu.mobile.device;

class ReceiveRunnable implements Runnable {
	private final int port;
	final DeviceFinder df;
	ReceiveRunnable(DeviceFinder deviceFinder, int aPort) { 
		this.df = deviceFinder;
		this.port = aPort; 
	}
	@Override
	public void run() {
		try {
			df.receiveUdpLoop(port);
		} catch (Throwable e) {
			DeviceFinder.logger.addLog(DeviceFinder.tag, "Unknown error in the server receiving UDP thread.", 2);
			DeviceFinder.logger.printExceptionLog(e, 3);
			e.printStackTrace();
		}
	}
}
