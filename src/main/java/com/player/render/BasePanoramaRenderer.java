/*
 * Builds the triangle-strip meshes and the aspect-fitted quad for a panorama view and issues the
 * GL draw calls for them. setImage lays out one of three meshes for the current view mode: a
 * screen-scaled 2:1 flat grid, two half-height flat grids for front/back display, or a unit
 * sphere. loadTexture records the bitmap's aspect ratio, which updateQuadBuffers needs before
 * plane mode can draw. draw binds the texture, uploads the MVP matrix and picks buffers by mode,
 * drawing a grid only once texCoordsMain has been filled by a subclass such as PanoramaRenderer.
 */
package com.player.render;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.Matrix;

import com.player.math.VectorMath;
import com.player.data.panoramas.Image;
import com.player.util.TextureES;
import com.player.util.ViewMode;

import java.nio.FloatBuffer;

public abstract class BasePanoramaRenderer extends GlRenderer {
    public TextureES texture;
    /**
     * Vertices in one half of the front/back layout: 80 × 161 = 12880, which equals 40 rows × 161
     * columns × 2 vertices; set only in front/back mode.
     */
    int halfVertexCount;
    /**
     * Lower half of the front/back grid (rows 40..79, y from 0 down to -1) as 2D positions.
     */
    FloatBuffer backVertexPositions;
    /**
     * Grid resolution; lonSegments must stay twice latSegments, because the sphere branch steps
     * longitude by angleStep (PI / latSegments) and sizes rows with latSegments * 2 + 1.
     */
    int latSegments = 80;
    int lonSegments = 160;
    /**
     * Evaluated once from latSegments' initial value, so later changes to latSegments do not reach
     * it.
     */
    final float angleStep = ((float) Math.PI / latSegments);
    /**
     * -1 means no bitmap or ratio has been supplied yet; updateQuadBuffers refuses to build the
     * quad until it changes.
     */
    float aspectRatio = -1.0f;
    FloatBuffer quadVertices;
    FloatBuffer quadTexCoords;
    FloatBuffer vertexPositions;
    protected boolean ready = false;

    FloatBuffer texCoordsMain;
    FloatBuffer texCoordsSpare;

    /**
     * Vertices in a full strip: 161 columns × 80 rows × 2 = 25760, one vertex on the upper and one
     * on the lower edge of each row per column.
     */
    int vertexCount;

    /**
     * Written when plane mode draws; PanoramaRenderer compares it with viewMode to rebuild
     * geometry after a mode switch.
     */
    ViewMode lastMode = viewMode;
    /**
     * Copied into the texture on every loadTexture call.
     */
    boolean scaleEnabled = false;

    @Override
    public void setImage(Image image) {
        this.image = image;

        this.vertexCount = (lonSegments + 1) * latSegments * 2;
        float[] vertexPositionsArray = null;
        this.vertexPositions = null;
        if (this.viewMode.equals(ViewMode.VIEWMODEL_LINEFLAT)) {
            // Two floats (x, y) per vertex.
            vertexPositionsArray = new float[(this.vertexCount * 2)];
            // Sets scaleX and scaleY so the grid spans [-scaleX, scaleX] horizontally and
            // [-scaleY, scaleY] vertically.
            computeViewScale();
            float latStep = (2.0f * scaleY) / latSegments;
            float lonStep = (2.0f * scaleX) / lonSegments;
            boolean incrementLon = true;
            for (int lat = 0; lat < latSegments; lat++) {
                for (int lon = 0; lon <= lonSegments; lon++) {
                    float[] latCoords = new float[4];
                    // Index 1 is the row's top edge and index 3 its bottom edge; both vertices
                    // share one x.
                    latCoords[1] = scaleY - (lat * latStep);
                    latCoords[3] = scaleY - ((lat + 1) * latStep);
                    // Odd rows run right to left, so the last vertex of a row equals the first
                    // vertex of the next and a single strip covers the grid, with degenerate
                    // triangles at the turns.
                    if (incrementLon) {
                        latCoords[0] = (lon * lonStep) - scaleX;
                        latCoords[2] = (lon * lonStep) - scaleX;
                    } else {
                        latCoords[0] = ((lonSegments - lon) * lonStep) - scaleX;
                        latCoords[2] = ((lonSegments - lon) * lonStep) - scaleX;
                    }

                    // Four floats per column slot, rows back to back; e.g. lat 1, lon 0 starts at
                    // 161 × 4 = 644.
                    int idx = ((lonSegments + 1) * lat + lon) * 4;

                    vertexPositionsArray[idx] = latCoords[0];
                    vertexPositionsArray[idx + 1] = latCoords[1];
                    vertexPositionsArray[idx + 2] = latCoords[2];
                    vertexPositionsArray[idx + 3] = latCoords[3];
                }
                // alternate the longitude direction on every row
                incrementLon = !incrementLon;
            }

            this.vertexPositions = createBuffer(vertexPositionsArray);

        } else if (this.viewMode.equals(ViewMode.VIEWMODE_FRONTBACK)) {
            this.halfVertexCount = (latSegments * (lonSegments + 1));

            vertexPositionsArray = new float[(this.halfVertexCount * 2)];

            // Front/back grids always span [-1, 1] and are not screen-scaled; each row is 2 / 80 =
            // 0.025 high.
            float latStep = 2.0f / latSegments;
            float lonStep = 2.0f / lonSegments;
            boolean incrementLon = true;
            // Lower half first: rows 40..79.
            for (int lat = (int) (latSegments * 0.5f); lat < latSegments; lat++) {
                for (int lon = 0; lon <= lonSegments; lon++) {
                    float[] latCoords = new float[4];
                    latCoords[1] = 1.0f - (lat * latStep);
                    latCoords[3] = 1.0f - ((lat + 1) * latStep);
                    if (incrementLon) {
                        latCoords[0] = (lon * lonStep) - 1.0f;
                        latCoords[2] = (lon * lonStep) - 1.0f;
                    } else {
                        latCoords[0] = ((lonSegments - lon) * lonStep) - 1.0f;
                        latCoords[2] = ((lonSegments - lon) * lonStep) - 1.0f;
                    }

                    // Rows are re-based to start at 0, so row 40 fills the first slot of
                    // backVertexPositions.
                    int idx = (lat - (int) (latSegments * 0.5f)) * (lonSegments + 1) * 4 + lon * 4;

                    vertexPositionsArray[idx] = latCoords[0];
                    vertexPositionsArray[idx + 1] = latCoords[1];
                    vertexPositionsArray[idx + 2] = latCoords[2];
                    vertexPositionsArray[idx + 3] = latCoords[3];
                }
                // alternate the longitude direction on every row
                incrementLon = !incrementLon;
            }
            this.backVertexPositions = createBuffer(vertexPositionsArray);

            vertexPositionsArray = new float[(this.halfVertexCount * 2)];
            // Reset so the upper half also starts left to right.
            incrementLon = true;
            // Upper half: rows 0..39, y from 1 down to 0, stored in vertexPositions.
            for (int lat = 0; lat < latSegments * 0.5f; lat++) {
                for (int lon = 0; lon <= lonSegments; lon++) {
                    float[] latCoords = new float[4];
                    latCoords[1] = 1.0f - (lat * latStep);
                    latCoords[3] = 1.0f - ((lat + 1) * latStep);
                    if (incrementLon) {
                        latCoords[0] = (lon * lonStep) - 1.0f;
                        latCoords[2] = (lon * lonStep) - 1.0f;
                    } else {
                        latCoords[0] = ((lonSegments - lon) * lonStep) - 1.0f;
                        latCoords[2] = ((lonSegments - lon) * lonStep) - 1.0f;
                    }

                    int idx = ((lonSegments + 1) * lat + lon) * 4;

                    vertexPositionsArray[idx] = latCoords[0];
                    vertexPositionsArray[idx + 1] = latCoords[1];
                    vertexPositionsArray[idx + 2] = latCoords[2];
                    vertexPositionsArray[idx + 3] = latCoords[3];
                }
                // alternate the longitude direction on every row
                incrementLon = !incrementLon;
            }
            this.vertexPositions = createBuffer(vertexPositionsArray);
        } else {

            // Three floats (x, y, z) per vertex.
            vertexPositionsArray = new float[(this.vertexCount * 3)];

            boolean incrementLon = true;
            for (int lat = 0; lat < latSegments; lat++) {
                // Row 0 starts at the pole (PI/2) and each row goes one angleStep (PI/80) lower;
                // the lower edge of row 79 reaches -PI/2.
                float latitude = (float) (Math.PI / 2) - lat * this.angleStep;
                for (int lon = 0; lon <= lonSegments; lon++) {
                    float[] lonLat0 = new float[2];
                    float[] lonLat1 = new float[2];
                    float[][] lonLats = new float[][]{lonLat0, lonLat1};
                    float longitude;
                    if (incrementLon) {
                        // lon × PI/80 runs from 0 to 2PI over 161 columns, so the first and last
                        // columns meet at the seam.
                        longitude = lon * this.angleStep;
                    } else {
                        // Reversed rows run from 2PI back to 0, matching the serpentine order of
                        // the flat grids.
                        longitude = (float) (2 * Math.PI - (lon * this.angleStep));
                    }
                    // [0] is longitude, [1] is latitude; first point on the current row
                    lonLats[0][0] = longitude;
                    lonLats[0][1] = latitude;
                    // second point one step further down
                    lonLats[1][0] = longitude;
                    lonLats[1][1] = latitude - this.angleStep;
                    // (latSegments × 2 + 1) equals the 161 columns only while lonSegments is twice
                    // latSegments; each slot holds two xyz points, 6 floats.
                    int idx = ((latSegments * 2 + 1) * lat + lon) * 6;
                    for (int i = 0; i < lonLats.length; i++) {
                        float[] xyz = VectorMath.sphericalToCartesian(lonLats[i]);
                        vertexPositionsArray[idx] = xyz[0];
                        vertexPositionsArray[idx + 1] = xyz[1];
                        vertexPositionsArray[idx + 2] = xyz[2];
                        idx += 3;
                    }
                }

                incrementLon = !incrementLon;

            }
            this.vertexPositions = createBuffer(vertexPositionsArray);
        }
        this.needsUpdate = true;
    }

    public void setScaleEnabled(boolean enabled) {
        this.scaleEnabled = enabled;
    }

    /**
     * Creates the texture once and reuses it for later bitmaps; width / height becomes
     * aspectRatio, e.g. 4000 × 2000 gives 2.0, which lets plane mode draw.
     */
    public void loadTexture(Bitmap bmp) {
        if (this.texture == null) {
            this.texture = new TextureES();
        }
        // The scale flag is set before setPhoto receives the bitmap.
        this.texture.scale = this.scaleEnabled;
        this.aspectRatio = ((float) bmp.getWidth()) / bmp.getHeight();
        this.texture.setPhoto(bmp);
    }

    public void onBitmapLoaded(Bitmap bmp, int textureIndex) {
    }

    @Override
    public void setAspectRatio(float ratio) {
        this.aspectRatio = ratio;
    }

    /**
     * Synchronized on the renderer, the same monitor draw holds while binding, so freeing never
     * overlaps a bind.
     */
    @Override
    public synchronized void release() {
        if (this.texture != null) {
            this.texture.free();
        }
    }

    /**
     * Fits the bitmap's aspect ratio inside the screen in normalised coordinates and rebuilds the
     * four-vertex quad; returns false, keeping the old buffers, while aspectRatio is still -1.
     */
    public boolean updateQuadBuffers() {
        float x = 1.0f;
        this.uniformOffset = 0;
        float y;
        if (this.aspectRatio == -1.0f) {
            return false;
        }
        // Screen relatively taller than the image: full width, reduced height, e.g. 1080 × 1920
        // with ratio 2 gives 540 < 1920, so y = 540 / 1920 = 0.28125.
        if (screenWidth / this.aspectRatio < screenHeight) {
            y = (screenWidth * (1.0f / this.aspectRatio)) / screenHeight;
        } else {
            y = 1.0f;
            // Otherwise full height, e.g. 2400 × 1000 with ratio 2 gives 1200 ≥ 1000, so x = 2000
            // / 2400 ≈ 0.833.
            x = (screenHeight * this.aspectRatio) / screenWidth;
        }
        // Top-left, top-right, bottom-left, bottom-right: the order GL_TRIANGLE_STRIP needs to
        // form two triangles.
        float[] coords = new float[]{-x, y, x, y, -x, -y, x, -y};
        this.quadVertices = createBuffer(coords);
        // Texture v = 0 goes to the top edge and v = 1 to the bottom.
        coords = new float[]{0.0f, 0.0f, 1.0f, 0.0f, 0.0f, 1.0f, 1.0f, 1.0f};
        this.quadTexCoords = createBuffer(coords);
        return true;
    }

    public BasePanoramaRenderer() {
    }

    /**
     * Fits a 2:1 rectangle into the screen, e.g. 1920 × 1080 gives 960 < 1080, so scaleY = 960 /
     * 1080 ≈ 0.889; 2400 × 1080 gives scaleX = 2160 / 2400 = 0.9.
     */
    private void computeViewScale() {
        if (screenWidth / 2.0f < screenHeight) {
            this.scaleX = 1.0f;
            this.scaleY = (screenWidth * 0.5f) / screenHeight;
            return;
        }
        this.scaleY = 1.0f;
        this.scaleX = (screenHeight * 2.0f) / screenWidth;
    }

    private float scaleX = 1, scaleY = 1;

    @Override
    protected void draw(float[] modelMatrix) {
        if (this.texture != null) {
            synchronized (this) {
                this.texture.bind();
            }
        }
        GLES20.glUniform1i(this.textureLocation, 0);
        GLES20.glUniform1f(this.uniformScaleLocation, this.uniformScale);
        GLES20.glUniform1f(this.uniformOffsetLocation, this.uniformOffset);
        GLES20.glEnableVertexAttribArray(this.positionLocation);
        GLES20.glEnableVertexAttribArray(this.texCoordLocation);
        // MVP = projection × model, so the model transform acts on vertices first.
        Matrix.multiplyMM(this.mvpMatrix, 0, this.projectionMatrix, 0, modelMatrix, 0);
        GLES20.glUniformMatrix4fv(this.mvpMatrixLocation, 1, false, this.mvpMatrix, 0);
        // Plane mode rebuilds the quad every frame from the current screen size and aspect ratio.
        if (this.viewMode.equals(ViewMode.VIEWMODE_PLANE)) {
            this.lastMode = this.viewMode;
            if (updateQuadBuffers()) {
                GLES20.glVertexAttribPointer(this.positionLocation, 2, GLES20.GL_FLOAT, false, 0, this.quadVertices);
                GLES20.glVertexAttribPointer(this.texCoordLocation, 2, GLES20.GL_FLOAT, false, 0, this.quadTexCoords);
                GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
            }
        } else if (this.viewMode.equals(ViewMode.VIEWMODEL_LINEFLAT)) {
            // Grids draw only after texCoordsMain is filled; until then the frame shows nothing
            // for this mode.
            if (this.texCoordsMain != null) {
                GLES20.glVertexAttribPointer(this.positionLocation, 2, GLES20.GL_FLOAT, false, 0, this.vertexPositions);
                GLES20.glVertexAttribPointer(this.texCoordLocation, 2, GLES20.GL_FLOAT, false, 0, this.texCoordsMain);
                GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, this.vertexCount);
            }
        } else if (!this.viewMode.equals(ViewMode.VIEWMODE_FRONTBACK) && this.texCoordsMain != null) {
            // Reached for the sphere mesh only, since front/back is excluded above; positions have
            // 3 components here.
            GLES20.glVertexAttribPointer(this.positionLocation, 3, GLES20.GL_FLOAT, false, 0, this.vertexPositions);
            GLES20.glVertexAttribPointer(this.texCoordLocation, 2, GLES20.GL_FLOAT, false, 0, this.texCoordsMain);
            GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, this.vertexCount);
        }
    }
}
