// Stand-in for the NetEase live player SDK's NELogUtils (outside code, not served by any registry):
// writes the proxy's messages to the Android log.
package com.netease.neliveplayer;

import android.util.Log;

public class NELogUtils {
    private static final String TAG = "NELivePlayer";

    /** The SDK's levels 2 (verbose) to 7 (fatal) match the Android log priorities. */
    public void logUtil(int level, String message, String levelName) {
        Log.println(Math.max(Log.VERBOSE, Math.min(Log.ASSERT, level)), TAG, "[" + levelName + "] " + message);
    }
}
