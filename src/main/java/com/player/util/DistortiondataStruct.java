/*
 * Maps points between distorted and corrected lens coordinates using coefficients copied from an
 * Image, plus one model with fixed constants. getWideUV and getRealXY apply a coefficient
 * polynomial to the radius from the centre and rescale along the same direction, sending
 * out-of-range results to (0,0). getDistortValue picks a radius polynomial by numeric device code,
 * and unknown codes give 0.
 */
package com.player.util;

import android.graphics.PointF;

import com.player.data.panoramas.Image;

public class DistortiondataStruct
{
	Image      imgdata;
	//畸变矫正
	double paramA, paramB, paramC, paramD, paramE;
	//半径变换
	float  f;
	float  maxangle;
	float  max_dr;
	
	/**
	 * The coefficients are copied as primitives, so later edits to the Image's a to e fields have
	 * no effect here, while centre, radius and size are read from it on each call.
	 */
	public  DistortiondataStruct(Image imagedata){
	
		imgdata = imagedata;
		paramA = imgdata.a;
	    paramB = imgdata.b;
	    paramC = imgdata.c;
	    paramD = imgdata.d;
	    paramE = imgdata.e;
	}
	public   PointF getWideUV(float u, float v){
		double x, y, r;
	    double distorX, distorY, distorR;
	    double mappedU, mappedV;
	    x = u-0.0f;
	    y = v-0.0f;
	    r = Math.sqrt(x*x+y*y);
	    
	    distorR = paramA*Math.pow(r, 4)+paramB*Math.pow(r, 3)+paramC*Math.pow(r, 2)+paramD*r;
	    
	    // A zero radius gives zero here, so this branch also avoids dividing by sqrt(u*u+v*v)
	    // below. Inputs map linearly from -1..1 to 0..1, e.g. u=0.5 gives 0.75.
	    if(distorR==0){
	    	mappedU = u*0.5f + 0.5;
	    	mappedV = v*0.5f + 0.5;
	    }
	    else {
	    	distorX = u/Math.sqrt(u*u+v*v)*distorR; 
	    	distorY = v/Math.sqrt(u*u+v*v)*distorR;
	    	 ///映射到0.0--1.0区间
	        mappedU = 0.5*distorX + 0.5;
	        mappedV = 0.5*distorY + 0.5;

	    }
	    if(mappedU <0.0 || mappedV <0.0 || mappedU > 1.0 || mappedV > 1.0){
	        return new PointF(0.0f, 0.0f);
	    }
		return new PointF((float) mappedU, (float) mappedV);
	}
	/**
	 * Applies radial (k1 to k3) and tangential (p1, p2) distortion with fixed constants, ignoring
	 * the Image. The centre (959.5, 539.5) gives r2=0 and maps to itself.
	 */
	public  PointF getWideXY(float u, float v){
		PointF p=new PointF();
	      double cx,cy;  /// distortion center
		  double fx,fy,k1,k2,k3,r2, p1, p2;
		  cx = 959.5;

		  cy = 539.5;

		  fx = 1092.8187767925504;

		  fy = 1098.041582753248;

		  k1 = -0.39621526286889164;

		  k2 = 0.1722668142498849;

		  k3 = 0.03767705866388858;

		  p1 = 9.28883645086378e-05;

		  p2 = -0.00015746626014076842;
		  
		  // normalized coordinates
		  double x2=(u-cx)/fx;

		  double y2=(v-cy)/fy;

		 r2=x2*x2+y2*y2;

		 p.x= (float)(fx*((1.0+k1*r2+k2*r2*r2+k3*r2*r2*r2)*x2+2.0*p1*x2*y2+(2.0*x2*x2+r2)*p2)+cx);

		 p.y= (float)(fy*((1.0+k1*r2+k2*r2*r2+k3*r2*r2*r2)*y2+(2.0*y2*y2+r2)*p1+2.0*p2*x2*y2)+cy);

			return p;
	}
	
    public PointF getRealXY(float x, float y){// 获取原始图的xy坐标
        float cx = imgdata.centerx;

        float cy = imgdata.centery;

        int R  = imgdata.dr;
        
        double dgu, dgv, ru, rv;

        double dgr, cu, cv, r;

        dgu = x;

        dgv = y;

        cu = cx;

        cv = cy;

        ru = R;

        rv = R;


        double u, v;
      
        u = (dgu - cu) / ru;

        v = (dgv - cv) / rv;

        r = Math.sqrt(u * u + v * v);

        dgr = (paramA * r * r * r + paramB * r * r + paramC * r + paramD) * r;
        
        PointF result;
        
        // At the centre r is 0, so dgr is 0 and the input point is returned unchanged.
        if(dgr==0){
        	result = new PointF(x, y);
        }
        else{
	        // Taking |r/dgr| scales the normalized offset, and ru and the centre then turn it back
	        // into pixels.
	        dgr = Math.abs(r / dgr);
	      
	        double srcx  = cu + u * dgr * ru;
	    
	        double srcy  = rv * (v * dgr) + cv;
	        
	        // Points below 0 or at or beyond width-1 and height-1 become (0,0).
	        if(srcx<0||srcy<0||srcx>=imgdata.width-1||srcy>=imgdata.height-1){
	        	result = new PointF(0, 0);
	        }
	        else{
	        	result = new PointF((float) srcx, (float) srcy);
	        }
        }
        
		return result;
    
    }
	  public float getThetasDistortValue( float data) {
	    
		 return data;
	  }
	  public float getReal3DDistortValue(  float data) 
	  {

	    return data;
	  }

	  public float getDetuTwinsDistortValue( float data) 
	  {
		// With every coefficient zero the value passes through unchanged instead of evaluating to
		// 0.
		if(paramA==0&&paramB==0&&paramC==0&&paramD==0&&paramE==0){
			return data;
		}
	    // Coefficients are scaled by powers of ten, e.g. paramD=1 and paramE=0.5 with the rest
	    // zero turns 10 into 10.5.
	    return (float)(paramA*Math.pow(10, -9)*Math.pow(data, 4)
	                      + paramB*Math.pow(10, -7)*Math.pow(data, 3)
	                      + paramC*Math.pow(10, -6)*Math.pow(data, 2)
	                      + paramD*data  + paramE);
	  }


	  public float getInstaDistortValue(float data) 
	  {
	    // The constant term is fixed at 0.0007 and there is no all-zero shortcut, so zero
	    // coefficients give 0.0007.
	    return (float)(paramA*Math.pow(10, -9)*Math.pow(data, 4)
	                      + paramB*Math.pow(10, -7)*Math.pow(data, 3)
	                      + paramC*Math.pow(10, -6)*Math.pow(data, 2)
	                      + paramD*data  + 0.0007);
	  }
	  
	  public float getDistortValue(  float data,  int device){
		  float value = 0;
		    switch (device) {
		      case 2002:
		    	  value = getDetuTwinsDistortValue(data);
		    	  break;
		      case 2003:
		    	  value =  getThetasDistortValue(data);
		    	  break;
		      case 2004:
		    	  value =  getInstaDistortValue(data);
		    	  break;
		      case 2005:
		    	  value =getReal3DDistortValue(data);
		    	  break;
		      default:
		    	  break;
		    }
		    return  value; 
	      }
	}
