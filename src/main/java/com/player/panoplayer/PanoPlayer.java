/*
 * Plays a tour of panoramas on a PanoRenderer, picking one rendering plugin per scene type. Play
 * parses a URL and posts the result to the handler's thread. There applyManagerData checks the
 * data, picks the starting scene and calls enterCurrentPanorama; loadPano later switches scenes by
 * name through that same method. Entering a scene clears triggers and hotspots, swaps the active
 * plugin and the background music, and loads the new hotspots. draw and renderModeType run per
 * frame: they bracket video drawing, feed the screen recorder, and draw hotspots and VR triggers.
 */
package com.player.panoplayer;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.Log;
import android.widget.RelativeLayout;

import com.player.math.BackgroundMusicPlayer;
import com.player.math.PanoRenderer;
import com.player.math.ScreenRecorder;
import com.player.math.VectorMath;
import com.player.data.ManagerData;
import com.player.data.panoramas.PanoramaData;
import com.player.panoplayer.event.TriggerDetector;
import com.player.panoplayer.hotpot.HotspotManager;
import com.player.panoplayer.plugin.CubePlugin;
import com.player.panoplayer.plugin.Sphere4Plugin;
import com.player.panoplayer.plugin.SpherePlugin;
import com.player.panoplayer.plugin.VideoPlugin;
import com.player.panoplayer.plugin.WVideoPlugin;
import com.player.panoplayer.plugin.WideAngleImgPLugin;
import com.player.renderer.PanoPlayerSurfaceView;
import com.player.util.ViewMode;

import java.util.HashMap;

/******************************************************************************
* Description:  注意plugin 对象，控制视角 和更新对象
******************************************************************************/


public class PanoPlayer extends PanoRenderer{

	private static final String TAG = "PanoPlayer";

	/**
	 * Codes reported through listener.PanoPlayOnError; applyManagerData sends one for empty data,
	 * missing settings or an empty scene list.
	 */
	public enum PanoPlayerErrorCode					
	{
		PANO_PLAY_SUCCESS,					
		PANO_PLAY_MANAGER_DATA_IS_EMPTY,	
		PANO_SETTING_DATA_IS_EMPTY,			
		PANO_PANORAMALIST_IS_EMPTY,			
		PANO_PLAY_URL_IS_EMPTY,				
		
		
	}
	
	public enum PanoPlayerErrorStatus
	{
		ERRORSTATUS_NERWORK,				
		ERRORSTATUS_FORMAT,					
	}
	
	public static enum PanoVideoPluginStatus
	{
		VIDEO_STATUS_PLAYING,					
		VIDEO_STATUS_PAUSE,						
		VIDEO_STATUS_STOP,						
		VIDEO_STATUS_FINISH,					
		VIDEO_STATUS_BUFFER_EMPTY,				
		
		
		VIDEO_STATUS_PREPARED,					
		VIDEO_STATUS_UNPREPARED,				
	}

	private Context mcontext;
	private String basePath;
	/**
	 * Built on the constructing thread, so it uses that thread's Looper, and Play's parse result
	 * is applied on that thread.
	 */
	Handler handler = new Handler();
	private TriggerDetector triggerDetector;
	private HotspotManager hotspotManager;
	/**
	 * Copied into the plugin each time a scene is entered, so a change made through SetScale3K
	 * applies from the next scene on.
	 */
	private boolean scale3K = false;  
	private IPanoPlayerListener listener;
	/**
	 * One plugin per type, built once in the constructor and reused each time a scene of that type
	 * is entered.
	 */
	private HashMap<String,Plugin> plugindic = new HashMap<String,Plugin>();
	private ManagerData managerData;
	/**
	 * The plugin for the current scene; null before any scene is entered or when the scene's type
	 * has no plugin.
	 */
	private Plugin curPlugin;
	private IPanoPlayerHotpotListener hotpotlistener;
	private IPanoPlayerVideoPluginListener videopluginlistener;
	private PanoramaData currentPanoramaData;
	private BackgroundMusicPlayer backgmp3;
	private RelativeLayout hotlayout;
	private ScreenRecorder screenRecorder;

	public PanoPlayer(PanoPlayerSurfaceView panoView, Context context)
	{
		this(panoView, context,null);
	}

	public PanoPlayer(PanoPlayerSurfaceView panoView, Context context,RelativeLayout hotlayout)
	{
		super(panoView,context);

		// Each key must match a PanoramaData image.type string that enterCurrentPanorama looks up.
		plugindic.put("video", new VideoPlugin(this));
		plugindic.put("cube", new CubePlugin(this));
		plugindic.put("sphere", new SpherePlugin(this));
		plugindic.put("sphere4", new Sphere4Plugin(this));
		plugindic.put("wangle", new WideAngleImgPLugin(this));
		plugindic.put("wvideo", new WVideoPlugin(this));

		mcontext = context;
		triggerDetector = new TriggerDetector(this);
		hotspotManager = new HotspotManager(mcontext,this);
		this.hotlayout = hotlayout;
		screenRecorder = new ScreenRecorder();

	}

	@Override
	public PanoPlayerSurfaceView getPanoView()
	{
		return panoView;	
	}
	
	public RelativeLayout getHotLayout()
	{
		return hotlayout;
	}
	
	public  void  setListener(IPanoPlayerListener listener)
	{
		this.listener = listener;
	}
	
	public IPanoPlayerListener getListener()
	{
		return listener;
	}
	
	public void setVideoPluginListener(IPanoPlayerVideoPluginListener listener)
	{
		videopluginlistener = listener;
	}
	
	public IPanoPlayerVideoPluginListener getVideoPluginListener()
	{
		return videopluginlistener;
	}
	
	public void setHotpotListener(IPanoPlayerHotpotListener listener)
	{
		hotpotlistener = listener;
	}
	
	public IPanoPlayerHotpotListener getHotpotListener()
	{
		return hotpotlistener;
	}

	public void SetScale3K(boolean scale3k)
	{
		this.scale3K = scale3k;
	}
				
	public void Play(PanoPlayerUrl playerurl)
	{		
		if(playerurl != null){

			// An existing model is released first, which also releases the video plugin before the
			// new data arrives.
			if(model != null)
			{
				release();
			}

			// Stored before parsing starts because applyManagerData later copies it into the
			// parsed data.
			basePath = playerurl.basePath;
			playerurl.ParserManagerData(new PanoPlayerUrl.PanoPlayerParserCallBack() {
				@Override
				public void Success(final ManagerData managerData) {
					// Posting makes scene setup run on the handler's thread, whichever thread
					// delivers Success.
					handler.post(new Runnable() {			
						@Override
						public void run() {
							applyManagerData(managerData);
						}
					});
				}
			});
		}
	}

	public void rePlay() 
	{
		if(curPlugin != null && curPlugin instanceof VideoPlugin)
		{
			VideoPlugin vp =  (VideoPlugin) curPlugin;
			vp.replayer();
		}
	}
	
	final void  applyManagerData(ManagerData managerData)
	{			
	
		this.managerData = managerData;
		if(this.managerData != null)
		{
			this.managerData.basePath = this.basePath;
		}
		// The hotspot manager gets basePath even when the data turns out to be null.
		hotspotManager.setBasepath(basePath);
	
		if(this.managerData == null)
		{
			if(listener != null)
			{
				listener.PanoPlayOnError(PanoPlayerErrorCode.PANO_PLAY_MANAGER_DATA_IS_EMPTY);				
			}
			return;
		}
		
		if(this.managerData.settings == null)
		{
			if(listener != null)
			{
				listener.PanoPlayOnError(PanoPlayerErrorCode.PANO_SETTING_DATA_IS_EMPTY);				
			}
			return;
		}

		// The checks run in order and stop at the first failure, so each call reports at most one
		// error.
		if(this.managerData.scenes.panoramalist.size() == 0)
		{
			if(listener != null)
			{
				listener.PanoPlayOnError(PanoPlayerErrorCode.PANO_PANORAMALIST_IS_EMPTY);				
			}
			return;
		}	
		
		PanoramaData initpano = null;	
		// The first scene whose name equals settings.panoinit is chosen, and if none matches, the
		// first scene is used. For example, panoinit "lobby" with scenes hall and lobby picks
		// lobby, while "roof" falls back to hall.
		for(int i = 0;i < this.managerData.scenes.panoramalist.size();i++)
		{
			PanoramaData panorama = this.managerData.scenes.panoramalist.get(i);
			if(this.managerData.settings.panoinit.equals(panorama.name))
			{
				initpano = panorama;
			    break;
			}
		}
	
		if(initpano == null)
			initpano = this.managerData.scenes.panoramalist.get(0);			
			
		currentPanoramaData  = initpano;
		String file = currentPanoramaData.image.url;

		enterCurrentPanorama();
					
		
	}

	private void enterCurrentPanorama() {

		// The listener hears loading and enter before the plugin is switched, so it sees the new
		// scene data while the old plugin is still enabled.
		if(listener != null)
		{
			listener.PanoPlayOnLoading();
			listener.PanoPlayOnEnter(currentPanoramaData);
			
		}
		
		// Old triggers and hotspots are cleared before the plugin changes, so none of them carry
		// over into the new scene.
		triggerDetector.clear();
        hotspotManager.ClearHot();
        Log.d(TAG,"current paly " + currentPanoramaData.image.type);
	    final  String type = currentPanoramaData.image.type;   
	        
        // The previous plugin is disabled and any music released before the next plugin is chosen,
        // so even an unknown type leaves the old plugin disabled and its music gone.
        if(curPlugin != null)
        {
            curPlugin.DisablePlugin();
        }
		if(backgmp3 != null){
			backgmp3.release();
			backgmp3 = null;
		}
        
        // If the type matches none of these names, there is no plugin and the scene shows nothing.
        if(type.equals("cube"))
        {
        	curPlugin = plugindic.get("cube");
        }
        else if(type.equals("sphere"))
        {
        	curPlugin = plugindic.get("sphere");
        }
        else if(type.equals("sphere4"))
        {
        	curPlugin = plugindic.get("sphere4");
        }
        else if(type.equals("video"))
        {
        	curPlugin = plugindic.get("video");
        }
        else if(type.equals("wangle"))
        {
        	curPlugin = plugindic.get("wangle");
        }
        else if(type.equals("wvideo"))
        {
        	curPlugin = plugindic.get("wvideo");
        }
        else
        {
        	curPlugin = null;
        	return;
        }
        
        // The plugin is enabled and given the scale flag before SetPanoData passes it the scene.
        curPlugin.EnablePlugin();
        curPlugin.setScale3K(scale3K);
        curPlugin.SetPanoData(currentPanoramaData);

		// Music is created only when the scene has a backmp3 entry with a URL, and its volume is
		// set after prepare.
		if (currentPanoramaData.backmp3 != null) {
			if (currentPanoramaData.backmp3.url != null) {
				backgmp3 = new BackgroundMusicPlayer(mcontext, currentPanoramaData);
				backgmp3.prepare(true);
				backgmp3.setVolume(currentPanoramaData.backmp3.volume);
			}
		}
 
        setImageViewData(currentPanoramaData.imageViewData);
       	hotspotManager.AddPanoData(currentPanoramaData);

	}	


 	public ManagerData getManagerData()
	{
		return this.managerData;
	}

	public void loadPano(String name)
	{
		
		// release runs before the name lookup, so an unknown name still clears the model but
		// leaves the current plugin in place.
		if(model != null)
			release();
		
		PanoramaData panoramaData = null;
	
		// managerData must already be set by a successful Play, or this loop throws
		// NullPointerException.
		for(int i = 0;i < managerData.scenes.panoramalist.size();i++)
		{
			PanoramaData panorama = managerData.scenes.panoramalist.get(i);
			if(panorama.name.equals(name))
			{
				panoramaData = panorama;
				break;
			}
		}
		
		if(panoramaData != null)
		{
			this.currentPanoramaData = panoramaData;
			enterCurrentPanorama();
		}
	}
	
	public TriggerDetector getTriggerDetector()
	{
		return this.triggerDetector;
	}
	
	public PanoramaData getCurrentPanoramaData()
	{
		return this.currentPanoramaData;
	}

	public BackgroundMusicPlayer getBackmp3() {
		return backgmp3;
	}

	public void setShowImage(Bitmap image)
	{
		if(image != null && curPlugin != null)
		  curPlugin.setShowImage(image);
	}

	/**
	 * yaw is an hlookat in degrees, which wrapAngle turns into the view's yaw; setVLookAt takes
	 * degrees too.
	 */
	public void setHLookAt(float yaw)  // 绝对角度
	{

		// The gesture state and the model get the same wrapped angle, so later touch input
		// continues from it; nothing changes until both exist.
		if(gesture != null && model != null)
		{
			gesture.verticalAngle = VectorMath.wrapAngle(yaw);
			model.x = VectorMath.wrapAngle(yaw);	
		}
	}
	
	public void setVLookAt(float pitch)
	{
		if(gesture != null && model != null)
		{
			// The pitch, given in degrees, is stored in radians in both the gesture state and the
			// model.
			gesture.horizontalAngle = (float)Math.toRadians(pitch);
			model.y = (float)Math.toRadians(pitch);
		}
	}
	
	public void setGHLookAt(float offsetYaw)
	{
		if(gesture != null)
		{
			// Relative offsets in degrees go only to the gesture state, in radians, and need no
			// model; for example, 90 adds about 1.571.
			gesture.verticalAngle += (float)Math.toRadians(offsetYaw);
		}
	}
	
	public void setGVLookAt(float offsetPitch)
	{
		if(gesture != null)
		{
			gesture.horizontalAngle += (float)Math.toRadians(offsetPitch);
		}
	}
	
	public void setFov(float fov)
	{
		if(gesture != null && model != null)
		{
			gesture.setFov(fov);
			model.fov = fov;
		}
	}


	public void  recordScreen(String filepath, String CaValue, String addressname, int speed , int rev, boolean isMute)
	{
		// Frames are captured in draw, which hands the surface size to the recorder after every
		// frame.
		screenRecorder.startRecording(filepath, CaValue, addressname, speed, rev, isMute);
	}

	public void recordrelease()
	{
		screenRecorder.stopRecording();
	}
	
	public void release()
	{
		// Clearing model and flatTouch resets the renderer's view state. The video plugin is
		// released whichever plugin is active, and curPlugin is left as it was.
		model = null;
		flatTouch = null;
		((VideoPlugin)plugindic.get("video")).release();
	}
	
	public Plugin getCurPlugin(){
		return this.curPlugin;
	}
	
	@Override
	protected void draw() {
		// Both video plugin types bracket the base draw with startdraw and enddraw; any other
		// plugin, or none, draws directly.
		if(this.curPlugin != null && this.curPlugin instanceof VideoPlugin){
			VideoPlugin videoPlugin = (VideoPlugin)this.curPlugin;
			videoPlugin.startdraw();
			super.draw();
			videoPlugin.enddraw();
		}else if(this.curPlugin != null && this.curPlugin instanceof WVideoPlugin){
			WVideoPlugin videoPlugin = (WVideoPlugin)this.curPlugin;
			videoPlugin.startdraw();
			super.draw();
			videoPlugin.enddraw();
		}
		else{
			super.draw();
		}
		// Runs after every frame, whatever the plugin, with the renderer's current width and
		// height.
		screenRecorder.recordFrame(width, height);
	}
	
	@Override
	public void renderModeType(RenderModeType modeltype) {	
		if (managerData != null) {
			if (managerData.settings != null) {
				if (hotspotManager != null) {
					if (model != null) {
						// Hotspots are drawn only in the projected modes, not in plane, line-flat
						// or wide-angle views, and only once data, settings and a model all exist.
						if (model.viewMode != ViewMode.VIEWMODE_PLANE && model.viewMode != ViewMode.VIEWMODEL_LINEFLAT && model.viewMode != ViewMode.VIEWMODEL_WIDE_ANGLE) {
							hotspotManager.Render(modeltype);
						}
					}
				}
			}
		}
		if (managerData != null) {
			if (managerData.settings != null) {
				// VR triggers depend only on settings.enablevr, not on the model or the view mode.
				if (managerData.settings.enablevr)
				{
					triggerDetector.render(modeltype);
				}
			}
		}

	}
}
