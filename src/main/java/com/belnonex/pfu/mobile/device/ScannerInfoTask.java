package com.belnonex.pfu.mobile.device;

/**
 * Body of the "Get ScannerInfo Thread": asks the connected scanner for its Wi-Fi and battery
 * state, which queryWifiStatus stores in the host information. The information counts as fetched
 * once an answer came back.
 */
class ScannerInfoTask implements Runnable {
    private final ScanSession session;

    ScannerInfoTask(ScanSession session) {
        this.session = session;
    }

    @Override
    public void run() {
        try {
            if (session.queryWifiStatus() != -1) {
                session.infoFetched = true;
            }
        } catch (Throwable e) {
            ScanSession.logger.addLog(ScanSession.logTag, "Unknown error in scanner information thread.", 2);
            ScanSession.logger.printExceptionLog(e, 3);
        }
    }
}
