/*
 * Builds texture coordinates that map a sphere mesh onto one picture holding two fisheye lens
 * circles, then draws the mesh with a shader that reads two coordinate sets. setImage walks the
 * mesh rows in a zigzag and sends every grid point through projectPoint once per lens. It stores
 * the normalized results in texCoordsMain and texCoordBBuffer. projectPoint turns the point by
 * that lens's yaw, pitch and roll, converts its angle from +y into a radius through the device's
 * distortion table, and places it in the lens circle. draw reruns setImage when the view mode
 * moves into or out of the flat-line or front/back layouts, then picks positions, coordinate sets
 * and the modetype value for the current mode.
 */
package com.player.render;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.Matrix;

import com.player.data.panoramas.Image;
import com.player.math.ShaderLoader;
import com.player.math.Vector3;
import com.player.util.DistortiondataStruct;
import com.player.util.SphereUtil;
import com.player.util.ViewMode;

import java.nio.FloatBuffer;

import org.opencv.core.Point;

/**
 * Keeps one scratch vector and one SphereUtil for all projections, so setImage and projectPoint
 * must not run on two threads at once.
 */
public class DistortionSphereRenderer extends BasePanoramaRenderer {
    // --- Vertex and texture buffers ---
    FloatBuffer texCoordBBuffer;
    // --- Render parameters ---
    public float maskValue = 0f;
    /**
     * Sent to the shader's modetype uniform: draw sets 1 for the plane and sphere views, 2 for the
     * flat-line view and 3 for front/back.
     */
    int renderMode = 1;
    /**
     * Sent to the isright uniform; front/back draws first with 0, then with 1.
     */
    float isRightValue = 0f;

    // Not used by this renderer
    float sphereRadius;
    float pitchOffset;

    // --- OpenGL shader handles ---
    protected int texCoordALocation;
    /**
     * Attribute handle that receives texCoordBBuffer, the coordinates for the second lens circle.
     */
    protected int texCoordBLocation;
    /**
     * Uniform handles filled by initShaders or initAltShaders, whichever linked the current
     * program.
     */
    protected int modeTypeLocation;
    protected int isRightLocation;

    // --- Coordinate mapping data ---
    DistortiondataStruct distortionData;

    // --- Candidate axes for rotation ---
    Vector3 forwardAxis = new Vector3(0, 0, -1);
    /**
     * Pitch turns about rightAxis and roll about upAxis; yaw uses forwardAxis.
     */
    Vector3 rightAxis = new Vector3(-1, 0, 0);
    Vector3 upAxis = new Vector3(0, -1, 0);

    /**
     * Overwritten by every projectPoint call; the returned Point holds plain numbers, so nothing
     * carries from one call to the next.
     */
    Vector3 rotatedVector = new Vector3();
    /**
     * Field initializers run after the superclass constructor, so this sees the lonSegments and
     * latSegments the base left; setImage later changes its height for front/back.
     */
    SphereUtil sphereUtil = new SphereUtil(lonSegments, latSegments);
    float panoramaRotation;

    // --- Image data ---
    @Override
    public void setImage(Image image) {
        super.setImage(image);
        this.image = image;
        // A fresh distortion table is built for each image before any projectPoint call reads it.
        distortionData = new DistortiondataStruct(this.image);

        float[] texCoordsA;
        float[] texCoordsB;
        
        int loopLimit;

        // Front/back covers half the rows: with latSegments 64, SphereUtil gets height 32, the
        // loop runs 32 rows and the arrays are sized from halfVertexCount; the cast drops a half,
        // so 63 gives 31.
        if (viewMode.equals(ViewMode.VIEWMODE_FRONTBACK)) {
            // Both buffers go null first, so a draw that runs during the rebuild skips the
            // textured branches, which test for null.
            texCoordsMain = null;
            texCoordBBuffer = null;
            sphereUtil.setHeight((int) (latSegments * 0.5f));
            texCoordsA = new float[halfVertexCount * 2];
            texCoordsB = new float[halfVertexCount * 2];
            loopLimit = (int) (latSegments * 0.5f);
        } else {
            texCoordsMain = null;
            texCoordBBuffer = null;
            sphereUtil.setHeight(latSegments);
            texCoordsA = new float[vertexCount * 2];
            texCoordsB = new float[vertexCount * 2];
            loopLimit = latSegments;

        }

        // Odd rows run u backwards so consecutive rows meet at the same end of the triangle strip;
        // with lonSegments 4, row 0 visits u 0 to 4 and row 1 visits 4 to 0.
        int zigzag = 1;
        for (int v = 0; v < loopLimit; v++) {
            for (int u = 0; u <= lonSegments; u++) {

                // Each step stores two vertices, this row and the next, two floats each, so a slot
                // is four floats; with lonSegments 4, row 1 at u 0 starts at (5*1+0)*4 = 20. The
                // index uses the loop's u, not reversedU, so storage follows strip order, and the
                // arrays must hold (lonSegments+1)*loopLimit*4 floats.
                int baseIndex = ((lonSegments + 1) * v + u) * 4;

                Point pointA = new Point(0.0, 0.0);
                Point pointB = new Point(0.0, 0.0);
                Point pointC = new Point(0.0, 0.0);
                Point pointD = new Point(0.0, 0.0);
                // A and B are this row and the next for the first lens; C and D are the same grid
                // points for the second lens.
                if (zigzag != 0) {
                    pointA = projectPoint(u, v, image, false);
                    pointB = projectPoint(u, v + 1, image, false);
                    pointC = projectPoint(u, v, image, true);
                    pointD = projectPoint(u, v + 1, image, true);
                } else {
                    int reversedU = lonSegments - u;
                    pointA = projectPoint(reversedU, v, image, false);
                    pointB = projectPoint(reversedU, v + 1, image, false);
                    pointC = projectPoint(reversedU, v, image, true);
                    pointD = projectPoint(reversedU, v + 1, image, true);
                }

                // Convert projection coordinates into texture coordinates
                float texU = (float) (pointA.x / this.image.width);
                float texV = (float) (pointA.y / this.image.height);
                float texUB = (float) (pointB.x / this.image.width);
                float texVB = (float) (pointB.y / this.image.height);
                float texUC = (float) (pointC.x / this.image.width);
                float texVC = (float) (pointC.y / this.image.height);
                float texUD = (float) (pointD.x / this.image.width);
                float texVD = (float) (pointD.y / this.image.height);

                // Store in arrays in the same order
                texCoordsA[baseIndex] = texU;
                texCoordsA[baseIndex + 1] = texV;
                texCoordsA[baseIndex + 2] = texUB;
                texCoordsA[baseIndex + 3] = texVB;

                texCoordsB[baseIndex] = texUC;
                texCoordsB[baseIndex + 1] = texVC;
                texCoordsB[baseIndex + 2] = texUD;
                texCoordsB[baseIndex + 3] = texVD;
            }
            // Direction flips after each full row; the value is only tested against zero.
            zigzag = zigzag != 0 ? 0 : 1;
        }

        // Create buffers
        texCoordsMain = createBuffer(texCoordsA);
        // Assigned once both arrays are complete, so draw's null checks pass only when both
        // buffers exist.
        texCoordBBuffer = createBuffer(texCoordsB);
    }



    /**
     * Returns the pixel position of grid point (u, v) inside one lens circle, in image.width by
     * image.height space. isSecond picks the yaw2, pitch2, roll2 angles and the dr2, centerx2,
     * centery2 circle; otherwise the unsuffixed set is used.
     */
    private Point projectPoint(int u, int v, Image image, boolean isSecond) {
        // calcSphereXyz leaves the point in sphereUtil.dx, dy and dz, which are copied into the
        // scratch vector before rotating.
        sphereUtil.calcSphereXyz(u, v);
        rotatedVector.x = sphereUtil.dx;
        rotatedVector.y = sphereUtil.dy;
        rotatedVector.z = sphereUtil.dz;
        // Rotations run in yaw, pitch, roll order, each about a fixed axis, and a zero angle skips
        // its call; reordering them changes the result because rotations do not commute.
        if (isSecond) {
            if (image.yaw2 != 0) {
                sphereUtil.rotate(forwardAxis, (float) Math.toRadians(image.yaw2), rotatedVector);
            }
            if (image.pitch2 != 0) {
                sphereUtil.rotate(rightAxis, (float) Math.toRadians(image.pitch2), rotatedVector);
            }
            if (image.roll2 != 0) {
                sphereUtil.rotate(upAxis, (float) Math.toRadians(image.roll2), rotatedVector);
            }
        } else {
            if (image.yaw != 0 || viewMode.equals(ViewMode.VIEWMODE_FRONTBACK)) {
                if (viewMode.equals(ViewMode.VIEWMODE_FRONTBACK)) {
                    // In FRONTBACK the first lens turns by an extra 180 degrees of yaw, a yaw of
                    // 0 included.
                    sphereUtil.rotate(forwardAxis, (float) Math.toRadians(image.yaw + 180.0f), rotatedVector);
                } else sphereUtil.rotate(new Vector3(0, 0, -1), (float) Math.toRadians(image.yaw), rotatedVector);
            }
            if (image.pitch != 0) {
                sphereUtil.rotate(rightAxis, (float) Math.toRadians(image.pitch), rotatedVector);
            }
            if (image.roll != 0) {
                sphereUtil.rotate(upAxis, (float) Math.toRadians(image.roll), rotatedVector);
            }
        }

        // Angle from the +y axis: 0 at +y, 90 degrees on the x-z plane, 180 at -y; atan2 keeps
        // that range and copes with a zero horizontal length.
        float zenith = (float) Math.atan2(Math.sqrt(rotatedVector.x * rotatedVector.x + rotatedVector.z * rotatedVector.z), rotatedVector.y);
        float zenithDegrees = (float) (zenith / Math.PI * 180.0);
        // Dividing by the table value at half the lens field (image.degree / 2) gives a point on
        // the field's edge ratio 1, placing it on the circle's rim; with degree 190 the edge is at
        // 95 degrees.
        float ratio = distortionData.getDistortValue(zenithDegrees, image.device);
        ratio = ratio / distortionData.getDistortValue(image.degree / 2f, image.device);
        // Azimuth in the x-z plane, measured from +x toward +z, sets the direction from the
        // circle's center.
        float angle = (float) Math.atan2(rotatedVector.z, rotatedVector.x);
        float xx, yy;
        // Both branches reduce to centerx + ratio*dr*cos(angle) and centery + ratio*dr*sin(angle):
        // centerx 1000, dr 900, ratio 0.5 and angle 0 give x = 1450, y = centery.
        if (isSecond) {
            xx = (float) (0.5 * (1.0 + ratio * Math.cos(angle)) * image.dr2 * 2.0 + (this.image.centerx2 - image.dr2));
            yy = (float) ((1.0 + Math.sin(angle) * ratio) * 0.5 * image.dr2 * 2.0 + (this.image.centery2 - image.dr2));
        } else {
            xx = (float) (0.5 * (1.0 + ratio * Math.cos(angle)) * image.dr * 2.0 + (this.image.centerx - image.dr));
            yy = (float) ((1.0 + Math.sin(angle) * ratio) * 0.5 * image.dr * 2.0 + (this.image.centery - image.dr));
        }

        // Circle centers and radii are in origin-picture pixels, so the result is rescaled to the
        // loaded picture; setImage then divides by width and height.
        xx = xx * image.width / image.originwidth;
        yy = yy * image.height / image.originheight;
        return new Point(xx, yy);
    }

    // --- Rendering logic ---
    @Override
    protected void draw(float[] viewMatrix) {
        // Binding holds this renderer's lock, so it does not interleave with other code
        // synchronized on the renderer.
        if (texture != null) {
            synchronized (this) {
                texture.bind();
            }
        }
        // maskdegree maps to (maskdegree - 180) / 180, so 270 gives 0.5 and 360 gives 1; at 0
        // nothing is sent and the uniform keeps the program's last value.
        if (image.maskdegree != 0) {
            maskValue = (image.maskdegree - 180.0f) * 1.0f / 180.0f;
            GLES20.glUniform1f(maskSizeLocation, maskValue);
        }
        // The sampler reads texture unit 0.
        GLES20.glUniform1i(textureLocation, 0);
        GLES20.glEnableVertexAttribArray(positionLocation);
        // Projection times view, so the view matrix acts on vertices first.
        Matrix.multiplyMM(mvpMatrix, 0, projectionMatrix, 0, viewMatrix, 0);
        GLES20.glUniformMatrix4fv(mvpMatrixLocation, 1, false, mvpMatrix, 0);
        
        // 地平线到平面的动态切换处理
        if (!viewMode.equals(lastMode) && !viewMode.equals(ViewMode.VIEWMODE_PLANE) && 
            image.url != null && 
            (lastMode.equals(ViewMode.VIEWMODEL_LINEFLAT) || viewMode.equals(ViewMode.VIEWMODEL_LINEFLAT)
                    || lastMode.equals(ViewMode.VIEWMODE_FRONTBACK) || viewMode.equals(ViewMode.VIEWMODE_FRONTBACK))) {
            // Positions and both texture coordinate sets are rebuilt for the new layout (the
            // front/back mesh is half size and turns the first lens by 180 degrees).
            setImage(image);
            // lastMode advances only here, so switching to the plane view, or between modes not
            // named above, leaves it at the older mode for the next comparison.
            lastMode = viewMode;
        }

        // --- Render using different modes ---
        if (viewMode.equals(ViewMode.VIEWMODE_PLANE)) {
            // The plane view draws a four-vertex quad; both coordinate attributes read the same
            // quadTexCoords, and nothing is drawn when updateQuadBuffers returns false.
            renderMode = 1;
            GLES20.glUniform1i(modeTypeLocation, renderMode);
            if (updateQuadBuffers()) {
                GLES20.glVertexAttribPointer(positionLocation, 2, GLES20.GL_FLOAT, false, 0, quadVertices);
                GLES20.glEnableVertexAttribArray(texCoordALocation);
                GLES20.glVertexAttribPointer(texCoordALocation, 2, GLES20.GL_FLOAT, false, 0, quadTexCoords);
                GLES20.glEnableVertexAttribArray(texCoordBLocation);
                GLES20.glVertexAttribPointer(texCoordBLocation, 2, GLES20.GL_FLOAT, false, 0, quadTexCoords);
                GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
            }

        } else if (viewMode.equals(ViewMode.VIEWMODEL_LINEFLAT)) {
            // The flat-line view reads two components per position and both lens coordinate sets
            // over the full vertexCount.
            if (texCoordsMain != null && texCoordBBuffer!= null) {
                renderMode = 2;
                GLES20.glUniform1i(modeTypeLocation, renderMode);
                GLES20.glVertexAttribPointer(positionLocation, 2, GLES20.GL_FLOAT, false, 0, vertexPositions);
                GLES20.glEnableVertexAttribArray(texCoordALocation);
                GLES20.glVertexAttribPointer(texCoordALocation, 2, GLES20.GL_FLOAT, false, 0, texCoordsMain);
                GLES20.glEnableVertexAttribArray(texCoordBLocation);
                GLES20.glVertexAttribPointer(texCoordBLocation, 2, GLES20.GL_FLOAT, false, 0, texCoordBBuffer);
                GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, vertexCount);
            }

        } else if (viewMode.equals(ViewMode.VIEWMODE_FRONTBACK)) {
            // Front/back draws twice: isright 0 with the first lens's coordinates, then isright 1
            // with the second lens's; each uniform is set before its own draw call.
            if (texCoordsMain != null && texCoordBBuffer!= null) {
                renderMode = 3;
                GLES20.glUniform1i(modeTypeLocation, renderMode);
                isRightValue = 0;
                GLES20.glUniform1f(isRightLocation, isRightValue);
                GLES20.glEnableVertexAttribArray(texCoordALocation);
                GLES20.glVertexAttribPointer(texCoordALocation, 2, GLES20.GL_FLOAT, false, 0, texCoordsMain);
                // The front half takes positions from vertexPositions and the back half from
                // backVertexPositions, each with halfVertexCount vertices.
                GLES20.glVertexAttribPointer(positionLocation, 2, GLES20.GL_FLOAT, false, 0, vertexPositions);
                GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, halfVertexCount);
                isRightValue = 1;
                GLES20.glUniform1f(isRightLocation, isRightValue);
                GLES20.glEnableVertexAttribArray(texCoordBLocation);
                GLES20.glVertexAttribPointer(texCoordBLocation, 2, GLES20.GL_FLOAT, false, 0, texCoordBBuffer);
                GLES20.glVertexAttribPointer(positionLocation, 2, GLES20.GL_FLOAT, false, 0, backVertexPositions);
                GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, halfVertexCount);
            }
        } else {
            // Every other mode, the sphere view included, reads three components per position.
            if (texCoordsMain != null && texCoordBBuffer != null) {
                renderMode = 1;
                GLES20.glUniform1i(modeTypeLocation, renderMode);
                GLES20.glVertexAttribPointer(positionLocation, 3, GLES20.GL_FLOAT, false, 0, vertexPositions);
                GLES20.glEnableVertexAttribArray(texCoordALocation);
                GLES20.glVertexAttribPointer(texCoordALocation, 2, GLES20.GL_FLOAT, false, 0, texCoordsMain);
                GLES20.glEnableVertexAttribArray(texCoordBLocation);
                GLES20.glVertexAttribPointer(texCoordBLocation, 2, GLES20.GL_FLOAT, false, 0, texCoordBBuffer);
                GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, vertexCount);
            }
        }
    }

    // --- Rotation logic ---
    @Override
    protected void applyTransform(float[] rotationMatrix) {
        // rotateM multiplies on the right, so vertices turn by rz first, then ry, then rx; angles
        // are degrees, and nothing changes while no image is set.
        if (image != null) {
            Matrix.rotateM(rotationMatrix, 0, image.rx, 1f, 0f, 0f);
            Matrix.rotateM(rotationMatrix, 0, image.ry, 0f, 1f, 0f);
            Matrix.rotateM(rotationMatrix, 0, image.rz, 0f, 0f, 1f);
        }
    }

    // Loads and links the shader program, then looks up its handles
    @Override
    public void initShaders(Context context) {
        String vertexShaderCode = ShaderLoader.loadVertexShaderStitch(context);
        String fragmentShaderCode = ShaderLoader.loadFragShaderStitch(context);
        int vertexShaderId = ShaderLoader.compileShader(GLES20.GL_VERTEX_SHADER, vertexShaderCode);
        int fragShaderId = ShaderLoader.compileShader(GLES20.GL_FRAGMENT_SHADER, fragmentShaderCode);
        String[] attribs = {"a_Position", "a_TexCoordinateA", "a_TexCoordinateB"};
        program = ShaderLoader.linkProgram(vertexShaderId, fragShaderId, attribs);
        // Locations are queried after linking because they belong to the linked program; a name
        // the shader does not use returns -1, and GL ignores uniform calls on -1.
        mvpMatrixLocation = GLES20.glGetUniformLocation(program, "u_MVPMatrix");
        modeTypeLocation = GLES20.glGetUniformLocation(program, "modetype");
        isRightLocation = GLES20.glGetUniformLocation(program, "isright");
        maskSizeLocation = GLES20.glGetUniformLocation(program, "v_masksize");
        textureLocation = GLES20.glGetUniformLocation(program, "u_Texture");
        positionLocation = GLES20.glGetAttribLocation(program, "a_Position");

        texCoordALocation = GLES20.glGetAttribLocation(program, "a_TexCoordinateA");
        texCoordBLocation = GLES20.glGetAttribLocation(program, "a_TexCoordinateB");
    }

    @Override
    public void initAltShaders(Context context) {
        // Same vertex shader with the video fragment shader; it replaces program and every handle,
        // so draw uses whichever of the two ran last.
        String vertexShaderCode = ShaderLoader.loadVertexShaderStitch(context);
        String fragmentShaderCode = ShaderLoader.loadFragShaderStitchVideo(context);
        int vertexShaderId = ShaderLoader.compileShader(GLES20.GL_VERTEX_SHADER, vertexShaderCode);
        int fragmentShaderId = ShaderLoader.compileShader(GLES20.GL_FRAGMENT_SHADER, fragmentShaderCode);
        String[] attribs = {"a_Position", "a_TexCoordinateA", "a_TexCoordinateB"};
        program = ShaderLoader.linkProgram(vertexShaderId, fragmentShaderId, attribs);
        mvpMatrixLocation = GLES20.glGetUniformLocation(program, "u_MVPMatrix");
        modeTypeLocation = GLES20.glGetUniformLocation(program, "modetype");
        isRightLocation = GLES20.glGetUniformLocation(program, "isright");
        maskSizeLocation = GLES20.glGetUniformLocation(program, "v_masksize");
        textureLocation = GLES20.glGetUniformLocation(program, "u_Texture");
        positionLocation = GLES20.glGetAttribLocation(program, "a_Position");
        texCoordALocation = GLES20.glGetAttribLocation(program, "a_TexCoordinateA");
        texCoordBLocation = GLES20.glGetAttribLocation(program, "a_TexCoordinateB");
    }
}
