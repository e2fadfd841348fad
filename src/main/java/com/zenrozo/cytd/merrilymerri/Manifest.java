/*
 * Holds a single permission name as a compile-time string constant.
 */
package com.zenrozo.cytd.merrilymerri;

public final class Manifest {
    public static final class permission {
        public static final String merrymerry="getui.permission.GetuiService.com.zenrozo.cytd.merrymerry";
    }
}
