package net.jalvovel.opengl.math;

/**
 * Column-major 4x4 matrix over a shared array of 16 elements. Each operation is carried out by the
 * subclass that holds it, on this matrix's own elements.
 */
public class Matrix
{
    protected final float[] elements;
    
    public Matrix(final float[] elements)
    {
        // The array is kept, not copied, so writes show in the caller's array. It must hold at
        // least 16 floats.
        this.elements = elements;
    }
    
    /**
     * Sets this matrix to the inverse of source, which may be this matrix.
     */
    public boolean invert(final Matrix source)
    {
        // Each call wraps this same array, so the result lands in this matrix.
        return new MatrixInverse(elements).invert(source);
    }
    
    public boolean invert(final Matrix source, final float epsilon)
    {
        return new MatrixInverse(elements).invert(source, epsilon);
    }
    
    public void transpose()
    {
        new MatrixTranspose(elements).transpose();
    }
    
    public void transpose(final Matrix source)
    {
        new MatrixTranspose(elements).transpose(source);
    }
    
    public void perspective(final float fovY, final float aspect, final float zNear, final float zFar)
    {
        // The result replaces all of this matrix's elements.
        new Perspective(elements).perspective(fovY, aspect, zNear, zFar);
    }
    
    public void translate(final float x, final float y, final float z)
    {
        new Translation(elements).translate(x, y, z);
    }
    
    public void loadTranslation(final float x, final float y, final float z)
    {
        new Translation(elements).loadTranslation(x, y, z);
    }
}
