/*
 * Maps scenes. Its scene entries sit directly inside it with no wrapper element and keep their
 * document order.
 */
package com.player.data.panoramas;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name ="scenes", strict=false)
public class Scenes {
    @ElementList(inline = true, name = "scene")
     public List<PanoramaData> panoramalist ;
    public Scenes() {
        super();
        this.panoramalist = new ArrayList<PanoramaData>();
    }
}
