/*
 * Contract for writing one device's calibration string into the fields of an Image.
 */
package com.player.data.panoramas.deviceparse;

import com.player.data.panoramas.Image;

public interface IDeviceParse {

	public abstract void parse(Image imgdata, String infodata);
}
