/*
 * Builds a "linkpoint" hotspot from two images named in the hotspot's style JSON: a thumbnail
 * placed at an offset, and a "tunnel" image whose loaded size becomes the size of the whole
 * hotspot. initViews inflates the layout, parses the JSON, sizes the thumbnail and starts both
 * image loads. The tunnel loads through PLImageLoaderQueue, which calls back onLoadingComplete.
 * That callback scales the bitmap, records sw/sh and calls finishLayout, which sizes the scroll
 * and content containers and centres the gaze progress ring. SetMaskProcess drives that ring from
 * the base class's gaze timing.
 */
package com.player.panoplayer.hotpot;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.player.data.panoramas.Hotspot;
import com.player.panoplayer.PanoPlayer;
import com.player.util.PLImageLoaderQueue;
import com.player.util.QueueImageLoadingListener;
import com.player.util.ResourceUtil;
import com.player.util.barview.RoundProgressBar;

import org.json.JSONException;
import org.json.JSONObject;

public class HotpotLinkPointStyleView extends HotspotView implements QueueImageLoadingListener {
    String hotimg;
    String tunnel;
    int th, tx, ty;

    ImageView thumbimageview;
    ImageView tunnelimageview;

    int tunnelimageW, tunnelimageH;
    RoundProgressBar progressBar;

    int dp = 0;

    /**
     * This constructor only stores the context: it neither inflates the layout nor registers click
     * or gaze events.
     */
    public HotpotLinkPointStyleView(Context context) {
        super(context);
    }

    public HotpotLinkPointStyleView(Context context, PanoPlayer panoPlayer, Hotspot hotspot) {
        super(context, panoPlayer, hotspot);
        // initViews must run before initEvent, because initEvent reads clickView, which initViews
        // takes from the inflated layout.
        initViews();
        super.initEvent();
    }

    public HotpotLinkPointStyleView(Context context, PanoPlayer panoPlayer, Hotspot hotspot, String basePath) {
        super(context, panoPlayer, hotspot, basePath);
        initViews();
        super.initEvent();
    }

    @Override
    public void initViews() {
        // sw and sh stay 0 until the tunnel image arrives in onLoadingComplete, so until then the
        // base class centres the view with zero offsets.
        sw = 0;
        sh = 0;
        float density = mcontext.getResources().getDisplayMetrics().density;
        // Truncated density: 1.5 becomes 1, 2.75 becomes 2, and below 1 it is 1. Every size below
        // multiplies by this whole number.
        dp = Math.max(1, (int) density);
        LayoutInflater inflater = (LayoutInflater) mcontext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater != null) {
            view = inflater.inflate(ResourceUtil.getLayoutId(mcontext, "linkpointstyleview"), this, true);
            scrollview = (HorizontalScrollView) view.findViewById(ResourceUtil.getId(mcontext, "scrolllink"));
            contentview1 = (RelativeLayout) view.findViewById(ResourceUtil.getId(mcontext, "contentview1"));
            clickView = view.findViewById(ResourceUtil.getId(mcontext, "clickhotview"));
        }

        try {
            JSONObject obj = new JSONObject(hotspot.stylearg);
            if (obj.has("thumb")) {
                String thumb = obj.getString("thumb");
                // A path starting with a slash or backslash is joined to basePath; any other value
                // is used as given.
                if (thumb.startsWith("/") || thumb.startsWith("\\")) {
                    hotimg = basePath + thumb;
                } else {
                    hotimg = thumb;
                }
            }
            if (obj.has("tunnel")) {
                String tunnelpath = obj.getString("tunnel");
                if (tunnelpath.startsWith("/") == true || tunnelpath.startsWith("\\") == true) {
                    tunnel = basePath + tunnelpath;
                } else {
                    tunnel = tunnelpath;
                }
            }

            if (obj.has("th")) {
                // th is only truncated here; dp and hotspot.scale are applied to it when the
                // thumbnail size is computed below.
                th = (int) obj.getDouble("th");
            }
            if (obj.has("tx")) {
                // The offset is truncated before scaling: tx 10.7 with scale 1.5 becomes 10, then
                // 15.
                tx = (int) obj.getDouble("tx");
                tx = (int) (tx * hotspot.scale);
            }

            if (obj.has("ty")) {
                ty = (int) obj.getDouble("ty");
                ty = (int) (ty * hotspot.scale);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // At dp 2 or 4 the JSON offsets are replaced by fixed ones times hotspot.scale: at dp 2
        // with scale 1.5, tx becomes 24 and ty becomes 28. Any other dp keeps the JSON values.
        if (dp == 2) {
            tx = (int) (16 * hotspot.scale);
            ty = (int) (19 * hotspot.scale);
        }
        if (dp == 4) {
            tx = (int) (33 * hotspot.scale);
            ty = (int) (35 * hotspot.scale);
        }

        thumbimageview = (ImageView) view.findViewById(ResourceUtil.getId(mcontext, "hotimage"));
        tunnelimageview = (ImageView) view.findViewById(ResourceUtil.getId(mcontext, "hottunnel"));
        progressBar = (RoundProgressBar) view.findViewById(ResourceUtil.getId(mcontext, "RprogressBar"));
        progressBar.setVisibility(View.GONE);

        //Loading Master image
        maskW = (int) (th * dp * hotspot.scale);
        maskH = (int) (th * dp * hotspot.scale);

        // The thumbnail is square: th 40 at dp 2 and scale 1.5 gives 120 by 120 pixels, placed at
        // the tx, ty margins.
        RelativeLayout.LayoutParams layoutParams_thumbimg = new RelativeLayout.LayoutParams(maskW, maskH);
        layoutParams_thumbimg.leftMargin = tx;
        layoutParams_thumbimg.topMargin = ty;
        if (hotimg != null) {
            ImageLoader.getInstance().displayImage(hotimg, thumbimageview);
            thumbimageview.setLayoutParams(layoutParams_thumbimg);
        }
        //Using the custom download queue deal with the processing
        if (tunnel != null) {
            // This view is the queue's listener, so the tunnel bitmap comes back through
            // onLoadingComplete instead of going straight into an ImageView.
            PLImageLoaderQueue plImageLoaderQueue = new PLImageLoaderQueue(this);
            plImageLoaderQueue.addqueue(tunnel);
            plImageLoaderQueue.start();
        }
    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        // Only a completion for the tunnel URI changes the layout; any other URI is ignored.
        if (imageUri != null && imageUri.equals(tunnel)) {
            // A 100x80 bitmap at scale 1.5 becomes 150x120, and at dp 2 the view is then sized
            // 300x240.
            if (hotspot.scale != 1) {
                Matrix matrix = new Matrix();
                matrix.postScale(hotspot.scale, hotspot.scale); //长和宽放大缩小的比例
                loadedImage = Bitmap.createBitmap(loadedImage, 0, 0, loadedImage.getWidth(), loadedImage.getHeight(), matrix, true);
            }
            tunnelimageW = loadedImage.getWidth() * dp;
            tunnelimageH = loadedImage.getHeight() * dp;
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(tunnelimageW, tunnelimageH);
            tunnelimageview.setLayoutParams(layoutParams);
            tunnelimageview.setImageBitmap(loadedImage);
            // Alpha 0.5 gives 127; below API 16 no alpha is applied.
            int alpha = (int) (255 * hotspot.alpha);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                tunnelimageview.setImageAlpha(alpha);
            }
            // The tunnel size becomes the hotspot size that the base class uses to centre the view
            // and to clip it at the middle of the screen in the eye passes.
            sw = tunnelimageW;
            sh = tunnelimageH;
            finishLayout();
        }
    }

    /**
     * The bar's maximum is TIMER_COUNT (3000), so the value is a count out of 3000, not a
     * percentage. Zero or a negative value hides the bar.
     */
    public void SetMaskProcess(int progress) {
        if (progress > 0) {
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setMax(TIMER_COUNT);
            progressBar.setProgress(progress);
        } else {
            progressBar.setVisibility(View.GONE);
        }
    }

    private void finishLayout() {
        RelativeLayout.LayoutParams scrollParams = new RelativeLayout.LayoutParams(sw, sh);
        scrollview.setLayoutParams(scrollParams);
        RelativeLayout.LayoutParams contentParams = new RelativeLayout.LayoutParams(sw, sh);
        contentview1.setLayoutParams(contentParams);

        RelativeLayout.LayoutParams progressParams = new RelativeLayout.LayoutParams(32 * dp, 32 * dp);
        // With sw 300, sh 240 and dp 2, the ring is 64x64 at left margin 118 and top margin 88.
        progressParams.leftMargin = (int) ((sw - 32 * dp) * 0.5f);
        progressParams.topMargin = (int) ((sh - 32 * dp) * 0.5f);
        // When the area is narrower or shorter than 32dp, the bar shrinks to fit on that side and
        // its margin there goes to 0; the other side stays centred.
        if (sw - 32 * dp < 0) {
            progressParams.width = sw;
            progressParams.leftMargin = 0;
        }
        if (sh - 32 * dp < 0) {
            progressParams.height = sh;
            progressParams.topMargin = 0;
        }
        progressBar.setCircleColor(Color.DKGRAY);
        progressBar.setTextSize(30.0f);
        progressBar.setRoundWidth(7);
        progressBar.setLayoutParams(progressParams);
    }
}
