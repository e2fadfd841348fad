/*
 * Builds a full-screen, focusable popup with name and blessing text fields, a relation spinner and
 * a send button. The caller owns the send action: its click listener is attached to the send
 * button, and when handling the tap it can read fullname, benediction and relation from the public
 * fields. Selecting a spinner item replaces relation with the matching entry of the relations
 * string array and shows it as a toast.
 */
package com.zenrozo.cytd.merrilymerrily.window;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.Toast;

import com.zenrozo.cytd.merrilymerrily.app.MarriedApp;
import com.zenrozo.cytd.merrymerry.R;

public class MessageWindow extends PopupWindow {
    private View view;
    public EditText fullname, benediction;
    public Spinner spinner;
    public Button fasong;
    /**
     * Holds this default until the spinner reports a selection.
     */
    public String relation = "婆家人";

    public MessageWindow(final Context context, View.OnClickListener onClickListener) {
        super(context);

        // 实例化布局
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = inflater.inflate(R.layout.message_window, null);
        MarriedApp.scaleScreenHelper.loadView((ViewGroup) view);
        // 实例化控件
        fullname = (EditText) view.findViewById(R.id.full_name);
        benediction = (EditText) view.findViewById(R.id.benediction);
        spinner = (Spinner) view.findViewById(R.id.spinner);
        fasong = (Button) view.findViewById(R.id.fasong);

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes the relations array directly, so the spinner's entries must
                // follow that array's order. A position beyond the array's length would throw
                // ArrayIndexOutOfBoundsException.
                String[] relations = getContentView().getResources().getStringArray(R.array.relations);  // 通过资源的方式来获取值
                relation = relations[position];
                Toast.makeText(context, relation, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        // 设置监听
        fasong.setOnClickListener(onClickListener);

        // 设置MessageWindow的View
        this.setContentView(view);
        // 设置MessageWindow弹出窗体可点击
        this.setFocusable(true);
        // FILL_PARENT is the older name of MATCH_PARENT, so the popup covers the whole screen in
        // both directions.
        this.setWidth(ViewGroup.LayoutParams.FILL_PARENT);
        this.setHeight(ViewGroup.LayoutParams.FILL_PARENT);

        // 点back键和其他地方使其消失
        this.setBackgroundDrawable(new BitmapDrawable());

        // Applies the mystyle animation when the popup appears and disappears.
        this.setAnimationStyle(R.style.mystyle);
    }
}
