/*
 * Shows a single-image sphere panorama. It sets the image's sphere model on the player and queues
 * the preview and then the full image. Each completion is handed to an event task that records the
 * image size, parses the camera model from the file's EXIF data for certain device types, applies
 * the device filter, and loads the bitmap as the model's texture. setShowImage feeds bitmaps from
 * outside by the same task route, doing full setup only for the first one after each new panorama
 * data. The listener is told of loading when the full image arrives.
 */
package com.player.panoplayer.plugin;

import android.graphics.Bitmap;
import android.os.Handler;
import android.util.Log;
import android.view.View;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.player.data.panoramas.Image;
import com.player.data.panoramas.PanoramaData;
import com.player.math.EventTask;
import com.player.panoplayer.PanoPlayer;
import com.player.panoplayer.Plugin;
import com.player.render.BasePanoramaRenderer;
import com.player.util.PLImageLoaderQueue;
import com.player.util.QueueImageLoadingListener;
import com.player.util.ViewMode;

import it.sephiroth.android.library.exif2.ExifInterface;

import java.io.File;
import java.io.IOException;

public class SpherePlugin extends Plugin implements QueueImageLoadingListener{

	BasePanoramaRenderer model;
	protected Handler handler = new Handler();
	/**
	 * SetPanoData clears this and the first setShowImage task sets it, so later shown bitmaps only
	 * swap the texture.
	 */
	boolean isthetasinit = false;
	
	public SpherePlugin(PanoPlayer panoplayer) {
		super(panoplayer);
	}

	@Override
	public void SetPanoData(PanoramaData panodata) {
		super.SetPanoData(panodata);
		isthetasinit = false;
		
		model = panodata.image.getGLSphereModel();
		panoplayer.setMode(model);
		
		PLImageLoaderQueue queue = new PLImageLoaderQueue(this);

		queue.addqueue(panodata.preview.url);

		queue.addqueue(panodata.image.url);

		queue.start();
		
	}
	
	/**
	 * Valid only after SetPanoData has set the model.
	 */
	public ViewMode getViewMode(){
		return model.viewMode;
	}
	
	@Override
    public void setShowImage(Bitmap bmp){
		if(bmp!=null ){
			if(model!=null){
				// The work is deferred to an event task. The bitmap is recycled inside the task
				// after the texture load, so the caller must not use it afterwards.
				EventTask task= new EventTask() {
				        @Override
				        public void run() {
                        // The first bitmap after SetPanoData sets size, filter, scale and image on
                        // the model and attaches it. Later ones only reload the texture.
                        if(!isthetasinit){
                            panoramaData.image.width = bmp.getWidth();
                            panoramaData.image.height= bmp.getHeight();
	                        panoramaData.image.isfixed = false;
	                        isthetasinit = true;
	                        panoramaData.image.deviveFilterWithBitmap(bmp);
		            		model.setScaleEnabled(Scale3K);
		    	            model.loadTexture(bmp);					            	   
		            		model.setImage(panoramaData.image);
		            		model.attachContext(context);
			            }else{
			                model.loadTexture(bmp);
			            }
				           
				            bmp.recycle();
				        }
				};
				panoplayer.events.add(task);				
			}		
		}
	}
	
	
	public String GetBmpExif(String filepath){
		
		String infodata = null;
		
		File file = null;	
		if(filepath.startsWith("file://")){
			final String path=filepath.replace("file://","");
			file=new File(path);
		}else{
			file = ImageLoader.getInstance().getDiskCache().get(filepath);  
		}		
		
		ExifInterface ei;
		try {
			ei = new ExifInterface();
			ei.readExif(file.getAbsolutePath(), ExifInterface.Options.OPTION_ALL);
			infodata  = ei.getTagStringValue(ExifInterface.TAG_MODEL );
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return infodata;
	}

	@Override
    public void onLoadingComplete(final String imageUri, View view, final Bitmap loadedImage) {
		Log.d("sphere","imageUri loaded" + imageUri);
		    EventTask task= new EventTask() {
		        @Override
		        public void run() {	
	                   if(imageUri!= null && !imageUri.isEmpty()){
	                	   if(imageUri.equals(panoramaData.preview.url)){
	                		   panoramaData.image.width = loadedImage.getWidth();
	                		   panoramaData.image.height= loadedImage.getHeight();
							   // EXIF is parsed only for device codes above DEVICE_TWOSPHERE or
							   // equal to DEVICE_SPHERES, the same test VideoPlugin.parseMetaInfo
							   // uses for video metadata.
							   if(panoramaData.image.device > Image.DEVICE_TWOSPHERE || panoramaData.image.device == Image.DEVICE_SPHERES) {
								   panoramaData.image.Parser(GetBmpExif(imageUri));
							   }
	                		   
	                		   panoramaData.image.deviveFilterWithBitmap(loadedImage);
	                		   
	                	   }else if (imageUri.equals(panoramaData.image.url)){
	                		   panoramaData.image.width = loadedImage.getWidth();
	                		   panoramaData.image.height= loadedImage.getHeight();
							   if(panoramaData.image.device > Image.DEVICE_TWOSPHERE || panoramaData.image.device == Image.DEVICE_SPHERES) {
								   panoramaData.image.Parser(GetBmpExif(imageUri));
							   }
							   panoramaData.image.deviveFilterWithBitmap(loadedImage);
	                	   }
	                	   
                		   // These steps run after either branch, so when the full image arrives
                		   // its texture replaces the preview's.
                		   panoramaData.image.isfixed = false;
		            		model.setScaleEnabled(Scale3K);
		            		model.loadTexture(loadedImage);
		            		model.setImage(panoramaData.image);
		            		model.attachContext(context);
		                   
	                   }
		        }
		       
		    };
		    
		    panoplayer.events.add(task);
			
		    // Loading is reported only when the full image completes; the preview does not trigger
		    // it.
		    if(!imageUri.isEmpty() && imageUri.equals(panoramaData.image.url) && panoplayer.getListener() != null){
		    	panoplayer.getListener().PanoPlayOnLoaded();
		    }		    
		    
    }
	
	

}
