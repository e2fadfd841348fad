/*
 * Feeds Image.Parser underscore-separated camera info for several devices and checks which fields
 * land where. The first field picks a layout; a string whose prefix or field count does not fit
 * the device is refused, leaving dr at 0. Values not in the string, such as a, b, e, rz and the
 * Insta360 degree, come from the parser itself.
 */
package com.player.data.panoramas.deviceparse;

import static org.junit.Assert.assertEquals;


import com.player.data.panoramas.Image;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DeviceParseTest {
	// id, lens 1 (dr cx cy yaw pitch roll), lens 2, origin size, panow, panoh, degree, maskdegree
	private static final String TWINS = "2_500_510_520_1_2_3_490_1500_515_4_5_6_2000_1000_1800_900_200_190";
	// the first 15 fields: both lenses and the origin size
	private static final String LENSES = TWINS.substring(0, TWINS.indexOf("_1800"));

	/**
	 * device is set first because Parser reads the string according to it.
	 */
	private static Image parse(int device, String info) {
		Image image = new Image();
		image.device = device;
		image.Parser(info);
		return image;
	}

	@Test
	public void detuTwinsInfoFillsBothLenses() {
		// Fields index from 0: dr is 1, centery 3, roll 6, centerx2 8, roll2 12, originwidth 13,
		// panoh 16, degree 17 and maskdegree 18.
		Image image = parse(Image.DEVICE_SPHEREDETUTWINS, TWINS);
		assertEquals(500, image.dr);
		assertEquals(520, image.centery);
		assertEquals(3f, image.roll, 0);
		assertEquals(1500, image.centerx2);
		assertEquals(6f, image.roll2, 0);
		assertEquals(2000, image.originwidth);
		assertEquals(900, image.panoh);
		assertEquals(200f, image.degree, 0);
		assertEquals(190f, image.maskdegree, 0);
		assertEquals(1.014f, image.a, 0);
		assertEquals(0.0007f, image.e, 0);
	}

	@Test
	public void detuTwinsLayoutsNeedAllTheirFields() {
		// layouts 2 and 3 read field 18: an 18-field string is refused, not read past its end
		Image shortInfo = parse(Image.DEVICE_SPHEREDETUTWINS, TWINS.substring(0, TWINS.lastIndexOf('_')));
		assertEquals(0, shortInfo.dr);
		// layout 4 has 18 fields: degree, maskdegree and c in 15..17
		Image four = parse(Image.DEVICE_SPHEREDETUTWINS, "4_500_510_520_1_2_3_490_1500_515_4_5_6_2000_1000_200_190_3.5");
		assertEquals(500, four.dr);
		assertEquals(200f, four.degree, 0);
		assertEquals(190f, four.maskdegree, 0);
		assertEquals(3.5f, four.c, 0);
		assertEquals(0f, four.a, 0);
	}

	@Test
	public void spheresInfoNeedsItsPrefix() {
		// Layout 5: dr 1, centery 3, originheight 5, degree 6 and c 9; prefix 6 is refused.
		Image image = parse(Image.DEVICE_SPHERES, "5_700_1000_750_2000_1500_236_1.1_2.2_3.3");
		assertEquals(700, image.dr);
		assertEquals(750, image.centery);
		assertEquals(1500, image.originheight);
		assertEquals(236f, image.degree, 0);
		assertEquals(3.3f, image.c, 0);
		assertEquals(0, parse(Image.DEVICE_SPHERES, "6_700_1000_750_2000_1500_236_1.1_2.2_3.3").dr);
	}

	@Test
	public void insta360AndReal3DInfo() {
		// Only the 15 lens and size fields are given; 490 is lens 2's dr at field 7.
		Image insta = parse(Image.DEVICE_SPHEREINSTA360, LENSES);
		assertEquals(490, insta.dr2);
		assertEquals(1000, insta.originheight);
		assertEquals(236f, insta.degree, 0);
		assertEquals(-90f, insta.rz, 0);
		Image real3d = parse(Image.DEVICE_SPHEREReal3D, TWINS);
		assertEquals(1800, real3d.panow);
		assertEquals(190f, real3d.maskdegree, 0);
		assertEquals(-7.455f, real3d.b, 0);
		// Real3D needs the full 19-field string; the 15-field one is refused.
		assertEquals(0, parse(Image.DEVICE_SPHEREReal3D, LENSES).dr);
	}
}
