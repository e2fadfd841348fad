// Stand-in for the AMap location SDK's GeoFence (see GeoFenceClient): a fence by keyword.
package com.amap.api.fence;

import android.os.Parcel;
import android.os.Parcelable;

public class GeoFence implements Parcelable {
    /** The "event" status of a fence broadcast: entered, left, stayed inside. */
    public static final int STATUS_IN = 1;
    public static final int STATUS_OUT = 2;
    public static final int STATUS_STAYED = 3;

    private final String keyword;
    private final String customId;

    GeoFence(String keyword, String customId) {
        this.keyword = keyword;
        this.customId = customId;
    }

    @Override
    public String toString() {
        return "GeoFence{" + keyword + ", " + customId + "}";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(keyword);
        dest.writeString(customId);
    }

    public static final Creator<GeoFence> CREATOR = new Creator<GeoFence>() {
        @Override
        public GeoFence createFromParcel(Parcel in) {
            return new GeoFence(in.readString(), in.readString());
        }

        @Override
        public GeoFence[] newArray(int size) {
            return new GeoFence[size];
        }
    };
}
