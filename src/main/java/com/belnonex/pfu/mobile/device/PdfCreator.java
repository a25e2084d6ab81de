package com.belnonex.pfu.mobile.device;

import java.util.LinkedList;

/**
 * Builds the PDF of a scan session in the background: pages are queued with addPage and a worker
 * thread adds them to the file through PdfCreator2, in order, while scanning goes on. There is one
 * creator for the whole package.
 * <p>Status: 0 ready (nothing queued), 1 adding pages, 2 failed (getErrorCode tells why), 3
 * aborted. The error code is PdfCreator2's result: 0 none, -13 image missing, -14 image not
 * usable, -15 out of memory, -18 PDF too large, -11 write failed, -17 no page.</p>
 */
class PdfCreator {

    static final int STATUS_READY = 0;
    static final int STATUS_ADDING = 1;
    static final int STATUS_FAILED = 2;
    static final int STATUS_ABORTED = 3;

    private static PdfCreator instance = null;

    private final PFULog logger = PFULog.getInstance();
    private final LinkedList<String> pages = new LinkedList<String>();
    private PdfCreator2 writer = null;
    private String creatorText = null;
    private Thread worker = null;
    /** The page the worker is adding, counted as pending until it is in the file. */
    private String current = null;
    private volatile boolean running = false;
    private volatile int status = STATUS_READY;
    private volatile int errorCode = 0;

    static synchronized PdfCreator getInstance() {
        if (instance == null) {
            instance = new PdfCreator();
        }
        return instance;
    }

    /**
     * Creates the PDF file and starts the worker. type is the scan file type the PDF is made for
     * (2); the creator name and key name make up the /Creator entry, e.g. "... #ix500".
     */
    synchronized boolean create(String path, int type, String creatorName, String keyName) {
        stopWorker();
        pages.clear();
        current = null;
        errorCode = 0;
        creatorText = (creatorName == null ? "" : creatorName) + (keyName == null ? "" : keyName);
        writer = new PdfCreator2();
        if (!writer.createPdf(path)) {
            writer = null;
            errorCode = -11;
            status = STATUS_FAILED;
            logger.addLog("", "PDF create failed: " + path, 2);
            return false;
        }
        status = STATUS_READY;
        running = true;
        worker = new Thread(new Runnable() {
            @Override
            public void run() {
                work();
            }
        }, "PdfCreator");
        worker.setDaemon(true);
        worker.start();
        return true;
    }

    int getStatus() {
        return status;
    }

    int getErrorCode() {
        return errorCode;
    }

    /** Queues one image file; it is ignored once the creator failed or was aborted. */
    synchronized void addPage(String imagePath) {
        if (writer == null || status == STATUS_FAILED || status == STATUS_ABORTED) {
            return;
        }
        pages.addLast(imagePath);
        status = STATUS_ADDING;
        notifyAll();
    }

    synchronized int getPendingPageCount() {
        return pages.size() + (current != null ? 1 : 0);
    }

    boolean isRunning() {
        return running;
    }

    /**
     * Waits until the queued pages are in the file, then writes the trailer and closes it. The
     * status is 0 afterwards, or 2 when a page or the close failed.
     */
    synchronized void finish() {
        while (running && status == STATUS_ADDING && (!pages.isEmpty() || current != null)) {
            try {
                wait(100);
            } catch (InterruptedException e) {
                break;
            }
        }
        stopWorker();
        if (writer == null || status == STATUS_FAILED || status == STATUS_ABORTED) {
            return;
        }
        int result = writer.closePdf(creatorText);
        writer = null;
        if (result != 0) {
            errorCode = result;
            status = STATUS_FAILED;
            logger.addLog("", "PDF close failed: " + result, 2);
        } else {
            status = STATUS_READY;
        }
    }

    /** Drops the queued pages and stops; the caller deletes the unfinished file. */
    synchronized void abort() {
        pages.clear();
        stopWorker();
        writer = null;
        status = STATUS_ABORTED;
    }

    private synchronized void stopWorker() {
        running = false;
        notifyAll();
    }

    private void work() {
        Thread self = Thread.currentThread();
        while (true) {
            String page;
            PdfCreator2 target;
            synchronized (this) {
                while (running && worker == self && pages.isEmpty()) {
                    try {
                        wait();
                    } catch (InterruptedException e) {
                        if (worker != self) {
                            return;
                        }
                        running = false;
                    }
                }
                if (!running || worker != self) {
                    return;
                }
                page = pages.removeFirst();
                current = page;
                target = writer;
            }
            int result = target.addImage(page);
            synchronized (this) {
                if (worker != self) {
                    return;
                }
                current = null;
                if (result != 0) {
                    errorCode = result;
                    status = STATUS_FAILED;
                    pages.clear();
                    running = false;
                    logger.addLog("", "PDF add page failed: " + result + " " + page, 2);
                } else if (pages.isEmpty() && status == STATUS_ADDING) {
                    status = STATUS_READY;
                }
                notifyAll();
                if (!running) {
                    return;
                }
            }
        }
    }
}
