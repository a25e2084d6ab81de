package com.belnonex.pfu.mobile.device;

import java.io.File;

/**
 * Body of the "Scanning" thread for a later scan in the same session (doStartScanThread): the
 * settings and the save folder are taken as startScan takes them, and page numbering and the
 * session's PDF carry on from the earlier scans.
 */
class ScanWithSettingsTask implements Runnable {
    private final ScanSession session;
    private final ScanSnapSettings settings;
    private final String savePath;

    ScanWithSettingsTask(ScanSession session, ScanSnapSettings settings, String savePath) {
        this.session = session;
        this.settings = settings;
        this.savePath = savePath;
    }

    @Override
    public void run() {
        try {
            session.dualScanFlag = true;
            session.settings = settings;
            // The same folder rule as startScan: type 0 writes into the folder itself, any other
            // type into its hidden ".temp" subfolder.
            if (settings.getScanFileType() == 0) {
                session.dirPath = savePath + File.separator;
            } else {
                session.dirPath = savePath + File.separator + ".temp" + File.separator;
            }
            File dir = new File(session.dirPath);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            session.releaseSession(true);
        } catch (Throwable e) {
            ScanSession.logger.addLog(ScanSession.logTag, "Unknown error in scanning thread.", 2);
            ScanSession.logger.printExceptionLog(e, 3);
        }
    }
}
