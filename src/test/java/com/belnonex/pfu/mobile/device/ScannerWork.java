package com.belnonex.pfu.mobile.device;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.fail;

/**
 * For the scanner tests, which share one JVM and so the package's one device manager and one
 * session: waits until the package's own threads of a search, a connection, a scan or a release
 * have ended, so that one test's work never reaches into the next (a search still running
 * refuses the next one; a release still running leaves the device not yet ready to connect).
 * The UDP receive thread of the device finder lives on by design and is not waited for.
 */
public final class ScannerWork {

    /** The names the package gives its threads (DeviceFinder, ScanSession, ReleaseThread). */
    private static final List<String> THREADS = Arrays.asList("DeviceFinding", "Connect Scanner",
            "Release Scanner", "Scan Trigger", "doKeepAliveProcess", "Scanning", "End Scan",
            "Get ScannerInfo Thread");

    private ScannerWork() {
    }

    /** Waits (at most 20 s) until none of the package's search, connection or scan threads is alive. */
    public static void awaitEnd() {
        long end = System.currentTimeMillis() + 20000;
        for (Thread thread : running()) {
            try {
                thread.join(Math.max(1, end - System.currentTimeMillis()));
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
        List<Thread> left = running();
        if (!left.isEmpty()) {
            StringBuilder names = new StringBuilder();
            for (Thread thread : left) {
                names.append(' ').append(thread.getName());
            }
            fail("the scanner package's threads did not end within 20 s:" + names);
        }
    }

    private static List<Thread> running() {
        List<Thread> threads = new ArrayList<Thread>();
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.isAlive() && THREADS.contains(thread.getName())) {
                threads.add(thread);
            }
        }
        return threads;
    }
}
