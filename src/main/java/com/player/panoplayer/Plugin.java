/*
 * Base for player plugins. It keeps the player and the Context taken from it at construction, plus
 * the current panorama data and a 3K flag. setShowImage, EnablePlugin and DisablePlugin are empty
 * hooks for subclasses to override.
 */
package com.player.panoplayer;

import android.content.Context;
import android.graphics.Bitmap;

import com.player.data.panoramas.PanoramaData;

public class Plugin {
	public PanoPlayer panoplayer;
	public PanoramaData panoramaData;
	public Context context;
	public boolean Scale3K = false;


	public Plugin(PanoPlayer panoplayer) {
		this.panoplayer = panoplayer;
		context = this.panoplayer.getContext();

	}
	
	public void SetPanoData(PanoramaData panoramaData)
	{
		this.panoramaData = panoramaData;
	}

	public void setShowImage(Bitmap bitmap)
	{

	}
	
	public void EnablePlugin()
	{
		
	}
	public void DisablePlugin()
	{
		
	}

	public void setScale3K(boolean is3K)
	{
		Scale3K = is3K;
	}

}
