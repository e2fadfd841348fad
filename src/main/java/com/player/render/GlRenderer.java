package com.player.render;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.Matrix;

import com.player.data.panoramas.Image;
import com.player.math.PanoRenderer.RenderModeType;
import com.player.math.RenderModeListener;
import com.player.math.ShaderLoader;
import com.player.util.ViewMode;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * Base of every model. PanoRenderer writes the view (angles, fov, offsets, view mode, surface
 * size) into the public fields each frame; draw() then builds the matrices of each eye, lets the
 * subclass draw with them and tells the listener which eye was drawn. Sphere modes look from the
 * centre through a perspective; flat modes (plane, line-flat, front/back, wide angle) draw their
 * 2D positions straight to the screen.
 */
public abstract class GlRenderer {
	static final String EYE_DEFAULT = "viewmodetype_defaulteye";
	static final String EYE_LEFT = "viewmodetype_leftteye";
	static final String EYE_RIGHT = "viewmodetype_righteye";

	public Image image;
	public ViewMode viewMode = ViewMode.VIEWMODE_DEF;
	public boolean animating, playing;
	public int width, height;
	public int screenWidth, screenHeight;
	/**
	 * rightEye is the sideways shift of the right eye in VR. The left eye always uses 0.
	 */
	public float fov = 90f, vrFov = 90f, rightEye, defaultFov = 90f;
	public float roll, pitch, yaw;
	public float x, y;
	/**
	 * zNear is clamped to at least 0.01 when the perspective is built. zOffset pushes the model
	 * away from the viewer.
	 */
	public float zOffset, zNear = 0.1f, offsetX, offsetY;
	public float flatOffsetX, flatOffsetY, flatScale = 1f;

	protected boolean needsUpdate, initialized;
	protected int lineMode, mirrored;
	protected String viewModeType = EYE_DEFAULT;
	protected int program;
	protected int textureLocation, positionLocation, texCoordLocation, mvpMatrixLocation, maskSizeLocation;
	protected int uniformScaleLocation, uniformOffsetLocation;
	protected float uniformScale = 1f, uniformOffset;
	protected final float[] mvpMatrix = new float[16];
	protected final float[] projectionMatrix = new float[16];
	protected final float[] modelMatrix = new float[16];
	private float[] leftEyeMatrix, rightEyeMatrix;
	private boolean matricesSet;
	private RenderModeListener modeListener;

	public void setRenderer(RenderModeListener listener) {
		modeListener = listener;
	}

	public void setImage(Image image) {
		this.image = image;
	}

	public void loadImage(Image image) {
		this.image = image;
	}

	/**
	 * The base class ignores this call; the aspect it draws with comes from each eye's viewport.
	 */
	public void setAspectRatio(float ratio) {
	}

	public synchronized void release() {
	}

	public void setXOffset(float xOffset) {
		offsetX = xOffset;
	}

	public void setYOffset(float yOffset) {
		offsetY = yOffset;
	}

	/** Scale of the drawn positions (the wide-angle zoom); 1 leaves them as built. */
	public void setScale(float scale) {
		uniformScale = scale;
	}

	/** GL thread: builds the still-image program (initShaders). */
	public void attachContext(Context context) {
		// Deletes any earlier program first, so switching between the still and video programs
		// leaves no old program behind.
		deleteProgram();
		initShaders(context);
		initialized = true;
	}

	/** GL thread: builds the video program (initAltShaders), which samples the video texture. */
	public void initContext(Context context) {
		deleteProgram();
		initAltShaders(context);
		initialized = true;
	}

	public boolean isInitialized() {
		return initialized;
	}

	private void deleteProgram() {
		if (program != 0) {
			GLES20.glDeleteProgram(program);
			program = 0;
		}
	}

	public void initShaders(Context context) {
		linkProgram(context, ShaderLoader.loadFragShaderPi(context));
	}

	public void initAltShaders(Context context) {
		linkProgram(context, ShaderLoader.loadFragShaderVi(context));
	}

	private void linkProgram(Context context, String fragmentShader) {
		program = ShaderLoader.linkProgram(
				ShaderLoader.compileShader(GLES20.GL_VERTEX_SHADER, ShaderLoader.loadVertexShader(context)),
				ShaderLoader.compileShader(GLES20.GL_FRAGMENT_SHADER, fragmentShader),
				new String[] { "a_Position", "a_TexCoordinate" });
		// Locations are read again for every new program. A name the shader lacks gives -1, and GL
		// ignores uniform calls at -1.
		mvpMatrixLocation = GLES20.glGetUniformLocation(program, "u_MVPMatrix");
		textureLocation = GLES20.glGetUniformLocation(program, "u_Texture");
		uniformScaleLocation = GLES20.glGetUniformLocation(program, "u_Scale");
		uniformOffsetLocation = GLES20.glGetUniformLocation(program, "u_Offset");
		positionLocation = GLES20.glGetAttribLocation(program, "a_Position");
		texCoordLocation = GLES20.glGetAttribLocation(program, "a_TexCoordinate");
	}

	public int getProgram() {
		return program;
	}

	public int getPositionHandle() {
		return positionLocation;
	}

	public int getTexCoordHandle() {
		return texCoordLocation;
	}

	/** Model matrix of the last eye drawn, or null before the first frame. */
	public float[] getModelMatrix() {
		// matricesSet becomes true only in computeMatrices, so these stay null until a frame has
		// been drawn on a surface of non-zero size.
		return matricesSet ? modelMatrix : null;
	}

	public float[] getProjectionMatrix() {
		return matricesSet ? projectionMatrix : null;
	}

	/** Left eye's model matrix of the last VR frame, or null. */
	public float[] getLeftEyeModelMatrix() {
		// This is a copy taken in drawEye. It keeps the last VR frame's value after VR mode is
		// left.
		return leftEyeMatrix;
	}

	public float[] getRightEyeModelMatrix() {
		return rightEyeMatrix;
	}

	protected FloatBuffer createBuffer(float[] values) {
		// GL vertex pointers need a direct buffer in native byte order, 4 bytes per float. The
		// position goes back to 0 so GL reads from the first value.
		FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
		buffer.put(values).position(0);
		return buffer;
	}

	/** Turns the model's own sphere into place (the image's rotation); none by default. */
	protected void applyTransform(float[] matrix) {
	}

	/** Draws the model with the given model matrix, on the current program and viewport. */
	protected abstract void draw(float[] matrix);

	/** GL thread: draws one frame, both eyes side by side in VR mode. */
	public void draw() {
		screenWidth = width;
		screenHeight = height;
		// A zero or negative size draws nothing and leaves the matrices unset.
		if (width <= 0 || height <= 0) {
			return;
		}
		if (viewMode == ViewMode.VIEWMODE_VR) {
			// A width of 1080 gives two eyes of 540 each. With an odd width, the last column stays
			// undrawn.
			int half = width / 2;
			drawEye(0, half, vrFov, 0f, EYE_LEFT, RenderModeType.GLPLAYERRENDERMODELTYPE_LEFTEYE);
			drawEye(half, half, vrFov, rightEye, EYE_RIGHT, RenderModeType.GLPLAYERRENDERMODELTYPE_RIGHTEYE);
			// Restores the full viewport, which the right eye left at its half.
			GLES20.glViewport(0, 0, width, height);
		} else {
			drawEye(0, width, fov, 0f, EYE_DEFAULT, RenderModeType.GLPLAYERRENDERMODELTYPE_DEFAULTEYE);
		}
	}

	private void drawEye(int left, int eyeWidth, float eyeFov, float eyeShift, String type, RenderModeType eye) {
		GLES20.glViewport(left, 0, eyeWidth, height);
		// Set before the subclass draws, so the subclass can tell which eye it is drawing.
		viewModeType = type;
		// Aspect is per eye; a 540x1200 eye gives 0.45.
		computeMatrices((float) eyeWidth / height, eyeFov, eyeShift);
		if (eye == RenderModeType.GLPLAYERRENDERMODELTYPE_LEFTEYE) {
			// Cloned because modelMatrix is rewritten for the next eye.
			leftEyeMatrix = modelMatrix.clone();
		} else if (eye == RenderModeType.GLPLAYERRENDERMODELTYPE_RIGHTEYE) {
			rightEyeMatrix = modelMatrix.clone();
		}
		draw(modelMatrix);
		if (modeListener != null) {
			// The listener is told only after the eye has been drawn.
			modeListener.renderModeType(eye);
		}
	}

	private void computeMatrices(float aspect, float eyeFov, float eyeShift) {
		matricesSet = true;
		Matrix.setIdentityM(modelMatrix, 0);
		if (viewMode == ViewMode.VIEWMODE_PLANE || viewMode == ViewMode.VIEWMODEL_LINEFLAT
				|| viewMode == ViewMode.VIEWMODE_FRONTBACK || viewMode == ViewMode.VIEWMODEL_WIDE_ANGLE) {
			// Flat modes use an identity projection, so their positions are clip coordinates as
			// built.
			Matrix.setIdentityM(projectionMatrix, 0);
			if (viewMode == ViewMode.VIEWMODEL_LINEFLAT) {
				// Post-multiplied, so vertices are scaled first and then shifted. The offsets are
				// not scaled by flatScale.
				Matrix.translateM(modelMatrix, 0, flatOffsetX, flatOffsetY, 0);
				Matrix.scaleM(modelMatrix, 0, flatScale, flatScale, 1);
			} else {
				Matrix.translateM(modelMatrix, 0, offsetX, offsetY, 0);
			}
			return;
		}
		// eyeFov is in degrees. The far plane is fixed at 100.
		Matrix.perspectiveM(projectionMatrix, 0, eyeFov, aspect, Math.max(zNear, 0.01f), 100f);
		Matrix.translateM(modelMatrix, 0, eyeShift, 0, -zOffset);
		// Sphere longitudes (VectorMath) turn leftwards seen from inside, while textures and
		// hlookat run rightwards: the mirror makes pictures read left to right.
		Matrix.scaleM(modelMatrix, 0, -1, 1, 1);
		// Each step is post-multiplied, so a vertex is turned by applyTransform first, then by
		// yaw, pitch and roll, then mirrored and shifted. Reordering these changes the view.
		Matrix.rotateM(modelMatrix, 0, (float) Math.toDegrees(roll), 0, 0, 1);
		Matrix.rotateM(modelMatrix, 0, (float) Math.toDegrees(pitch), 1, 0, 0);
		// yaw 0 faces +x
		Matrix.rotateM(modelMatrix, 0, (float) Math.toDegrees(yaw) + 90f, 0, 1, 0);
		applyTransform(modelMatrix);
	}
}
