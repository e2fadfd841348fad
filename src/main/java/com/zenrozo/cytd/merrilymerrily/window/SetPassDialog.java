/*
 * Shows two password fields, a radio choice between setting and deleting the code, and close and
 * confirm buttons. Each radio change copies the checked button's text into selected, which callers
 * compare; both buttons only call the listener, which then reads the fields and decides whether to
 * dismiss.
 */
package com.zenrozo.cytd.merrilymerrily.window;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.zenrozo.cytd.merrilymerrily.app.MarriedApp;
import com.zenrozo.cytd.merrymerry.R;

/**
 * Sets or deletes a room's code. selected holds the chosen action's text, "设置密码" or "删除密码";
 * the caller checks pass and pass_again in doConfirm.
 */
public class SetPassDialog extends Dialog {
    public EditText pass, pass_again;
    /**
     * Starts at the set-code text, so a confirm before any radio change is treated as setting a
     * code.
     */
    public String selected = "设置密码";
    public Context context;

    public SetPassDialog(Context context) {
        super(context, R.style.ShareDialog);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // final so the radio listener below can look up the checked button inside this view.
        final View view = LayoutInflater.from(context).inflate(R.layout.set_pass_dialog, null);
        MarriedApp.scaleScreenHelper.loadView((ViewGroup) view);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(view);
        pass = (EditText) view.findViewById(R.id.pass);
        pass_again = (EditText) view.findViewById(R.id.pass_again);
        RadioGroup choose = (RadioGroup) view.findViewById(R.id.choose);
        choose.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The button's label is the value, so changing a label in the layout changes the
                // text callers compare against.
                selected = ((RadioButton) view.findViewById(checkedId)).getText().toString();
            }
        });
        Button close = (Button) view.findViewById(R.id.close);
        Button confirm = (Button) view.findViewById(R.id.consern);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both buttons need setClickListener to have run first; neither closes the dialog
                // itself.
                clickListenerInterface.doClose();
            }
        });
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickListenerInterface.doConfirm();
            }
        });
    }

    public void setClickListener(ClickListenerInterface clickListenerInterface) {
        this.clickListenerInterface = clickListenerInterface;
    }

    public ClickListenerInterface clickListenerInterface;

    public interface ClickListenerInterface {
        public void doClose();

        public void doConfirm();
    }
}
