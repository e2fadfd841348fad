/*
 * Stand-in for ijkplayer's stream metadata (tv.danmaku.ijk.media.player): string tags by key.
 * Without the native demuxer nothing fills it, so every key reads null.
 */
package tv.danmaku.ijk.media.player;

import java.util.HashMap;
import java.util.Map;

public class IjkMediaMeta {
    final Map<String, String> tags = new HashMap<String, String>();

    public String getString(String key) {
        return tags.get(key);
    }
}
