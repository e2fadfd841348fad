/*
 * Draws a hotspot as a textured triangle strip inside the player's OpenGL scene instead of as
 * Android widgets. initViews reads "path" and "type" from stylearg and turns locdata, a
 * "|"-separated list of "x,y" angle pairs in degrees, into three floats per point through
 * VectorMath. Those floats and fixed UV coordinates are packed into direct buffers. For "img" the
 * bitmap is loaded through PLImageLoaderQueue and handed to the texture through the player's
 * events list, and HotRender draws the strip on each call. For "video" a PlaybackPlane is created
 * instead and freed in release.
 */
package com.player.panoplayer.hotpot;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.view.View;

import com.player.math.EventTask;
import com.player.math.PanoRenderer;
import com.player.math.PlaybackPlane;
import com.player.math.VectorMath;
import com.player.data.panoramas.Hotspot;
import com.player.panoplayer.PanoPlayer;
import com.player.util.PLImageLoaderQueue;
import com.player.util.QueueImageLoadingListener;
import com.player.util.TextureES;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import org.json.JSONException;
import org.json.JSONObject;

public class HotpotGraphicStyleView extends HotspotView implements QueueImageLoadingListener{

	int vectorPointCount;
	float[] vectorPoint;
	FloatBuffer planePoint;
	FloatBuffer planeTexcoords;
	String path,type;
	PlaybackPlane mediaPlayer;
	
	TextureES texture;
	
	Bitmap mBitmap = null;
	
	public HotpotGraphicStyleView(Context context) {
		
		super(context);
		// Unlike the other constructors, this one skips initViews and initEvent, so it has no
		// geometry and draws nothing.
		this.mcontext = context;
	}
	
	public HotpotGraphicStyleView(Context context, PanoPlayer panoPlayer, Hotspot hotspot) {
		
		super(context,panoPlayer,hotspot);
		initViews();
		
		super.initEvent();
	}

	public HotpotGraphicStyleView(Context context, PanoPlayer panoPlayer, Hotspot hotspot,String basePath) {
		
		super(context,panoPlayer,hotspot,basePath);
		initViews();
		
		super.initEvent();
	}

	@Override
	public void initViews() {
		texture = new TextureES();
		try{
			JSONObject object = new JSONObject(this.hotspot.stylearg);
			if(object.has("path")){
				this.path = object.getString("path");
				
			}
			if(object.has("type")){
				this.type = object.getString("type");
			}
			
		}catch(JSONException e){
			
			e.printStackTrace();
		}
		
		String locdata = this.hotspot.locdata;
		String separatorChar = "\\|";
	    
		// locdata needs at least two points. Without a "|" the constructor throws, and a point
		// lacking a comma or a number also makes parsing throw.
		if(!locdata.contains("|")) {
	          
	          throw new IllegalArgumentException("String " + locdata + " does not contain |");
	    }

		 String[] points = locdata.split(separatorChar);
		 this.vectorPointCount = points.length;
		 // Three floats are stored per point.
		 this.vectorPoint = new float[vectorPointCount*3];
		 for(int i = 0;i < vectorPointCount;i++)
		 {
			 
			String[] coords = points[i].split(",");
			float x = Float.parseFloat(coords[0]);
			float y = Float.parseFloat(coords[1]);
			// x gets a quarter turn (π/2) added after conversion to radians; y is only converted
			// to radians.
			float[] vector = VectorMath.sphericalToCartesian(new float[]{(float)(Math.PI*0.5f+Math.toRadians(x)),(float)(Math.toRadians(y))});
			
			vectorPoint[i*3+0] = vector[0];
			vectorPoint[i*3+1] = vector[1];
			vectorPoint[i*3+2] = vector[2];

		 }
		 
		// Every point is buffered, though drawGraphic uses at most four.
		this.planePoint = this.bufferUtil(vectorPoint);
		
		makeTexCoords();
		// Without a type in stylearg, nothing is loaded and nothing is drawn.
		if("video".equals(this.type))
		{
			mediaPlayer  = new PlaybackPlane(mpanoplayer,mcontext,this.path);
		}
		else if("img".equals(this.type)) 
		{
			PLImageLoaderQueue queue = new PLImageLoaderQueue(this);
			queue.addqueue(this.path);
			queue.start();
		}
	}
	
	
	private void makeTexCoords()
	{
		// These are the UV coordinates of the four corners of the strip. They only match the
		// vertices when locdata gives exactly four points in strip order; no more than four are drawn.
		float textures[] = new float[]{
				0.0f,0.0f,1.0f,0.0f,0.0f,1.0f,1.0f,1.0f
		};
		
		this.planeTexcoords = bufferUtil(textures);		
	}
	
	private void drawGraphic()
	{
		if(this.planePoint != null && "img".equals(this.type) && texture != null)
		{
			texture.bind();
			// Stride 0 means tightly packed: 3 floats per position and 2 per texture coordinate.
			GLES20.glVertexAttribPointer(mpanoplayer.model.getPositionHandle(), 3, GLES20.GL_FLOAT, false, 0, this.planePoint);
			GLES20.glVertexAttribPointer(mpanoplayer.model.getTexCoordHandle(), 2, GLES20.GL_FLOAT, false, 0, this.planeTexcoords);
			GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, Math.min(vectorPointCount, 4));
		}
	}
	
	public static FloatBuffer bufferUtil(float[] arr) {
        // Four bytes per float, so four points (12 floats) take 48 bytes; native byte order is
        // what GLES20 expects for client buffers.
        ByteBuffer bb = ByteBuffer.allocateDirect(arr.length * 4);
        bb.order(ByteOrder.nativeOrder());
        FloatBuffer fb = bb.asFloatBuffer();
        fb.put(arr);
        ((Buffer) fb).position(0);
        return fb;
	}
	
	@Override
	public void release(){
		// Only the video player is released here.
		if(mediaPlayer != null)
		{
			mediaPlayer.release();
		}
	}

	@Override
	public void HotRender(PanoRenderer.RenderModeType renderModeType) {
		this.drawGraphic();
		
	}

	@Override
	public void onLoadingComplete(final String imageUri, View view, final Bitmap loadedImage) {
		
		if(imageUri != null && imageUri.equals(this.path)){
			// The texture upload is queued on the player's events list instead of running inside
			// the loader callback.
			mpanoplayer.events.add(new EventTask(){
				@Override
				public void run() {
		    		 if(imageUri != null){
		    			 texture.setPhoto(loadedImage);
		    		 }
				}
				
			});	
		}
	}
	
}
