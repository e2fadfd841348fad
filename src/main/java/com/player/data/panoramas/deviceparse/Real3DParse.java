/*
 * Reads a nineteen-field underscore-separated calibration string into an Image. The fields give
 * both lenses' radius, center and angles, the source and panorama sizes, and the degree and mask
 * values. The terms a to d are fixed constants, and e is left as it was. A null string, a string
 * not starting with "2", a string without underscores and a short string are each skipped without
 * touching the image.
 */
package com.player.data.panoramas.deviceparse;

import android.util.Log;

import com.player.data.panoramas.Image;

public class Real3DParse implements IDeviceParse{

	@Override
	public void parse(Image imgdata, String infodata) {
		if (infodata == null) {
			return;
		}
		// Only the first character is tested, so a first field of "20" passes as well; field 0 is
		// not read afterwards.
		if (!infodata.startsWith("2")) {
			return;
		}
		
		String[] info_data = null;
		
		if (infodata.contains("_")) 
		{
			info_data = infodata.split("_");	
		}
		if (info_data == null) {
			return;
		}
		if (info_data.length < 19) {
			Log.i("Real3DParse", "Real3D infodata length smaller than 19");
		}else{
			imgdata.dr = (int)Float.parseFloat(info_data[1]); // 半径
			imgdata.centerx = (int)Float.parseFloat(info_data[2]);
			imgdata.centery = (int)Float.parseFloat(info_data[3]);
			imgdata.yaw = Float.parseFloat(info_data[4]);
			imgdata.pitch = Float.parseFloat(info_data[5]);
			imgdata.roll = Float.parseFloat(info_data[6]);
			imgdata.dr2 = (int)Float.parseFloat(info_data[7]);
			imgdata.centerx2 = (int)Float.parseFloat(info_data[8]);
			imgdata.centery2 = (int)Float.parseFloat(info_data[9]);
			imgdata.yaw2 = Float.parseFloat(info_data[10]);
			imgdata.pitch2 = Float.parseFloat(info_data[11]);
			imgdata.roll2 = Float.parseFloat(info_data[12]);
			imgdata.originwidth = (int)Float.parseFloat(info_data[13]);
			imgdata.originheight = (int)Float.parseFloat(info_data[14]);
						
			imgdata.panow = (int)Float.parseFloat(info_data[15]);
			imgdata.panoh = (int)Float.parseFloat(info_data[16]);
			
			imgdata.degree = Float.parseFloat(info_data[17]);	
			imgdata.maskdegree = Float.parseFloat(info_data[18]);
			imgdata.a = 1.014f;
			imgdata.b = -7.455f;
			imgdata.c = 8.474f;  
			imgdata.d = 0.0183f;

			Log.i("Real3DParse", "Real3DParse info_data parse success");
		}


		
	}

}
