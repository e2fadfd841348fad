// Stand-in for the AMap location SDK's GeoFenceClient (a device's location service is not
// rebuilt). addGeoFence reports the fence created (errorCode 0) to the listener on the main
// thread; with no device moving, no enter/leave broadcast is ever sent to the action given to
// createPendingIntent. removeGeoFence has nothing to stop.
package com.amap.api.fence;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class GeoFenceClient {
    private GeoFenceListener listener;

    public GeoFenceClient(Context context) {
    }

    public void addGeoFence(String keyword, String poiType, String city, int size, String customId) {
        final GeoFence fence = new GeoFence(keyword, customId);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    List<GeoFence> created = new ArrayList<>();
                    created.add(fence);
                    listener.onGeoFenceCreateFinished(created, 0);
                }
            }
        });
    }

    public void setGeoFenceListener(GeoFenceListener listener) {
        this.listener = listener;
    }

    public void createPendingIntent(String action) {
    }

    public void removeGeoFence() {
    }
}
