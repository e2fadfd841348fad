package com.player.util;

import android.graphics.Bitmap;

import com.player.data.panoramas.Image;
import com.player.util.structs.CircleStruct;

import org.opencv.core.Mat;

/**
 * Finds the lens circle of a device image, passing a fixed brightness threshold of 47 to circle
 * detection.
 */
public class GLDeviceImageInfo  {
	GLUtils            glutils;
	int                threshold = 47;
	public GLDeviceImageInfo(){
		glutils = new GLUtils();
	}
	/**
	 * 获取圆半径 圆心X 圆心Y
	 */
	public CircleStruct getDeviceImageInfo(Bitmap bitmap, Image imgdata){
		// Both overloads share the same threshold and the image's public_errand value.
		return glutils.findBestCircleFromImage(bitmap, imgdata, threshold, imgdata.public_errand);
	}
	public CircleStruct getDeviceImageInfo(Mat gray, Image imgdata){
		return glutils.findBestCircleFromImage(gray, imgdata, threshold, imgdata.public_errand);
	}
}
