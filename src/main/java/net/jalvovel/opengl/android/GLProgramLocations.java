package net.jalvovel.opengl.android;

/**
 * Fills an object's annotated fields with the locations of a linked program's variables.
 */
public final class GLProgramLocations
{
    public static void attributes(final int gl_program, final Object attributes)
    {
        // Locations are only read here, never bound, so the program must already be linked.
        new GLAttributes().locations(gl_program, attributes);
    }
    
    public static void uniforms(final int gl_program, final Object uniforms)
    {
        new GLUniforms().locations(gl_program, uniforms);
    }
    
    private GLProgramLocations()
    {
    }
}
