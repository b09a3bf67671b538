/*
 * Transposes a 4x4 matrix held in a 16-float array, either in place or from another matrix into
 * this one. The in-place path swaps the six pairs across the diagonal. The copy path writes all 16
 * entries, moving each off-diagonal value to its mirror index.
 */
package net.jalvovel.opengl.math;

final class MatrixTranspose extends Matrix
{
    protected MatrixTranspose(float[] elements)
    {
        super(elements);
    }
    
    @Override
    public void transpose()
    {
        MatrixTranspose.transposeElements(elements);
    }
    
    @Override
    public void transpose(final Matrix source)
    {
        transposeMatrix(source.elements);
    }
    
    private void transposeMatrix(final float[] source)
    {
        // Copying entry by entry would overwrite values before they are read when the source is
        // this matrix, so the swapping routine is used instead.
        if (source == elements) {
            transposeElements(elements);
        } else {
            // The diagonal entries 0, 5, 10 and 15 keep their place. Every other entry goes to its
            // mirror, for example source[1] to elements[4] and source[4] to elements[1].
            elements[0] = source[0];
            elements[5] = source[5];
            elements[10] = source[10];
            elements[15] = source[15];
            elements[4] = source[1];
            elements[1] = source[4];
            elements[8] = source[2];
            elements[2] = source[8];
            elements[12] = source[3];
            elements[3] = source[12];
            elements[9] = source[6];
            elements[6] = source[9];
            elements[13] = source[7];
            elements[7] = source[13];
            elements[14] = source[11];
            elements[11] = source[14];
        }
    }
    
    /**
     * Swaps each of the six mirrored pairs through a temporary. The diagonal needs no move, so 12
     * of the 16 entries change.
     */
    private static void transposeElements(final float[] elements)
    {
        float tmp;

        tmp = elements[4];
        elements[4] = elements[1];
        elements[1] = tmp;

        tmp = elements[8];
        elements[8] = elements[2];
        elements[2] = tmp;

        tmp = elements[12];
        elements[12] = elements[3];
        elements[3] = tmp;

        tmp = elements[9];
        elements[9] = elements[6];
        elements[6] = tmp;

        tmp = elements[13];
        elements[13] = elements[7];
        elements[7] = tmp;

        tmp = elements[14];
        elements[14] = elements[11];
        elements[11] = tmp;
    }
}
