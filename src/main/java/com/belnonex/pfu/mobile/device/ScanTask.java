package com.belnonex.pfu.mobile.device;

/**
 * Body of the "Scanning" thread that startScan starts: the first scan job of a session, with page
 * numbering starting at 1.
 */
class ScanTask implements Runnable {
    private final ScanSession session;

    ScanTask(ScanSession session) {
        this.session = session;
    }

    @Override
    public void run() {
        try {
            session.releaseSession(false);
        } catch (Throwable e) {
            ScanSession.logger.addLog(ScanSession.logTag, "Unknown error in scanning thread.", 2);
            ScanSession.logger.printExceptionLog(e, 3);
        }
    }
}
