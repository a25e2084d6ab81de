package cn.j0.task.testing;

import org.junit.rules.ExternalResource;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Starts the server stand-in (stubs/server, main class stubserver.StubServer) once per test JVM as
 * a child process, unless something already answers on its port, and stops it at JVM exit.
 *
 * <pre>
 * &#64;ClassRule public static ServerRule server = new ServerRule();
 * </pre>
 * or call {@link #ensureStarted()} directly. {@link #reset()} reloads the seed data.
 *
 * System properties: stub.server.cp (class path of the server classes and fastjson; falls back to
 * java.class.path), stub.server.seed (seed file; default stubs/server/seed.json), stub.server.port
 * (default 80, the port the app's URLs use). The child's output goes to target/stub-server.log.
 */
public class ServerRule extends ExternalResource {

    private static final String MAIN_CLASS = "stubserver.StubServer";

    private static final long START_TIMEOUT_MS = 30000;

    /** Set by the JVM that started the child; read through a system property so every class loader sees it. */
    private static final String STARTED_FLAG = "stub.server.started";

    @Override
    protected void before() throws Throwable {
        ensureStarted();
    }

    public static int port() {
        return Integer.parseInt(System.getProperty("stub.server.port", "80"));
    }

    /** The loopback address the stand-in listens on (the one stubs/hosts names). */
    public static String host() {
        return System.getProperty("stub.server.host", "127.0.0.1");
    }

    /** http://host:port */
    public static String localUrl() {
        return "http://" + host() + ":" + port();
    }

    public static synchronized void ensureStarted() throws IOException, InterruptedException {
        if (answers() || System.getProperty(STARTED_FLAG) != null && waitUntilAnswers(null)) {
            return;
        }
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        ProcessBuilder builder = new ProcessBuilder(java, "-Djava.awt.headless=true", "-Dstub.host=" + host(), "-cp", serverClassPath(),
                MAIN_CLASS, String.valueOf(port()), seedFile().getAbsolutePath());
        builder.redirectErrorStream(true);
        File log = new File("target", "stub-server-" + host() + ".log");
        if (log.getParentFile().isDirectory()) {
            builder.redirectOutput(log);
        } else {
            builder.redirectOutput(ProcessBuilder.Redirect.INHERIT);
        }
        final Process process = builder.start();
        System.setProperty(STARTED_FLAG, "true");
        Runtime.getRuntime().addShutdownHook(new Thread(new Runnable() {
            @Override
            public void run() {
                process.destroy();
            }
        }));
        if (!waitUntilAnswers(process)) {
            process.destroy();
            String output = log.isFile() ? new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8) : "";
            throw new IllegalStateException("the server stand-in did not answer on port " + port() + "\n" + output);
        }
    }

    /** Reloads the server's seed data (POST /__reset). */
    public static void reset() throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(localUrl() + "/__reset").openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        OutputStream out = connection.getOutputStream();
        out.close();
        if (connection.getResponseCode() != 200) {
            throw new IOException("reset failed: HTTP " + connection.getResponseCode());
        }
        connection.getInputStream().close();
    }

    private static boolean waitUntilAnswers(Process process) throws InterruptedException {
        long end = System.currentTimeMillis() + START_TIMEOUT_MS;
        while (System.currentTimeMillis() < end) {
            if (answers()) {
                return true;
            }
            if (process != null && !process.isAlive()) {
                return false;
            }
            Thread.sleep(100);
        }
        return false;
    }

    private static boolean answers() {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(localUrl() + "/__ping").openConnection();
            connection.setConnectTimeout(500);
            connection.setReadTimeout(2000);
            int code = connection.getResponseCode();
            InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
            if (in != null) {
                in.close();
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    private static String serverClassPath() {
        String cp = System.getProperty("stub.server.cp");
        if (cp == null || cp.trim().isEmpty() || cp.contains("${")) {
            cp = System.getProperty("java.class.path");
        }
        return cp;
    }

    private static File seedFile() {
        String seed = System.getProperty("stub.server.seed");
        if (seed == null || seed.trim().isEmpty() || seed.contains("${")) {
            seed = "stubs/server/seed.json";
        }
        return new File(seed);
    }
}
