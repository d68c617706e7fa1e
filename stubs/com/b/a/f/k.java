// Stand-in for com.b.a.f.k of the obfuscated HTTP client library: the response of a request.
package com.b.a.f;

public class k<T> {

    private final boolean succeed;
    private final T result;

    k(boolean succeed, T result) {
        this.succeed = succeed;
        this.result = result;
    }

    /** True only for a 2xx reply. */
    public boolean a() {
        return succeed;
    }

    /** The reply body (null when no reply came). */
    public T b() {
        return result;
    }
}
