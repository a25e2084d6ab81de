package com.belnonex.pfu.mobile.device;

/**
 * Runs endScan on its own thread. Failures are logged and never reach the caller.
 */
class EndScanRunnable implements Runnable {
	private final boolean bSendData;
	final ScannerConnection sc;
	EndScanRunnable(ScannerConnection sc, boolean aflag) {
		this.sc = sc;
		this.bSendData = aflag;
	}
	@Override
	public void run() {
		try {
			sc.endScan(bSendData);
		} catch (Throwable e) {
			ScannerConnection.logger.addLog(ScannerConnection.logTag, "doEndScanThread error ", 2);
			ScannerConnection.logger.printExceptionLog(e, 3);
		}
	}
}
