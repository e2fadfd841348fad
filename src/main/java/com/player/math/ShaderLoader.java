/*
 * Reads GLSL shader sources from raw resources looked up by name, and compiles and links them
 * through GLES20. Each load method resolves one resource name through ResourceUtil, reads the
 * whole text and stores it in a static field before returning it, rereading the resource on every
 * call. compileShader and linkProgram then turn those sources into shader and program handles,
 * logging the GL info log and throwing RuntimeException on any failure. The GL calls need a
 * current GL context on the calling thread.
 */
package com.player.math;

import android.content.Context;
import android.content.res.Resources;
import android.opengl.GLES20;
import android.util.Log;

import com.player.util.ResourceUtil;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

public class ShaderLoader {
	/**
	 * Each static field holds the text from the latest call of its matching loader.
	 */
	private static String fragShaderVi = null;
	private static String fragShaderPi = null;
	private static String vertexShader = null;

	private static String vertexShaderStitch = null;
	private static String fragShaderStitch = null;

	private static String fragShaderStitchVideo = null;
	
	private static String vertexShaderReal3d = null;
	private static String fragShaderReal3d = null;

	private static String fragShaderVideoReal3d = null;

	
	private static String vertexShaderFisheye = null;
	private static String fragShaderFisheye = null;
	private static String fragShaderFisheyeVideo = null;
	
	/**
	 * Every loader follows the same pattern, differing only in the raw resource name.
	 */
	public static String loadVertexShader(Context context) {
		int vertexshader = ResourceUtil.getRaw(context, "vertexshader");
		vertexShader = readRawResource(context, vertexshader);
		return vertexShader;
	}

	public static String loadFragShaderVi(Context context) {
		int fragshadervi = ResourceUtil.getRaw(context, "fragshadervi");
		fragShaderVi = readRawResource(context, fragshadervi);
		return fragShaderVi;
	}

	public static String loadFragShaderPi(Context context) {
		int fragshaderpi = ResourceUtil.getRaw(context, "fragshaderpi");
		fragShaderPi = readRawResource(context, fragshaderpi);
		return fragShaderPi;
	}

	public static String loadVertexShaderStitch(Context context) {
		int id = ResourceUtil.getRaw(context, "vertexshaderstitch");
		vertexShaderStitch = readRawResource(context, id);
		return vertexShaderStitch;
	}

	public static String loadFragShaderStitch(Context context) {
		int id = ResourceUtil.getRaw(context, "fragshaderstitch");
		fragShaderStitch = readRawResource(context, id);
		return fragShaderStitch;
	}

	public static String loadFragShaderStitchVideo(Context context) {
		int id = ResourceUtil.getRaw(context, "fragshaderstitchvideo");
		fragShaderStitchVideo = readRawResource(context, id);
		return fragShaderStitchVideo;
	}
	
	public static String loadVertexShaderFisheye(Context context) {
		int id = ResourceUtil.getRaw(context, "vertexshader4fisheye");
		vertexShaderFisheye = readRawResource(context, id);
		return vertexShaderFisheye;
	}

	public static String loadFragShaderFisheye(Context context) {
		int id = ResourceUtil.getRaw(context, "fragshader4fisheye");
		fragShaderFisheye = readRawResource(context, id);
		return fragShaderFisheye;
	}

	public static String loadFragShaderFisheyeVideo(Context context) {
		int id = ResourceUtil.getRaw(context, "fragshader4fisheyevideo");
		fragShaderFisheyeVideo = readRawResource(context, id);
		return fragShaderFisheyeVideo;
	}
	
	
	public static String loadVertexShaderReal3d(Context context) {
		int id = ResourceUtil.getRaw(context, "vertexshaderreal3d");
		vertexShaderReal3d = readRawResource(context, id);
		return vertexShaderReal3d;
	}

	public static String loadFragShaderReal3d(Context context) {
		int id = ResourceUtil.getRaw(context, "fragmentshaderreal3d");
		fragShaderReal3d = readRawResource(context, id);
		return fragShaderReal3d;
	}

	public static String loadFragShaderVideoReal3d(Context context) {
		int id = ResourceUtil.getRaw(context, "fragmentshadervideoreal3d");
		fragShaderVideoReal3d = readRawResource(context, id);
		return fragShaderVideoReal3d;
	}

	/**
	 * Text is decoded as UTF-8 and each line gets its "\n" back, so GLSL preprocessor lines and //
	 * comments end where they did; without it a // comment would swallow the rest of the source.
	 * Any failure, a missing resource included, surfaces as an unchecked RuntimeException.
	 */
	private static String readRawResource(Context context, int resourceId)
			throws RuntimeException {
		StringBuffer sb = null;
		try {
			Resources res = context.getResources();
			InputStream is = res.openRawResource(resourceId);  
			BufferedReader br = new BufferedReader(new InputStreamReader(is,  
                    "UTF-8"));  
			sb = new StringBuffer();  
			String str = null;  
			while ((str = br.readLine()) != null) {  
                    sb.append(str);  
                    sb.append("\n");  
            }
			br.close();
			return sb.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * shaderType is a GLES20 shader type such as GL_VERTEX_SHADER or GL_FRAGMENT_SHADER. A zero
	 * handle from glCreateShader and a failed compile both end in the same exception; a failed
	 * shader is deleted first, so no handle is left behind.
	 */
	public static int compileShader(final int shaderType, final String shaderSource) {
        int shader = 0;
 
        shader = GLES20.glCreateShader(shaderType);
 
        if (shader != 0) {
            GLES20.glShaderSource(shader, shaderSource);
            GLES20.glCompileShader(shader);
 
            // Get the compilation status.
            final int[] compileStatus = new int[1];
            // A status of 0 is GL_FALSE.
            GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compileStatus, 0);
 
            // If the compilation failed, delete the shader.
            if (compileStatus[0] == 0) {
                Log.e("TAG", "Error compiling shader: " + GLES20.glGetShaderInfoLog(shader));
                GLES20.glDeleteShader(shader);
                shader = 0;
            }
        }
 
        if (shader == 0) {
            throw new RuntimeException("Error creating shader.");
        }
 
        return shader;
    }
 
    /**
     * Attribute names are bound to locations by array index, e.g. {"a_Position", "a_TexCoord"}
     * gives 0 and 1; binding has to happen before glLinkProgram to take effect, and a null array
     * leaves locations to the linker.
     */
    public static int linkProgram(int verShader, int fragShader,
            String[] attributeName) {
        int program = 0;
 
        program = GLES20.glCreateProgram();
 
        if (program != 0) {
            GLES20.glAttachShader(program, verShader);
            GLES20.glAttachShader(program, fragShader);
 
            if (attributeName != null) {
                final int size = attributeName.length;
                for (int i = 0; i < size; i++) {
                    GLES20.glBindAttribLocation(program, i, attributeName[i]);
                }
            }
 
            GLES20.glLinkProgram(program);
 
            // Get the link status.
            final int[] linkStatus = new int[1];
            GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, linkStatus, 0);
 
            // If the link failed, delete the program.
            if (linkStatus[0] == 0) {
                Log.e("TAG", "Error compiling program: "
                        + GLES20.glGetProgramInfoLog(program));
                // Only the program is deleted on failure; the two shaders stay with the caller.
                GLES20.glDeleteProgram(program);
                program = 0;
            }
        }
 
        if (program == 0) {
            throw new RuntimeException("Error creating program.");
        }
 
        return program;
    }
}
