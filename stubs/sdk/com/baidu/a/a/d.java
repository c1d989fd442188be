// Stand-in for Baidu native ads' error code (obfuscated name d).
package com.baidu.a.a;

public class d {
    private final String reason;

    d(String reason) {
        this.reason = reason;
    }

    @Override
    public String toString() {
        return reason;
    }
}
