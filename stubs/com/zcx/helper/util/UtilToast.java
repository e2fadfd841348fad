// Stand-in for the zcx "helper" library's UtilToast (not served by a registry): shows a short toast.
package com.zcx.helper.util;

import android.content.Context;
import android.widget.Toast;

public class UtilToast {
    public static void show(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}
