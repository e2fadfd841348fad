/*
 * Shows a title-less dialog for changing the login password. It displays the saved phone number
 * and collects a verification code, a new password and the password repeated. The get-code and
 * confirm taps are forwarded to a caller-supplied listener, which reads the inputs through the
 * static fields. After the content is set, the window is resized to a fixed share of the screen.
 */
package com.zenrozo.cytd.merrilymerrily.window;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zenrozo.cytd.merrilymerrily.app.MarriedApp;
import com.zenrozo.cytd.merrilymerrily.utils.SPUtils;
import com.zenrozo.cytd.merrymerry.R;

public class ModifyLoginPass extends Dialog {

    public Button get_code;
    /**
     * Static, so the listener can read the inputs without a dialog reference. Each onCreate
     * repoints them at the newest dialog's views.
     */
    public static EditText codeedit,pwd,repwd;
    public static TextView textPhone;

    public ModifyLoginPass(Context context) {
        super(context, R.style.ShareDialog);
        this.context=context;

    }

    public Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    private void init() {
        View view = LayoutInflater.from(context).inflate(R.layout.modify_login_pass, null);
        MarriedApp.scaleScreenHelper.loadView((ViewGroup) view);
        // Has to precede setContentView, because Android rejects feature requests once content is
        // added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(view);
        textPhone = (TextView) view.findViewById(R.id.tx_phone);
        get_code = (Button) view.findViewById(R.id.get_code);

        pwd = (EditText) view.findViewById(R.id.login_pass);
        repwd = (EditText) view.findViewById(R.id.repwd);
        codeedit = (EditText) view.findViewById(R.id.code);
        Button confirm = (Button) view.findViewById(R.id.confirm);
        get_code.setOnClickListener(new clickLister());
        confirm.setOnClickListener(new clickLister());

        // Shows the phone number saved in preferences under "tel".
        textPhone.setText(""+SPUtils.get(getContext(),"tel",""));

        Window dialogWindow = this.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        DisplayMetrics d = context.getResources().getDisplayMetrics(); // 获取屏幕尺寸
        // Example: a 1080 by 1920 screen gives a window of 756 by 960 pixels, and the int casts
        // drop any fraction.
        lp.width = (int) (d.widthPixels * 0.7); // 宽度为屏幕宽度的0.7
        lp.height = (int) (d.heightPixels * 0.5); // 高度为屏幕高度的0.5
        dialogWindow.setAttributes(lp);
    }

    /**
     * Dispatches by view id to the listener set through setClickListener. That listener must be
     * set before either button is tapped.
     */
    public class clickLister implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.get_code:
                    clickListenerInterface.doCode();
                    break;
                case R.id.confirm:
                    clickListenerInterface.doConfirm();
                    break;
                default:
                    break;
            }
        }
    }
    /**
     * Replaces any earlier listener; only the latest one receives taps.
     */
    public void setClickListener(ClickListenerInterface clickListenerInterface) {
        this.clickListenerInterface = clickListenerInterface;
    }
    public ClickListenerInterface clickListenerInterface;
    public interface ClickListenerInterface {

        public void doCode();
        public void doConfirm();
    }
}
