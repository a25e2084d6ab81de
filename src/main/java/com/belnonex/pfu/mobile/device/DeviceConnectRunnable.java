/*
 * Thread body that runs ScanSession.listenTrigger on the given socket and clears the session's
 * abortRequested flag afterwards, whether the call returns or throws; a throw is only logged.
 */
package com.belnonex.pfu.mobile.device;

import java.net.DatagramSocket;

class DeviceConnectRunnable implements Runnable {
	private final DatagramSocket socket;
	final ScanSession sc;
	DeviceConnectRunnable(ScanSession sc, DatagramSocket aSocket) {  
		this.sc = sc;
		this.socket = aSocket;
	}
	@Override
	public void run() {
		try {
			sc.listenTrigger(socket);
			sc.abortRequested = false;
		} catch (Throwable e) {
			sc.abortRequested = false;
			ScanSession.logger.addLog(ScanSession.logTag, "Current Thread id :"+ Thread.currentThread().getId()+
					";Method End Err : Unknown error in device connecting thread.", 2);
		}
	}
}
