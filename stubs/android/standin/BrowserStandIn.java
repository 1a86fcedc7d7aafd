package standin;

import android.content.Intent;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Stand-in for the browser behind a Custom Tab: loads the tab's URL and follows its redirects, as
 * a browser would, on a thread of its own. Returns the final HTTP status.
 */
public final class BrowserStandIn {
    private BrowserStandIn() {}

    public static int open(Intent tab) throws Exception {
        return open(tab.getData().toString());
    }

    public static int open(String url) throws Exception {
        int[] status = {0};
        Exception[] failure = {null};
        Thread t = new Thread(() -> {
            try {
                HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                conn.setInstanceFollowRedirects(true);
                status[0] = conn.getResponseCode();
                try (InputStream in = status[0] < 400 ? conn.getInputStream() : conn.getErrorStream()) {
                    if (in != null) in.readAllBytes();
                }
            } catch (Exception e) {
                failure[0] = e;
            }
        });
        t.start();
        t.join(10_000);
        if (failure[0] != null) throw failure[0];
        return status[0];
    }
}
