/*
 * Orders RoomBean objects by the value of getRoomid, using that value's own compareTo; any other
 * object type fails the cast.
 */
package com.zenrozo.cytd.merrilymerrily.utils;

import com.zenrozo.cytd.merrilymerrily.Bean.RoomBean;

import java.util.Comparator;

public class ComparatorRoom implements Comparator {
    public int compare(Object o1, Object o2) {
        RoomBean p1,p2;
        p1 = (RoomBean) o1;
        p2 = (RoomBean)o2;
        return p1.getRoomid().compareTo(p2.getRoomid());
    }
}
