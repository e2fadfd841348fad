/*
 * Draws the image texture over a flat 80 by 160 grid spanning -1 to 1 on both axes. Each point's
 * texture coordinate comes from DistortiondataStruct.getWideUV, built from the Image geometry.
 * draw only issues a draw call once loadImage has built texCoords. setBitmap supplies the texture,
 * and draw and release both lock on this object around it.
 */
package com.player.render;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.opengl.GLES20;
import android.opengl.Matrix;

import com.player.data.panoramas.Image;
import com.player.util.DistortiondataStruct;
import com.player.util.TextureES;
import com.player.util.ViewMode;

import java.nio.FloatBuffer;

public class SphereModel extends GlRenderer {

	int vertexCount;
	final int rows = 80; // Number of rows making up sphere
	final int columns = 160; // Number of columns making up sphere
	FloatBuffer vertices;

	FloatBuffer texCoords;
	public TextureES texture = null;
	 DistortiondataStruct distortion;
	public SphereModel() 
	{ }
	@Override
	public void loadImage(Image image) {
		this.image=image;
		
		distortion=new DistortiondataStruct(image);
		// Each column point in a row gives two vertices, one on the top edge and one on the bottom
		// edge. That is 2 * 80 * 161 = 25760 vertices, or 51520 floats.
		vertexCount = 2 * rows * (columns + 1);
		float[] vertexData = new float[vertexCount * 2];
		
		float rowStep = 2f / rows;
		// rowStep is 2/80 = 0.025. columnStep is 1/80 = 0.0125, so lon 0 to 160 maps x from -1 to
		// 1.
		float columnStep = 1f / (columns / 2);
		int offset = 0;
		// rows alternate direction so the triangle strip snakes across the grid
		boolean forward = true;
		for (int lat = 0; lat < rows; lat ++) {
			for (int lon = 0; lon <= columns; lon++) {
				float[] vert = new float[4];
				
				vert[1] = 1 - (lat * rowStep); // V
				vert[3] = 1 - ((lat + 1) * rowStep); // V
				
				if (forward) {
					vert[0] = (lon * columnStep)- 1; // U
					vert[2] = (lon * columnStep)- 1; // U
				} else {
					vert[0] = ((columns - lon) * columnStep)- 1; // U
					vert[2] = ((columns - lon) * columnStep)- 1; // U
				}
				// Each column point owns four floats: x and y for the top edge, then for the
				// bottom edge, in strip order.
				offset = (lat * (columns + 1) + lon) * 4;
				vertexData[offset] = vert[0]; // U1
				vertexData[offset +1] = vert[1]; // V1
				 offset += 2;
				vertexData[offset] = vert[2]; // U2
				vertexData[offset + 1] = vert[3]; // V2
			 
			}
			forward = !forward;
		}
		
		vertices = createBuffer(vertexData);

		vertexCount = 2 * rows * (columns + 1);
		float[] texCoordData = new float[vertexCount * 2];

		 offset = 0;
		forward = true;
		for (int lat = 0; lat < rows; lat ++) {
			for (int lon = 0; lon <= columns; lon++) {
				
				float cu;
			 
				 offset = (lat * (columns + 1) + lon) * 4;
				// cv is the negation of the vertex y (lat 0 gives y 1 but cv -1), so getWideUV
				// receives the vertically mirrored grid position.
				float cv =  lat * rowStep- 1;
				if (forward) {
					cu =  (lon * columnStep)- 1;
				} else {
					cu = ((columns - lon) * columnStep)- 1;
				}
				PointF pf=distortion.getWideUV(cu, cv);
				texCoordData[offset] = pf.x;
				texCoordData[offset + 1] = pf.y; // V1
				cv =  (lat + 1) * rowStep - 1;
				pf=distortion.getWideUV(cu, cv);
				 offset += 2;
				 texCoordData[offset] = pf.x;
				texCoordData[offset + 1] = pf.y; // V2
			 
			}
			forward = !forward;
		}

		texCoords = createBuffer(texCoordData);

		// Set only after both buffers exist.
		initialized=true;

	}
	public void setBitmap(Bitmap bitmap)
	{
		if(texture==null)
			texture=new TextureES();
		texture.setPhoto(bitmap);
		
	}

	@Override
	protected void draw(float[] modelMatrix) {
		// Shares the lock with release, so the texture is not freed while it is being bound.
		if ( texture!=null) {
			synchronized (this) {
				
				texture.bind();
			}
		}
		if (texCoords != null)
		 {
			 // Every frame that has geometry forces the wide-angle view mode.
			 if(viewMode!=ViewMode.VIEWMODEL_WIDE_ANGLE)
			 viewMode=ViewMode.VIEWMODEL_WIDE_ANGLE;

				// Samples from texture unit 0. Positions and texture coordinates are each two
				// tightly packed floats, and all vertices form one triangle strip.
				GLES20.glUniform1i(textureLocation, 0);
				GLES20.glUniform1f(uniformScaleLocation, uniformScale);

				// 啟用頂點座標資料
				GLES20.glEnableVertexAttribArray(positionLocation);
				// 啟用貼圖座標資料
				GLES20.glEnableVertexAttribArray(texCoordLocation);

				// 將投影和視覺轉換套用至模型
				Matrix.multiplyMM(this.mvpMatrix, 0, projectionMatrix, 0, modelMatrix, 0);

				// 套用整體轉換
				GLES20.glUniformMatrix4fv(mvpMatrixLocation, 1, false, this.mvpMatrix, 0);

				// 設定頂點座標資料
				GLES20.glVertexAttribPointer(positionLocation, 2, GLES20.GL_FLOAT, false, 0, vertices);

				// 設定貼圖座標資料
				GLES20.glVertexAttribPointer(texCoordLocation, 2, GLES20.GL_FLOAT, false, 0, texCoords);

				// 繪圖
	    GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, vertexCount);

		}
		 
	}

	@Override
	public synchronized void release() {
		if (texture != null) {
			texture.free();
		}
	}

}
