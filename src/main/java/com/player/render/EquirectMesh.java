/*
 * Builds texture coordinates for an equirectangular panorama drawn as triangle strips on the base
 * renderer's mesh. setImage picks one of three layouts: a vertical band of the texture when
 * image.device is 101, two half-width buffers for front/back mode, or the whole texture otherwise.
 * draw rebuilds these buffers when the view mode changes outside plane mode, calls the base draw,
 * and in front/back mode then issues two extra strips, one per half.
 */
package com.player.render;

import android.opengl.GLES20;
import android.opengl.Matrix;

import com.player.data.panoramas.Image;
import com.player.util.ViewMode;

public class EquirectMesh extends BasePanoramaRenderer {

	/**
	 * Vertex count of the full strip: two vertices per column edge for each of latSegments rows.
	 */
	int meshVertexCount;
	/**
	 * Vertex count of each half in front/back mode, which has half as many rows.
	 */
	int frontVertexCount;

	public EquirectMesh() {

	}

	@Override
	public void setImage(Image image) {
		super.setImage(image);
		this.image = image;
		if (this.image.device == 101){
			// Rows span latSegments/offset = 320/height of the texture height whatever latSegments
			// is; for height 640 and latSegments 10, offset is 20, tv starts near 0.332 and rises
			// 0.05 per row.
			float offset = latSegments * this.image.height * 1.0f / 320f;
			meshVertexCount = (lonSegments + 1) * latSegments * 2;
			float[] coords = new float[meshVertexCount * 2];
			boolean lineSwitch = true;
			// Each row writes one top and one bottom vertex per column edge, and alternate rows
			// run right to left so one triangle strip zigzags down the mesh without a break; with
			// lonSegments 4, row 0 has tu 0, 0.25 … 1 and row 1 has 1, 0.75 … 0.
			for (int i = 0; i < latSegments; i++) {
				for (int j = 0; j <= lonSegments; j++) {
					// Four floats per column: (u, top v) then (u, bottom v).
					int index = ((lonSegments + 1) * i + j) * 4;
					float tv = (this.image.height - 215)*1.0f/(this.image.height*2) + i * 1.0f / offset;
					float tu;
					if (lineSwitch)
						tu = j * 1.0f / lonSegments;
					else
						tu = 1f - j * 1.0f / lonSegments;
					coords[index + 1] = tv;
					coords[index + 3] = tv + 1f / offset;
					coords[index + 2] = tu;
					coords[index] = tu;
				}
				if (lineSwitch)
					lineSwitch = false;
				else
					lineSwitch = true;

			}
			texCoordsMain = createBuffer(coords);
		}else if (viewMode.equals(ViewMode.VIEWMODE_FRONTBACK)) {
			// Half the rows and twice the column divisor, so each buffer covers half the texture
			// across and its full height; with lonSegments 4, front u runs 0 to 0.5 in steps of
			// 0.125.
			int lat = (int) (latSegments * 0.5);
			int lon = lonSegments * 2;
			frontVertexCount = (lonSegments + 1) * lat * 2;

			float[] coords = new float[frontVertexCount * 2];

			boolean lineSwitch = true;
			for (int i = 0; i < lat; i++) {
				for (int j = 0; j <= lonSegments; j++) {
					int index = ((lonSegments + 1) * i + j) * 4;
					float tv = i * 1.0f / lat;
					float tu;
					if (lineSwitch)
						tu = j * 1.0f / lon;
					else
						tu = 0.5f - j * 1.0f / lon;
					coords[index + 1] = tv;
					coords[index + 3] = tv + 1f / lat;
					coords[index + 2] = tu;
					coords[index] = tu;
				}
				if (lineSwitch)
					lineSwitch = false;
				else
					lineSwitch = true;

			}
			texCoordsMain = createBuffer(coords);

			// The back buffer has the same layout as the front one but over the right half of the
			// texture, 0.5 to 1.
			coords = new float[frontVertexCount * 2];

			lineSwitch = true;
			for (int i = 0; i < lat; i++) {
				for (int j = 0; j <= lonSegments; j++) {
					int index = ((lonSegments + 1) * i + j) * 4;
					float tv = i * 1.0f / lat;
					float tu;
					if (lineSwitch)
						tu = 0.5f + j * 1.0f / lon;
					else
						tu = 1f - j * 1.0f / lon;
					coords[index + 1] = tv;
					coords[index + 3] = tv + 1f / lat;
					coords[index + 2] = tu;
					coords[index] = tu;
				}
				if (lineSwitch)
					lineSwitch = false;
				else
					lineSwitch = true;

			}
			texCoordsSpare = createBuffer(coords);
		}else {
			meshVertexCount = (lonSegments + 1) * latSegments * 2;
			float[] coords = new float[meshVertexCount * 2];
			boolean lineSwitch = true;
			for (int i = 0; i < latSegments; i++) {
				for (int j = 0; j <= lonSegments; j++) {
					int index = ((lonSegments + 1) * i + j) * 4;
					float tv = i * 1.0f / latSegments;
					float tu;
					if (lineSwitch)
						tu = j * 1.0f / lonSegments;
					else
						tu = 1f - j * 1.0f / lonSegments;
					coords[index + 1] = tv;
					coords[index + 3] = tv + 1f / latSegments;
					coords[index + 2] = tu;
					coords[index] = tu;
				}
				if (lineSwitch)
					lineSwitch = false;
				else
					lineSwitch = true;

			}
			texCoordsMain = createBuffer(coords);

		}
	}

	@Override
	protected void applyTransform(float[] mVMatrix) {
		// Matrix.rotateM multiplies on the right, so vertices are turned by rz first, then ry, rx
		// and last the fixed 90° turn about y.
		Matrix.rotateM(mVMatrix, 0, 90, 0, 1, 0);
		if (image != null) {
			Matrix.rotateM(mVMatrix, 0, image.rx, 1, 0, 0);
			Matrix.rotateM(mVMatrix, 0, image.ry, 0, 1, 0);
			Matrix.rotateM(mVMatrix, 0, image.rz, 0, 0, 1);
		}
	}
	@Override
	protected void draw(float[] modelMatrix) {
		// Coordinates are rebuilt only on a mode change with an image set; plane mode leaves
		// lastMode untouched, so going from plane back to the previous mode skips the rebuild.
		if (!viewMode.equals(lastMode)) {
			if (!viewMode.equals(ViewMode.VIEWMODE_PLANE)){
				if(image!=null){
					setImage(image);
					lastMode = viewMode;
				}
			}
		}
		super.draw(modelMatrix);
		// After the base draw, front/back mode draws each half as its own strip of halfVertexCount
		// vertices with its own position buffer.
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
