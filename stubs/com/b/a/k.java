// Stand-in for com.b.a.k of the obfuscated HTTP client library (the client's entry point):
// keeps the timeouts, makes string requests and hands out the request queue.
package com.b.a;

import android.content.Context;

import com.b.a.f.h;
import com.b.a.f.i;

public class k {

    private static i queue;

    /**
     * Timeouts of the client, in milliseconds.
     */
    public static class a_2 {
        private int connectTimeout = 10000;
        private int readTimeout = 10000;

        /** Connect timeout. */
        public a_2 a(int timeout) {
            connectTimeout = timeout;
            return this;
        }

        /** Read timeout. */
        public a_2 b(int timeout) {
            readTimeout = timeout;
            return this;
        }
    }

    /**
     * Sets up the client with the given timeouts; requests queued after this use them.
     */
    public static synchronized void a(Context context, a_2 config) {
        queue = new i(config.connectTimeout, config.readTimeout);
    }

    /**
     * A request whose reply body is read as text.
     */
    public static h a(String url, o method) {
        return new h(url, method);
    }

    /**
     * The request queue (with the default timeouts when a(Context, a_2) was not called).
     */
    public static synchronized i g() {
        if (queue == null) {
            a_2 defaults = new a_2();
            queue = new i(defaults.connectTimeout, defaults.readTimeout);
        }
        return queue;
    }
}
