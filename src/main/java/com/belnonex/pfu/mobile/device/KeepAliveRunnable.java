/*
 * Thread body from startKeepAlive that runs DeviceFinder.runKeepAlive for one host until stopped
 * or declared dead.
 */
package com.belnonex.pfu.mobile.device;

class KeepAliveRunnable implements Runnable {
	private final HostInfo hInfo;
	final DeviceFinder df;
	KeepAliveRunnable(DeviceFinder deviceFinder, HostInfo aInfo) { 
		this.df = deviceFinder;
		this.hInfo = aInfo; 
	}
	@Override
	public void run() {
		df.runKeepAlive(hInfo);
	}
}
