// Stand-in for the request queue of the obfuscated HTTP client library (what com.b.a.k.g()
// returns): runs each request with HttpURLConnection on a worker thread and calls its listener
// back on the main looper.
package com.b.a.f;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class i {

    private final int connectTimeout;
    private final int readTimeout;

    public i(int connectTimeout, int readTimeout) {
        this.connectTimeout = connectTimeout;
        this.readTimeout = readTimeout;
    }

    /**
     * Queues the request; what is handed back to each callback of the listener.
     */
    public void a(final int what, final h request, final d<String> listener) {
        final Handler handler = new Handler(Looper.getMainLooper());
        Thread worker = new Thread(new Runnable() {

            @Override
            public void run() {
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        listener.b(what);
                    }
                });
                k<String> response;
                boolean replied;
                try {
                    response = execute(request);
                    replied = true;
                } catch (IOException e) {
                    e.printStackTrace();
                    response = new k<String>(false, null);
                    replied = false;
                }
                final k<String> result = response;
                final boolean hasReply = replied;
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        if (hasReply) {
                            listener.a(what, result);
                        } else {
                            listener.b(what, result);
                        }
                    }
                });
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        listener.a(what);
                    }
                });
            }
        });
        worker.setDaemon(true);
        worker.start();
    }

    private k<String> execute(h request) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(encodeQuery(request.url)).openConnection();
        try {
            connection.setConnectTimeout(connectTimeout);
            connection.setReadTimeout(readTimeout);
            connection.setRequestMethod(request.method.name());
            int code = connection.getResponseCode();
            InputStream in = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
            String body = "";
            if (in != null) {
                try {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    byte[] buffer = new byte[4096];
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                    }
                    body = out.toString(charset(connection.getContentType()));
                } finally {
                    in.close();
                }
            }
            return new k<String>(code >= 200 && code < 300, body);
        } finally {
            connection.disconnect();
        }
    }

    /**
     * Percent-encodes, as UTF-8, the characters of the query that may not stand in a URL; the
     * query's own delimiters and escapes stay as they are.
     */
    private static String encodeQuery(String url) {
        int start = url.indexOf('?');
        if (start < 0) {
            return url;
        }
        return url.substring(0, start + 1) + Uri.encode(url.substring(start + 1), "!$&'()*+,;=:@/?%");
    }

    private static String charset(String contentType) {
        if (contentType != null) {
            for (String part : contentType.split(";")) {
                part = part.trim();
                if (part.regionMatches(true, 0, "charset=", 0, 8)) {
                    return part.substring(8).replace("\"", "").trim();
                }
            }
        }
        return "UTF-8";
    }
}
