package com.belnonex.pfu.mobile.device;

import java.util.TimerTask;

/**
 * The 300 ms status poll of an iX100 between two sheets. While scanPages waits (errorCount 1) it
 * reads the hardware status and answers through errorCount: 2 a new sheet is in, feed it; 3 end
 * the scan (the scan button was pressed or the scan was cancelled); 4 the status could not be
 * read; 5 the scanner is too hot.
 */
class HardwareStatusTimerTask extends TimerTask {
    private final ScanSession session;
    private final ScanResult result;

    HardwareStatusTimerTask(ScanSession session, ScanResult result) {
        this.session = session;
        this.result = result;
    }

    @Override
    public void run() {
        if (session.errorCount != 1) {
            return;
        }
        if (!session.getHardwareStatus(false, result)) {
            session.errorCount = 4;
            return;
        }
        session.hardwareStatusReady = true;
        HardwareStatus status = session.hardwareStatus;
        if (status.overTemperature) {
            session.batteryStopped = true;
            session.errorCount = 5;
        } else if (session.cancelled || status.buttonPressed) {
            session.errorCount = 3;
        } else if (!status.paperEmpty) {
            session.errorCount = 2;
        }
    }
}
