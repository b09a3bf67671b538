/*
 * Supplies the uniform case of GLLocations. It passes the Uniform annotation type up and looks up
 * locations with glGetUniformLocation.
 */
package net.jalvovel.opengl.android;

import android.opengl.GLES20;

import net.jalvovel.opengl.Program;

final class GLUniforms extends GLLocations<Program.Uniform>
{
    public GLUniforms()
    {
        super(Program.Uniform.class);
    }
    
    @Override
    protected boolean isRequired(Program.Uniform annotation)
    {
        return annotation.required();
    }
    
    @Override
    protected int glGetLocation(int gl_program, String name)
    {
        // GL returns -1 here for a name that is not an active uniform of the linked program.
        return GLES20.glGetUniformLocation(gl_program, name);
    }
}
