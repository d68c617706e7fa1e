// Stand-in for com.b.a.f.h of the obfuscated HTTP client library: a request whose reply body is
// read as text.
package com.b.a.f;

import com.b.a.o;

public class h {

    final String url;
    final o method;

    public h(String url, o method) {
        this.url = url;
        this.method = method;
    }
}
