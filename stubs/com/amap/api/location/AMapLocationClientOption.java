// Stand-in for the AMap location SDK's AMapLocationClientOption (see AMapLocationClient).
package com.amap.api.location;

public class AMapLocationClientOption {
    public enum AMapLocationMode { Hight_Accuracy }

    /**
     * Both setters ignore their argument here, unlike the AMap SDK, where they set once-only
     * location and mode.
     */
    public AMapLocationClientOption setOnceLocation(boolean once) {
        return this;
    }

    public AMapLocationClientOption setLocationMode(AMapLocationMode mode) {
        return this;
    }
}
