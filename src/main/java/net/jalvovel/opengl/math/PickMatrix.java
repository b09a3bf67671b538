/*
 * A Matrix variant whose pick method first runs Check.checkViewport. Sizes below 1 or negative
 * offsets therefore raise IllegalArgumentException before anything else runs.
 */
package net.jalvovel.opengl.math;

final class PickMatrix extends Matrix
{
    public PickMatrix(float[] elements)
    {
        super(elements);
    }
    
    public void pick(final float posX, final float posY, final float delX, final float delY,
            final int x, final int y, final int width, final int height)
    {
        Check.checkViewport(x, y, width, height);
        
        throw new UnsupportedOperationException("Not implemented yet");
    }
}
