/*
 * Turns two GLSL source strings into one linked GL program. The constructor only stores the
 * sources. onInit compiles each one through compileShader, links them and checks the link status,
 * and throws with GL's info log on any failure. Subclasses then reach the program through program
 * and getUniformLocation, so nothing here touches GL before onInit.
 */
package com.zendaza.argo.WebRTC.Filter;

import android.opengl.GLES20;

/**
 * Base of the GL shader filters: it holds a vertex and a fragment shader, and onInit() compiles
 * and links them into a program (on a thread with a current GL context). Subclasses look up their
 * own uniforms in onInit() after calling super.
 */
public class GlShaderFilter {
    private final String vertexShader;
    private final String fragmentShader;
    /**
     * Holds 0 until onInit links successfully and is set back to 0 when linking fails, so a
     * nonzero value means a linked program.
     */
    protected int program;
    /**
     * -1 is the value glGetUniformLocation returns for a name it cannot find; these stay -1 unless
     * a subclass assigns them.
     */
    protected int xUnitLoc = -1;
    protected int coeffsLoc = -1;

    public GlShaderFilter(String vertexShader, String fragmentShader) {
        this.vertexShader = vertexShader;
        this.fragmentShader = fragmentShader;
    }

    public void onInit() {
        int vertex = compileShader(GLES20.GL_VERTEX_SHADER, vertexShader);
        int fragment = compileShader(GLES20.GL_FRAGMENT_SHADER, fragmentShader);
        program = GLES20.glCreateProgram();
        // 0 is the handle GL returns when it cannot create a program.
        if (program == 0) {
            throw new RuntimeException("glCreateProgram() failed. GLES20 error: " + GLES20.glGetError());
        }
        GLES20.glAttachShader(program, vertex);
        GLES20.glAttachShader(program, fragment);
        GLES20.glLinkProgram(program);
        int[] linkStatus = new int[1];
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, linkStatus, 0);
        if (linkStatus[0] != GLES20.GL_TRUE) {
            String log = GLES20.glGetProgramInfoLog(program);
            GLES20.glDeleteProgram(program);
            program = 0;
            throw new RuntimeException("Could not link program: " + log);
        }
        // The shaders are owned by the program from here on.
        GLES20.glDeleteShader(vertex);
        GLES20.glDeleteShader(fragment);
    }

    /**
     * Valid only after onInit has linked; before that, program is 0.
     */
    public int getUniformLocation(String label) {
        return GLES20.glGetUniformLocation(program, label);
    }

    private static int compileShader(int shaderType, String source) {
        int shader = GLES20.glCreateShader(shaderType);
        if (shader == 0) {
            throw new RuntimeException("glCreateShader() failed. GLES20 error: " + GLES20.glGetError());
        }
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] compileStatus = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compileStatus, 0);
        // On failure the shader is deleted before the throw, so the caller never gets a handle it
        // would have to clean up.
        if (compileStatus[0] != GLES20.GL_TRUE) {
            String log = GLES20.glGetShaderInfoLog(shader);
            GLES20.glDeleteShader(shader);
            throw new RuntimeException("Could not compile shader " + shaderType + ": " + log);
        }
        return shader;
    }
}
