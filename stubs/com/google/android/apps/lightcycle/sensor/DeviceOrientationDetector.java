// Stand-in for the LightCycle panorama library's DeviceOrientationDetector (outside code, not served
// by any registry). The capture GUI only hands it on to its sprites; no sensor is read.
package com.google.android.apps.lightcycle.sensor;

public class DeviceOrientationDetector {
}
