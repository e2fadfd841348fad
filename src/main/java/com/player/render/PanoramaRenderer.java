/*
 * Maps each panorama mesh vertex to a point inside one of two circular lens images and draws with
 * a shader taking separate texture-coordinate attributes per lens. setImage lets the base class
 * build positions, then walks the same serpentine grid, projecting each grid point once per lens
 * through projectToScreen: rotation by that lens's yaw, pitch and roll, angle off the lens axis,
 * distortion curve, placement on the lens circle. draw rebuilds this geometry after a view-mode
 * change, then sets positions, lens coordinates and the isright/modetype uniforms. initShaders or
 * initAltShaders must run before drawing.
 */
package com.player.render;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.Matrix;

import com.player.math.ShaderLoader;
import com.player.math.Vector3;
import com.player.data.panoramas.Image;
import com.player.util.DistortiondataStruct;
import com.player.util.SphereUtil;
import com.player.util.ViewMode;

import java.nio.FloatBuffer;

import org.opencv.core.Point;

public class PanoramaRenderer extends BasePanoramaRenderer {
    float scale;
    float ratio;
    float distortionScale;
    Vector3 forwardAxis;
    Vector3 leftAxis;
    Vector3 upAxis;
    Vector3 scratch;
    /**
     * Right-lens texture coordinates, laid out exactly like texCoordsMain.
     */
    FloatBuffer rightTexCoords;
    SphereUtil sphere;
    DistortiondataStruct distortionData;
    protected int texCoordALocation;
    protected int texCoordBLocation;
    protected int isRightLocation;
    protected int modeTypeLocation;
    /**
     * Mirrors of the isright and modetype uniforms last sent by draw.
     */
    int isRight = 0;
    int modeType = 1;

    public PanoramaRenderer() {
        this.forwardAxis = new Vector3(0.0f, 0.0f, -1.0f);
        this.leftAxis = new Vector3(-1.0f, 0.0f, 0.0f);
        this.upAxis = new Vector3(0.0f, 1.0f, 0.0f);
        this.scratch = new Vector3();

        // Superclass field initialisers have already run, so the sphere gets 160 longitude and 80
        // latitude segments.
        this.sphere = new SphereUtil(this.lonSegments, this.latSegments);
    }

    @Override
    public void setImage(Image image) {
        // super.setImage must run first: it builds the positions and, in front/back mode, sets
        // halfVertexCount, which sizes the arrays below.
        super.setImage(image);
        this.image = image;
        // Distortion data is rebuilt per image because getDistortValue is evaluated with that
        // image's device.
        this.distortionData = new DistortiondataStruct(this.image);
        this.vertexCount = (this.lonSegments + 1) * this.latSegments * 2;
        float[] texCoordsMainArray = null;
        float[] texCoordsSpareArray = null;
        int range;
        if (this.viewMode.equals(ViewMode.VIEWMODE_FRONTBACK)) {
            this.texCoordsSpare = null;
            this.texCoordsMain = null;
            // Only the 40 upper rows get coordinates; both half grids start at row 0 in their own
            // buffers, so right-lens row k is drawn on back-grid row 40 + k.
            this.sphere.setHeight((int) (this.latSegments * 0.5f));

            texCoordsMainArray = new float[this.halfVertexCount * 2];
            texCoordsSpareArray = new float[this.halfVertexCount * 2];
            range = (int) (this.latSegments * 0.5f);
        } else {
            this.texCoordsSpare = null;
            this.texCoordsMain = null;
            this.sphere.setHeight(this.latSegments);

            // Two floats (u, v) per vertex.
            texCoordsMainArray = new float[this.vertexCount * 2];
            texCoordsSpareArray = new float[this.vertexCount * 2];
            range = this.latSegments;
        }
        // Same serpentine order and slot index as the position grids, so the k-th texture pair
        // belongs to the k-th vertex.
        boolean incrementLon = true;
        for (int lat = 0; lat < range; lat++) {
            for (int lon = 0; lon <= lonSegments; lon++) {
                int startIdx = ((lonSegments + 1) * lat + lon) * 4;
                Point textLeftBottom = new Point(0, 0);
                Point textLeftTop = new Point(0, 0);
                Point textRightBottom = new Point(0, 0);
                Point textRightTop = new Point(0, 0);

                if (incrementLon) {
                    // Bottom and top here are rows lat and lat + 1, the same two vertices the
                    // position grid stores in this slot.
                    textLeftBottom = projectToScreen(lon, lat, this.image, false);
                    textLeftTop = projectToScreen(lon, lat + 1, this.image, false);
                    textRightBottom = projectToScreen(lon, lat, this.image, true);
                    textRightTop = projectToScreen(lon, lat + 1, this.image, true);
                } else {
                    textLeftBottom = projectToScreen(lonSegments - lon, lat, this.image, false);
                    textLeftTop = projectToScreen(lonSegments - lon, lat + 1, this.image, false);
                    textRightBottom = projectToScreen(lonSegments - lon, lat, this.image, true);
                    textRightTop = projectToScreen(lonSegments - lon, lat + 1, this.image, true);
                }

                // Dividing by the image size gives 0..1 coordinates; because projectToScreen
                // scaled by width / originwidth, u ends up as the original-image x over
                // originwidth.
                texCoordsMainArray[startIdx] = (float) (textLeftBottom.x / this.image.width);
                texCoordsMainArray[startIdx + 1] = (float) (textLeftBottom.y / this.image.height);
                texCoordsMainArray[startIdx + 2] = (float) (textLeftTop.x / this.image.width);
                texCoordsMainArray[startIdx + 3] = (float) (textLeftTop.y / this.image.height);

                texCoordsSpareArray[startIdx] = (float) (textRightBottom.x / this.image.width);
                texCoordsSpareArray[startIdx + 1] = (float) (textRightBottom.y / this.image.height);
                texCoordsSpareArray[startIdx + 2] = (float) (textRightTop.x / this.image.width);
                texCoordsSpareArray[startIdx + 3] = (float) (textRightTop.y / this.image.height);
            }
            // alternate the longitude direction on every row
            incrementLon = !incrementLon;
        }

        texCoordsMain = createBuffer(texCoordsMainArray);
        rightTexCoords = createBuffer(texCoordsSpareArray);
    }

    /**
     * Returns the pixel in the loaded image that grid point (lon, lat) samples from the chosen
     * lens; calcSphereXyz leaves the point's direction in sphere.dx/dy/dz, copied here before
     * rotating.
     */
    private Point projectToScreen(int lon, int lat, Image image, boolean isRight) {
        sphere.calcSphereXyz(lon, lat);
        Vector3 rotPoint = new Vector3();
        rotPoint.x = sphere.dx;
        rotPoint.y = sphere.dy;
        rotPoint.z = sphere.dz;

        // The right lens uses its own yaw2/pitch2/roll2 angles, in degrees; a zero angle skips its
        // rotation.
        if (isRight) {
            if (image.yaw2 != 0.0f) {
                // rotate's return value is unused and the result is read back from rotPoint; yaw
                // goes before pitch and pitch before roll, and reordering changes the result.
                sphere.rotate(new Vector3(0.0f, 0.0f, -1.0f), (float) Math.toRadians(image.yaw2), rotPoint);
            }
            if (image.pitch2 != 0.0f) {
                sphere.rotate(new Vector3(-1.0f, 0.0f, 0.0f), (float) Math.toRadians(image.pitch2), rotPoint);
            }
            if (image.roll2 != 0.0f) {
                sphere.rotate(new Vector3(0.0f, -1.0f, 0.0f), (float) Math.toRadians(image.roll2), rotPoint);
            }
        } else {
            if (image.yaw != 0.0f) {
                sphere.rotate(new Vector3(0.0f, 0.0f, -1.0f), (float) Math.toRadians(image.yaw), rotPoint);
            }
            if (image.pitch != 0.0f) {
                sphere.rotate(new Vector3(-1.0f, 0.0f, 0.0f), (float) Math.toRadians(image.pitch), rotPoint);
            }
            if (image.roll != 0.0f) {
                sphere.rotate(new Vector3(0.0f, -1.0f, 0.0f), (float) Math.toRadians(image.roll), rotPoint);
            }
        }

        // map the rotated direction onto the fisheye circle of the chosen lens
        float tempy = rotPoint.y;
        // Swapping y and z puts the lens axis on +z for the angle calculation.
        rotPoint.y = rotPoint.z;
        rotPoint.z = tempy;
        // theta is the angle off the +z axis: 0 on the axis, PI/2 at the side, PI straight behind.
        float theta = (float) Math.atan2(Math.sqrt((rotPoint.x * rotPoint.x) + (rotPoint.y * rotPoint.y)), rotPoint.z);
        // azimuth, in -PI..PI, becomes the angle around the lens circle.
        float azimuth = (float) Math.atan2(rotPoint.y, rotPoint.x);
        // theta is converted to degrees, the unit getDistortValue is called with here.
        float thetaDegrees = (float) (theta / Math.PI * 180);
        // The result is normalised by the value at half the lens field of view, so a point at the
        // edge of the field gets radiusRatio = 1 and lands on the circle of radius dr.
        float radiusRatio = distortionData.getDistortValue(thetaDegrees, image.device) / distortionData.getDistortValue(image.degree / 2.0f, image.device);
        float xDependsOnDist;
        float yDependsOnDist;

        if (isRight) {
            // This simplifies to centre + radiusRatio * cos(azimuth) * radius. For example, with
            // radiusRatio 0.5, azimuth 0, centerx2 1000 and dr2 400, x = 1200.
            xDependsOnDist = (float) ((((1 + radiusRatio * Math.cos(azimuth)) * 0.5) * image.dr2 * 2) + (this.image.centerx2 - image.dr2));
            yDependsOnDist = (float) ((((1 + radiusRatio * Math.sin(azimuth)) * 0.5) * image.dr2 * 2) + (this.image.centery2 - image.dr2));
        } else {
            // Same mapping on the left lens's circle (centerx, centery, dr).
            xDependsOnDist = (float) ((((1 + radiusRatio * Math.cos(azimuth)) * 0.5) * image.dr * 2) + (this.image.centerx - image.dr));
            yDependsOnDist = (float) ((((1 + radiusRatio * Math.sin(azimuth)) * 0.5) * image.dr * 2) + (this.image.centery - image.dr));
        }
        // scale from the original size to the image size
        float xdraw = xDependsOnDist * image.width / image.originwidth;
        float ydraw = yDependsOnDist * image.height / image.originheight;

        return new Point(xdraw, ydraw);
    }

    @Override
    protected void draw(float[] modelMatrix) {
        // Unlike the base draw, this never sets uniformScale or uniformOffset; the shader is
        // driven by isright and modetype instead (1 sphere, 2 flat, 3 plane).
        if (this.texture != null) {
            synchronized (this) {
                this.texture.bind();
            }
        }
        GLES20.glUniform1i(this.textureLocation, 0);
        GLES20.glEnableVertexAttribArray(this.positionLocation);
        Matrix.multiplyMM(this.mvpMatrix, 0, this.projectionMatrix, 0, modelMatrix, 0);
        GLES20.glUniformMatrix4fv(this.mvpMatrixLocation, 1, false, this.mvpMatrix, 0);
        // Each mode uses a different grid, so a mode change rebuilds positions and texture
        // coordinates; plane mode needs no rebuild and an image without a url is skipped. Since
        // plane mode also records lastMode, leaving plane triggers a rebuild.
        if (!(this.viewMode.equals(this.lastMode) || this.viewMode.equals(ViewMode.VIEWMODE_PLANE) || this.image.url == null)) {
            setImage(this.image);
            this.lastMode = this.viewMode;
        }
        if (this.viewMode.equals(ViewMode.VIEWMODE_PLANE)) {
            this.lastMode = this.viewMode;
            if (updateQuadBuffers()) {
                // The plane quad samples the whole bitmap through attribute A with the left-lens
                // flag.
                this.modeType = 3;
                GLES20.glUniform1i(this.modeTypeLocation, this.modeType);
                this.isRight = 0;
                GLES20.glUniform1i(this.isRightLocation, this.isRight);
                // The quad is four vertices.
                GLES20.glVertexAttribPointer(this.positionLocation, 2, GLES20.GL_FLOAT, false, 0, this.quadVertices);
                GLES20.glEnableVertexAttribArray(this.texCoordALocation);
                GLES20.glVertexAttribPointer(this.texCoordALocation, 2, GLES20.GL_FLOAT, false, 0, this.quadTexCoords);
                GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
            }
        } else if (this.viewMode.equals(ViewMode.VIEWMODEL_LINEFLAT)) {
            if (this.texCoordsMain != null) {
                this.modeType = 2;
                GLES20.glUniform1i(this.modeTypeLocation, this.modeType);
                this.isRight = 0;
                GLES20.glUniform1i(this.isRightLocation, this.isRight);
                GLES20.glVertexAttribPointer(this.positionLocation, 2, GLES20.GL_FLOAT, false, 0, this.vertexPositions);
                GLES20.glEnableVertexAttribArray(this.texCoordALocation);
                GLES20.glVertexAttribPointer(this.texCoordALocation, 2, GLES20.GL_FLOAT, false, 0, this.texCoordsMain);
                GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, this.vertexCount);
            }
        } else if (this.viewMode.equals(ViewMode.VIEWMODE_FRONTBACK)) {
            // Both lens arrays are required, though each is used for only one half.
            if (!(this.texCoordsMain == null || this.rightTexCoords == null)) {
                this.modeType = 2;
                GLES20.glUniform1i(this.modeTypeLocation, this.modeType);
                this.isRight = 0;
                GLES20.glUniform1i(this.isRightLocation, this.isRight);
                GLES20.glEnableVertexAttribArray(this.texCoordALocation);
                GLES20.glVertexAttribPointer(this.texCoordALocation, 2, GLES20.GL_FLOAT, false, 0, this.texCoordsMain);
                GLES20.glVertexAttribPointer(this.positionLocation, 2, GLES20.GL_FLOAT, false, 0, this.vertexPositions);
                // The front half uses the left-lens coordinates on attribute A. The back half uses
                // the right-lens coordinates on attribute B, with backVertexPositions as its
                // positions. Each half draws halfVertexCount vertices.
                GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, this.halfVertexCount);

                this.isRight = 1;
                GLES20.glUniform1i(this.isRightLocation, this.isRight);
                GLES20.glEnableVertexAttribArray(this.texCoordBLocation);
                GLES20.glVertexAttribPointer(this.texCoordBLocation, 2, GLES20.GL_FLOAT, false, 0, this.rightTexCoords);
                GLES20.glVertexAttribPointer(this.positionLocation, 2, GLES20.GL_FLOAT, false, 0, this.backVertexPositions);
                GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, this.halfVertexCount);
            }
        } else if (!(this.texCoordsMain == null || this.rightTexCoords == null)) {
            this.modeType = 1;
            GLES20.glUniform1i(this.modeTypeLocation, this.modeType);
            GLES20.glVertexAttribPointer(this.positionLocation, 3, GLES20.GL_FLOAT, false, 0, this.vertexPositions);
            // The sphere shows one lens per eye: default and left eyes sample the left lens
            // through attribute A, any other eye the right lens through attribute B.
            if (this.viewModeType == EYE_DEFAULT || this.viewModeType == EYE_LEFT) {
                this.isRight = 0;
                GLES20.glUniform1i(this.isRightLocation, this.isRight);
                GLES20.glEnableVertexAttribArray(this.texCoordALocation);
                GLES20.glVertexAttribPointer(this.texCoordALocation, 2, GLES20.GL_FLOAT, false, 0, this.texCoordsMain);
            } else {
                this.isRight = 1;
                GLES20.glUniform1i(this.isRightLocation, this.isRight);
                GLES20.glEnableVertexAttribArray(this.texCoordBLocation);
                GLES20.glVertexAttribPointer(this.texCoordBLocation, 2, GLES20.GL_FLOAT, false, 0, this.rightTexCoords);
            }
            GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, this.vertexCount);
        }
    }

    /**
     * Rotates about X by rx, then Y by ry, then Z by rz, in degrees; rotateM post-multiplies, so a
     * vertex is turned by rz first. Without an image the matrix is unchanged.
     */
    @Override
    protected void applyTransform(float[] modelMatrix) {
        if (this.image != null) {
            Matrix.rotateM(modelMatrix, 0, this.image.rx, 1.0f, 0.0f, 0.0f);
            Matrix.rotateM(modelMatrix, 0, this.image.ry, 0.0f, 1.0f, 0.0f);
            Matrix.rotateM(modelMatrix, 0, this.image.rz, 0.0f, 0.0f, 1.0f);
        }
    }

    /**
     * Links the still-image program; the locations looked up here are the ones draw uses, so this
     * or initAltShaders must run before the first draw.
     */
    @Override
    public void initShaders(Context context) {
        String vertexShaderSource = ShaderLoader.loadVertexShaderReal3d(context);
        String fragmentShaderSource = ShaderLoader.loadFragShaderReal3d(context);
        // The attribute names are bound in this order when the program is linked.
        this.program = ShaderLoader.linkProgram(ShaderLoader.compileShader(GLES20.GL_VERTEX_SHADER, vertexShaderSource), ShaderLoader.compileShader(GLES20.GL_FRAGMENT_SHADER, fragmentShaderSource), new String[]{"a_Position", "a_TexCoordinateA", "a_TexCoordinateB"});
        this.mvpMatrixLocation = GLES20.glGetUniformLocation(this.program, "u_MVPMatrix");
        this.textureLocation = GLES20.glGetUniformLocation(this.program, "u_Texture");
        this.isRightLocation = GLES20.glGetUniformLocation(this.program, "isright");
        this.modeTypeLocation = GLES20.glGetUniformLocation(this.program, "modetype");
        this.positionLocation = GLES20.glGetAttribLocation(this.program, "a_Position");
        this.texCoordALocation = GLES20.glGetAttribLocation(this.program, "a_TexCoordinateA");
        this.texCoordBLocation = GLES20.glGetAttribLocation(this.program, "a_TexCoordinateB");
    }

    /**
     * Same as initShaders but with the video fragment shader; it replaces program and every
     * location initShaders sets.
     */
    @Override
    public void initAltShaders(Context context) {
        String vertexShaderSource = ShaderLoader.loadVertexShaderReal3d(context);
        String fragmentShaderSource = ShaderLoader.loadFragShaderVideoReal3d(context);
        this.program = ShaderLoader.linkProgram(ShaderLoader.compileShader(GLES20.GL_VERTEX_SHADER, vertexShaderSource), ShaderLoader.compileShader(GLES20.GL_FRAGMENT_SHADER, fragmentShaderSource), new String[]{"a_Position", "a_TexCoordinateA", "a_TexCoordinateB"});
        this.mvpMatrixLocation = GLES20.glGetUniformLocation(this.program, "u_MVPMatrix");
        this.textureLocation = GLES20.glGetUniformLocation(this.program, "u_Texture");
        this.isRightLocation = GLES20.glGetUniformLocation(this.program, "isright");
        this.modeTypeLocation = GLES20.glGetUniformLocation(this.program, "modetype");
        this.positionLocation = GLES20.glGetAttribLocation(this.program, "a_Position");
        this.texCoordALocation = GLES20.glGetAttribLocation(this.program, "a_TexCoordinateA");
        this.texCoordBLocation = GLES20.glGetAttribLocation(this.program, "a_TexCoordinateB");
    }
}
