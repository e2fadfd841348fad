/*
 * Fills an Image's lens fields from an underscore-separated info string that must start with "5_".
 * A null or wrongly prefixed string is logged and ignored, and fewer than ten fields leaves the
 * image unchanged.
 */
package com.player.data.panoramas.deviceparse;

import android.util.Log;

import com.player.data.panoramas.Image;

/******************************************************************************
* Description: 注释信息解析
******************************************************************************/

public class DetuSpheresParse implements IDeviceParse{

	@Override
	public void parse(Image imgdata, String infodata) {
		if (infodata == null) {
			Log.e("DetuSpheresParse", "Sphere800s infodata is null");
			return;
		}
		if (!infodata.startsWith("5_")) {
			Log.e("DetuSpheresParse", "Sphere800s infodata is error");
			return;
		}
		String[] info_data = infodata.split("_");
		if (info_data.length < 10) {
			Log.i("DetuSpheresParse", "Sphere800s infodata length smaller than 10");
		}else{
			// Integer fields are parsed as float and then truncated toward zero, so "1023.9"
			// becomes 1023. A non-numeric field throws NumberFormatException out of parse, after
			// the fields before it have already been written.
			int id = (int)Float.parseFloat(info_data[0]);
			imgdata.dr = (int)Float.parseFloat(info_data[1]);
			imgdata.centerx = (int)Float.parseFloat(info_data[2]);
			imgdata.centery = (int)Float.parseFloat(info_data[3]);
			imgdata.originwidth = (int)Float.parseFloat(info_data[4]);
			imgdata.originheight = (int)Float.parseFloat(info_data[5]);
			imgdata.degree = Float.parseFloat(info_data[6]);
			imgdata.a = Float.parseFloat(info_data[7]);
			imgdata.b = Float.parseFloat(info_data[8]);
			imgdata.c = Float.parseFloat(info_data[9]);
			
			Log.i("DetuSpheresParse", "Sphere800 info_data parse success");
		}
	}

}
