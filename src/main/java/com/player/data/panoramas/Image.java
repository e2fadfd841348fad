/*
 * Holds a scene's image element: type and url come from XML, and the rest is runtime lens
 * geometry. That geometry covers up to four circle centres and radii with yaw, pitch and roll, a
 * degree angle, and the working and original sizes. Parser lets a device-specific IDeviceParse
 * fill fields from an info string. deviveFilterWithBitmap then completes the geometry once, by
 * device code. getGLSphereModel picks a renderer from the resulting fields and sets mediacodec as
 * a side effect.
 */
package com.player.data.panoramas;

import android.graphics.Bitmap;

import com.player.data.panoramas.deviceparse.DetuSpheresParse;
import com.player.data.panoramas.deviceparse.DetuTwinsParse;
import com.player.data.panoramas.deviceparse.IDeviceParse;
import com.player.data.panoramas.deviceparse.Insta360Parse;
import com.player.data.panoramas.deviceparse.Real3DParse;
import com.player.render.BasePanoramaRenderer;
import com.player.render.DistortionSphereRenderer;
import com.player.render.EquirectMesh;
import com.player.render.FisheyeMesh;
import com.player.render.MultiTextureSphereRenderer;
import com.player.render.PanoramaRenderer;
import com.player.render.TiledPanoramaMesh;
import com.player.util.GLDeviceImageInfo;
import com.player.util.structs.CircleStruct;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root(name = "image", strict=false)
public class Image {
    /**
     * Device codes compared against device. In getGLSphereModel, any code above DEVICE_TWOSPHERE
     * reaches the distortion renderer unless an earlier branch matches.
     */
    public static final int DEVICE_SPHERE800 = 1;
    public static final int DEVICE_SPHERES = 11;
    public static final int DEVICE_482 = 101;
    public static final int DEVICE_SPHERE360 = 360;
    public static final int DEVICE_TWOSPHERE = 2000;
  	public static final int  DEVICE_SPHEREDETUF4 =	4001;
    public static final int DEVICE_SPHEREDETUTWINS = 2002;
    public static final int DEVICE_SPHERETHETAS = 2003;
    public static final int DEVICE_SPHEREINSTA360 = 2004;

    public static final int DEVICE_SPHEREReal3D = 2005;

    @Attribute(name = "type")
     public String type;

    @Attribute(name = "url")
     public String url;

     public int width;

     public int height;

     /**
      * The size that stored centres and radius refer to. The DEVICE_SPHERES branch rescales those
      * values to width when the size is set.
      */
     public int originwidth;
     public int originheight;

     public float rx;

     public float ry;

    public float rz;

     public int panow;

     public int panoh;
     public int device;
     public String devicename;

     public float degree;
     public float maskdegree=0.0f;

     public float a =0.0f;
     public float b=0.0f;
     public float c =0.0f;
     public float d=0.0f;
     public float e=0.0f;
    // radius
     public int dr=0;
    // center x
     public int centerx=0;
    // center y
     public int centery=0;
     public float yaw=0;
     public float pitch=0;
     public float roll=0;
     public int dr2=0;
    // center x
     public int centerx2=0;
    // center y
     public int centery2=0;

     public float yaw2=0;
     public float pitch2=0;
     public float roll2=0;
     public int dr3=0;
    // center x
     public int centerx3=0;
    // center y
     public int centery3=0;
     public float yaw3=0;
     public float pitch3=0;
     public float roll3=0;
     public int dr4=0;
    // center x
     public int centerx4=0;
    // center y
     public int centery4=0;
     public float yaw4=0;
     public float pitch4=0;
     public float roll4=0;

     public boolean isfixed=false;
     /**
      * Scaled with width by sphere800device and sphere360device, giving 160 at width 4032;
      * otherwise it stays 100.
      */
     public int public_errand=100;

     public String rectdata;

     /**
      * Written by getGLSphereModel: 1 only when the tiled mesh is chosen, 0 for every other
      * renderer.
      */
     public int mediacodec=0;


     GLDeviceImageInfo glImageInfo=new GLDeviceImageInfo();


    /**
     * With width 4032 and height 3024 this gives dr = 1512 - 50 = 1462, a centre of (2016, 1512)
     * and public_errand 160. The 50-pixel margin scales linearly with width.
     */
    public void sphere800device() {
        degree= 236f;


        dr =(int)( height /2-width*1.0f/4032.0f*50);
        centerx=width/2;
        centery=height/2;
        public_errand=(int)((width/4032.0f)*160);
    }
    /**
     * Takes the radius from width rather than height, and keeps any parsed degree, using 180 only
     * when it is 0. With width 4032, dr = 2016 - 50 = 1966.
     */
    public void sphere360device() {

        if(degree==0){
            degree=180;
        }

        dr = (int)(width/2-width*1.0f/4032.0f*50);
        centerx=width/2;
        centery=height/2;
        public_errand=(int)((width/4032.0f)*160);
    }


    public void setDevicename(String dname) {
        devicename=dname;

    }

    public void deviveFilterWithBitmap(Bitmap bitmap){

        // isfixed is set before the switch, so any later call, even with another bitmap, changes
        // nothing.
        if(!isfixed){
            isfixed=true;
            switch (device){
                case Image.DEVICE_SPHERE800:
                    sphere800device();
                    // The preset runs first so its fields are already set when this object is
                    // passed in. The detected circle then replaces the preset centre and radius.
                    CircleStruct circle=glImageInfo.getDeviceImageInfo(bitmap,this);
                    centerx=(int) circle.cx;
                    centery=(int) circle.cy;
                    dr=(int) circle.dr;
                    break;
                case Image.DEVICE_SPHERE360:
                    sphere360device();
                    circle=glImageInfo.getDeviceImageInfo(bitmap,this);
                    centerx=(int) circle.cx;
                    centery=(int) circle.cy;
                    dr=(int) circle.dr;
                  break;

                case Image.DEVICE_SPHERES:
                    // With no original size, the circle is detected as for DEVICE_SPHERE800.
                    // Otherwise the stored values are scaled by width over originwidth for x, y
                    // and radius alike. For example, originwidth 4032 and width 2016 give 0.5, so
                    // centerx 2016 becomes 1008.
                    if(originheight==0&&originwidth==0){
                        sphere800device();
                        circle=glImageInfo.getDeviceImageInfo(bitmap,this);
                        centerx=(int) circle.cx;
                        centery=(int) circle.cy;
                        dr=(int) circle.dr;
                    }else{

                        float scale=width*1.0f/originwidth;
                        centerx=(int)(centerx*scale);
                        centery=(int)(centery*scale);
                        dr=(int)(dr*scale);

                    }



                    break;

                case Image.DEVICE_SPHEREDETUTWINS:

                   shpereDetutwinsdevice();
                    break;
                case Image.DEVICE_SPHERETHETAS:
                    shpereThetasdevice(bitmap);
                    break;
                case DEVICE_SPHEREINSTA360:
                    shpereInsta360device();
                    break;
                case DEVICE_SPHEREReal3D:
                    shpereReal3Ddevice();
                    break;


                // Assumes one centred circle of half the height: a 1920 by 960 image gives dr 480
                // at (960, 480).
                default:
                    dr = height / 2;
                    centerx = width / 2;
                    centery = height / 2;
                    break;
            }
        }
    }

    /**
     * Sets the original size equal to the bitmap size, so no later rescaling applies. Centres,
     * radii and pano size are known only for widths 1920, 1280 and 32; any other width keeps its
     * previous values.
     */
    public void shpereThetasdevice(Bitmap mbitmap){
        devicename="thetas";
        width=mbitmap.getWidth();
        height=mbitmap.getHeight();
        originwidth=width;
        originheight=height;
        degree= 188.6f;
        maskdegree=186.6f;
        yaw=-180.0f;
        pitch=89.3f;
        roll=90.898f;

        yaw2=0.2f;
        pitch2=-85.2f;
        roll2=-90.688f;
        if(width==1920){
            centerx=471;
            centery=480;
            dr=445;


            centerx2=1449;
            centery2=477;
            dr2=445;
            panoh=960;
            panow=1920;
        }else  if(width==1280){
            centerx=314;
            centery=320;
            dr=297;


            centerx2=967;
            centery2=318;
            dr2=297;
            panoh=640;
            panow=1280;
        }else if(width==32){
            centerx=16;
            centery=16;
            dr=15;


            centerx2=48;
            centery2=16;
            dr2=15;
            panoh=32;
            panow=64;
        }

    }

    /**
     * Adds offsets to angles already present instead of setting them, so each call shifts them
     * again. When called through deviveFilterWithBitmap, the isfixed guard limits this to one
     * call.
     */
    public void shpereInsta360device(){
        devicename="insta360";
        yaw+=180.0f;

        roll+=-90.0f;
        roll2-=90.0f;

        pitch+=90.0f;
        pitch2-=90.0f;

    }

    public void shpereDetutwinsdevice(){
        devicename="detutwins";
    }

    public void shpereReal3Ddevice(){
        yaw+=180.0f;

        devicename="real3D";
    }
	/**
	 * Branch order picks the renderer. The first two branches check device codes. Next come a
	 * second circle or a code above DEVICE_TWOSPHERE, then a positive degree or a single-circle
	 * code, then non-empty rectdata. For example, device 2003 with degree 188.6 yields
	 * DistortionSphereRenderer.
	 */
	public BasePanoramaRenderer getGLSphereModel() {
		if(device==Image.DEVICE_SPHEREDETUF4) {
            mediacodec=0;
		return	new MultiTextureSphereRenderer();
		}else if(device==Image.DEVICE_SPHEREReal3D){
            mediacodec=0;
            return	new PanoramaRenderer();
        }
		else if((centerx2>0)
				|| device>Image.DEVICE_TWOSPHERE){
        mediacodec=0;
			return	new DistortionSphereRenderer();
		}
        else if(degree>0
                ||device==Image.DEVICE_SPHERE800 || device==Image.DEVICE_SPHERE360
                ||device==Image.DEVICE_SPHERES){
            mediacodec=0;
            return  new FisheyeMesh();
        }  else if (rectdata != null && !rectdata.equals("")) {
            mediacodec=1;
            return new TiledPanoramaMesh();
        }
        else   {
            mediacodec=0;
            return	new EquirectMesh();
		}
       
	}

    /**
     * Picks a parser by device code and lets it write fields of this object from infodata. Codes
     * without a parser ignore infodata.
     */
    public void Parser(String infodata) {
        IDeviceParse parse = null;
        switch (device) {
            case Image.DEVICE_SPHEREDETUTWINS:
                parse = new DetuTwinsParse();
                break;
            case Image.DEVICE_SPHERES:
                parse = new DetuSpheresParse();
                break;
            case DEVICE_SPHEREINSTA360:
                parse = new Insta360Parse();
                break;
            case DEVICE_SPHEREReal3D:
            	parse=new Real3DParse();
            	break;

            default:
                break;
        }
        if(parse != null) {
            parse.parse(this, infodata);
        }
    }

}
