/*
 * Plays a panorama video through a PlaybackPlane and draws its frames onto the image's sphere
 * model. SetPanoData releases any earlier plane, then builds and prepares a new one whose playback
 * callback records the video size and parses device metadata. startdraw and enddraw bracket each
 * frame: startdraw sets up the model on the first usable frame, draws the current frame and
 * reports loading once. setStaticTexture captures a still frame into a texture, which startdraw
 * binds when it draws no video frame. SetPanoData, startdraw, enddraw and setStaticTexture are
 * synchronized on the plugin.
 */
package com.player.panoplayer.plugin;

import android.graphics.Bitmap;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.util.Log;

import com.player.data.panoramas.PanoramaData;
import com.player.data.panoramas.Image;
import com.player.math.EventTask;
import com.player.math.PlaybackPlane;
import com.player.panoplayer.PanoPlayer;
import com.player.panoplayer.Plugin;
import com.player.render.BasePanoramaRenderer;
import com.player.util.TextureES;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaMeta;

public class VideoPlugin extends Plugin {

	private static final String TAG = "PanoPalyer VideoPlugin";
	BasePanoramaRenderer model;
	/**
	 * Holds the first frame read on the path where mediacodec is not 1. Once set, its size has
	 * driven setup and later calls skip that step until SetPanoData clears it.
	 */
	private Bitmap mBitmap = null;
	TextureES texture ;
	PanoramaData mpanoData;
	Bitmap frozenFrame=null;
	/**
	 * Tracks whether initContext ran on the bitmap path. startdraw clears it when it falls back to
	 * the frozen texture, so the context is initialized again when video frames resume.
	 */
	private boolean videoContextInitialized = false;
	/**
	 * Makes PanoPlayOnLoaded fire at most once per SetPanoData.
	 */
	private boolean loadedReported = false;
	private PlaybackPlane mpPlane;
	public VideoPlugin(PanoPlayer panoplayer) {
		super(panoplayer);
	}

	@Override
	public void EnablePlugin() {
		super.EnablePlugin();
	}

	@Override
	public void DisablePlugin() {
		super.DisablePlugin();
		release();
	}

	@Override
	public synchronized void SetPanoData(PanoramaData panodata) {
		super.SetPanoData(panodata);
		// The plane of a previous video and its frozen frame are released first.
		release();
		mpanoData = panodata;
		mBitmap = null;

		videoContextInitialized = false;
		loadedReported = false;

		model = panodata.image.getGLSphereModel();
		this.mpPlane = new PlaybackPlane(this.panoplayer,this.context,panodata);
		this.mpPlane.setVideoListener(this.panoplayer.getVideoPluginListener());
		this.mpPlane.setPlaybackListener(new PlaybackPlane.PlaybackListener(){
			@Override
			public void run(IMediaPlayer mp){
				float mediaWidth  = mp.getVideoWidth();
				float mediaHeight = mp.getVideoHeight();

				// With mediacodec equal to 1 the size comes from this callback; otherwise
				// startdraw takes it from the first frame. The aspect ratio is set only for
				// positive sizes; for example, 3840 by 1920 gives 2.0.
				if (mpanoData.image.mediacodec == 1){

					panoramaData.image.width = (int)mediaWidth;
					panoramaData.image.height = (int)mediaHeight;
					if(mediaWidth > 0 && mediaHeight>0){
						model.setAspectRatio(mediaWidth / mediaHeight);
					}

				}

				parseMetaInfo();
			}
		});

		panoplayer.setMode(model);
		this.mpPlane.prepare();
	}

	/**
	 * Only for device codes above DEVICE_TWOSPHERE or equal to DEVICE_SPHERES does this read a
	 * metadata string, with the key chosen per device, and pass it to the image's Parser. Device
	 * codes without a case pass null.
	 */
	final void parseMetaInfo(){
		if (this.panoramaData.image.device > Image.DEVICE_TWOSPHERE || this.panoramaData.image.device ==Image.DEVICE_SPHERES ){
			IjkMediaMeta mediaMeta =this.mpPlane.getMetaData();

			String infodata = null;
			switch (this.panoramaData.image.device){
				case Image.DEVICE_SPHEREDETUTWINS:
					infodata  = mediaMeta.getString("original_format");
					Log.e(TAG,"panotwins infodata:" + infodata);
					break;

				case Image.DEVICE_SPHEREINSTA360:
					infodata  = mediaMeta.getString("description");
					break;
				case Image.DEVICE_SPHEREReal3D:
					infodata  = mediaMeta.getString("original_format");
					break;
				case Image.DEVICE_SPHERES:
					infodata =mediaMeta.getString("original_format");
					Log.e(TAG,"panocam800 infodata:" + infodata);
					break;
				default:
					break;
			}
			this.panoramaData.image.Parser(infodata);
		}
	}

	public void setLogLevel(int logmode){
		if (mpPlane!=null) {
			mpPlane.setLogLevel(logmode);
		}
	}

	public void setOption(int category, String name, String value){
		if (mpPlane!=null) {
			mpPlane.setOption(category,name,value);
		}
	}

	public void setOption(int category, String name, long value){
		if (mpPlane!=null) {
			mpPlane.setOption(category,name,value);
		}
	}

	/**
	 * These position, duration and buffering getters all return 0 when no plane exists.
	 */
	public int getCurPosition(){
		if (mpPlane!=null) {
			return mpPlane.getCurPosition();
		}

		return 0;
	}

	public int getDuration(){
		if (mpPlane!=null) {
			return mpPlane.getDuration();
		}

		return 0;
	}

	public int getBufferingTime(){
		if (mpPlane!=null) {
			return mpPlane.getBufferingTime();
		}

		return 0;
	}

	public int getreadBufferingPercent(){
		if (this.mpPlane!=null) {
			return this.mpPlane.getBufferingPercent();
		}

		return 0;
	}

	public void pause(){
		if (mpPlane!=null) {
			mpPlane.pause();
		}
	}

	public void stop(){
		if (mpPlane!=null) {
			mpPlane.stop();
		}
	}

	public void start(){
		if (mpPlane!=null) {
			mpPlane.start();
		}
	}

	public void seekTo(int msec){
		if (mpPlane!=null) {
			mpPlane.seekTo(msec);
		}
	}

	/**
	 * The frozen texture and frame are dropped only when a plane exists, and the plane field is
	 * nulled, so a second call does nothing.
	 */
	public void release() {
		Log.d(TAG, "mpPlane release");
		if (mpPlane!=null) {
			this.mpPlane.release();
			this.mpPlane=null;

			if (texture!=null){
				// The frozen texture is freed on the GL thread, like the plane's own texture.
				final TextureES frozen = texture;
				this.panoplayer.events.add(new EventTask() {
					@Override
					public void run() {
						frozen.free();
					}
				});
			}
			// The field is cleared at once, while the queued task keeps its own reference and
			// still frees the old texture.
			texture = null;
			frozenFrame=null;
		}
	}

    public void reset() {
		Log.d(TAG, "mpPlane reset");
		if (mpPlane!=null) {
			this.mpPlane.reset(true);
		}
	}

	public Bitmap getCurrentFrame() {
		if (mpPlane!=null) {
			return this.mpPlane.getCurrentFrame();
		}
		return  null;
	}

	public synchronized void startdraw() {
		boolean videoFrameDrawn=false;
		if (mpPlane!=null && mpPlane.isReady() && model != null) {

			// With mediacodec equal to 1 the plane draws directly and the model is set up only if
			// not yet initialized. The other path first needs one bitmap frame to learn the size.
			if(mpanoData.image.mediacodec ==1) {
				if(!model.isInitialized()){
					model.setImage(panoramaData.image);
					model.initContext(context);
				}

				GLES20.glEnable(GLES11Ext.GL_TEXTURE_EXTERNAL_OES);
				mpPlane.drawFrame();
				videoFrameDrawn=true;
			}else {
				if (mBitmap == null) {
					mBitmap = mpPlane.getCurrentFrame();
					if (mBitmap != null) {
						panoramaData.image.width = mBitmap.getWidth();
						panoramaData.image.height = mBitmap.getHeight();
						panoramaData.image.isfixed = false;
						panoramaData.image.deviveFilterWithBitmap(mBitmap);

						// Width over height as a float; for example, 1920 by 960 gives 2.0.
						model.setAspectRatio((1 * mBitmap.getWidth()) / (float)mBitmap.getHeight());
						model.setImage(panoramaData.image);

						Log.d(TAG, "width = " + mBitmap.getWidth()+",height" +mBitmap.getHeight());
					}
				}


				if (mBitmap!=null) {
					GLES20.glEnable(GLES11Ext.GL_TEXTURE_EXTERNAL_OES);
					mpPlane.drawFrame();

					if (!videoContextInitialized) {
						model.initContext(context);
						videoContextInitialized = true;
					}
					
					videoFrameDrawn=true;
				}
			}


			// Reported on the first call where the plane is ready, even if the bitmap path has not
			// yet drawn a frame.
			if(panoplayer.getListener()!=null && !loadedReported) {
				loadedReported =true;
				panoplayer.getListener().PanoPlayOnLoaded();
			}

		}


		// The still texture is bound only when this call drew no video frame.
		if (texture!=null && frozenFrame!=null && !videoFrameDrawn){
			texture.bind();
			videoContextInitialized = false;

		}
	}


	/**
	 * Undoes the external-texture enable made in startdraw.
	 */
	public synchronized void enddraw() {
		GLES20.glDisable(GLES11Ext.GL_TEXTURE_EXTERNAL_OES);
	}

	/**
	 * Frees any earlier still on the calling thread, unlike release, which queues the free as an
	 * event task. A frame is grabbed only from a ready plane, and its upload into the new texture
	 * is queued as an event task.
	 */
	public synchronized  void setStaticTexture(){
		if (texture!=null){
			texture.free();
		}

		frozenFrame=null;
		texture = null;

		if (mpPlane!=null && mpPlane.isReady()){
			frozenFrame = mpPlane.getCurrentFrame();
		}

		if (frozenFrame!=null){
			texture = new TextureES();
			EventTask task= new EventTask() {
				@Override
				public void run() {
					// Checked again when the task runs, because release or a later
					// setStaticTexture may have cleared these fields in the meantime.
					if (frozenFrame!=null && texture !=null){
						texture.setPhoto(frozenFrame);

						if(panoplayer.model != null) {
							panoplayer.model.attachContext(context);
						}
					}
				}
			};
			this.panoplayer.events.add(task);
		}
	}

	/**
	 * When there is no frozen still, playing is cleared on the player's model before the replay
	 * starts.
	 */
	public void replayer(){
		if (mpPlane!=null){
			if (texture==null || frozenFrame==null){
				panoplayer.model.playing=false;
			}
			this.mpPlane.replay();
		}
	}

}
