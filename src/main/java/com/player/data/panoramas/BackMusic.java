/*
 * Maps backgroundmusic. url is required; an absent volume or isautoplay leaves the defaults of 20
 * and false.
 */
package com.player.data.panoramas;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root(name="backgroundmusic", strict = false)
public class BackMusic {
    @Attribute(name = "url")
    public String url;

    @Attribute(name = "volume", required = false)
    public float volume = 20.0f;

    @Attribute(name = "isautoplay", required = false)
    public boolean isautoplay = false;
}
