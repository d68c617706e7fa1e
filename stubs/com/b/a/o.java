// Stand-in for com.b.a.o of the obfuscated HTTP client library: the request method enum.
// Only the method the app calls is declared.
package com.b.a;

public enum o {
    GET
}
