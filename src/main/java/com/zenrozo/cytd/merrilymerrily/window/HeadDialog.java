/*
 * Shows a title-less dialog with three text options: take a photo, pick from the album, or cancel.
 * Each tap is forwarded to a caller-supplied listener. The layout is inflated and wired in
 * onCreate, so the public view fields stay null until the dialog is first shown. The listener must
 * be set through setClickListener before any option is tapped, because the click handler calls it
 * directly.
 */
package com.zenrozo.cytd.merrilymerrily.window;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.zenrozo.cytd.merrilymerrily.app.MarriedApp;
import com.zenrozo.cytd.merrymerry.R;

public class HeadDialog extends Dialog {

    public TextView photograph,albums,cancels;
    public HeadDialog(Context context) {
        // Uses the ShareDialog style, the same theme as ModifyLoginPass and SignDialog.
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
        View view = LayoutInflater.from(context).inflate(R.layout.head_image, null);
        // Scaled by the app-wide screen helper before being attached as content.
        MarriedApp.scaleScreenHelper.loadView((ViewGroup) view);
        // Must come before setContentView; Android throws if a window feature is requested after
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(view);
        photograph = (TextView) view.findViewById(R.id.photograph);
        albums = (TextView) view.findViewById(R.id.album);
        cancels = (TextView) view.findViewById(R.id.cancel);
        photograph.setOnClickListener(new clicks());
        albums.setOnClickListener(new clicks());
        cancels.setOnClickListener(new clicks());
    }
    /**
     * Dispatches by view id. Each view gets its own instance, but the instances behave the same
     * because they hold no state. Ids not listed are ignored.
     */
    public class clicks implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.photograph:
                    clickListenerInterface.doPhotograph();
                    break;
                case R.id.album:
                    clickListenerInterface.doAlbum();
                    break;
                case R.id.cancel:
                    clickListenerInterface.doCancel();
                    break;
                default:
                    break;
            }
        }
    }
    /**
     * Replaces any previously set listener; later taps go only to the new one.
     */
    public void setClickListener(ClickListenerInterface clickListenerInterface) {
        this.clickListenerInterface = clickListenerInterface;
    }
    public ClickListenerInterface clickListenerInterface;
    public interface ClickListenerInterface {

        public void doPhotograph();
        public void doAlbum();
        public void doCancel();
    }
}
