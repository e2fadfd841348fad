/*
 * Shows a single code field and a confirm button, scaled the same way as the other dialogs; a tap
 * on confirm is handed to the listener and nothing else happens, so dismissing the dialog is left
 * to the listener.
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

import com.zenrozo.cytd.merrilymerrily.app.MarriedApp;
import com.zenrozo.cytd.merrymerry.R;

/**
 * Asks for a locked room's entry code. The caller reads code and decides in doConfirm.
 */
public class RoomCode extends Dialog {
    public EditText code;
    public Button confirm;
    public Context context;

    public RoomCode(Context context) {
        super(context, R.style.ShareDialog);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = LayoutInflater.from(context).inflate(R.layout.room_code, null);
        MarriedApp.scaleScreenHelper.loadView((ViewGroup) view);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(view);
        // code and confirm stay null until the dialog is first shown, since only onCreate fills
        // them.
        code = (EditText) view.findViewById(R.id.code);
        confirm = (Button) view.findViewById(R.id.confirm);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // setClickListener must have been called before the first tap.
                clickListenerInterface.doConfirm();
            }
        });
    }

    public void setClickListener(ClickListenerInterface clickListenerInterface) {
        this.clickListenerInterface = clickListenerInterface;
    }

    public ClickListenerInterface clickListenerInterface;

    public interface ClickListenerInterface {
        /**
         * One callback with no arguments, so the listener reads the code field itself.
         */
        public void doConfirm();
    }
}
