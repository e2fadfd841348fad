package com.zenrozo.cytd.merrilymerrily.app;

import android.content.pm.Signature;

import java.nio.charset.StandardCharsets;

import static org.robolectric.Shadows.shadowOf;

/**
 * MarriedApp under Robolectric, which takes this class by its name in place of the manifest's.
 * An installed app is signed; Robolectric's package has no signature, so one is given here
 * before MarriedApp.onCreate (which logs its SHA1) runs whole.
 */
public class TestMarriedApp extends MarriedApp {
    @Override
    public void onCreate() {
        // Set before super.onCreate, which reads the package signature. The fixed bytes keep the
        // logged SHA1 the same on every run.
        shadowOf(getPackageManager()).getInternalMutablePackageInfo(getPackageName()).signatures =
                new Signature[]{new Signature("merrymerry test certificate".getBytes(StandardCharsets.UTF_8))};
        super.onCreate();
    }
}
