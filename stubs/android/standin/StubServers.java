package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

/**
 * The host part of a run or test: starts stubs/server/reach_stub.py (the stand-in store API, ID
 * service and Google account service) on a free loopback port, once per JVM, and points the app at
 * it through the reach.server setting.
 */
public final class StubServers {
    private static String baseUrl;

    private StubServers() {}

    /** Starts the servers if needed; returns their base URL, e.g. http://127.0.0.1:41234/. */
    public static synchronized String start() {
        if (baseUrl != null) return baseUrl;
        try {
            File script = new File("stubs/server/reach_stub.py").getAbsoluteFile();
            Process p = new ProcessBuilder("python3", script.getPath(), "--port", "0",
                    "--outbox", outbox().getPath()).redirectErrorStream(true).start();
            Runtime.getRuntime().addShutdownHook(new Thread(p::destroy));
            BufferedReader out = new BufferedReader(new InputStreamReader(p.getInputStream(), StandardCharsets.UTF_8));
            String line = out.readLine();
            if (line == null || !line.startsWith("READY ")) throw new IllegalStateException("stub did not start: " + line);
            baseUrl = "http://127.0.0.1:" + line.substring(6).trim() + "/";
            System.setProperty("reach.server", baseUrl);
            return baseUrl;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Where the mail stand-in writes each email code, as <email>.txt. */
    public static File outbox() {
        return new File("target/stub-outbox").getAbsoluteFile();
    }
}
