package net.jalvovel.opengl.android;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;

/**
 * Sets each public int field of an object that carries the annotation A to the location of the
 * program variable of the same name.
 */
abstract class GLLocations<A extends Annotation>
{
    private final Class<A> annotation;
    
    protected GLLocations(final Class<A> annotation)
    {
        this.annotation = annotation;
    }
    
    /**
     * Says from the annotation whether a variable the program lacks is an error.
     */
    protected abstract boolean isRequired(A annotation);
    
    /**
     * Returns -1 when the program has no such variable.
     */
    protected abstract int glGetLocation(int gl_program, String name);
    
    /**
     * Only attributes can be bound to a chosen location before linking.
     */
    protected void glBindLocation(int gl_program, String name, int index)
    {
        throw new UnsupportedOperationException(annotation.getSimpleName() + " locations cannot be bound");
    }
    
    /**
     * Throws when a required variable gets no location.
     */
    void locations(final int gl_program, final Object object)
    {
        // getFields returns only public fields, inherited ones included, so private fields are
        // never set.
        for (final Field field : object.getClass().getFields()) {
            final A a = field.getAnnotation(annotation);
            // Fields without the annotation, or not of type int, are skipped, since setInt needs
            // an int field.
            if (a == null || field.getType() != int.class) {
                continue;
            }
            final int location = glGetLocation(gl_program, field.getName());
            // An optional variable the program lacks still gets -1 written into its field.
            if (location == -1 && isRequired(a)) {
                throw new RuntimeException(annotation.getSimpleName() + " " + field.getName() + " not found in program " + gl_program);
            }
            try {
                field.setInt(object, location);
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            }
        }
    }
}
