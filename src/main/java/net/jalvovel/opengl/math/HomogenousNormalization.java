/*
 * Divides x, y and z by w and sets w to 1, so (2, 4, 6, 2) becomes (1, 2, 3, 1). A vector with w
 * equal to zero is left unchanged.
 */
package net.jalvovel.opengl.math;

final class HomogenousNormalization extends Vector
{
    protected HomogenousNormalization(final float[] elements)
    {
        super(elements);
    }
    
    @Override
    public void hnormalize()
    {
        final float w = elements[3];
        if(w != 0) {
            elements[0] /= w;
            elements[1] /= w;
            elements[2] /= w;
            elements[3] = 1;
        }
    }
}
