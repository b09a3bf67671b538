/*
 * Supplies the vertex-attribute case of GLLocations. Its constructor passes the Attribute
 * annotation type up, and its hooks read the required flag, look up a location with
 * glGetAttribLocation and bind one with glBindAttribLocation.
 */
package net.jalvovel.opengl.android;

import android.opengl.GLES20;

import net.jalvovel.opengl.Program;

final class GLAttributes extends GLLocations<Program.Attribute>
{
    public GLAttributes()
    {
        super(Program.Attribute.class);
    }
    
    @Override
    protected boolean isRequired(Program.Attribute annotation)
    {
        return annotation.required();
    }
    
    @Override
    protected int glGetLocation(int gl_program, String name)
    {
        return GLES20.glGetAttribLocation(gl_program, name);
    }
    
    @Override
    protected void glBindLocation(int gl_program, String name, int index)
    {
        // The GL call takes the index before the name, the reverse of this method's parameter
        // order.
        GLES20.glBindAttribLocation(gl_program, index, name);
    }
}
