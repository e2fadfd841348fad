/*
 * Maps the view element. Simple XML requires every annotated attribute by default, so a view
 * missing one fails the whole parse. fovmin, defovmax and the hlookat and vlookat limits are not
 * annotated and are never read from XML.
 */
package com.player.data.panoramas;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root(name="view", strict = false)
public class ImageViewData {
    @Attribute(name = "hlookat")
     public float hlookat = 0.0f; // center H

    @Attribute(name = "vlookat")
     public float vlookat = 0.0f; // center V

    @Attribute(name = "fov")
     public float fov = 65f; // default fov
     public float fovmin = 30f; // fov
    @Attribute(name = "maxfov")
     public float fovmax = 130f;

     public float defovmax = 95f;

    // yaw
     public float hlookatmin = -180.0f;
    // yaw
     public float hlookatmax = 180.0f;

    // pitch
     public float vlookatmin = -90f;
    // pitch
     public float vlookatmax = 90f;

    @Attribute(name = "vrfov")
     public float vrfov = 90f;
    @Attribute(name = "righteye")
     public float righteye = 0f;

    @Attribute(name = "viewmodel")
     public String viewmode = "default";

    @Attribute(name = "gyroEnable")
     public boolean gyroEnable = false;
}
