// Stand-in for the LightCycle panorama library's TextureCameraPreview (outside code, not served by
// any registry). The device camera is not rebuilt: it keeps the handler that is to hear of each
// photo taken.
package com.google.android.apps.lightcycle.camera;

import android.graphics.SurfaceTexture;

import com.google.android.apps.lightcycle.util.Callback;

public class TextureCameraPreview {
    protected Callback<SurfaceTexture> takePhotoCallback;

    public void settakePhotoCallbackHandler(Callback<SurfaceTexture> callback) {
        this.takePhotoCallback = callback;
    }
}
