/*
 * Fills an Image's two-lens calibration from an underscore-separated string whose first field, 2,
 * 3 or 4, picks the layout. Fields 1 to 14 give each lens's radius, center and yaw/pitch/roll,
 * then the source size. Id 4 then reads degree and maskdegree, while ids 2 and 3 first read a
 * panorama width and height. The distortion terms a to e are fixed per id, except c for id 4,
 * which is read from the string.
 */
package com.player.data.panoramas.deviceparse;

import android.util.Log;

import com.player.data.panoramas.Image;

public class DetuTwinsParse implements IDeviceParse{

	@Override
	public void parse(Image imgdata, String infodata) {
		if (infodata == null) {
			Log.e("DetuTwinsParse", "detutwins infodata is null");
			return;
		}
		if (!infodata.startsWith("2_") && !infodata.startsWith("3_") && !infodata.startsWith("4_")) {
			Log.e("DetuTwinsParse", "detutwins infodata is error");
			return;
		}
		String[] info_data = infodata.split("_");
		// Id 4 has no panow/panoh pair, so it needs 18 fields where the others need 19. For
		// example, an 18-part "4_..." string is parsed, but an 18-part "2_..." string is skipped.
		if (info_data.length < (infodata.startsWith("4_") ? 18 : 19)) {
			Log.i("DetuTwinsParse", "detutwins infodata length smaller than 18");
		}else{
			int id = (int)Float.parseFloat(info_data[0]);
			if(id < 2)return;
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
			if (id == 4) {
				imgdata.degree = Float.parseFloat(info_data[15]);
				imgdata.maskdegree = Float.parseFloat(info_data[16]);
			}else {
				
				imgdata.panow = (int)Float.parseFloat(info_data[15]);
				imgdata.panoh = (int)Float.parseFloat(info_data[16]);				
				imgdata.degree = Float.parseFloat(info_data[17]);	
				imgdata.maskdegree = Float.parseFloat(info_data[18]);
			}

			
			switch (id) {
			case 2:
				imgdata.a = 1.014f;
				imgdata.b = -7.455f;
				imgdata.c = 8.474f;
				imgdata.d = 0.0183f;
				imgdata.e = 0.0007f;
				break;
			case 3:
				imgdata.a = 0;
				imgdata.b = 0f;	
				imgdata.c = 0f; 
				imgdata.d = 0f;
				imgdata.e = 0f;
				break;
			case 4:
				imgdata.a = 0;
				imgdata.b = 0f;
				// Index 17 is the last of id 4's 18 fields, the one after maskdegree.
				imgdata.c = Float.parseFloat(info_data[17]); 
				imgdata.d = 0f;
				imgdata.e = 0f;
				break;
			default:
				break;
			}

			Log.i("DetuTwinsParse", "detutwins info_data parse success");
		}
	}

}
