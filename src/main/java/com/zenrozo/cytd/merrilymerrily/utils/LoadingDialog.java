/*
 * Shows a centered, themed loading dialog whose image view is filled with an animated GIF once the
 * window gains focus. The static loadingDialog field holds the one shown instance. createDialog
 * builds, shows and stores it, onWindowFocusChanged reads it, and dismissDialog dismisses and
 * clears it. createDialog must therefore run before dismissDialog, and a second createDialog
 * replaces the stored reference without closing the earlier dialog.
 */
package com.zenrozo.cytd.merrilymerrily.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.zenrozo.cytd.merrilymerrily.app.MarriedApp;
import com.zenrozo.cytd.merrymerry.R;

public class LoadingDialog extends Dialog {
    private static LoadingDialog loadingDialog;
    private Context context;
    public LoadingDialog(Context context, int theme){
        super(context, theme);
    }
    public LoadingDialog(Context context) {
        super(context);
        this.context=context;
    }
    /**
     * Builds and shows a new dialog rather than configuring this one; the object it is called on
     * only acts as a factory.
     */
    public  LoadingDialog createDialog(Context context){
        loadingDialog = new LoadingDialog(context, R.style.LoadingProgressDialog);
        View view = LayoutInflater.from(context).inflate(R.layout.loading_dialog, null);
        loadingDialog.setContentView(view);
        // Scales the inflated layout with the app-wide screen helper before the dialog is shown.
        MarriedApp.scaleScreenHelper.loadView((ViewGroup) view);
        loadingDialog.getWindow().getAttributes().gravity = Gravity.CENTER;
        loadingDialog.show();
        return loadingDialog;
    }
    /**
     * Does nothing until createDialog has stored a dialog; the GIF goes into the stored dialog's
     * image view, loaded with this dialog's context.
     */
    public void onWindowFocusChanged(boolean hasFocus){
        if (loadingDialog == null){
            return;
        }
        ImageView loadingview = (ImageView) loadingDialog.findViewById(R.id.loading_image);
        Glide.with(this.getContext()).load(R.mipmap.loading_img).asGif().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(loadingview);
    }
    public void dismissDialog(){
        loadingDialog.dismiss();
        loadingDialog = null;
    }
}
