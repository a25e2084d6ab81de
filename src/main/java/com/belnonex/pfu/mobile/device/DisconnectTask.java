package com.belnonex.pfu.mobile.device;

import java.util.TimerTask;

/**
 * The auto-disconnect: runs when a connection has been idle for the timer's period (a scan job
 * stops the timer while it runs) and disconnects the session.
 */
class DisconnectTask extends TimerTask {
    private final ScanSession session;

    DisconnectTask(ScanSession session) {
        this.session = session;
    }

    @Override
    public void run() {
        ScanSession.logger.addLog(ScanSession.logTag, "Auto disconnect: the connection was idle.", 2);
        session.startDisconnectThread();
    }
}
