package net.jalvovel.opengl.math;

/**
 * Vector of four elements, x, y, z and w, over a shared array. Each operation is carried out by
 * the subclass that holds it, on this vector's own elements.
 */
public class Vector
{
    protected final float[] elements;
    
    public Vector(final float[] elements)
    {
        // Kept without copying, so the array must hold at least 4 floats.
        this.elements = elements;
    }
    
    /**
     * Sums the products of all four components.
     */
    public float dot(final Vector other)
    {
        // w is included: (1,2,3,1)·(1,1,1,1) = 7. Set w to 0 for a three-component dot product.
        return elements[0] * other.elements[0]
                + elements[1] * other.elements[1]
                + elements[2] * other.elements[2]
                + elements[3] * other.elements[3];
    }
    
    public void hnormalize()
    {
        new HomogenousNormalization(elements).hnormalize();
    }
    
    public void min(final Vector right)
    {
        new VectorMin(elements).min(right);
    }
    
    public void min(final Vector left, final Vector right)
    {
        new VectorMin(elements).min(left, right);
    }
    
    public void normalize()
    {
        new VectorNormalization(elements).normalize();
    }
}
