/*
 * Maps one scene element. name, title, thumburl, preview and image are required. view and
 * backgroundmusic are optional, and hotspot entries sit directly under scene.
 */
package com.player.data.panoramas;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "scene", strict=false)
public class PanoramaData {
    @Attribute(name = "name")
     public String name;

    @Attribute(name = "title")
     public String title;

    @Element(name = "view",required = false)
     public ImageViewData imageViewData;

    @ElementList(inline = true, name = "hotsport",required=false)
     public List<Hotspot> hotspotList;

    @Element(name = "preview")
     public Preview preview;

    @Element(name = "image")
     public Image image;

    @Element(name = "backgroundmusic", required = false)
     public BackMusic backmp3;

    @Attribute(name = "thumburl")
     public String thumbUrl;

    /**
     * Allocates the hotspot list so a newly constructed scene has an empty, non-null list.
     */
    public PanoramaData() {
        super();
        hotspotList = new ArrayList<Hotspot>();
    }

}
