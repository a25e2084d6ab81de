/*
 * Thread body that calls ScanSession.endScan with the flag given at construction, logging anything
 * thrown instead of letting it end the thread.
 */
package com.belnonex.pfu.mobile.device;

class EndScanRunnable implements Runnable {
	private final boolean bSendData;
	final ScanSession sc;
	EndScanRunnable(ScanSession sc, boolean aflag) {
		this.sc = sc;
		this.bSendData = aflag;
	}
	@Override
	public void run() {
		try {
			sc.endScan(bSendData);
		} catch (Throwable e) {
			ScanSession.logger.addLog(ScanSession.logTag, "doEndScanThread error ", 2);
			ScanSession.logger.printExceptionLog(e, 3);
		}
	}
}
