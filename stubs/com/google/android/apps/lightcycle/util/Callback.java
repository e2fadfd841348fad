// Stand-in for the LightCycle panorama library's Callback (outside code, not served by any
// registry).
package com.google.android.apps.lightcycle.util;

public interface Callback<T> {
    void onCallback(T value);
}
