/*
 * Compiles GLES20 shader source into a shader handle: vertexShader and fragmentShader pass their
 * type to shader, which creates the shader, compiles it and checks its status, deleting it on
 * failure.
 */
package net.jalvovel.opengl.android;

import android.opengl.GLES20;

/**
 * Static helpers that create and compile GLES20 shaders.
 */
public final class GLShaders
{
    public static int vertexShader(final String source)
    {
        return shader(GLES20.GL_VERTEX_SHADER, source);
    }
    
    public static int fragmentShader(final String source)
    {
        return shader(GLES20.GL_FRAGMENT_SHADER, source);
    }
    
    /**
     * Throws a RuntimeException carrying the info log when the compile status is 0.
     */
    private static int shader(final int type, final String source)
    {
        final int gl_shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(gl_shader, source);
        GLES20.glCompileShader(gl_shader);
        
        // glGetShaderiv writes its result into an array at an offset, so a one-element array at
        // offset 0 receives the compile status.
        final int[] status = new int[1];
        GLES20.glGetShaderiv(gl_shader, GLES20.GL_COMPILE_STATUS, status, 0);
        
        if (status[0] == 0) {
            // The log is read before the shader is deleted, because deleting frees the object the
            // log belongs to.
            String error = GLES20.glGetShaderInfoLog(gl_shader);
            GLES20.glDeleteShader(gl_shader);
            throw new RuntimeException(error);
        }
        return gl_shader;
    }
    
    private GLShaders()
    {
    }
}
