/*
 * Shows a sphere panorama split into four images. It takes the sphere model from the panorama's
 * image, sets it on the player, and queues the preview plus four numbered tile addresses. Each
 * finished image becomes an event task on the player that hands the bitmap to the model with its
 * tile index. Tile 0 also records the image size, sets the image on the model and attaches it to
 * the context. The listener is told the panorama is loaded when the completion for tile 3 arrives,
 * whatever the state of the others.
 */
package com.player.panoplayer.plugin;

import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;

import com.player.data.panoramas.PanoramaData;
import com.player.math.EventTask;
import com.player.panoplayer.PanoPlayer;
import com.player.panoplayer.Plugin;
import com.player.render.BasePanoramaRenderer;
import com.player.util.PLImageLoaderQueue;
import com.player.util.QueueImageLoadingListener;

public class Sphere4Plugin extends Plugin implements QueueImageLoadingListener{

	BasePanoramaRenderer model;
	String Sphereurl0,Sphereurl1,Sphereurl2,Sphereurl3;
	
	public Sphere4Plugin(PanoPlayer panoplayer) {
		super(panoplayer);
	}

	@Override
	public void SetPanoData(PanoramaData panodata) {
		super.SetPanoData(panodata);

		model = panodata.image.getGLSphereModel();
		panoplayer.setMode(model);
		PLImageLoaderQueue queue = new PLImageLoaderQueue(this);


		String baseurl = panoramaData.image.url;
		// Each "%s" in the base address becomes the tile digit, so "sphere_%s.jpg" gives
		// "sphere_0.jpg" through "sphere_3.jpg".
		Sphereurl0 = baseurl.replaceAll("%s", "0");
		Sphereurl1 = baseurl.replaceAll("%s", "1");
		Sphereurl2 = baseurl.replaceAll("%s", "2");
		Sphereurl3 = baseurl.replaceAll("%s", "3");

		queue.addqueue(panodata.preview.url);
		queue.addqueue(Sphereurl0);
		queue.addqueue(Sphereurl1);
		queue.addqueue(Sphereurl2);
		queue.addqueue(Sphereurl3);

        queue.start();
		
		
	}
	
	

	@Override
    public void onLoadingComplete(final String imageUri, View view, final Bitmap loadedImage) {
		Log.d("sphere","imageUri loaded" + imageUri);
		    EventTask task= new EventTask() {
		        @Override
		        public void run() {	
	                   if(imageUri!= null && !imageUri.isEmpty()){
	                	   // The preview only sets the image width and height. Tile 0 overwrites
	                	   // them with its own size before the image is set on the model.
	                	   if(imageUri.equals(panoramaData.preview.url)){
	                		   panoramaData.image.width = loadedImage.getWidth();
	                		   panoramaData.image.height= loadedImage.getHeight();
	                	   }else if (imageUri.equals(Sphereurl0)){
	                		   panoramaData.image.width = loadedImage.getWidth();
	                		   panoramaData.image.height= loadedImage.getHeight();
		            		   model.onBitmapLoaded(loadedImage,0);
		            		   model.setImage(panoramaData.image);
		            		   model.attachContext(context);
		                   }else if(imageUri.equals(Sphereurl1)){
	                		   model.onBitmapLoaded(loadedImage,1);
	                	   }else if(imageUri.equals(Sphereurl2)){
	                		   model.onBitmapLoaded(loadedImage,2);
	                	   }else if(imageUri.equals(Sphereurl3)){
	                		   model.onBitmapLoaded(loadedImage,3);
	                	   } 
	                   }
		        }
		    };
		    panoplayer.events.add(task);
			
		    // Completion is keyed to the tile 3 address rather than to a count of arrivals.
		    if(!imageUri.isEmpty() && imageUri.equals(Sphereurl3) && panoplayer.getListener() != null){
		    	panoplayer.getListener().PanoPlayOnLoaded();
		    }		    
		    
    }
	
	

}
