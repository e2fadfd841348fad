// Stand-in for the NetEase live player SDK's StringUtil (outside code, not served by any registry).
package com.netease.neliveplayer.util.string;

public final class StringUtil {
    private StringUtil() {
    }

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }
}
