/*
 * Sets each component of this vector to the smaller of two operands, either this vector and
 * another or two given vectors.
 */
package net.jalvovel.opengl.math;

final class VectorMin extends Vector
{
    protected VectorMin(float[] elements)
    {
        super(elements);
    }
    
    @Override
    public void min(final Vector right)
    {
        min(elements, right.elements);
    }
    
    @Override
    public void min(final Vector left, final Vector right)
    {
        min(left.elements, right.elements);
    }
    
    /**
     * Each index reads both operands before writing, so either operand may be this vector. For
     * example, (1, 5, 2, 0) and (3, 4, 2, -1) give (1, 4, 2, -1).
     */
    private void min(final float[] left, final float[] right)
    {
        elements[0] = Math.min(left[0], right[0]);
        elements[1] = Math.min(left[1], right[1]);
        elements[2] = Math.min(left[2], right[2]);
        elements[3] = Math.min(left[3], right[3]);
    }
}
