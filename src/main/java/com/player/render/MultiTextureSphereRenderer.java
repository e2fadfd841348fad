/*
 * Maps a sphere mesh onto up to four fisheye circles, each with its own texture, and draws all of
 * them in a single pass. setImage walks the mesh rows in a zigzag and, for every grid point, calls
 * projectPointForTexture once per texture index 0 to 3. That method turns the point by the index's
 * yaw, pitch and roll, converts its angle from +y into a radius linear in degrees, and places it
 * in that index's circle. The four normalized coordinate sets fill their own buffers, and draw
 * binds textures[0..3] on units 0 to 3 with the matching set. Bitmaps reach the textures through
 * onBitmapLoaded.
 */
package com.player.render;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.Matrix;

import com.player.data.panoramas.Image;
import com.player.math.ShaderLoader;
import com.player.math.Vector3;
import com.player.util.SphereUtil;
import com.player.util.TextureES;
import com.player.util.ViewMode;

import java.nio.FloatBuffer;

import org.opencv.core.Point;

public class MultiTextureSphereRenderer extends BasePanoramaRenderer {
    // --- Render mode ---
    int renderMode = 1;

    // --- OpenGL shader handles ---
    protected int modeTypeLocation;
    /**
     * Sampler uniform handles for u_Texture0 to u_Texture3, refreshed by initShaders or
     * initAltShaders.
     */
    protected int texture0Location, texture1Location, texture2Location, texture3Location;
    /**
     * One coordinate attribute per texture, paired with texCoordABuffer to texCoordDBuffer in that
     * order.
     */
    protected int texCoord0Location, texCoord1Location, texCoord2Location, texCoord3Location;

    // --- Vertex and texture buffers ---
    FloatBuffer texCoordABuffer, texCoordBBuffer, texCoordCBuffer, texCoordDBuffer;

    /**
     * Index 0 pairs with buffer A and the image's unsuffixed angle and circle fields; indices 1 to
     * 3 pair with buffers B to D and the fields ending in 2 to 4.
     */
    public TextureES[] textures = new TextureES[4];

    // --- Candidate axes for rotation ---
    Vector3 forwardAxis = new Vector3(0, 0, -1);
    Vector3 rightAxis = new Vector3(-1, 0, 0);
    Vector3 upAxis = new Vector3(0, -1, 0);
    /**
     * Field initializers run after the superclass constructor, so this uses the segment counts the
     * base left; its dx, dy, dz are shared by every projection, so setImage must not run on two
     * threads at once.
     */
    SphereUtil sphereUtil = new SphereUtil(lonSegments, latSegments);

    /**
     * All four slots are filled here, so onBitmapLoaded and draw can use any index 0 to 3 without
     * a null check.
     */
    public MultiTextureSphereRenderer() {
        for (int i = 0; i < 4; i++) {
            textures[i] = new TextureES();
        }
    }

    @Override
    public void setImage(Image image) {
        super.setImage(image);
        this.image = image;

        // Every array covers the full mesh; vertexCount * 2 floats must hold the
        // (lonSegments+1)*latSegments*4 floats the loop writes.
        float[] texCoordsA = new float[vertexCount * 2];
        float[] texCoordsB = new float[vertexCount * 2];
        float[] texCoordsC = new float[vertexCount * 2];
        float[] texCoordsD = new float[vertexCount * 2];

        // Odd rows run u backwards so consecutive rows meet at the same end of the triangle strip.
        int zigzag = 1;
        for (int v = 0; v < latSegments; v++) {
            for (int u = 0; u <= lonSegments; u++) {

                // Four floats per step, two vertices of two floats: with lonSegments 4, row 2 at u
                // 3 starts at (5*2+3)*4 = 52. The loop's u, not reversedU, picks the slot, so
                // storage follows strip order.
                int baseIndex = ((lonSegments + 1) * v + u) * 4;

                // Two points (this row and the next) for each of the 4 textures
                Point ptA_TL = new Point(0.0, 0.0);
                Point ptA_BL = new Point(0.0, 0.0);
                Point ptB_TL = new Point(0.0, 0.0);
                Point ptB_BL = new Point(0.0, 0.0);
                Point ptC_TL = new Point(0.0, 0.0);
                Point ptC_BL = new Point(0.0, 0.0);
                Point ptD_TL = new Point(0.0, 0.0);
                Point ptD_BL = new Point(0.0, 0.0);

                // Every texture index projects the same two grid points, this row and the next;
                // only the angles and the circle differ.
                if (zigzag != 0) {
                    // texture 0
                    ptA_TL = projectPointForTexture(u, v, image, 0);
                    ptA_BL = projectPointForTexture(u, v + 1, image, 0);

                    // texture 1
                    ptB_TL = projectPointForTexture(u, v, image, 1);
                    ptB_BL = projectPointForTexture(u, v + 1, image, 1);

                    // texture 2
                    ptC_TL = projectPointForTexture(u, v, image, 2);
                    ptC_BL = projectPointForTexture(u, v + 1, image, 2);

                    // texture 3
                    ptD_TL = projectPointForTexture(u, v, image, 3);
                    ptD_BL = projectPointForTexture(u, v + 1, image, 3);
                } else {
                    // With lonSegments 4, u 1 maps to column 3, walking the row right to left.
                    int reversedU = lonSegments - u;
                    ptA_TL = projectPointForTexture(reversedU, v, image, 0);
                    ptA_BL = projectPointForTexture(reversedU, v + 1, image, 0);
                    ptB_TL = projectPointForTexture(reversedU, v, image, 1);
                    ptB_BL = projectPointForTexture(reversedU, v + 1, image, 1);
                    ptC_TL = projectPointForTexture(reversedU, v, image, 2);
                    ptC_BL = projectPointForTexture(reversedU, v + 1, image, 2);
                    ptD_TL = projectPointForTexture(reversedU, v, image, 3);
                    ptD_BL = projectPointForTexture(reversedU, v + 1, image, 3);
                }

                // Texture 0 coordinates
                texCoordsA[baseIndex] = (float) (ptA_TL.x / this.image.width);
                // Division by the loaded picture's width and height normalizes; nothing rescales
                // from an origin size here, so centers and radii are read as loaded-picture
                // pixels.
                texCoordsA[baseIndex + 1] = (float) (ptA_TL.y / this.image.height);
                texCoordsA[baseIndex + 2] = (float) (ptA_BL.x / this.image.width);
                texCoordsA[baseIndex + 3] = (float) (ptA_BL.y / this.image.height);

                // Texture 1 coordinates
                texCoordsB[baseIndex] = (float) (ptB_TL.x / this.image.width);
                texCoordsB[baseIndex + 1] = (float) (ptB_TL.y / this.image.height);
                texCoordsB[baseIndex + 2] = (float) (ptB_BL.x / this.image.width);
                texCoordsB[baseIndex + 3] = (float) (ptB_BL.y / this.image.height);

                // Texture 2 coordinates
                texCoordsC[baseIndex] = (float) (ptC_TL.x / this.image.width);
                texCoordsC[baseIndex + 1] = (float) (ptC_TL.y / this.image.height);
                texCoordsC[baseIndex + 2] = (float) (ptC_BL.x / this.image.width);
                texCoordsC[baseIndex + 3] = (float) (ptC_BL.y / this.image.height);

                // Texture 3 coordinates
                texCoordsD[baseIndex] = (float) (ptD_TL.x / this.image.width);
                texCoordsD[baseIndex + 1] = (float) (ptD_TL.y / this.image.height);
                texCoordsD[baseIndex + 2] = (float) (ptD_BL.x / this.image.width);
                texCoordsD[baseIndex + 3] = (float) (ptD_BL.y / this.image.height);
            }
            // Direction flips after each full row; the value is only tested against zero.
            zigzag = (zigzag != 0) ? 0 : 1;
        }

        // Create buffers
        texCoordABuffer = createBuffer(texCoordsA);
        // Assigned once all arrays are complete; draw returns early until all four are non-null.
        texCoordBBuffer = createBuffer(texCoordsB);
        texCoordCBuffer = createBuffer(texCoordsC);
        texCoordDBuffer = createBuffer(texCoordsD);
    }

    /**
     * Returns the pixel position of grid point (u, v) inside circle textureIndex; an index outside
     * 0 to 3 skips both switches and returns (0, 0).
     */
    private Point projectPointForTexture(int u, int v, Image image, int textureIndex) {
        sphereUtil.calcSphereXyz(u, v);
        // A new vector per call, so calls share only sphereUtil's dx, dy and dz.
        Vector3 rotatedVector = new Vector3();
        rotatedVector.x = sphereUtil.dx;
        rotatedVector.y = sphereUtil.dy;
        rotatedVector.z = sphereUtil.dz;

        // Each case runs yaw, pitch, roll in that order about fixed axes, skipping zero angles;
        // reordering them changes the result.
        switch (textureIndex) {
            case 0:
                if (image.yaw != 0) {
                    sphereUtil.rotate(forwardAxis, (float) Math.toRadians(image.yaw), rotatedVector);
                }
                if (image.pitch != 0) {
                    sphereUtil.rotate(rightAxis, (float) Math.toRadians(image.pitch), rotatedVector);
                }
                if (image.roll != 0) {
                    sphereUtil.rotate(upAxis, (float) Math.toRadians(image.roll), rotatedVector);
                }
                break;
            case 1:
                if (image.yaw2 != 0) {
                    sphereUtil.rotate(forwardAxis, (float) Math.toRadians(image.yaw2), rotatedVector);
                }
                if (image.pitch2 != 0) {
                    sphereUtil.rotate(rightAxis, (float) Math.toRadians(image.pitch2), rotatedVector);
                }
                if (image.roll2 != 0) {
                    sphereUtil.rotate(upAxis, (float) Math.toRadians(image.roll2), rotatedVector);
                }
                break;
            case 2:
                if (image.yaw3 != 0) {
                    sphereUtil.rotate(forwardAxis, (float) Math.toRadians(image.yaw3), rotatedVector);
                }
                if (image.pitch3 != 0) {
                    sphereUtil.rotate(rightAxis, (float) Math.toRadians(image.pitch3), rotatedVector);
                }
                if (image.roll3 != 0) {
                    sphereUtil.rotate(upAxis, (float) Math.toRadians(image.roll3), rotatedVector);
                }
                break;
            case 3:
                if (image.yaw4 != 0) {
                    sphereUtil.rotate(forwardAxis, (float) Math.toRadians(image.yaw4), rotatedVector);
                }
                if (image.pitch4 != 0) {
                    sphereUtil.rotate(rightAxis, (float) Math.toRadians(image.pitch4), rotatedVector);
                }
                if (image.roll4 != 0) {
                    sphereUtil.rotate(upAxis, (float) Math.toRadians(image.roll4), rotatedVector);
                }
                break;
        }

        // Angle from the +y axis, 0 to 180 degrees, with atan2 coping with a zero horizontal
        // length.
        float zenith = (float) Math.atan2(Math.sqrt(rotatedVector.x * rotatedVector.x + rotatedVector.z * rotatedVector.z), rotatedVector.y);
        float zenithDegrees = (float) (zenith / Math.PI * 180.0);
        // The radius grows linearly with the angle: with degree 200 the edge is at 100 degrees, so
        // 50 degrees gives ratio 0.5 and 100 lands on the rim; degree 0 makes the ratio infinite
        // or NaN.
        float ratio = zenithDegrees / (image.degree / 2f);
        // Azimuth in the x-z plane, from +x toward +z, sets the direction from the circle's
        // center.
        float angle = (float) Math.atan2(rotatedVector.z, rotatedVector.x);
        float rawx = 0.0f, rawy = 0.0f;

        // Each case reduces to center + ratio*radius*cos(angle) and center +
        // ratio*radius*sin(angle): centerx 1000, dr 900, ratio 0.5, angle 0 gives rawx 1450.
        switch (textureIndex) {
            case 0:
                rawx = (float) (0.5 * (1.0 + ratio * Math.cos(angle)) * image.dr * 2.0 + (this.image.centerx - image.dr));
                rawy = (float) ((1.0 + Math.sin(angle) * ratio) * 0.5 * image.dr * 2.0 + (this.image.centery - image.dr));
                break;
            case 1:
                rawx = (float) (0.5 * (1.0 + ratio * Math.cos(angle)) * image.dr2 * 2.0 + (this.image.centerx2 - image.dr2));
                rawy = (float) ((1.0 + Math.sin(angle) * ratio) * 0.5 * image.dr2 * 2.0 + (this.image.centery2 - image.dr2));
                break;
            case 2:
                rawx = (float) (0.5 * (1.0 + ratio * Math.cos(angle)) * image.dr3 * 2.0 + (this.image.centerx3 - image.dr3));
                rawy = (float) ((1.0 + Math.sin(angle) * ratio) * 0.5 * image.dr3 * 2.0 + (this.image.centery3 - image.dr3));
                break;
            case 3:
                rawx = (float) (0.5 * (1.0 + ratio * Math.cos(angle)) * image.dr4 * 2.0 + (this.image.centerx4 - image.dr4));
                rawy = (float) ((1.0 + Math.sin(angle) * ratio) * 0.5 * image.dr4 * 2.0 + (this.image.centery4 - image.dr4));
                break;
        }
        return new Point(rawx, rawy);
    }


    /**
     * Draws the whole mesh once; it does nothing until setImage has built all four coordinate
     * buffers, which also sets the image read below.
     */
    @Override
    protected void draw(float[] viewMatrix) {
        // Ensure all buffers are loaded before drawing.
        if (texCoordABuffer == null || texCoordBBuffer == null || texCoordCBuffer == null || texCoordDBuffer == null) {
            return;
        }
        
        // 地平线到平面的动态切换处理
        if (!viewMode.equals(lastMode) && !viewMode.equals(ViewMode.VIEWMODE_PLANE) && 
            image.url != null && 
            (lastMode.equals(ViewMode.VIEWMODEL_LINEFLAT) || viewMode.equals(ViewMode.VIEWMODEL_LINEFLAT))) {
            // Only the base class's setImage runs, so this class's four coordinate buffers are not
            // recomputed on the switch.
            super.setImage(image);
            // lastMode advances only here, so a switch to the plane view leaves it at the older
            // mode.
            lastMode = viewMode;
        }
        // Each texture binds on its own unit 0 to 3, selected explicitly, since the last frame
        // left unit 3 active.
        GLES20.glUniform1i(texture0Location, 0);
        GLES20.glEnableVertexAttribArray(positionLocation);

        // Projection times view, so the view matrix acts on vertices first.
        Matrix.multiplyMM(mvpMatrix, 0, projectionMatrix, 0, viewMatrix, 0);
        GLES20.glUniformMatrix4fv(mvpMatrixLocation, 1, false, mvpMatrix, 0);

        // Texture 0 binds without a check and its coordinates always feed texCoord0; indices 1 and
        // 2 attach their coordinates only when bind returns true.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        textures[0].bind();
        GLES20.glEnableVertexAttribArray(texCoord0Location);
        GLES20.glVertexAttribPointer(texCoord0Location, 2, GLES20.GL_FLOAT, false, 0, texCoordABuffer);

        GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
        if (textures[1].bind()){
            GLES20.glUniform1i(texture1Location, 1);
            GLES20.glEnableVertexAttribArray(texCoord1Location);
            GLES20.glVertexAttribPointer(texCoord1Location, 2, GLES20.GL_FLOAT, false, 0, texCoordBBuffer);
        }

        GLES20.glActiveTexture(GLES20.GL_TEXTURE2);
        if (textures[2].bind()){
            GLES20.glUniform1i(texture2Location, 2);
            GLES20.glEnableVertexAttribArray(texCoord2Location);
            GLES20.glVertexAttribPointer(texCoord2Location, 2, GLES20.GL_FLOAT, false, 0, texCoordCBuffer);
        }

        // Unit 3's sampler uniform is set whether or not textures[3] binds.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
        GLES20.glUniform1i(texture3Location, 3);
        if (textures[3].bind()) {
            GLES20.glUniform1i(texture2Location, 2);
            GLES20.glEnableVertexAttribArray(texCoord3Location);
            GLES20.glVertexAttribPointer(texCoord3Location, 2, GLES20.GL_FLOAT, false, 0, texCoordDBuffer);
        }

        // The flat-line view reads two components per position; every other mode reads three from
        // the same vertexPositions buffer.
        if (viewMode.equals(ViewMode.VIEWMODEL_LINEFLAT)) {
            renderMode = 2;
            GLES20.glUniform1i(modeTypeLocation, renderMode);
            GLES20.glVertexAttribPointer(positionLocation, 2, GLES20.GL_FLOAT, false, 0, vertexPositions);
        } else {
            renderMode = 1;
            GLES20.glUniform1i(modeTypeLocation, renderMode);
            GLES20.glVertexAttribPointer(positionLocation, 3, GLES20.GL_FLOAT, false, 0, vertexPositions);
        }

        // One draw covers the full vertexCount in every mode; there is no separate plane or
        // front/back path here.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, vertexCount);
    }

    /**
     * rotateM multiplies on the right, so vertices turn by rz first, then ry, then rx, all in
     * degrees; nothing changes while no image is set.
     */
    @Override
    protected void applyTransform(float[] rotationMatrix) {
        if (image != null) {
            Matrix.rotateM(rotationMatrix, 0, image.rx, 1f, 0f, 0f);
            Matrix.rotateM(rotationMatrix, 0, image.ry, 0f, 1f, 0f);
            Matrix.rotateM(rotationMatrix, 0, image.rz, 0f, 0f, 1f);
        }
    }

    /**
     * textureIndex indexes the array directly, so it must be 0 to 3, otherwise
     * ArrayIndexOutOfBoundsException is thrown; coordinates do not depend on the bitmap, so none
     * are rebuilt here.
     */
    @Override
    public void onBitmapLoaded(Bitmap bitmap, int textureIndex) {
        textures[textureIndex].setPhoto(bitmap);
    }

    /**
     * Links the fisheye shader pair and looks up one sampler and one coordinate attribute per
     * texture, after linking, since locations belong to the linked program; unused names return
     * -1, which GL ignores for uniforms.
     */
    @Override
    public void initShaders(Context context) {
        String vertexShaderCode = ShaderLoader.loadVertexShaderFisheye(context);
        String fragmentShaderCode = ShaderLoader.loadFragShaderFisheye(context);
        int vertexShaderId = ShaderLoader.compileShader(GLES20.GL_VERTEX_SHADER, vertexShaderCode);
        int fragShaderId = ShaderLoader.compileShader(GLES20.GL_FRAGMENT_SHADER, fragmentShaderCode);
        String[] attribs = {"a_Position", "a_TexCoordinate0", "a_TexCoordinate1", "a_TexCoordinate2", "a_TexCoordinate3"};
        program = ShaderLoader.linkProgram(vertexShaderId, fragShaderId, attribs);
        mvpMatrixLocation = GLES20.glGetUniformLocation(program, "u_MVPMatrix");
        modeTypeLocation = GLES20.glGetUniformLocation(program, "modetype");
        texture0Location = GLES20.glGetUniformLocation(program, "u_Texture0");
        texture1Location = GLES20.glGetUniformLocation(program, "u_Texture1");
        texture2Location = GLES20.glGetUniformLocation(program, "u_Texture2");
        texture3Location = GLES20.glGetUniformLocation(program, "u_Texture3");
        positionLocation = GLES20.glGetAttribLocation(program, "a_Position");
        texCoord0Location = GLES20.glGetAttribLocation(program, "a_TexCoordinate0");
        texCoord1Location = GLES20.glGetAttribLocation(program, "a_TexCoordinate1");
        texCoord2Location = GLES20.glGetAttribLocation(program, "a_TexCoordinate2");
        texCoord3Location = GLES20.glGetAttribLocation(program, "a_TexCoordinate3");
    }

    /**
     * Video variant, with the same handles looked up in its own program.
     */
    @Override
    public void initAltShaders(Context context) {
        String vertexShaderCode = ShaderLoader.loadVertexShaderFisheye(context);
        // Only the fragment shader differs from initShaders; the vertex shader is the same fisheye
        // one, and every handle draw uses is replaced.
        String fragmentShaderCode = ShaderLoader.loadFragShaderFisheyeVideo(context);
        int vertexShaderId = ShaderLoader.compileShader(GLES20.GL_VERTEX_SHADER, vertexShaderCode);
        int fragmentShaderId = ShaderLoader.compileShader(GLES20.GL_FRAGMENT_SHADER, fragmentShaderCode);
        String[] attribs = {"a_Position", "a_TexCoordinate0", "a_TexCoordinate1", "a_TexCoordinate2", "a_TexCoordinate3"};
        program = ShaderLoader.linkProgram(vertexShaderId, fragmentShaderId, attribs);
        mvpMatrixLocation = GLES20.glGetUniformLocation(program, "u_MVPMatrix");
        modeTypeLocation = GLES20.glGetUniformLocation(program, "modetype");
        texture0Location = GLES20.glGetUniformLocation(program, "u_Texture0");
        texture1Location = GLES20.glGetUniformLocation(program, "u_Texture1");
        texture2Location = GLES20.glGetUniformLocation(program, "u_Texture2");
        texture3Location = GLES20.glGetUniformLocation(program, "u_Texture3");
        positionLocation = GLES20.glGetAttribLocation(program, "a_Position");
        texCoord0Location = GLES20.glGetAttribLocation(program, "a_TexCoordinate0");
        texCoord1Location = GLES20.glGetAttribLocation(program, "a_TexCoordinate1");
        texCoord2Location = GLES20.glGetAttribLocation(program, "a_TexCoordinate2");
        texCoord3Location = GLES20.glGetAttribLocation(program, "a_TexCoordinate3");
    }
}
