/*
 * Builds texture coordinates that map a circular fisheye image onto the base renderer's strip
 * mesh. setImage first creates a DistortiondataStruct from the image, which toScreen uses for
 * sample points, then measures an effective circle radius by walking left from the centre and
 * turns it into a radial step per ring. It then fills a sphere-projected grid (line-flat with rz
 * -90), two half-circle buffers (front/back), or one set of concentric rings. draw rebuilds these
 * buffers on a view-mode change and, in front/back mode, draws each half as its own strip.
 */
package com.player.render;

import android.graphics.PointF;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.util.Log;

import com.player.math.Vector3;
import com.player.data.panoramas.Image;
import com.player.util.DistortiondataStruct;
import com.player.util.SphereUtil;
import com.player.util.ViewMode;

import org.opencv.core.Point;

public class FisheyeMesh extends BasePanoramaRenderer {

	/**
	 * Rebuilt from the image on every setImage; toScreen reads it, so toScreen cannot be used
	 * before the first setImage.
	 */
	DistortiondataStruct distortion;
	int frontVertexCount;
	int spareCount;
	/**
	 * Built once with the segment counts present at construction; projectSphere reads its dx, dy
	 * and dz after each calcSphereXyz call.
	 */
	SphereUtil sphere;
	Vector3 vector = new Vector3();
	
	public FisheyeMesh() {
		sphere = new SphereUtil(lonSegments, latSegments);
	}

	@Override
	public void setImage(Image image) {
		super.setImage(image);
		this.image = image;
		lineMode = 0;
		
		{
			distortion = new DistortiondataStruct(image);
			
			
			// Rings cover only the image's field of view: with latSegments 20 and degree 200, lat
			// is ceil(11.1) = 12.
			int lat = (int)Math.ceil(latSegments*image.degree/360.f);
			int lonSegs = lonSegments + 1;
			vertexCount = lonSegs * lat * 2;
			
			// Stays 0 if the centre already maps at or left of the edge, which makes stepLength 0.
			int dr = 0;
			// leftEdge is the left edge of the image circle; probeX starts at the centre and steps two
			// pixels left at a time.
			int leftEdge = image.centerx - image.dr;
			int probeX = image.centerx;
			
			// walk towards the left edge until the distorted x reaches the circle border
			PointF p = toScreen(probeX, image.centery);
			if (p.x > leftEdge){
				// Stops once the mapped x is within 4 pixels of the edge; if probeX passes 0
				// first, the nominal radius image.dr is used instead.
				while (Math.abs(p.x - leftEdge) > 4 && probeX >= 0) {
					probeX -= 2;
					p = toScreen(probeX, image.centery);
				}	
				if (probeX < 0) 
					dr = image.dr;
				else
					dr = image.centerx - probeX;
			}
			
			Log.d("PanoPlayer", "dstr "+dr+" : img.dr" +image.dr);
			
			
			if (this.image.rz == -90 && this.image.device == 360) {
				dr = image.dr;
				mirrored = 1;
			}
			// Pixels per angleStep of field angle, with dr matched to half of degree: for dr 500,
			// degree 180 and angleStep π/20, the radius grows 50 pixels per ring.
			float stepLength = (float)(dr*angleStep/(image.degree*Math.PI/360));
					

			
			if (viewMode.equals(ViewMode.VIEWMODEL_LINEFLAT) && this.image.rz == -90) {
				lineMode = 1;
				// This grid has latSegments rows rather than lat; each column pair comes from
				// projectSphere at rows i and i+1, divided by the image size to give 0–1
				// coordinates.
				float[] coords = new float[latSegments * lonSegs * 2 * 2];
				boolean lineSwitch = true;
				for (int i = 0; i < latSegments; i++) {
					for (int j = 0; j < lonSegs; j++) {
						int index = (lonSegs * i + j) * 4;

						Point start = new Point(0, 0);
						Point end = new Point(0, 0);
						if (lineSwitch) {
							start = projectSphere(j, i, this.image);
							end = projectSphere(j, i + 1, this.image);
						} else {
							start = projectSphere(lonSegments - j, i, this.image);
							end = projectSphere(lonSegments - j, i + 1, this.image);
						}

						coords[index] = (float) (start.x / this.image.width);
						coords[index + 1] = (float) (start.y / this.image.height);

						coords[index + 2] = (float) (end.x / this.image.width);
						coords[index + 3] = (float) (end.y / this.image.height);
					}

					if (lineSwitch)
						lineSwitch = false;
					else
						lineSwitch = true;

				}

				texCoordsMain = createBuffer(coords);
			}else if (viewMode.equals(ViewMode.VIEWMODE_FRONTBACK) ) {
				frontVertexCount = (lonSegs) * lat * 2;
				float[] coords = new float[frontVertexCount*2];
				boolean lineSwitch = true;
				float angle = 0;
				float latStep;
				// Front/back rings are spaced stepLength/0.75 apart, except with rz -180, where
				// the assignment inside the loop sets stepLength before the first ring is built.
				latStep = stepLength / 0.75f;
				for (int i = 0; i < lat-1; i++) {
					if (this.image.rz == -180) latStep = stepLength;
					float topR = latStep*i;
					float bottomR = latStep + topR;

					for (int j = 0; j < lonSegs; j++) {
						int index = (lonSegs * i + j) * 4;

						// Half angle steps, so each buffer's strip sweeps lonSegments·angleStep/2,
						// half the sweep of the full-ring branch.
						if (lineSwitch)
							angle = (float)(j*angleStep/2);
						else
							angle = (float)((lonSegments-j)*angleStep/2);
						// Points are placed around the centre with sin for x and cos for y, then
						// mapped through the distortion data.
						PointF top = toScreen(image.centerx + topR*(float)Math.sin(angle), image.centery + topR*(float)Math.cos(angle));
						PointF bottom = toScreen(image.centerx + bottomR*(float)Math.sin(angle), image.centery + bottomR*(float)Math.cos(angle));
						// Together with reversed columns and the bottom-first pair, this index
						// reverses the whole vertex sequence, so the strip still zigzags without a
						// gap; for i 0 and j 0 it lands on the last pair of row lat-2.
						if (this.image.rz == -180) {
							// rings are stored in reverse order
							index = ((lat - 2 - i) * lonSegs + lonSegments - j) * 4;

							coords[index] = bottom.x / image.width;
							coords[index + 1] = bottom.y / image.height;

							coords[index + 2] = top.x / image.width;
							coords[index + 3] = top.y / image.height;
						} else {
							coords[index] = top.x / image.width;
							coords[index + 1] = top.y / image.height;

							coords[index + 2] = bottom.x / image.width;
							coords[index + 3] = bottom.y / image.height;
						}
					}

					if (lineSwitch)
						lineSwitch = false;
					else
						lineSwitch = true;

				}
				texCoordsMain = createBuffer(coords);
				
				coords = new float[frontVertexCount*2];
				// The second buffer starts in the direction opposite to the one left after the
				// first loop, and uses negative angles to cover the other half of the circle.
				lineSwitch = !lineSwitch;
				
				for (int i = 0; i < lat-1; i++) {
					float topR = latStep*i;
					float bottomR = latStep + topR;

					for (int j = 0; j < lonSegs; j++) {
						int index = (lonSegs * i + j) * 4;

						if (lineSwitch)
							angle = (float)(-j*angleStep/2);
						else
							angle = (float)((j-lonSegments)*angleStep/2);
						PointF top = toScreen(image.centerx + topR*(float)Math.sin(angle), image.centery + topR*(float)Math.cos(angle));
						PointF bottom = toScreen(image.centerx + bottomR*(float)Math.sin(angle), image.centery + bottomR*(float)Math.cos(angle));
						if (this.image.rz == -180) {
							index = ((lat - 2 - i) * lonSegs + lonSegments - j) * 4;

							coords[index] = bottom.x / image.width;
							coords[index + 1] = bottom.y / image.height;

							coords[index + 2] = top.x / image.width;
							coords[index + 3] = top.y / image.height;
						} else {
							coords[index] = top.x / image.width;
							coords[index + 1] = top.y / image.height;

							coords[index + 2] = bottom.x / image.width;
							coords[index + 3] = bottom.y / image.height;
						}
					}

					if (lineSwitch)
						lineSwitch = false;
					else
						lineSwitch = true;

				}
				texCoordsSpare = createBuffer(coords);
			}else{				
				float[] coords = new float[vertexCount*2];
				boolean lineSwitch = true;
				float angle = 0;
				// Full-ring mode: ring i spans radii stepLength·i to stepLength·(i+1) and angles
				// up to lonSegments·angleStep.
				for (int i = 0; i < lat-1; i++) {
					float topR = stepLength*i;
					float bottomR = stepLength + topR;

					for (int j = 0; j < lonSegs; j++) {
						int index = (lonSegs * i + j) * 4;

						PointF bottom;
						if (lineSwitch) {
							angle = (float)(j*angleStep);
						} else {
							angle = (float)((lonSegments-j)*angleStep);
							
						}
						PointF top = toScreen(image.centerx + topR*(float)Math.sin(angle), image.centery + topR*(float)Math.cos(angle));
						bottom = toScreen(image.centerx + bottomR*(float)Math.sin(angle), image.centery + bottomR*(float)Math.cos(angle));
						// Here only line-flat mode with rz -180 stores the rings reversed, in the
						// same way as the front/back branch.
						if (viewMode.equals(ViewMode.VIEWMODEL_LINEFLAT) && this.image.rz == -180) {
							index = ((lat - 2 - i) * lonSegs + lonSegments - j) * 4;

							coords[index] = bottom.x / image.width;
							coords[index + 1] = bottom.y / image.height;

							coords[index + 2] = top.x / image.width;
							coords[index + 3] = top.y / image.height;
						} else {
							coords[index] = top.x / image.width;
							coords[index + 1] = top.y / image.height;

							coords[index + 2] = bottom.x / image.width;
							coords[index + 3] = bottom.y / image.height;
						}
					}

					if (lineSwitch)
						lineSwitch = false;
					else
						lineSwitch = true;

				}

				texCoordsMain = createBuffer(coords);
			}
		}
	}
	
	/**
	 * Returns a point in image pixels, which callers divide by the image width and height.
	 */
	PointF toScreen(float fx, float fy) {
		return distortion.getRealXY(fx, fy);
	}

	/**
	 * r is the direction's angle from the +y axis in degrees over half of image.degree, so 0 on
	 * the axis and 1 at the field edge; the offsets cancel to centre + r·image.dr along angle phi,
	 * with no distortion mapping. For degree 180, a direction 45° off the axis gives r 0.5,
	 * halfway to the circle edge.
	 */
	private Point projectSphere(int x, int y, Image image) {

		sphere.calcSphereXyz(x, y);

		Vector3 v = new Vector3();
		v.x = sphere.dx;
		v.y = sphere.dy;
		v.z = sphere.dz;

		float r = (float) ((float) Math.atan2(Math.sqrt(v.x * v.x + v.z * v.z), v.y) / Math.PI * 180.0);
		r = r / (image.degree / 2.0f);
		float phi = (float) Math.atan2(v.z, v.x);

		float dx = (float) ((r * Math.cos(phi) + 1.0) * 0.5 * image.dr * 2.0 + (this.image.centerx - image.dr));
		float dy = (float) ((Math.sin(phi) * r + 1.0) * 0.5 * image.dr * 2.0 + (this.image.centery - image.dr));
		return new Point(dx, dy);

	}
	@Override
	protected void applyTransform(float[] mVMatrix) {
		// rotateM multiplies on the right, so vertices get rz, then ry, then rx, and the fixed 90°
		// turn about y last.
		Matrix.rotateM(mVMatrix, 0, 90, 0, 1, 0);
		if (image != null) {
			Matrix.rotateM(mVMatrix, 0, image.rx, 1, 0, 0);
			Matrix.rotateM(mVMatrix, 0, image.ry, 0, 1, 0);
			Matrix.rotateM(mVMatrix, 0, image.rz, 0, 0, 1);
		}
	}
	
	@Override
	protected void draw(float[] modelMatrix) {
		// Rebuild on a mode change, except in plane mode, which also leaves lastMode unchanged.
		if (!viewMode.equals(lastMode)) {
			if (!viewMode.equals(ViewMode.VIEWMODE_PLANE)){
				if(image!=null){
					setImage(image);
					lastMode = viewMode;
				}
			}
		}
		super.draw(modelMatrix);
		// Front/back: each half strip is drawn with halfVertexCount vertices against its own
		// position buffer.
		if (viewMode.equals(ViewMode.VIEWMODE_FRONTBACK) && texCoordsMain!=null && texCoordsSpare!=null) {
			GLES20.glVertexAttribPointer(texCoordLocation, 2, GLES20.GL_FLOAT, false, 0, texCoordsMain);
    		
    		GLES20.glVertexAttribPointer(positionLocation, 2, GLES20.GL_FLOAT, false, 0, vertexPositions);
            
            GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, halfVertexCount);

			GLES20.glVertexAttribPointer(texCoordLocation, 2, GLES20.GL_FLOAT, false, 0, texCoordsSpare);
    		
    		GLES20.glVertexAttribPointer(positionLocation, 2, GLES20.GL_FLOAT, false, 0, backVertexPositions);
            
            GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, halfVertexCount);
		}
		
	}
}
