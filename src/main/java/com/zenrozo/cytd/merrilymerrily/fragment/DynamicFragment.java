/*
 * Shows the fg_dynamic layout, scaled by the app's shared helper. Any tap on its scrollview
 * container shows a toast saying the service is not yet open.
 */
package com.zenrozo.cytd.merrilymerrily.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.zenrozo.cytd.merrilymerrily.app.MarriedApp;
import com.zenrozo.cytd.merrymerry.R;
import com.zcx.helper.util.UtilToast;

public class DynamicFragment extends Fragment {
    private LinearLayout scrollView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fg_dynamic, container, false);
        // Needs scaleScreenHelper, which MarriedApp builds in its onCreate.
        MarriedApp.scaleScreenHelper.loadView((ViewGroup) v);
        // The view with this id is a LinearLayout despite the field name; the cast fails if the
        // layout's type changes.
        scrollView = (LinearLayout) v.findViewById(R.id.scrollview);
        scrollView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UtilToast.show(getActivity(),"服务暂未开放");
            }
        });


        return v;
    }
}
