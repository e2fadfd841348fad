// Stand-in for the zcx "helper" library's ScaleScreenHelper (not served by a registry). Layouts are
// drawn for a design width in px; loadView rescales a view tree to the screen: sizes, margins,
// paddings and text sizes are multiplied by screenWidth / designWidth * factor. Each view is
// scaled once, however often its tree is loaded.
package com.zcx.helper.scale;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

public class ScaleScreenHelper {
    private final float scale;
    private final Set<View> scaled = Collections.newSetFromMap(new WeakHashMap<View, Boolean>());

    public ScaleScreenHelper(Context context, int designWidth, float factor) {
        scale = context.getResources().getDisplayMetrics().widthPixels / (float) designWidth * factor;
    }

    public void loadView(ViewGroup root) {
        scaleView(root);
    }

    private void scaleView(View v) {
        if (scaled.add(v)) {
            ViewGroup.LayoutParams lp = v.getLayoutParams();
            if (lp != null) {
                if (lp.width > 0) lp.width = px(lp.width);
                if (lp.height > 0) lp.height = px(lp.height);
                if (lp instanceof ViewGroup.MarginLayoutParams) {
                    ViewGroup.MarginLayoutParams m = (ViewGroup.MarginLayoutParams) lp;
                    m.setMargins(px(m.leftMargin), px(m.topMargin), px(m.rightMargin), px(m.bottomMargin));
                }
                v.setLayoutParams(lp);
            }
            v.setPadding(px(v.getPaddingLeft()), px(v.getPaddingTop()), px(v.getPaddingRight()), px(v.getPaddingBottom()));
            if (v instanceof TextView) {
                TextView t = (TextView) v;
                t.setTextSize(TypedValue.COMPLEX_UNIT_PX, t.getTextSize() * scale);
            }
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                scaleView(g.getChildAt(i));
            }
        }
    }

    private int px(int size) {
        int r = Math.round(size * scale);
        return r != 0 || size == 0 ? r : Integer.signum(size);
    }
}
