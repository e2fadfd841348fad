/*
 * Shows a title-less dialog with six image tiles and a back image, and forwards each tap to a
 * caller-supplied listener that has one method per tile plus one for back. Views are inflated and
 * wired in onCreate, so the static image fields stay null until the first dialog is shown. After
 * that, they refer to the latest dialog's views. The listener must be set before any tap arrives.
 */
package com.zenrozo.cytd.merrilymerrily.window;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import com.zenrozo.cytd.merrilymerrily.app.MarriedApp;
import com.zenrozo.cytd.merrymerry.R;

public class ScrollDialog extends Dialog {
    public ScrollDialog(Context context) {
        // Unlike the other dialogs in this package, it uses the default dialog theme.
        super(context);
        this.context=context;
    }
    /**
     * Static, so all instances share them: showing a second dialog repoints them at its views.
     */
    public static ImageView video_one,video_two,video_three,video_four, video_five,video_six;
    public Context context;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }
    private void init() {
        View view = LayoutInflater.from(context).inflate(R.layout.scrolldialog, null);
        MarriedApp.scaleScreenHelper.loadView((ViewGroup) view);
        // Has to run before setContentView, because Android rejects window features requested
        // after content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(view);
        // Dialog.findViewById searches the window's content, so these lookups work only because
        // setContentView has already run.
        video_one = (ImageView) findViewById(R.id.video_one);
        video_two = (ImageView) findViewById(R.id.video_two);
        video_three = (ImageView) findViewById(R.id.video_three);
        video_four = (ImageView) findViewById(R.id.video_four);
        video_five = (ImageView) findViewById(R.id.video_five);
        video_six = (ImageView) findViewById(R.id.video_six);
        // Each view gets its own listener object; they are interchangeable because the handler
        // only switches on the view id.
        video_one.setOnClickListener(new scrollclickLister());
        video_two.setOnClickListener(new scrollclickLister());
        video_three.setOnClickListener(new scrollclickLister());
        video_four.setOnClickListener(new scrollclickLister());
        video_five.setOnClickListener(new scrollclickLister());
        video_six.setOnClickListener(new scrollclickLister());
        // The back image is looked up locally, because only the listener needs it.
        ImageView backcut = (ImageView) findViewById(R.id.back_cut);
        backcut.setOnClickListener(new scrollclickLister());
    }
    public class scrollclickLister implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // back_cut maps to backcut, and video_one to video_six map in order to buttonone to
            // buttonsix; any other id is ignored.
            switch (v.getId()) {
                case R.id.back_cut:
                    clickListenerInterface.backcut();
                    break;
                case R.id.video_one:
                    clickListenerInterface.buttonone();
                    break;
                case R.id.video_two:
                    clickListenerInterface.buttontwo();
                    break;
                case R.id.video_three:
                    clickListenerInterface.buttonthree();
                    break;
                case R.id.video_four:
                    clickListenerInterface.buttonfour();
                    break;
                case R.id.video_five:
                    clickListenerInterface.buttonfive();
                    break;
                case R.id.video_six:
                    clickListenerInterface.buttonsix();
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

        public void backcut();
        public void buttonone();
        public void buttontwo();
        public void buttonthree();
        public void buttonfour();
        public void buttonfive();
        public void buttonsix();
    }
}
