/*
 * Static helpers that build and tear down OpenGL ES program objects. program creates a program,
 * attaches the given shaders and calls linkProgram, which reads the link status and throws with
 * the info log on failure. deleteProgramAndShaders looks up the shaders attached to a program,
 * deletes them and then deletes the program.
 */
package net.jalvovel.opengl.android;

import android.opengl.GLES20;

import java.nio.IntBuffer;

import net.jalvovel.opengl.util.BufferUtils;

public final class GLPrograms
{
    /**
     * Creates a program, attaches every given shader and links it. Throws if linking fails, and
     * then deletes the program.
     */
    public static int program(int... gl_shaders)
    {
        final int gl_program = GLES20.glCreateProgram();
        for(final int shader: gl_shaders) {
            GLES20.glAttachShader(gl_program, shader);
        }
        try {
            linkProgram(gl_program);
        } catch (RuntimeException e) {
            // Removes the half-built program so a failed link leaves no program object behind. The
            // shaders passed in are not deleted here.
            GLES20.glDeleteProgram(gl_program);
            throw e;
        }
        return gl_program;
    }
    
    static void linkProgram(final int gl_program)
    {
        GLES20.glLinkProgram(gl_program);
        
        final int[] status = new int[1];
        GLES20.glGetProgramiv(gl_program, GLES20.GL_LINK_STATUS, status, 0);
        
        // A status of zero means linking failed, and the program's info log becomes the exception
        // message.
        if (status[0] == 0) {
            throw new RuntimeException(GLES20.glGetProgramInfoLog(gl_program));
        }
    }
    
    static void deleteProgramAndShaders(final int gl_program)
    {
        // Does nothing when the name is not a program object, for example zero.
        if (GLES20.glIsProgram(gl_program)) {
            // At most five shader names are fetched, and count receives how many were actually
            // written into gl_shaders.
            final int MAX = 5;
            final IntBuffer count = BufferUtils.createIntBuffer(1);
            final IntBuffer gl_shaders = BufferUtils.createIntBuffer(MAX);
            
            GLES20.glGetAttachedShaders(gl_program, MAX, count, gl_shaders);
            
            for (int i = 0; i < count.get(0); ++i) {
                // Skips entries that GL does not report as shader objects.
                if (GLES20.glIsShader(gl_shaders.get(i))) {
                    GLES20.glDeleteShader(gl_shaders.get(i));
                }
            }
            
            GLES20.glDeleteProgram(gl_program);
        }
    }
    
    private GLPrograms()
    {
    }
}
