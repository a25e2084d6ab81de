package com.belnonex.pfu.mobile.device;

/**
 * Disconnects a session on its own thread, so the caller (a trigger notification, the
 * auto-disconnect timer, the keep-alive or the app) does not wait for the release.
 */
class ReleaseThread extends Thread {
    private final ScanSession session;

    ReleaseThread(ScanSession session) {
        super("Release Scanner");
        this.session = session;
    }

    @Override
    public void run() {
        try {
            session.disconnect();
        } catch (Throwable e) {
            ScanSession.logger.addLog(ScanSession.logTag, "Unknown error in device disconnecting thread.", 2);
            ScanSession.logger.printExceptionLog(e, 3);
        }
    }
}
