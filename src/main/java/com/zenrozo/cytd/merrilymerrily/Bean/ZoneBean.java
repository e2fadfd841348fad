/*
 * Public string fields for a zone's id, type and room list. The room list is kept as one String.
 */
package com.zenrozo.cytd.merrilymerrily.Bean;

public class ZoneBean {
    public String zone_id;
    public String zone_type;
    public String zone_room_list;
}
