// Stand-in for xUtils3's entry class org.xutils.x (not served by a registry): Ext.init keeps the
// Application, which is all the app asks of it.
package org.xutils;

import android.app.Application;

public final class x {
    private static Application app;

    public static class Ext {
        public static void init(Application application) {
            app = application;
        }
    }
}
