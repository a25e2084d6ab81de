package com.belnonex.pfu.mobile.device;

/**
 * Body of the "Connect Scanner" thread that startConnecting starts: one connect attempt, whose
 * outcome is reported by connectToDevice through broadcasts.
 */
class ConnectWorker implements Runnable {
    private final ScanSession session;

    ConnectWorker(ScanSession session) {
        this.session = session;
    }

    @Override
    public void run() {
        try {
            session.connectToDevice();
        } catch (Throwable e) {
            ScanSession.logger.addLog(ScanSession.logTag, "Unknown error in device connecting thread.", 2);
            ScanSession.logger.printExceptionLog(e, 3);
        }
    }
}
