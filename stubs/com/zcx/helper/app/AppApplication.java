// Stand-in for the zcx "helper" library's AppApplication (not served by a registry): the app's
// Application base class, a plain Application.
package com.zcx.helper.app;

import android.app.Application;

public class AppApplication extends Application {
}
