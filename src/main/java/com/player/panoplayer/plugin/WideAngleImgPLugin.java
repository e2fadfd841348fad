/*
 * Shows one wide-angle image on a sphere. SetPanoData creates the model, gives it to the player
 * and queues the image URL for loading. The loaded bitmap is applied later by a task posted to the
 * player's event queue, and setShowImage swaps bitmaps the same way.
 */
package com.player.panoplayer.plugin;

import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;

import com.player.math.EventTask;
import com.player.render.SphereModel;
import com.player.data.panoramas.PanoramaData;
import com.player.panoplayer.PanoPlayer;
import com.player.panoplayer.Plugin;
import com.player.util.PLImageLoaderQueue;
import com.player.util.QueueImageLoadingListener;

public class WideAngleImgPLugin extends Plugin implements QueueImageLoadingListener {
	SphereModel model;
	boolean isinit=false;
	public WideAngleImgPLugin(PanoPlayer panoplayer) {
		super(panoplayer);
	}
	@Override
	public void EnablePlugin(){
		super.EnablePlugin();
		
		
		
	}
	@Override
    public void setShowImage(final  Bitmap bmp){
		// A null bitmap, or a call made before SetPanoData has created the model, is dropped.
		if(bmp!=null&&model!=null){
			EventTask task=new EventTask() {
				
				@Override
				public void run() {
					if(!isinit){
						isinit=true;
						model.setBitmap(bmp);
						model.loadImage(panoramaData.image);
						model.attachContext(context);
					}
					else{
						model.setBitmap(bmp);
					}
					// The bitmap is recycled right after setBitmap, so callers must not reuse it.
					bmp.recycle();
				}
			};
			panoplayer.events.add(task);
		}
	}
	@Override
	public void DisablePlugin(){
		super.DisablePlugin();

	}
	@Override
	public void SetPanoData(PanoramaData panoData) {
		super.SetPanoData(panoData);
		panoramaData=panoData;
		// Resetting the flag makes the next setShowImage redo image and context setup on the new
		// model.
		isinit=false;
		model = new SphereModel();
        panoplayer.setMode(model);
        PLImageLoaderQueue  queue=new PLImageLoaderQueue(this);
        Log.d("PanoPlayer", "Path:"+panoramaData.image.url);
        queue.addqueue(panoramaData.image.url);
        queue.start();
	}
	@Override
	public void onLoadingComplete(final String imageUri, View view,
			final Bitmap loadedImage) {
		Log.d("", "imageUri loaded"+imageUri);
		EventTask task=new EventTask() {
			
			@Override
			public void run() {
				// The URL is compared when the task runs, so a load that finishes after another
				// SetPanoData call is ignored.
				if(imageUri!=null&&!imageUri.isEmpty()&&imageUri.equals(panoramaData.image.url)){
					model.setBitmap(loadedImage);
					model.loadImage(panoramaData.image);
					model.attachContext(context);
					
				}
			}
		};
		panoplayer.events.add(task);
		// The listener fires at once, before the posted task has applied the bitmap.
		if(panoplayer.getListener()!=null){
			panoplayer.getListener().PanoPlayOnLoaded();
		}
		
	}
}
