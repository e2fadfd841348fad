/*
 * Builds a hotspot view from the JSON in hotspot.stylearg: an optional left image (bgl), text
 * label and right image (bgr) form a horizontal strip h pixels tall, with an optional main image
 * (path) placed below it. initViews parses the style, sizes and chains the strip pieces, and
 * tracks the running size in sw/sh. If path is set, layout waits for the queued image load and
 * onLoadingComplete calls finishLayout; otherwise finishLayout runs at once. finishLayout
 * positions the main image, the progress ring, the scroll view and the content view. When crop is
 * set, the loaded image is split into halves and switchpath swaps them on each dispatched event,
 * pausing or resuming the background mp3.
 */
package com.player.panoplayer.hotpot;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.os.Build;
import android.text.TextPaint;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.player.data.panoramas.Hotspot;
import com.player.panoplayer.PanoPlayer;
import com.player.util.PLImageLoaderQueue;
import com.player.util.QueueImageLoadingListener;
import com.player.util.ResourceUtil;
import com.player.util.barview.RoundProgressBar;

import org.json.JSONException;
import org.json.JSONObject;

public class HotpotDefaultStyleView extends HotspotView implements QueueImageLoadingListener{

	String path;
	String bgl;
	String bgr;
	String text;
	/**
	 * Strip height in pixels: the style's "h" truncated to int, then multiplied by dp.
	 */
	int h = 0;
	int txtwidth = 0,txtheight = 0,dp = 0;
	
	/**
	 * Zero means no background colour, so "00000000" in the style is treated the same as no
	 * colour.
	 */
	long bgcolor = 0;
	/**
	 * After loading, holds one of two marker strings that switchpath uses to tell which half of
	 * the image is shown.
	 */
	String crop = null;
	RoundProgressBar progressBar;
	Bitmap mpathimgl,mpathimgr;
	/**
	 * Displayed size of the main image: bitmap pixels multiplied by dp.
	 */
	int pathimageview_width,pathimageview_height;
	ImageView pathimageview,bglimageview,bgrimageview;
	TextView textlabel;
	
	public HotpotDefaultStyleView(Context context) {
		super(context);
		super.initEvent();
	}
	
	public HotpotDefaultStyleView(Context context, PanoPlayer panoPlayer, Hotspot hotspot) {
		
		super(context,panoPlayer,hotspot);
		initViews();

		super.initEvent();
	}

	public HotpotDefaultStyleView(Context context, PanoPlayer panoPlayer, Hotspot hotspot,String basePath) {
		
		super(context,panoPlayer,hotspot,basePath);
		initViews();
		
		super.initEvent();
	}

	@Override
	public void initViews(){
		this.sw = 0;
		this.sh = 0;
		// Density is truncated to int, so 1.5 gives 1 and 2.75 gives 2; every dp-based size below
		// uses this whole number.
		this.dp = (int)mcontext.getResources().getDisplayMetrics().density;
		final LayoutInflater inflater = (LayoutInflater) mcontext.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
		if(inflater != null){
			
			view = inflater.inflate(ResourceUtil.getLayoutId(mcontext, "hotspotview"), this, true);
			scrollview = (HorizontalScrollView)view.findViewById(ResourceUtil.getId(mcontext, "scrolldef"));
			contentview1 = (RelativeLayout)view.findViewById(ResourceUtil.getId(mcontext, "contentview1"));
			clickView = view.findViewById(ResourceUtil.getId(mcontext, "clickhotview"));

		}
		try{
			JSONObject object = new JSONObject(this.hotspot.stylearg);
			if(object.has("path")){
				String pathvalue = object.getString("path");
				// A value starting with "/" or "\" is appended to basePath; any other value is
				// used unchanged.
				if(pathvalue.startsWith("/") || pathvalue.startsWith("\\")){
					path = basePath+pathvalue;
				}else{
					path = pathvalue;
				}
			}
			if(object.has("bgl")){
				String bglpath = object.getString("bgl");
				if(bglpath.startsWith("/") || bglpath.startsWith("\\")){
					bgl = basePath+bglpath;
				}else{
					bgl = bglpath;
				}
			}
			if(object.has("bgr")){
				String bgrpath = object.getString("bgr");
				if(bgrpath.startsWith("/") || bgrpath.startsWith("\\")){
					bgr = basePath+bgrpath;
				}else{
					bgr = bgrpath;
				}
			}
			if(object.has("text")){
				text = object.getString("text");
			}
			if(object.has("bgcolor")){
				String bgcolorstr = object.getString("bgcolor");
				// Parsed as base-16 into a long; the later (int) cast keeps the low 32 bits, so
				// "FF336699" becomes an ARGB colour.
				bgcolor = Long.parseLong(bgcolorstr, 16);
			}
			if(object.has("h")){
				// Truncation happens before scaling: 20.7 with dp 2 gives 20*2 = 40.
				h =(int)object.getDouble("h");
				h = h*dp;
			}
			if(object.has("crop")){
				crop =object.getString("crop");
			}
			
		}catch(JSONException e){
			e.printStackTrace();
		}
		hotspot.copyhidden = hotspot.hidden;
		bglimageview = (ImageView)view.findViewById(ResourceUtil.getId(mcontext, "bgl"));
		textlabel = (TextView)view.findViewById(ResourceUtil.getId(mcontext, "textlable"));
		bgrimageview = (ImageView)view.findViewById(ResourceUtil.getId(mcontext, "bgr"));
		pathimageview = (ImageView)view.findViewById(ResourceUtil.getId(mcontext, "path"));
		progressBar = (RoundProgressBar) view.findViewById(ResourceUtil.getId(mcontext, "RprogressBar"));
		progressBar.setVisibility(View.GONE);
		
		if(bgl != null){
			ImageLoader.getInstance().displayImage(bgl, bglimageview);
			// Without a main image, the strip is shifted down h/2 because finishLayout doubles sh
			// to 2h, which centres the strip vertically.
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(h,h);
			if(path == null){
				lp.topMargin = h/2;
			}
			bglimageview.setLayoutParams(lp);
			// These sizes are overwritten below whenever text is present.
			this.sh = bglimageview.getLayoutParams().height;
			this.sw = bglimageview.getLayoutParams().width;
			if(bgcolor != 0) bglimageview.setBackgroundColor((int)bgcolor);
		}else{
			bglimageview.setVisibility(View.GONE);
		}
		
		if(text != null){
			
			textlabel.setText(text);
			
			Rect bounds = new Rect();
			TextPaint textpaint = textlabel.getPaint();
			
			// Text is measured with the label's own paint; the width gets 10dp of padding, so 60px
			// of text with dp 2 becomes 80px.
			textpaint.getTextBounds(text, 0, text.length(),bounds);
			txtwidth = bounds.width();
			txtheight = bounds.height();
			
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(txtwidth+dp*10,h);
			textlabel.setLayoutParams(lp);
			this.sh = textlabel.getLayoutParams().height;

			this.sw = textlabel.getLayoutParams().width+5;
			
			if(bgcolor != 0) textlabel.setBackgroundColor((int)bgcolor);
		}else{
			textlabel.setVisibility(View.GONE);
		}
		
		if(bgr != null){
			
			ImageLoader.getInstance().displayImage(bgr, bgrimageview);
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(h,h);
			bgrimageview.setLayoutParams(lp);
			
			if(bgcolor != 0) bgrimageview.setBackgroundColor((int)bgcolor);
		}
		else{
			bgrimageview.setVisibility(View.GONE);
		}
		
		// The pieces are chained left to right only when both bgl and text exist; otherwise each
		// keeps its default position, and bgr adds nothing to sw.
		if(bgl != null && text != null){
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(textlabel.getLayoutParams().width,textlabel.getLayoutParams().height);
			lp.leftMargin = bglimageview.getLayoutParams().width;
			if(path == null){
				lp.topMargin = h/2;
			}
			textlabel.setLayoutParams(lp);
			
			this.sh = bglimageview.getLayoutParams().height;
			// Example with h = 40 and a label 80 wide: sw = 40 + 80 + 5 = 125.
			this.sw = bglimageview.getLayoutParams().width+textlabel.getLayoutParams().width+5;
			
			if(bgr != null){
				RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(bgrimageview.getLayoutParams().width,bgrimageview.getLayoutParams().height);
				// Subtracting the 5 puts bgr directly after the text (leftMargin 120 in the
				// example); sw then grows by bgr's width to 165.
				lp1.leftMargin = this.sw-5;
				if(path == null){
					lp1.topMargin = h/2;
				}
				bgrimageview.setLayoutParams(lp1);
				
				this.sw += bgrimageview.getLayoutParams().width;
				
			}
		}
		
		// PLImageLoaderQueue reports back through onLoadingComplete, which calls finishLayout, so
		// the final sizes are unknown until the image arrives.
		if(this.path != null){
			PLImageLoaderQueue queue = new PLImageLoaderQueue(this);
			queue.addqueue(this.path);
			queue.start();
		}else{
			pathimageview.setVisibility(View.GONE);
			finishLayout();
		}
	}

	@Override
	public void onLoadingComplete(String imageUri, View view,Bitmap loadedImage) {
		
		// Callbacks for any other URI are ignored, so layout is only finished for the main image.
		if(imageUri != null && imageUri.equals(this.path)){
			
			// Hotspot scale is applied first, then the longer side is capped at 500; 800×400 gets
			// factor 0.625 and becomes 500×250.
			if(this.hotspot.scale != 1.0f){
				Matrix matrix = new Matrix();
				matrix.postScale(this.hotspot.scale, this.hotspot.scale);
				loadedImage = Bitmap.createBitmap(loadedImage, 0, 0, loadedImage.getWidth(), loadedImage.getHeight(), matrix,true);
			}
			
			if(loadedImage.getWidth() > 500 || loadedImage.getHeight() > 500){
				Matrix matrix = new Matrix();
				float scale = 0;
				if(loadedImage.getWidth() > loadedImage.getHeight()){
					scale = 500f/loadedImage.getWidth();
				}else{
					scale = 500f/loadedImage.getHeight();
				}
				matrix.postScale(scale, scale);
				loadedImage = Bitmap.createBitmap(loadedImage, 0, 0, loadedImage.getWidth(), loadedImage.getHeight(), matrix,true);
			}
			
			if(crop != null){
				Matrix matrix = new Matrix();
				// Both halves are kept for switchpath. When the background mp3 does not autoplay,
				// the left half is shown first; otherwise the right half is.
				mpathimgl = Bitmap.createBitmap(loadedImage, 0, 0, loadedImage.getWidth()/2, loadedImage.getHeight(), matrix,true);
				mpathimgr = Bitmap.createBitmap(loadedImage, loadedImage.getWidth()/2, 0, loadedImage.getWidth()/2, loadedImage.getHeight(), matrix,true);
				
				if(!this.mpanoplayer.getCurrentPanoramaData().backmp3.isautoplay){
					loadedImage = mpathimgl;
					crop = "54|0|54|54";
				}else{
					loadedImage = mpathimgr;
					crop = "0|0|54|54";
				}
			}
			
			// Example: a 250×250 bitmap with dp 2 is shown at 500×500.
			this.pathimageview_width = loadedImage.getWidth()*this.dp;
			this.pathimageview_height = loadedImage.getHeight()*this.dp;
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(this.pathimageview_width,this.pathimageview_height);
			pathimageview.setLayoutParams(lp);
			pathimageview.setImageBitmap(loadedImage);
			// hotspot.alpha from 0 to 1 maps to 0–255; below API 16 the alpha is not applied.
			int alpha = (int)(255*hotspot.alpha);
			
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {        
			    pathimageview.setImageAlpha(alpha);
			}

		    finishLayout();
		}
	}
	
	
	@Override
	public void SetMaskProcess(int progress) {
		// Zero or negative progress hides the ring.
		if(progress > 0){
			this.progressBar.setVisibility(View.VISIBLE);
			// The maximum is TIMER_COUNT (3000), so progress is measured against 3000 rather than 100.
			this.progressBar.setMax(TIMER_COUNT);
			this.progressBar.setProgress(progress);
		}else{
			this.progressBar.setVisibility(View.GONE);
		}
	}
	
	public void switchpath(){
		// Does nothing unless a crop split produced both halves.
		if(mpathimgl == null || mpathimgr == null) return;
		
		// Each call flips between the two markers: showing the left half pauses the background mp3
		// and showing the right half resumes it, but only for "mp3" hotspots whose player has a
		// background mp3.
		if(this.crop != null && this.crop.equals("0|0|54|54")){
			this.pathimageview.setImageBitmap(mpathimgl);
			this.crop = "54|0|54|54";
			if(hotspot.eventtype.equals("mp3") && this.mpanoplayer.getBackmp3() != null){
				this.mpanoplayer.getBackmp3().pause();
			}
		}else{
			if(this.crop != null && this.crop.equals("54|0|54|54")){
				this.pathimageview.setImageBitmap(mpathimgr);
				this.crop = "0|0|54|54";
				if(hotspot.eventtype.equals("mp3") && this.mpanoplayer.getBackmp3() != null){
					this.mpanoplayer.getBackmp3().resume();
				}
			}
		}
	}
	
	@Override
	public void dispatchHotpotEvent() {
		super.dispatchHotpotEvent();
		
		// The base event runs before the image toggles.
		this.switchpath();
	}
	
	private void finishLayout(){
		int x = sw;
		int y = sh;
		
		// With a strip above it (sw != 0), the main image is centred under it: strip width 165 and
		// image width 100 give leftMargin 32, and topMargin is the strip height sh.
		if(this.sw != 0  && this.path != null){
			x = (this.sw-this.pathimageview_width)/2;
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(this.pathimageview_width,this.pathimageview_height);
			lp.leftMargin = x;
			lp.topMargin = y;			
			pathimageview.setLayoutParams(lp);
			
		}
		
		if(this.path != null){
			// The main image's full size is added to both dimensions, so 165 + 100 gives sw 265.
			this.sw += this.pathimageview_width;this.sh += pathimageview_height;
		}
		RelativeLayout.LayoutParams lp = null;
		
		if((text != null || bgl != null) && this.path != null){
			lp = new RelativeLayout.LayoutParams(h*2,h*2);			
			// Ring of 2h, offset h left of the centre of the width without the image: (265 −
			// 100)/2 − 40 = 42.
			lp.leftMargin = (this.sw-this.pathimageview_width)/2-h;
		}
		else
		if((text != null || bgl != null) && this.path == null){
			// Strip only: the box becomes twice the strip height, matching the h/2 top margins set
			// in initViews, and the ring is a square of that size centred horizontally.
			sh = sh*2;
			lp = new RelativeLayout.LayoutParams(sh,sh);
			lp.leftMargin = (this.sw-sh)/2;
		}
		else{
			// Main image only: a 29dp ring is centred, and any side where sw or sh is smaller than
			// 29dp takes that smaller size with a zero margin.
			lp = new RelativeLayout.LayoutParams(29*dp,29*dp);
			lp.leftMargin = (int)(0.5f*(this.sw-29*dp));
			lp.topMargin = (int)(0.5f*(this.sh-29*dp));
			
			if(this.sw-29*dp < 0){
				lp = new RelativeLayout.LayoutParams(this.sw,29*dp);
				lp.leftMargin = 0;
			}
			
			if(this.sh-29*dp < 0){
				lp = new RelativeLayout.LayoutParams(29*dp,this.sh);
				lp.topMargin = 0;
			}
		}
		
		progressBar.setCircleColor(Color.DKGRAY);//设置画笔为灰色
		progressBar.setTextSize(30); //设置大小
		progressBar.setRoundWidth(7);//设置宽度
		progressBar.setLayoutParams(lp);
		
		lp = new RelativeLayout.LayoutParams(this.sw,this.sh);
		// The scroll view and content view both take the final sw×sh.
		scrollview.setLayoutParams(lp);
		
		lp = new RelativeLayout.LayoutParams(this.sw,this.sh);
		contentview1.setLayoutParams(lp);			
		
		// Only a non-zero hotspot offset changes yoffset: sh 80, offset 5 and dp 2 give 40 + 10 =
		// 50.
		if(hotspot.yoffset != 0)
			yoffset = sh/2+hotspot.yoffset*this.dp;
	}
	
}
