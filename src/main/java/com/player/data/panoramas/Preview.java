/*
 * Maps preview. Only url comes from XML; type is not annotated.
 */
package com.player.data.panoramas;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root(name = "preview", strict=false)
public class Preview {
    @Attribute(name = "url")
     public String url;

     public String type;
}
