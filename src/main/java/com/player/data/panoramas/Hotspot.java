package com.player.data.panoramas;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

/**
 * Only annotated fields come from XML; the plain fields hold runtime state and are not read from
 * the file.
 */
@Root(name = "hotspot", strict=false)
public class Hotspot {
    @Attribute(name = "name")
    public String name = null;

    @Attribute(name="ath")
    public float ath = 0.0f;

    @Attribute(name = "atv")
    public float atv = 0.0f;

    @Attribute(name = "eventtype")
    public String eventtype = null;

    @Attribute(name = "eventarg")
    public String eventarg = null;

    public float nextath = 0.0f;

    public float nextatv = 0.0f;

    public float nextfov = 0.0f;

    public String locdata;

    @Attribute(name = "style")
    public String style;

    @Attribute(name = "stylearg")
    public String stylearg;

    @Attribute(name = "scale")
    public float scale = 1.0f; //scale default 1.0

    @Attribute(name = "alpha")
    public float alpha = 1.0f; //alpha default 1.0

    public float yoffset = 0.0f;

    public boolean distorted = false;

    public boolean hidden = false;

    /**
     * Optional in the XML; every other annotated attribute here is required.
     */
    @Attribute(name = "checkrange", required =false)
    public boolean checkrange = false;
    public boolean copyhidden = false;
    public boolean isvrtiles=false;
    /** "onover" hotspots show a hover state while gazed at in VR. */
    public String role = "";
    /** Clickable hotspots show the gaze progress while gazed at in VR. */
    public boolean _onclick = false;

}
