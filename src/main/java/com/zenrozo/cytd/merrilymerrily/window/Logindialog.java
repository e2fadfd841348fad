/*
 * Shows a login form scaled by MarriedApp.scaleScreenHelper and sends each of its three buttons to
 * one method of the listener, or of MarriedApp when none is set. The text fields are static, so
 * each onCreate replaces them and other code reads whichever dialog was created last without
 * holding the dialog itself.
 */
package com.zenrozo.cytd.merrilymerrily.window;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;

import com.zenrozo.cytd.merrilymerrily.app.MarriedApp;
import com.zenrozo.cytd.merrymerry.R;

/**
 * Login dialog: phone number, password, and login / register / forgotten-password buttons. The
 * buttons call the listener that is set; without one they run MarriedApp's doLogin, doRegister
 * and doRetPass.
 */
public class Logindialog extends Dialog implements View.OnClickListener {
    public static EditText tel, pwd;
    private Context context;
    /**
     * Null until setClickListener is called; while null, taps go to MarriedApp's static methods.
     */
    private ClickListenerInterface clickListenerInterface;

    public interface ClickListenerInterface {
        void doLogin();

        void doRegister();

        void doResetPass();
    }

    public Logindialog(Context context) {
        super(context, R.style.ShareDialog);
        this.context = context;
    }

    public void setClickListener(ClickListenerInterface clickListenerInterface) {
        this.clickListenerInterface = clickListenerInterface;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Inflated with no parent, so the root's own layout parameters are not applied when it is
        // inflated.
        View view = LayoutInflater.from(context).inflate(R.layout.login_dialog, null);
        MarriedApp.scaleScreenHelper.loadView((ViewGroup) view);
        // Must run before setContentView; Android refuses window features requested after the
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(view);
        tel = (EditText) findViewById(R.id.login_tel);
        pwd = (EditText) findViewById(R.id.login_pwd);
        findViewById(R.id.login_ok).setOnClickListener(this);
        findViewById(R.id.login_register).setOnClickListener(this);
        findViewById(R.id.login_forget).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the three ids wired in onCreate reach here; any other view is ignored.
        switch (v.getId()) {
            case R.id.login_ok:
                if (clickListenerInterface != null) clickListenerInterface.doLogin();
                else MarriedApp.doLogin();
                break;
            case R.id.login_register:
                if (clickListenerInterface != null) clickListenerInterface.doRegister();
                else MarriedApp.doRegister();
                break;
            case R.id.login_forget:
                if (clickListenerInterface != null) clickListenerInterface.doResetPass();
                else MarriedApp.doRetPass();
                break;
        }
    }
}
