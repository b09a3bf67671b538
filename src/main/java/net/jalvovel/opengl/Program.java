/*
 * Declares three field annotations that are kept at runtime so reflection can read them: one for
 * fragment outputs, one for uniforms and one for vertex attributes. Each has a required flag.
 */
package net.jalvovel.opengl;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

public final class Program
{
    @Documented
    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.FIELD)
    public @interface FragData
    {
        boolean required() default false;
    }
    
    @Documented
    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.FIELD)
    public @interface Uniform
    {
        boolean required() default false;
    }
    
    @Documented
    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.FIELD)
    public @interface Attribute
    {
        boolean required() default false;
    }
}
