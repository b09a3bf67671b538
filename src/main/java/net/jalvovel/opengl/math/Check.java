/*
 * Argument checks for viewport and depth-range values. Each violation throws
 * IllegalArgumentException with no message.
 */
package net.jalvovel.opengl.math;

final class Check
{
    /**
     * Width and height must be at least 1, and the offsets not negative.
     */
    static void checkViewport(final int x, final int y, final int width, final int height)
    {
        if (width < 1 || height < 1) {
            throw new IllegalArgumentException();
        }
        
        if (x < 0 || y < 0) {
            throw new IllegalArgumentException();
        }
    }
    
    static void checkDepthRange(final float near, final float far)
    {
        // Both values must lie in [0, 1], with near not past far. For example, near 0.2 with far
        // 0.1 fails, while equal values pass.
        final boolean valid = 0 <= near
                && 1 >= far
                && near <= far;
        
        if (!valid) {
            throw new IllegalArgumentException();
        }
    }
}
