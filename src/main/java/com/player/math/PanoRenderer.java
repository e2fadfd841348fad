/*
 * Drives the OpenGL panorama view: each frame it runs the tasks queued in events, advances the
 * tween manager by a fixed 20 per frame, clamps the gesture controller's angles and zoom to the
 * limits in viewData, copies them into the current GlRenderer model, then clears and draws. The
 * gesture controller and model are shared state: setters and tweens write into them from outside,
 * and applyViewLimits reconciles them once per frame. setMode must run before setImageViewData,
 * which dereferences model, and onSurfaceChanged must run before the projection helpers use
 * viewMatrix. The calWinPoint and calDeg helpers convert between sphere degrees and window pixels
 * for the whole view or for either half of a side-by-side view.
 */
package com.player.math;

import android.content.Context;
import android.graphics.PointF;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.GLU;
import android.util.Log;

import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.TweenCallback;

import com.player.data.panoramas.ImageViewData;
import com.player.data.panoramas.Image;
import com.player.panoplayer.GradAnimation;
import com.player.render.FlatModel;
import com.player.render.GlRenderer;
import com.player.render.SphereModel;
import com.player.renderer.PanoPlayerSurfaceView;
import com.player.util.IScreenShot;
import com.player.util.ViewMode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class PanoRenderer implements GLSurfaceView.Renderer, TweenCallback ,RenderModeListener {
	public enum RenderModeType {
		GLPLAYERRENDERMODELTYPE_DEFAULTEYE,
		GLPLAYERRENDERMODELTYPE_LEFTEYE ,
		GLPLAYERRENDERMODELTYPE_RIGHTEYE
	}
    /**
     * Half of pi, used both to keep pitch within plus or minus 90 degrees and to shift longitude
     * before projecting.
     */
    private static float M_PI_2 = (float) (Math.PI / 2);
    protected PanoPlayerSurfaceView panoView; 
    protected Context context;
    public PanoramaGestureController gesture;
    public FlatTouchHandler flatTouch;
    protected ViewMode player_viewmodel = ViewMode.VIEWMODE_DEF;
    public GlRenderer model;
    protected int width, height ;
    /**
     * Viewport as {x, y, width, height} for gluProject; null until onSurfaceChanged has run.
     */
    public int[] viewMatrix ;
    final float fov = 3f;
    /**
     * Handed to model.setScale on every frame in applyViewLimits.
     */
    float modelscale = 1f;
    /**
     * Holds the look-at limits, zoom range and start values; a default instance until
     * setImageViewData replaces it.
     */
    ImageViewData viewData;
    int[] pboIds = new int[1];
    // Filled from the UI and loader threads, drained on the GL thread.
    public List<EventTask> events = Collections.synchronizedList(new ArrayList<EventTask>());

    /**
     * Built with this renderer; its manager, when present, is stepped on every frame in
     * onDrawFrame.
     */
    public GradAnimation animation = null;
    
    /**
     * The gesture controller is installed as the touch listener at once; view modes switch it for
     * the flat handler later.
     */
    public PanoRenderer(PanoPlayerSurfaceView panoview, Context context) {
        panoView = panoview;
        this.context = context;
        gesture = new PanoramaGestureController(panoview.getContext(), this);
        panoView.setOnTouchListener(gesture);
        flatTouch = new FlatTouchHandler(context);
        animation = new GradAnimation(this);
        viewData = new ImageViewData();
    }

    public PanoPlayerSurfaceView getPanoView() {
        return panoView;
    }
    
    public Context getContext(){
    	return context;
    }

    /**
     * Queued tasks run first so their changes, and screenshots, happen on the GL thread before
     * this frame's limits and draw. The tween step is a fixed 20 per frame, not measured time.
     */
    public void onDrawFrame(GL10 gl) {
        // Each size and remove call on the synchronized list locks on its own, so a task added
        // while draining is also run in this frame.
        while (events.size() > 0) {
            events.remove(0).run();
        }
        if(animation.manager!=null)
           animation.manager.update(20f);

        applyViewLimits();
        
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
            
        draw();
    }

    public void onSurfaceCreated(GL10 gl, EGLConfig arg1) {
        Log.e("onSurfaceCreated","onSurfaceCreated");
        GLES20.glClearColor(0, 0, 0, 1);
    }

    /**
     * The viewport always covers the whole surface from the origin.
     */
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        this.width=width;
        this.height=height;
        viewMatrix = new int[]{0,0, width, height};
    } 
    
    /**
     * Binds the model's shader program and selects texture unit 0 before the model draws.
     */
    protected void draw() {
        if (model != null) {
            GLES20.glUseProgram(model.getProgram());
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            model.draw();
        }
    }

    public void setZoomEnable(boolean enable) {
        gesture.setZoomEnabled(enable);
    }

    public void setEventListener(PanoramaGestureController.LongPressListener l) {
        gesture.setLongPressListener(l);
    }
    
    /**
     * Stored in viewData as well, since setImageViewData reapplies viewData.gyroEnable to the
     * gesture controller.
     */
    public void setGyroEnable(boolean enable) {
    	
    	if(viewData!=null){
    		viewData.gyroEnable = enable;
    	}
        gesture.setGyroEnabled(enable);
	}

	public boolean getGyroEnable() {
        return gesture.isGyroEnabled();
    }

    /**
     * Queued rather than run here because glReadPixels needs the GL thread's context; the job runs
     * at the start of the next onDrawFrame, before glClear.
     */
    public void getScreenShot(IScreenShot cb) {
        events.add(new ScreenShotJob(this, cb));
    }
    
    @Override
	public void renderModeType(RenderModeType type){
    	
    }
    
    public void setWidth(int width) {
    	this.width = width;
    }

    public void setHeight(int height) {
    	this.height = height;
    }

    public int getHeight() {
    	return height;
    }

    /**
     * Gives the model a back-reference to this renderer. Must precede setImageViewData.
     */
    public void setMode(GlRenderer renderer) {
    	model = renderer;
    	model.setRenderer(this);
    }
    
    /**
     * The model's mode is overwritten each frame with player_viewmodel, so it can differ from the
     * mode last requested.
     */
    public  ViewMode  getViewMode(){
    	if(model!=null){
    	   return model.viewMode;
    	}else{
    	   return null;
    	}
    }
    public void setXOffset(float xOffset){
    	if(model!=null){
    		model.setXOffset(xOffset);
    	}
    }

    public void setYOffset(float yOffset){
    	if(model!=null){
    		model.setYOffset(yOffset);
    	}
    }

    public void setWideScale(float wscale){
    	modelscale = wscale;
    }
    
	/**
	 * Does nothing while no model is set; the same holds for the pitch and yaw animations below.
	 */
	public void setAnimaXYOffset(float xOffset , float yOffset ,int time){
	    if(model!=null){
	        animation.SetxyAnimation(xOffset, yOffset, time);
	    }
	}
	
	public void setAnimapitch(float pitch){
		if(model!=null){
			animation.SetpitchAnimation(pitch);
		}
	}
	
	public void setAnimayaw(float yaw){
		if(model!=null){
			animation.SetyawAnimation(yaw);
		}
	}
	
	/**
	 * Pinch zoom for fisheye images with rz exactly -90 or -180; other rz values, including +180,
	 * are ignored. While fov is 50 or below, fov moves by a tenth of the delta, e.g. fov 40 and
	 * delta 20 give 42; a negative delta is held at fovmin, so fov 30, delta -100 and fovmin 25
	 * give 25. Above 50 it starts a fisheye animation with fixed arguments and marks the model
	 * animating, so applyViewLimits stops copying gesture angles until onEvent sees COMPLETE.
	 */
	public void setfisheyeAnimationViewMode(float deltaDistance){
		if(model!=null){
			if(model.image.rz == -90){
			   if(deltaDistance >0){
			      if(gesture.getFov() <= 50){
			    	  gesture.setFov(gesture.getFov()+ 0.1f * deltaDistance);
			      }else{
			    	  animation.SetfisheyeAnimation(viewData.fov, 0.0f, -90.0f, -1.0f);
			    	  model.animating = true;
			      }
			   }else if(deltaDistance <0){
				   if(gesture.getFov() <= 50){
					    gesture.setFov(gesture.getFov()+ 0.1f * deltaDistance);
					    if(gesture.getFov() < viewData.fovmin){
						    gesture.setFov(viewData.fovmin);
					    }
				   }else{
					   animation.SetfisheyeAnimation(50f, 0.0f, -90.0f, -0.2f);
					   model.animating = true;
				   }
			   }
			}else if(model.image.rz == -180f){
				 if(deltaDistance >0){
					 if(gesture.getFov() <= 50){
					     gesture.setFov(gesture.getFov()+ 0.1f * deltaDistance);
					 }else{
					    animation.SetfisheyeAnimation(viewData.fov, -90f, 180f, 0.9f);
						model.animating = true;
					 }
				 }else if(deltaDistance <0){
					 if(gesture.getFov() <= 50){
						    gesture.setFov(gesture.getFov()+ 0.1f * deltaDistance);
						    if(gesture.getFov() < viewData.fovmin){
							     gesture.setFov(viewData.fovmin);
						    }
					  }else{
						animation.SetfisheyeAnimation(50f, -15f, 180f, 0.9f);
						model.animating = true;
					  }
				  }
			}
		}
	}
	
	/**
	 * Same mode switch as setViewMode, but starts a tween first and leaves the model animating, so
	 * the tween rather than the gesture drives the angles until it completes.
	 */
	public void setAnimationViewMode(ViewMode viewmode,float fov,float atv ,float ath , float zoffset ,float znear){
		if(viewmode!=null && model!=null){
               
			animation.SetAnimation(viewmode, fov, atv, ath, zoffset, znear);
			
			player_viewmodel = viewmode;		
			if(model!=null){
			    model.animating=true;
			    model.viewMode = viewmode;
			}
		    // A FlatModel never stays in line-flat, and a SphereModel is always wide-angle, so the
		    // flat touch handler is only installed for other model types.
		    if(model instanceof FlatModel && player_viewmodel==ViewMode.VIEWMODEL_LINEFLAT){
		    	player_viewmodel = ViewMode.VIEWMODE_DEF;
		    }
		    if(model instanceof SphereModel && player_viewmodel!=ViewMode.VIEWMODEL_WIDE_ANGLE){
		    	player_viewmodel =ViewMode.VIEWMODEL_WIDE_ANGLE;
		    }
		
		    if(player_viewmodel==ViewMode.VIEWMODEL_LINEFLAT){
		    	
		    	if(flatTouch==null){
		    		
		    		flatTouch = new FlatTouchHandler(context);
		    	}
		    	
			    panoView.setOnTouchListener(flatTouch.getTouchListener()); 
			    
		    }else{
		        panoView.setOnTouchListener(gesture);
			}
		}
	}
    /**
     * Switches mode at once and clears animating, so from the next frame the gesture angles drive
     * the model again.
     */
    public void setViewMode(ViewMode viewmodel) {
    	
       if (viewmodel!=null && model!=null) {
    	   
    	  player_viewmodel = viewmodel;		
    	  if(model!=null){
    		  model.animating=false;
    		  model.viewMode = viewmodel;
    	  }
          if(model instanceof FlatModel && player_viewmodel==ViewMode.VIEWMODEL_LINEFLAT){
        	  player_viewmodel = ViewMode.VIEWMODE_DEF;
          }
          if(model instanceof SphereModel && player_viewmodel!=ViewMode.VIEWMODEL_WIDE_ANGLE){
        	  player_viewmodel =ViewMode.VIEWMODEL_WIDE_ANGLE;
          }
          
          if(player_viewmodel==ViewMode.VIEWMODEL_LINEFLAT){
        	  if(flatTouch==null){
        		  flatTouch = new FlatTouchHandler(context);
        	  }
        	  
        	  panoView.setOnTouchListener(flatTouch.getTouchListener());      
          }else{
        	  panoView.setOnTouchListener(gesture);
          }
       }
    }
	/**
	 * Clamping order matters: pitch plus angles[1] is first kept within plus or minus pi/2, e.g.
	 * angles[1] 0.3 and horizontalAngle 1.5 sum to 1.8, so horizontalAngle becomes about 1.271;
	 * then pitch is clamped to the vlookat range. Yaw uses hlookatmax as its lower bound and
	 * hlookatmin as its upper bound, and each bound is skipped when set to plus or minus 180.
	 */
	private void applyViewLimits() {
		if (gesture.angles[1] + gesture.horizontalAngle > M_PI_2) {
			gesture.horizontalAngle = M_PI_2 - gesture.angles[1];
		}
		if (gesture.angles[1] + gesture.horizontalAngle < -M_PI_2) {
			gesture.horizontalAngle = -M_PI_2 - gesture.angles[1];
		}
		if(gesture.horizontalAngle >=SphereMath.vlookatToRadians(viewData.vlookatmax))
		{
			gesture.horizontalAngle =SphereMath.vlookatToRadians(viewData.vlookatmax);
		}
		if(gesture.horizontalAngle <=SphereMath.vlookatToRadians(viewData.vlookatmin))
		{
			gesture.horizontalAngle =SphereMath.vlookatToRadians(viewData.vlookatmin);
			
		}
		if(gesture.verticalAngle <= SphereMath.hlookatToRadians(viewData.hlookatmax)&&viewData.hlookatmax!=180){
			gesture.verticalAngle = SphereMath.hlookatToRadians(viewData.hlookatmax);
			
		}
		if(gesture.verticalAngle >= SphereMath.hlookatToRadians(viewData.hlookatmin)&&viewData.hlookatmin!=-180)
		{
			gesture.verticalAngle = SphereMath.hlookatToRadians(viewData.hlookatmin);
		}
		
		// Java's % keeps the sign, so -7 becomes about -0.717 rather than a positive angle.
		gesture.verticalAngle %=2*Math.PI;
		// Zoom limits are reapplied on every frame, so a new viewData takes effect without a
		// separate call.
		gesture.setMaxZoom(viewData.fovmax);
		gesture.setMinZoom(viewData.fovmin);
		float [] lookat = gesture.getAngles();
		// Only default mode is capped at defovmax.
		if(player_viewmodel==ViewMode.VIEWMODE_DEF&&gesture.getFov()>viewData.defovmax){
        	gesture.setFov(viewData.defovmax);
        }   
		float viewFov = gesture.getFov();
        if(model!=null){
        	
            // A FlatModel is drawn as default when plane or line-flat is requested.
            if(model instanceof FlatModel && (player_viewmodel==ViewMode.VIEWMODE_PLANE||player_viewmodel==ViewMode.VIEWMODEL_LINEFLAT)){
            	player_viewmodel = ViewMode.VIEWMODE_DEF;
            }
            // Fisheye with a 360 device and rz of -90 or plus or minus 180, at the starting fov:
            // the view is fixed to a set pitch and the configured hlookat yaw.
            if(player_viewmodel==ViewMode.VIEWMODE_FISHEYE&&model.image!=null
            		&&model.image.device==Image.DEVICE_SPHERE360&&(model.image.rz==-90||Math.abs(model.image.rz)==180)&&model.fov==viewData.fov){
                   // The gesture angles are set to the same values as the model, so leaving this
                   // fixed view starts from where the model was. model.fov here is still last
                   // frame's value, since it is updated below.
                   if(model.image.rz == -90){
                	  model.pitch =0;
                	  gesture.horizontalAngle =0;
                   }else if(Math.abs(model.image.rz) == 180){
                	  model.pitch = -(float) (Math.PI/2);
                	  gesture.horizontalAngle =  -(float) (Math.PI/2);
                   }
                	  model.yaw = (float) (SphereMath.hlookatToRadians(viewData.hlookat)%(2*Math.PI));
                	  gesture.verticalAngle = model.yaw;
                	  
            }else{
            	// While animating, the tween writes pitch and yaw straight into the model, and
            	// copying gesture angles here would overwrite them.
            	if(!model.animating){
            		// Yaw and pitch are clamped again with the same bounds used for the gesture
            		// angles above.
            		model.yaw = lookat[2];
	            	if(model.yaw <= SphereMath.hlookatToRadians(viewData.hlookatmax)&&viewData.hlookatmax!=180){
	            		model.yaw = SphereMath.hlookatToRadians(viewData.hlookatmax);
	            	}
	            	if(model.yaw >= SphereMath.hlookatToRadians(viewData.hlookatmin)&&viewData.hlookatmin!=-180){
	            		model.yaw = SphereMath.hlookatToRadians(viewData.hlookatmin);
	            	}
	            	model.pitch = lookat[1];
	            	if(model.pitch >=SphereMath.vlookatToRadians(viewData.vlookatmax)){
		                  model.pitch =SphereMath.vlookatToRadians(viewData.vlookatmax);
	            	}
	            	if(model.pitch<=SphereMath.vlookatToRadians(viewData.vlookatmin)){
		                  model.pitch =SphereMath.vlookatToRadians(viewData.vlookatmin);
	            	}
	            	// Line-flat pan and zoom come from the flat touch handler, not from the
	            	// gesture controller.
	            	if(flatTouch!=null){
	            		
	            		model.flatOffsetY = flatTouch.offsetY;
	            		model.flatOffsetX = flatTouch.offsetX;
	            		model.flatScale = flatTouch.scale;    		
	            	}
            	}
            }
           // These fields are written on every frame whichever branch ran, so the model always has
           // the current size, scale, fov and mode.
           model.roll = 0.0f;
           model.width = this.width;
           model.height = this.height;
           model.setScale(modelscale);
           model.fov = viewFov;
           model.viewMode = this.player_viewmodel;
        }
    }
    public  ViewMode getPlayer_viewmodel(){
    	return player_viewmodel;
    }

	/**
	 * Only COMPLETE is handled: it clears animating so applyViewLimits resumes copying gesture
	 * angles; other callback types are ignored.
	 */
	public void onEvent(int type, BaseTween<?> source) {
		if(model!=null){
			if (type==TweenCallback.COMPLETE){
				model.animating = false;
			}
		}
	}
	
	/**
	 * Needs model set, since model fields are written before any null check, and viewmode must be
	 * non-null for equals. vlookat is converted with Math.toRadians, hlookat with
	 * SphereMath.hlookatToRadians wrapped modulo 2 pi. An unrecognised viewmode string keeps the
	 * previous player_viewmodel.
	 */
	public void setImageViewData(ImageViewData view){
		this.viewData = view;
		gesture.setFov(viewData.fov);
		gesture.horizontalAngle=(float) Math.toRadians(viewData.vlookat);
		gesture.verticalAngle=(float) (SphereMath.hlookatToRadians(viewData.hlookat)%(2*Math.PI));
		model.vrFov = viewData.vrfov;
		model.rightEye = viewData.righteye;
		model.defaultFov = viewData.fov;
		gesture.setGyroEnabled(viewData.gyroEnable);
		if(viewData.viewmode.equals("default")){
			player_viewmodel = ViewMode.VIEWMODE_DEF;
		}
		else if(viewData.viewmode.equals("fisheye")){
			player_viewmodel = ViewMode.VIEWMODE_FISHEYE;
		}
		else if(viewData.viewmode.equals("vr")){
			player_viewmodel = ViewMode.VIEWMODE_VR;
		}
		else if(viewData.viewmode.equals("flat")){
			player_viewmodel = ViewMode.VIEWMODE_PLANE;
		}
		else if(viewData.viewmode.equals("littleplanet")){
			player_viewmodel = ViewMode.VIEWMODE_LITTLEPLANET;
		}
		else if(viewData.viewmode.equals("sphere")){
			player_viewmodel = ViewMode.VIEWMODEL_SPHERE;
		}else if(viewData.viewmode.equals("lineflat")){
			player_viewmodel =ViewMode.VIEWMODEL_LINEFLAT;
		}else if(viewData.viewmode.equals("wideangle")){
			player_viewmodel = ViewMode.VIEWMODEL_WIDE_ANGLE;
		}
		// A SphereModel overrides whatever mode the string gave.
		if(model!=null && model instanceof SphereModel ){
			
			player_viewmodel = ViewMode.VIEWMODEL_WIDE_ANGLE;
		}
		
		 if(player_viewmodel==ViewMode.VIEWMODEL_LINEFLAT){
	    	
			 if(flatTouch==null){
				 flatTouch = new FlatTouchHandler(context);
			 }
			
			 panoView.setOnTouchListener(flatTouch.getTouchListener());      
	      }else{
	    	  
	    	  panoView.setOnTouchListener(gesture);
	      }
	}
	
	
	/**
	 * Converts degrees to radians and adds pi/2 to longitude before projecting, so deg_X 0 becomes
	 * pi/2. Returns Integer.MIN_VALUE in both coordinates when there is no model or matrix.
	 */
	public PointF calWinPointByDeg( float deg_X ,float deg_Y,int screen_width,int screen_height ){
		if(model==null){
			return new PointF(Integer.MIN_VALUE,Integer.MIN_VALUE);
		}
		
		float[] model_matrix = model.getModelMatrix();
		
		float[] projection_matrix = model.getProjectionMatrix();
		
		if(projection_matrix==null||model_matrix==null){
			return new PointF(Integer.MIN_VALUE,Integer.MIN_VALUE);
		}
        float sphere_x = (float)Math.toRadians(deg_X);
        float sphere_y = (float)Math.toRadians(deg_Y);
		sphere_x+=M_PI_2;
		return calWinPoint(sphere_x, sphere_y, model_matrix, projection_matrix, viewMatrix, screen_width, screen_height);
	}

	/**
	 * Projects into the left half of the view, {0, 0, model.width/2, model.height}, using
	 * model.width as set by applyViewLimits rather than viewMatrix.
	 */
	public  PointF calWinPointByDegLeftEye( float deg_X ,float deg_Y,int screen_width,int screen_height ){
		if(model==null){
			return new PointF(Integer.MIN_VALUE,Integer.MIN_VALUE);
		}
		
		float[] model_matrix = model.getLeftEyeModelMatrix();
		float[] projection_matrix = model.getProjectionMatrix();
		
	    if(projection_matrix==null||model_matrix==null){
		    return new PointF(Integer.MIN_VALUE,Integer.MIN_VALUE);
		}

		int[] viewMatrix_tmp = new int[]{0,0, model.width/2, model.height};
        float sphere_x = (float)Math.toRadians(deg_X);
        float sphere_y = (float)Math.toRadians(deg_Y);
		sphere_x+=M_PI_2;
		return calWinPoint(sphere_x, sphere_y, model_matrix, projection_matrix, viewMatrix_tmp, screen_width, screen_height);
	}
	
	/**
	 * Inlines the projection for the right half-viewport, with its own x bounds: for model.width
	 * 2000 and screen_width 1000 the viewport starts at 1000 and is 1000 wide, and x is accepted
	 * only from 500 up to but not including 3000.
	 */
	public  PointF calWinPointByDegRightEye( float deg_X ,float deg_Y,int screen_width,int screen_height ){
		PointF result=null;
		if(model==null){
			return new PointF(Integer.MIN_VALUE,Integer.MIN_VALUE);
		}
		
		float[] model_matrix = model.getRightEyeModelMatrix();
		float[] projection_matrix = model.getProjectionMatrix();
		 
	    if(projection_matrix==null||model_matrix==null){
		    return new PointF(Integer.MIN_VALUE,Integer.MIN_VALUE);
		}
		 
		int[] viewMatrix_tmp = new int[]{model.width/2,0, model.width/2, model.height};
        
        float sphere_x = (float)Math.toRadians(deg_X);
        float sphere_y = (float)Math.toRadians(deg_Y);
		sphere_x+=M_PI_2;
		
		float[]   spherecoords = {sphere_x,sphere_y};
	    float[] w_pos = SphereMath.sphereToCartesian(spherecoords);
	    float pos_len = (float)Math.sqrt(w_pos[0]*w_pos[0]+w_pos[1]*w_pos[1]+w_pos[2]*w_pos[2]);
	    pos_len = 3/pos_len; 
	    w_pos[0] *= pos_len;
	    w_pos[1] *= pos_len;
	    w_pos[2] *= pos_len;
	    float[] winPos = new float[3];
		GLU.gluProject(w_pos[0], w_pos[1],w_pos[2], model_matrix, 0, projection_matrix, 0, viewMatrix_tmp, 0, winPos , 0);
		if(winPos[2]<=0||winPos[2]>1||winPos[0]<viewMatrix_tmp[2]-screen_width/2 
				|| winPos[0]>=2*viewMatrix_tmp[2]+screen_width || winPos[1]<-screen_height 
				|| winPos[1]>=viewMatrix_tmp[3]+screen_height ){
			 result= new PointF(Integer.MIN_VALUE,Integer.MIN_VALUE);
		}else{
			 // GL window y starts at the bottom, so it is flipped against the viewport height:
			 // height 1000 and winPos y 0 give 999.
			 result= new PointF(winPos[0],viewMatrix_tmp[3]-1-winPos[1]);
		}
		
		return result;
	}
	// Projects the point, placed on a sphere of radius 3, into window coordinates;
	// points behind the camera or too far off screen give Integer.MIN_VALUE.
	public PointF calWinPoint( float sphere_x ,float sphere_y,float[] modelMatrix,float[] projectionMatrix,int[] viewmatrix ,int screen_width,int screen_height){
		float[]   spherecoords = {sphere_x,sphere_y};
	    float[] w_pos = SphereMath.sphereToCartesian(spherecoords);
	    float pos_len = (float)Math.sqrt(w_pos[0]*w_pos[0]+w_pos[1]*w_pos[1]+w_pos[2]*w_pos[2]);
	    pos_len = 3/pos_len; 
	    w_pos[0] *= pos_len;
	    w_pos[1] *= pos_len;
	    w_pos[2] *= pos_len;
	    float[] winPos = new float[3];
		GLU.gluProject(w_pos[0], w_pos[1],w_pos[2], modelMatrix, 0, projectionMatrix, 0, viewmatrix, 0, winPos , 0);
		PointF result= new PointF(winPos[0],viewmatrix[3]-1-winPos[1]);;
		
		if(winPos[2]<=0||winPos[2]>1||winPos[0]<-screen_width || winPos[0]>=viewmatrix[2]+screen_width 
				|| winPos[1]<-screen_height || winPos[1]>=viewmatrix[3]+screen_height ){
			result= new PointF(Integer.MIN_VALUE,Integer.MIN_VALUE);
		}
		
		return result;
	}
	
	/**
	 * Uses the width and height fields for a full viewport; returns (0,0) when there is no model.
	 */
	public PointF calDegByWinPointX(float winPoint_X, float winPoint_Y){
		
		if(model==null){
			return new PointF(0,0);
		}
		int[] viewMatrix_tmp = new int[]{0,0,width,height};
		return calDegByWinPoint(winPoint_X, winPoint_Y, viewMatrix_tmp, model.getModelMatrix());
		
	}
	public PointF calDegByWinPointXLeft(float winPoint_X, float winPoint_Y){
		if(model==null){
			return new PointF(0,0);
		}
		int[] viewMatrix_tmp = new int[]{0,0,width/2,height};
		return calDegByWinPoint(winPoint_X, winPoint_Y, viewMatrix_tmp, model.getLeftEyeModelMatrix());
	}
	
	public PointF calDegByWinPointXRight(float winPoint_X, float winPoint_Y){
		if(model==null){
			return new PointF(0,0);
		}
		int[] viewMatrix_tmp = new int[]{width/2,0,width/2,height};
		return calDegByWinPoint(winPoint_X, winPoint_Y, viewMatrix_tmp, model.getRightEyeModelMatrix());
	}
	
	/**
	 * Flips y to GL's bottom origin, then unprojects at window depth 0.7 to get an object-space
	 * point on the ray through that pixel and converts it to degrees. Called directly, it needs
	 * model set, since the projection matrix is read before any null check.
	 */
	public PointF calDegByWinPoint(float winPoint_X, float winPoint_Y ,int[] viewmtrix,float[] modelMatrix){
		float []objPos = new float[4];
		float[] projection_matrix = model.getProjectionMatrix();
		if(projection_matrix==null||modelMatrix==null){
			return new PointF(0,0);
		}
		GLU.gluUnProject(winPoint_X, viewmtrix[3]-1-winPoint_Y, 0.7f, modelMatrix, 0, projection_matrix, 0, viewmtrix, 0, objPos, 0);
		float[] p = SphereMath.cartesianToDegrees(objPos) ;
		return new PointF(p[0],p[1]);
	}
	
	/**
	 * centerY is passed as the window y. An unknown type returns (-1,-1).
	 */
	public PointF getCenterYawAndPitchPoint(RenderModeType modelType , int centerY){
		PointF result = new PointF(-1,-1); 
		// Picks the horizontal centre of the whole view or of one eye's half: for width 2000 that
		// is x 1000, 500 or 1500.
		if(modelType  == RenderModeType.GLPLAYERRENDERMODELTYPE_DEFAULTEYE){
			result = calDegByWinPointX(width/2,centerY);
		}else if(modelType == RenderModeType.GLPLAYERRENDERMODELTYPE_LEFTEYE){
			result = calDegByWinPointXLeft(width/4,centerY);
		}else if(modelType == RenderModeType.GLPLAYERRENDERMODELTYPE_RIGHTEYE){
			result = calDegByWinPointXRight(width*3/4,centerY);
		}
		return result;
	}
	/**
	 * Always uses the full-view viewport, whatever the view mode.
	 */
	public PointF getYawAndPitchPointF(float posx , float posy){
		return calDegByWinPointX(posx, posy);
	}

}
