/*
 * Shows a cube panorama. It puts a flat model on the player, derives six face addresses and a
 * preview address from the panorama data, and queues all seven for loading. Each finished image
 * becomes an event task added to the player's event list, so the face upload happens when that
 * task runs, not inside the loader callback. A counter is reset for each new panorama data and
 * counts completions, and the player's listener is told the panorama is loaded once seven have
 * arrived.
 */
package com.player.panoplayer.plugin;

import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;

import com.player.data.panoramas.PanoramaData;
import com.player.math.EventTask;
import com.player.panoplayer.PanoPlayer;
import com.player.panoplayer.Plugin;
import com.player.render.FlatModel;
import com.player.util.PLImageLoaderQueue;
import com.player.util.QueueImageLoadingListener;

public class CubePlugin extends Plugin implements QueueImageLoadingListener{
	
	/**
	 * SetPanoData fills these, and onLoadingComplete compares them by string equality to tell
	 * which image arrived. If two addresses come out equal, the earlier branch in that chain wins.
	 */
	String previewpath,fronturl,backurl,lefturl,righturl,upurl,downurl;
	FlatModel model;
	
	public CubePlugin(PanoPlayer panoplayer) {
		super(panoplayer);
	}
	
	@Override
	public void EnablePlugin() {
		super.EnablePlugin();
		// An existing flat model on the player is reused rather than replaced, so successive cube
		// panoramas keep the same model object.
		if (panoplayer.model instanceof FlatModel){
			model = (FlatModel)panoplayer.model;
		}else{
			model = new FlatModel();
		}
		panoplayer.setMode(model);
	}

	@Override
	public void DisablePlugin() {
		super.DisablePlugin();
	}

	@Override
	public void SetPanoData(PanoramaData panodata) {
		super.SetPanoData(panodata);
		// Reset before queueing so the count in onLoadingComplete starts from zero for this
		// panorama.
		loaded = 0;
		
		String baseurl = panoramaData.image.url;
		previewpath = panoramaData.preview.url;
		// Every "%s" in the image address is replaced by the face letter. For example, a base of
		// "pano_%s.jpg" gives "pano_f.jpg" for the front face.
		fronturl = baseurl.replaceAll("%s", "f");
		backurl  = baseurl.replaceAll("%s", "b");
		lefturl  = baseurl.replaceAll("%s", "l");
		righturl = baseurl.replaceAll("%s", "r");
		upurl    = baseurl.replaceAll("%s", "u");
		downurl  = baseurl.replaceAll("%s", "d");
		
		PLImageLoaderQueue queue = new PLImageLoaderQueue(this);

		// The preview goes to the queue first, then the faces in front, back, left, right, up and
		// down order.
		queue.addqueue(previewpath);
		queue.addqueue(fronturl);
		queue.addqueue(backurl);
		queue.addqueue(lefturl);
		queue.addqueue(righturl);
		queue.addqueue(upurl);
		queue.addqueue(downurl);
		queue.start();

		
	}
	
	private int loaded;
	
	@Override
    public void onLoadingComplete(final String imageUri, View view, final Bitmap loadedImage) {
		Log.d("","imageUri loaded" + imageUri);
		    // The task captures the address and bitmap and picks the face by matching the address.
		    // Only the preview and the front face also attach the model to the context.
		    EventTask task= new EventTask() {
		        @Override
		        public void run() {	
	                   if(imageUri!= null && !imageUri.isEmpty()){
		                   if(imageUri.equals(previewpath)){
		            		   model.loadTexture(loadedImage);
		            		   model.attachContext(context);
		                   }else if (imageUri.equals(fronturl)){
		            		   model.loadFrontFace(loadedImage);
		            		   model.attachContext(context);             	   		                   
		                   }else if (imageUri.equals(backurl)){
		                	   model.loadBackFace(loadedImage);                	   
		                   }else if (imageUri.equals(lefturl)){
		                	   model.loadLeftFace(loadedImage);                	   
		                   }else if (imageUri.equals(righturl)){
		                	   model.loadRightFace(loadedImage);                	   
		                   }else if (imageUri.equals(upurl)){
		                	   model.loadUpFace(loadedImage);                	   
		                   }else if (imageUri.equals(downurl)){
		                	   model.loadDownFace(loadedImage);                	   
		                   }
	                   }
		        }
		       
		    };
		    
		    // Counted in the callback, before the queued task has run, so the loaded notification
		    // can fire while the last face is still waiting to be uploaded.
		    loaded++;
		    
		    panoplayer.events.add(task);
		    
		    // all seven images (preview and six faces) are in
		    if(loaded ==7 && panoplayer.getListener() != null){
		    	panoplayer.getListener().PanoPlayOnLoaded();
		    }
		    
		    
    }
	


}
