// Stand-in for xUtils3's entry class org.xutils.x (not served by a registry): the app only calls
// Ext.init, and reads nothing back.
package org.xutils;

import android.app.Application;

public final class x {
    public static class Ext {
        /**
         * Does nothing here; xUtils3 keeps the application for x.app().
         */
        public static void init(Application application) {
        }
    }
}
