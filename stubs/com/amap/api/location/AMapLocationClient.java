// Stand-in for the AMap location SDK's AMapLocationClient (a device's location service is not
// rebuilt). The fix comes from the setting "merrymerry.location" (system property) written as
// "city,latitude,longitude", e.g. "北京市,39.96,116.31"; without it the listener gets error 12
// (no location source). Results reach the listener on the main thread, as from the real client.
package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class AMapLocationClient {
    private AMapLocationListener listener;

    public AMapLocationClient(Context context) {
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    /**
     * Ignored here, unlike the AMap SDK, which applies the option's mode and once-only setting.
     */
    public void setLocationOption(AMapLocationClientOption option) {
    }

    public void startLocation() {
        final AMapLocation location = read(System.getProperty("merrymerry.location"));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onLocationChanged(location);
                }
            }
        });
    }

    private static AMapLocation read(String setting) {
        if (setting != null) {
            String[] p = setting.split(",");
            try {
                return new AMapLocation(0, "success", p[0].trim(),
                        Double.parseDouble(p[1].trim()), Double.parseDouble(p[2].trim()));
            } catch (RuntimeException e) {
                return new AMapLocation(12, "bad merrymerry.location: " + setting, null, 0, 0);
            }
        }
        return new AMapLocation(12, "no location source (set merrymerry.location)", null, 0, 0);
    }
}
