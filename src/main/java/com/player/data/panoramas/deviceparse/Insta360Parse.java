/*
 * Parses a two-lens underscore-separated calibration string into an Image, taking each lens's
 * radius, center and angles plus the source size. It then applies fixed degree, mask and
 * distortion values and an rz of -90. A string with no underscore or fewer than fifteen fields
 * changes nothing.
 */
package com.player.data.panoramas.deviceparse;

import android.util.Log;

import com.player.data.panoramas.Image;

/******************************************************************************
* Description: 注释信息解析
******************************************************************************/

public class Insta360Parse implements IDeviceParse{

	@Override
	public void parse(Image imgdata, String infodata) {

		if (infodata == null) return;
		
		// Only the first character is checked, so a string such as "25_..." is accepted too; field
		// 0 is never read.
		if (!infodata.startsWith("2")) return;
		
		String[] info_data = null;
		
		if (infodata.contains("_")) 
		{
			// split drops trailing empty strings, so a string ending in "__" yields fewer fields
			// and can fail the length check below.
			info_data = infodata.split("_");	
		}
		// indices up to 14 are read below
		if (info_data != null && info_data.length >= 15) {
			Log.i("Insta360Parse", "Insta360 infodata length smaller than 14");
			imgdata.dr = (int)Float.parseFloat(info_data[1]); 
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
						
			imgdata.degree = 236;	
			imgdata.maskdegree = 192;
			imgdata.a = 1.014f;
			imgdata.b = -5.955f;
			imgdata.c = 8.474f;  
			imgdata.d = 0.0183f;


			imgdata.rz = -90;
			
		}
	
	}

}
