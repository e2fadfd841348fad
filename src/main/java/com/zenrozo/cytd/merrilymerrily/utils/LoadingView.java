/*
 * Keeps at most one loading dialog open through a static field. startLoading creates and shows one
 * only when none is stored, and stopLoading dismisses and clears it, so repeated start calls
 * before a stop show only the first dialog.
 */
package com.zenrozo.cytd.merrilymerrily.utils;

import android.content.Context;

public class LoadingView {

    public static LoadingDialog loadingDialog = null;
    public static LoadingView instance;

    public static LoadingView getInstance(){
        if(instance == null){
            instance = new LoadingView();
        }
        return instance;
    }

    public static void startLoading(Context context){
        if (loadingDialog == null){
            loadingDialog = new LoadingDialog(context);
            loadingDialog.createDialog(context);
        }
    }

    public static void stopLoading(){
        if(loadingDialog != null){
            loadingDialog.dismissDialog();
            loadingDialog = null;
        }
    }
}
