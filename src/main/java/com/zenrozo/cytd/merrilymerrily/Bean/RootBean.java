/*
 * Pairs a list of advert strings with a list of ZoomBean zones. setZone stores the given list
 * reference rather than a copy.
 */
package com.zenrozo.cytd.merrilymerrily.Bean;

import java.util.List;

public class RootBean {

    private List<String> advert_list;
    private List<ZoomBean> zone;

    public List<String> getAdvert_list() {
        return advert_list;
    }

    public void setZone(List<ZoomBean> zone) {
        this.zone = zone;
    }

    public List<ZoomBean> getZone() {
        return zone;
    }
}
