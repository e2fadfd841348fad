/*
 * Maps the settings element. Simple XML makes all four attributes required by default, so a
 * document missing any of them fails parseXML.
 */
package com.player.data;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root(name="settings", strict=false)
public class Settings {
    @Attribute(name = "init")
    public String panoinit;

    @Attribute(name = "initmode")
    public String initmode;

    @Attribute(name = "enablevr")
    public boolean enablevr;

    @Attribute(name = "title")
    public String title;
}
