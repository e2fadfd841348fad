/*
 * Renders a spherical panorama by cutting its bitmap into near-square vertical tiles, each
 * uploaded as its own texture. loadTexture must run first: it sizes the tiles, creates tileBuffers
 * and then calls setImage, which reads image.rectdata to find the angular span. setImage builds
 * one texture-coordinate strip shared by all tiles and one sphere-vertex strip per tile. draw
 * shows the whole bitmap on a flat quad in plane and line-flat modes and otherwise draws each
 * tile's strip with its own texture.
 */
package com.player.render;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.Matrix;

import com.player.math.VectorMath;
import com.player.data.panoramas.Image;
import com.player.util.PLImage;
import com.player.util.TextureES;
import com.player.util.ViewMode;

import java.nio.FloatBuffer;

import org.opencv.core.Rect;

public class TiledPanoramaMesh extends BasePanoramaRenderer {

    private static float PI = (float) Math.PI;

    public TiledPanoramaMesh() {
    }

    /**
     * One vertex buffer per tile, indexed like tiles; null until loadTexture and cleared at the
     * start of each setImage.
     */
    FloatBuffer[] tileBuffers;
    int tileVertexCount;
    /**
     * Zero until a bitmap is loaded, so draw renders no tiles before then.
     */
    int tileCount = 0;
    public TextureES[] tiles;

    /**
     * Strip cells are at most π/20 (9°) wide or tall, because columns and rows are rounded up.
     */
    final int gridSize = 20;
    final float stepAngle = PI / gridSize;

    @Override
    public void setImage(Image image) {
        this.image = image;
        // Cleared first so draw skips the sphere path until new geometry is built, and for good if
        // rectdata is missing.
        texCoordsMain = null;
        if (tileBuffers != null) {
            for (int i = 0; i < tileBuffers.length; i++)
                tileBuffers[i] = null;

            vertexPositions = null;
            Rect rect = new Rect();
            // rectdata holds four comma-separated integers x, y, width, height; a shorter list or
            // a non-numeric part throws during parsing.
            if (this.image.rectdata != null && !this.image.rectdata.equals("")) {
                String[] rects = this.image.rectdata.split(",");
                rect = new Rect(Integer.parseInt(rects[0]), Integer.parseInt(rects[1]), Integer.parseInt(rects[2]),
                        Integer.parseInt(rects[3]));

                // rect.width and rect.height are the full panorama size, so the image spans
                // 2π·width/rect.width across and π·height/rect.height down: an image 4000 wide in
                // an 8000-wide rect spans π.
                float degreeX = PI * this.image.width * 2 / rect.width;
                float degreeY = PI * this.image.height / rect.height;
                float tiledegreeX = degreeX / tileCount;

                
                // With degreeX π and 3 tiles, each tile spans π/3, giving ceil(6.67) = 7 columns
                // of π/21.
                int columns = (int) Math.ceil(tiledegreeX / stepAngle);
                int rows = (int) Math.ceil(degreeY / stepAngle);
                float dx = tiledegreeX / columns;
                float dy = degreeY / rows;
                tileVertexCount = (columns + 1) * rows * 2;

                float[] coords = new float[tileVertexCount * 2];
                boolean lineSwitch = true;
                // Uses the same zigzag layout as the vertices below, so every tile maps its full
                // 0–1 texture onto its patch through one shared buffer.
                for (int i = 0; i < rows; i++) {
                    for (int j = 0; j <= columns; j++) {
                        int index = ((columns + 1) * i + j) * 4;
                        float tv = i * 1.0f / rows;
                        float tu;
                        if (lineSwitch)
                            tu = j * 1.0f / columns;
                        else
                            tu = 1f - j * 1.0f / columns;
                        coords[index + 1] = tv;
                        coords[index + 3] = tv + 1f / rows;
                        coords[index + 2] = tu;
                        coords[index] = tu;
                    }
                    if (lineSwitch)
                        lineSwitch = false;
                    else
                        lineSwitch = true;
                }
                texCoordsMain = createBuffer(coords);

                // Top latitude: rect.y 0 gives π/2, and larger rect.y starts lower.
                float y = (float) (Math.PI / 2 - (rect.y * Math.PI) / rect.height);
                for (int i = 0; i < tileCount; i++) {
                    float[] tileVertices = new float[tileVertexCount * 3];
                    // Tile i starts i tile-widths past the rect's left longitude plus a fixed π/2,
                    // so tiles sit edge to edge.
                    float x = (float) ((rect.x * Math.PI * 2) / rect.width + i * degreeX / tileCount + Math.PI / 2);
                    lineSwitch = true;
                    for (int j = 0; j < rows; j++) {
                        for (int k = 0; k <= columns; k++) {
                            float[][] nodes = new float[2][2];
                            // Rows step down in theta; alternate rows run psi backwards to match
                            // the zigzag of the texture coordinates.
                            float theta = (y - dy * j);
                            float psi;
                            if (lineSwitch)
                                psi = k * dx + x;
                            else
                                psi = x + tiledegreeX - k * dx;

                            nodes[0][1] = theta;//投影角度t·
                            nodes[1][1] = theta - dy;

                            nodes[0][0] = psi;// 投影角度p·
                            nodes[1][0] = psi;

                            // Six floats per column: the top and the bottom vertex, three
                            // coordinates each.
                            int index = ((columns + 1) * j + k) * 6;
                            for (int h = 0; h < nodes.length; h++) {
                                float[] normal = VectorMath.sphericalToCartesian(nodes[h]);
                                tileVertices[index] = normal[0];
                                tileVertices[index + 1] = normal[1];
                                tileVertices[index + 2] = normal[2];
                                index += 3;
                            }

                        }
                        if (lineSwitch)
                            lineSwitch = false;
                        else
                            lineSwitch = true;
                    }

                    tileBuffers[i] = createBuffer(tileVertices);
                }
            }
        }
    }

    @Override
    public void loadTexture(Bitmap bitmap) {
        // Near-square tiles: an 8000×2000 bitmap gives 4 tiles of 2000; 5000×2000 gives ceil(2.5)
        // = 3 tiles of 1666, rounded down, so the last 2 pixel columns lie outside every tile.
        tileCount = (int) Math.ceil(bitmap.getWidth() * 1f / bitmap.getHeight());
        // The tiles of an earlier bitmap are freed before they are replaced.
        freeTiles();
        tiles = new TextureES[tileCount];

        tileBuffers = new FloatBuffer[tileCount];
        int tileWidth = bitmap.getWidth() / tileCount;
        int maxTileSize = 16;
        // Doubles from 16 until one tile size covers the bitmap height and tileCount of them cover
        // its width, stopping at 2048: 8000×2000 in 4 tiles ends at 2048, and 3000×1000 in 3 tiles
        // ends at 1024.
        while (true) {
            if ((maxTileSize * tileCount < bitmap.getWidth()) || maxTileSize < bitmap.getHeight()) {
                if (maxTileSize < 2048)
                    maxTileSize *= 2;
                else
                    break;
            } else
                break;
        }

        for (int i = 0; i < tileCount; i++) {
            tiles[i] = new TextureES();
            PLImage source = new PLImage(bitmap);
            Bitmap tilebmp = source.crop(tileWidth * i, 0, tileWidth, bitmap.getHeight()).getBitmap();
            tiles[i].setPhoto(tilebmp, maxTileSize);
        }

        // The whole bitmap is also kept as one texture for the flat quad modes.
        if (texture == null)
            texture = new TextureES();

        aspectRatio = (float) bitmap.getWidth() / bitmap.getHeight();

        texture.setPhoto(bitmap);
        // The tile buffers above start empty, so a bitmap loaded after the image was set gets its
        // tile geometry at once.
        if (image != null)
            setImage(image);
    }

    @Override
    public synchronized void release() {
        // Frees the base resources, then each tile texture, synchronized on this renderer.
        super.release();
        freeTiles();
    }

    private void freeTiles() {
        if (tiles != null) {
            for (TextureES tile : tiles)
                tile.free();
        }
    }

    @Override
    protected void draw(float[] modelMatrix) {
        // The sampler reads texture unit 0, and mvp is projection times model, computed here
        // because this draw does not call the base draw.
        GLES20.glUniform1i(textureLocation, 0);

        GLES20.glEnableVertexAttribArray(positionLocation);
        GLES20.glEnableVertexAttribArray(texCoordLocation);

        Matrix.multiplyMM(mvpMatrix, 0, projectionMatrix, 0, modelMatrix, 0);
        GLES20.glUniformMatrix4fv(mvpMatrixLocation, 1, false, mvpMatrix, 0);

        if (viewMode.equals(ViewMode.VIEWMODE_PLANE)) {
            if (updateQuadBuffers()) {
                if (texture != null) {
                    texture.bind();
                }

                GLES20.glVertexAttribPointer(positionLocation, 2, GLES20.GL_FLOAT, false, 0, quadVertices); //pass point positions
                GLES20.glVertexAttribPointer(texCoordLocation, 2, GLES20.GL_FLOAT, false, 0, quadTexCoords);
                GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
            }
        } else if (viewMode.equals(ViewMode.VIEWMODEL_LINEFLAT)) {
            // Unlike plane mode, the quad is drawn whatever updateQuadBuffers returns; only the
            // bind depends on it.
            if (updateQuadBuffers()) {
                if (texture != null) {
                    texture.bind();
                }
            }
            GLES20.glVertexAttribPointer(positionLocation, 2, GLES20.GL_FLOAT, false, 0, quadVertices); //pass point positions
            GLES20.glVertexAttribPointer(texCoordLocation, 2, GLES20.GL_FLOAT, false, 0, quadTexCoords);
            GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        } else {
            // Sphere mode needs texCoordsMain from setImage; tiles whose bind returns false are
            // skipped, and the rest share the texture coordinates with their own vertex buffer
            // each.
            if (texCoordsMain != null) {
                GLES20.glVertexAttribPointer(texCoordLocation, 2, GLES20.GL_FLOAT, false, 0, texCoordsMain);
                for (int i = 0; i < tileCount; i++) {
                    if (tiles[i].bind()) {
                        GLES20.glVertexAttribPointer(positionLocation, 3, GLES20.GL_FLOAT, false, 0, tileBuffers[i]);

                        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, tileVertexCount);
                    }
                }
            }
        }
    }

    @Override
    protected void applyTransform(float[] mVMatrix) {
        // A half turn about y here, and rotateM's right multiplication means vertices get rz, then
        // ry, then rx before it.
        Matrix.rotateM(mVMatrix, 0, 180, 0, 1, 0);
        if (image != null) {
            Matrix.rotateM(mVMatrix, 0, image.rx, 1, 0, 0);
            Matrix.rotateM(mVMatrix, 0, image.ry, 0, 1, 0);
            Matrix.rotateM(mVMatrix, 0, image.rz, 0, 0, 1);
        }
    }
}
