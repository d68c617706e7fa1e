// Stand-in for com.b.a.f.d of the obfuscated HTTP client library: the listener of a queued
// request, called on the main looper in the order b(what), then a(what, response) when a reply
// came or b(what, response) when none came, then a(what).
package com.b.a.f;

public interface d<T> {

    /** The request starts. */
    void b(int what);

    /** A reply came (any status). */
    void a(int what, k<T> response);

    /** No reply came. */
    void b(int what, k<T> response);

    /** The request is over. */
    void a(int what);
}
