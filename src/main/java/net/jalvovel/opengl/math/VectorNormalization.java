/*
 * Scales this vector to unit length in place, including the w component.
 */
package net.jalvovel.opengl.math;

final class VectorNormalization extends Vector
{
    protected VectorNormalization(final float[] elements)
    {
        super(elements);
    }
    
    @Override
    public void normalize()
    {
        float len = dot(this);
        // dot(this) is the squared length. At 1e-8 or below the vector is left as is, which avoids
        // dividing by a near-zero length. Otherwise (3, 4, 0, 0) becomes (0.6, 0.8, 0, 0).
        if(len > 1.0e-08) {
            len = (float) Math.sqrt(len);
            elements[0] /= len;
            elements[1] /= len;
            elements[2] /= len;
            elements[3] /= len;
        }
    }
}
