/*
 * Plain GET helper. Each call starts a new thread, reads the whole body as UTF-8, and hands the
 * text, or null, to the callback on that same background thread.
 */
package com.wellelor.parameter.util;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 网络请求
 */
public class HttpUtils {

    /**
     * In milliseconds; used both for the connect wait and for each read wait.
     */
    private static final int TIMEOUT_IN_MILLIS = 5000;

    public interface CallBack {
        void onRequestComplete(String result);
    }

    /**
     * 异步GET请求，在新线程中回调；失败或返回码不是200时结果为null
     */
    public static void doGetAsyn(final String urlStr, final CallBack callBack) {
        new Thread() {
            public void run() {
                String result = null;
                HttpURLConnection conn = null;
                try {
                    conn = (HttpURLConnection) new URL(urlStr).openConnection();
                    conn.setRequestMethod("GET");
                    conn.setConnectTimeout(TIMEOUT_IN_MILLIS);
                    conn.setReadTimeout(TIMEOUT_IN_MILLIS);
                    // Any status other than 200 leaves result null and the body is not read.
                    if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        InputStream is = conn.getInputStream();
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        byte[] buf = new byte[1024];
                        int len;
                        while ((len = is.read(buf)) != -1) {
                            baos.write(buf, 0, len);
                        }
                        is.close();
                        result = baos.toString("UTF-8");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
                // Runs after finally, so the callback fires once per call whether the request
                // succeeded or failed. It runs on the worker thread, so any UI work inside it must
                // be posted to the main thread.
                callBack.onRequestComplete(result);
            }
        }.start();
    }
}
