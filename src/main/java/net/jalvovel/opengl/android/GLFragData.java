/*
 * Supplies the fragment-output case of GLLocations. It passes the FragData annotation type up and
 * looks up locations with glGetFragDataLocation.
 */
package net.jalvovel.opengl.android;

import android.opengl.GLES30;

import net.jalvovel.opengl.Program;

final class GLFragData extends GLLocations<Program.FragData>
{
    public GLFragData()
    {
        super(Program.FragData.class);
    }
    
    @Override
    protected boolean isRequired(Program.FragData annotation)
    {
        return annotation.required();
    }
    
    @Override
    protected int glGetLocation(int gl_program, String name)
    {
        // This call belongs to GLES30, so it needs an OpenGL ES 3.0 context.
        return GLES30.glGetFragDataLocation(gl_program, name);
    }
}
