/*
 * Plays a panoramic video onto a sphere. SetPanoData builds a new SphereModel and playback plane,
 * gives the model to the player and starts preparing, and the render thread calls startdraw and
 * enddraw around each frame. The first frame that arrives sets the sphere's image size and aspect
 * ratio, and nothing is drawn before it. SetPanoData and both draw calls hold the plugin's lock,
 * so a plane is never swapped in the middle of a frame.
 */
package com.player.panoplayer.plugin;

import android.graphics.Bitmap;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.util.Log;

import com.player.math.PlaybackPlane;
import com.player.render.SphereModel;
import com.player.data.panoramas.PanoramaData;
import com.player.panoplayer.PanoPlayer;
import com.player.panoplayer.Plugin;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public class WVideoPlugin extends Plugin {

	private final static String TAG="PanoPalyer WVideoPlugin";
	private PlaybackPlane mpPlane;
    private SphereModel model;
    private Bitmap mBitmap=null;
	public WVideoPlugin(PanoPlayer panoplayer) {
		super(panoplayer);
	}
	@Override
	public void EnablePlugin() {
		super.EnablePlugin();
	}
    @Override
	public void DisablePlugin(){
    	super.DisablePlugin();
    	// Releasing after the base disable turns every later control call into a no-op.
    	release();
    }
    @Override
	public synchronized void  SetPanoData(PanoramaData panodata){
    	super.SetPanoData(panodata);
    	// The plane of a previous video is released first.
    	release();
    	// Clearing the cached frame makes startdraw redo the sphere setup at the new video's frame
    	// size.
    	mBitmap=null;
    	model = new SphereModel();
    	mpPlane=new PlaybackPlane(panoplayer, context, panodata);
    	mpPlane.setVideoListener(panoplayer.getVideoPluginListener());
    	mpPlane.setPlaybackListener(new PlaybackPlane.PlaybackListener() {
			
			@Override
			public void run(IMediaPlayer mp) {
				if(panoplayer.getListener()!=null){
					panoplayer.getListener().PanoPlayOnLoaded();
				}
			}
		});
    	panoplayer.setMode(model);
    	// Prepare comes last so both listeners are attached before the plane can report anything.
    	mpPlane.prepare();
    }
    public void setLogLevel(int level){
    	if(mpPlane!=null){
    		mpPlane.setLogLevel(level);
    	}
    	
    }
	public void setOption(int category, String name, String value) {
		if(mpPlane!=null){
    		mpPlane.setOption(category,name,value);
    	}
    }
	public void setOption(int category, String name, long value) {
		if(mpPlane!=null){
    		mpPlane.setOption(category,name,value);
    	}
    }

	public int getCurPosition(){
		// This getter and the ones below return 0 while no plane exists.
		return mpPlane!=null?mpPlane.getCurPosition():0;
	}
    public int getDuration(){
    	return mpPlane!=null?mpPlane.getDuration():0;
    }
    public int getBufferingTime(){
    	return mpPlane!=null?mpPlane.getBufferingTime():0;
    }
	public int getreadBufferingPercent(){
		return mpPlane!=null?mpPlane.getBufferingPercent():0;
	}
	public  void pause(){
		if(mpPlane!=null){
			mpPlane.pause();
		}
	}
	public  void stop(){
		if(mpPlane!=null){
    		mpPlane.stop();
    	}
	}
	public  void start(){
		if(mpPlane!=null){
    		mpPlane.start();
    	}
	}
	public  void seekTo(int pos){
		if(mpPlane!=null){
    		mpPlane.seekTo(pos);
    	}
	}
	public  void release(){
		Log.d(TAG, "mpPlane release");
		if(mpPlane!=null){
    		mpPlane.release();
    		// Nulling the field means a second release only logs.
    		mpPlane=null;
    	}
	}
	public Bitmap getCurrentFrame(){
		if(mpPlane!=null){
    		return mpPlane.getCurrentFrame();
    	}
		return null;
	}
	public synchronized void startdraw(){

		 if(mpPlane!=null&&mpPlane.isReady()){
			 // mBitmap doubles as the flag that the sphere is set up, and once set it is not
			 // refreshed for later frames.
			 if(mBitmap==null){
				mBitmap=mpPlane.getCurrentFrame();
				if(mBitmap!=null){
					panoramaData.image.width=mBitmap.getWidth();
					panoramaData.image.height=mBitmap.getHeight();
					model.loadImage(panoramaData.image);
					model.initContext(context);
					// For a 3840x1920 frame the ratio is 3840*1.0/1920 = 2.0, and the float
					// multiply keeps the division from truncating.
					model.setAspectRatio(mBitmap.getWidth()*1.0f/mBitmap.getHeight());
					Log.d(TAG, "width = "+mBitmap.getWidth()+",height"+mBitmap.getHeight());
				}
			 }
			 if(mBitmap!=null){
				 // The external OES target stays enabled until enddraw, which must follow each
				 // startdraw.
				 GLES20.glEnable(GLES11Ext.GL_TEXTURE_EXTERNAL_OES);
				 mpPlane.drawFrame();
			 }
		 }
		 
	}
	public synchronized void enddraw(){
		GLES20.glDisable(GLES11Ext.GL_TEXTURE_EXTERNAL_OES);
	}
}
