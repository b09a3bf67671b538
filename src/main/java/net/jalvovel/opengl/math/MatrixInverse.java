/*
 * Inverts a 4x4 matrix into this one by the adjugate method: the determinant is expanded in full,
 * and each result entry is the matching cofactor divided by it. Both invert overloads go through
 * invertMatrix, and the overload without a tolerance passes epsilon 0. Results are written
 * straight into elements, so the source is cloned first when it is that same array.
 */
package net.jalvovel.opengl.math;

final class MatrixInverse extends Matrix
{
    protected MatrixInverse(float[] elements)
    {
        super(elements);
    }
    
    @Override
    public boolean invert(final Matrix source)
    {
        // Because Math.abs(det) < 0 is never true, this overload never takes the false branch and
        // returns true for every input.
        return invertMatrix(source.elements);
    }
    
    @Override
    public boolean invert(final Matrix source, final float epsilon)
    {
        // Returns false, leaving this matrix unchanged, when the source determinant's magnitude is
        // below epsilon.
        return invertMatrix(source.elements, epsilon);
    }
    
    private boolean invertMatrix(final float[] source)
    {
        return invertMatrix(source, 0);
    }
    
    private boolean invertMatrix(final float[] source, final float epsilon)
    {
        // Inverting in place, as in m.invert(m), would overwrite entries that later cofactors
        // still read, so a private copy is taken. Any other source is read directly and is not
        // modified.
        final float[] src = (source == this.elements) ? source.clone() : source;
        
        // Full Leibniz expansion: 24 signed products of four entries, one for each permutation. A
        // transpose has the same determinant, and the inverse of a transpose is the transpose of
        // the inverse, so these formulas work the same for row-major and column-major storage.
        final float det =
                src[0] * src[5] * src[10] * src[15]
                + src[0] * src[9] * src[14] * src[7]
                + src[0] * src[13] * src[6] * src[11]
                + src[4] * src[1] * src[14] * src[11]
                + src[4] * src[9] * src[2] * src[15]
                + src[4] * src[13] * src[10] * src[3]
                + src[8] * src[1] * src[6] * src[15]
                + src[8] * src[5] * src[14] * src[3]
                + src[8] * src[13] * src[2] * src[7]
                + src[12] * src[1] * src[10] * src[7]
                + src[12] * src[5] * src[2] * src[11]
                + src[12] * src[9] * src[6] * src[3]
                - src[0] * src[5] * src[14] * src[11]
                - src[0] * src[9] * src[6] * src[15]
                - src[0] * src[13] * src[10] * src[7]
                - src[4] * src[1] * src[10] * src[15]
                - src[4] * src[9] * src[14] * src[3]
                - src[4] * src[13] * src[2] * src[11]
                - src[8] * src[1] * src[14] * src[7]
                - src[8] * src[5] * src[2] * src[15]
                - src[8] * src[13] * src[6] * src[3]
                - src[12] * src[1] * src[6] * src[11]
                - src[12] * src[5] * src[10] * src[3]
                - src[12] * src[9] * src[2] * src[7];
        
        // A determinant this close to zero counts as singular. With epsilon 1e-6, a det of 1e-7
        // returns false before any entry is written.
        if (Math.abs(det) < epsilon)
            return false;
        
        // Each entry is a 3x3 cofactor divided by det. For a diagonal matrix with 2, 4, 8 and 1,
        // det is 64 and this entry becomes 4 * 8 * 1 / 64 = 0.5, the reciprocal of 2.
        elements[0] = (
                src[5] * src[10] * src[15]
                        + src[9] * src[14] * src[7]
                        + src[13] * src[6] * src[11]
                        - src[5] * src[14] * src[11]
                        - src[9] * src[6] * src[15]
                        - src[13] * src[10] * src[7]) / det;
        // This entry uses the minor that drops src[1]'s row and column (indices 0 to 3 and 5, 9,
        // 13), so it is the cofactor of src[1]. That cross-over is the transpose inside the
        // adjugate.
        elements[4] = (
                src[4] * src[14] * src[11]
                        + src[8] * src[6] * src[15]
                        + src[12] * src[10] * src[7]
                        - src[4] * src[10] * src[15]
                        - src[8] * src[14] * src[7]
                        - src[12] * src[6] * src[11]) / det;
        elements[8] = (
                src[4] * src[9] * src[15]
                        + src[8] * src[13] * src[7]
                        + src[12] * src[5] * src[11]
                        - src[4] * src[13] * src[11]
                        - src[8] * src[5] * src[15]
                        - src[12] * src[9] * src[7]) / det;
        elements[12] = (
                src[4] * src[13] * src[10]
                        + src[8] * src[5] * src[14]
                        + src[12] * src[9] * src[6]
                        - src[4] * src[9] * src[14]
                        - src[8] * src[13] * src[6]
                        - src[12] * src[5] * src[10]) / det;
        elements[1] = (
                src[1] * src[14] * src[11]
                        + src[9] * src[2] * src[15]
                        + src[13] * src[10] * src[3]
                        - src[1] * src[10] * src[15]
                        - src[9] * src[14] * src[3]
                        - src[13] * src[2] * src[11]) / det;
        elements[5] = (
                src[0] * src[10] * src[15]
                        + src[8] * src[14] * src[3]
                        + src[12] * src[2] * src[11]
                        - src[0] * src[14] * src[11]
                        - src[8] * src[2] * src[15]
                        - src[12] * src[10] * src[3]) / det;
        elements[9] = (
                src[0] * src[13] * src[11]
                        + src[8] * src[1] * src[15]
                        + src[12] * src[9] * src[3]
                        - src[0] * src[9] * src[15]
                        - src[8] * src[13] * src[3]
                        - src[12] * src[1] * src[11]) / det;
        elements[13] = (
                src[0] * src[9] * src[14]
                        + src[8] * src[13] * src[2]
                        + src[12] * src[1] * src[10]
                        - src[0] * src[13] * src[10]
                        - src[8] * src[1] * src[14]
                        - src[12] * src[9] * src[2]) / det;
        // Same pattern: elements[2] comes from the cofactor of src[8]. The mirrored index pairs
        // 1/4, 2/8, 3/12, 6/9, 7/13 and 11/14 swap roles this way throughout.
        elements[2] = (
                src[1] * src[6] * src[15]
                        + src[5] * src[14] * src[3]
                        + src[13] * src[2] * src[7]
                        - src[1] * src[14] * src[7]
                        - src[5] * src[2] * src[15]
                        - src[13] * src[6] * src[3]) / det;
        elements[6] = (
                src[0] * src[14] * src[7]
                        + src[4] * src[2] * src[15]
                        + src[12] * src[6] * src[3]
                        - src[0] * src[6] * src[15]
                        - src[4] * src[14] * src[3]
                        - src[12] * src[2] * src[7]) / det;
        elements[10] = (
                src[0] * src[5] * src[15]
                        + src[4] * src[13] * src[3]
                        + src[12] * src[1] * src[7]
                        - src[0] * src[13] * src[7]
                        - src[4] * src[1] * src[15]
                        - src[12] * src[5] * src[3]) / det;
        elements[14] = (
                src[0] * src[13] * src[6]
                        + src[4] * src[1] * src[14]
                        + src[12] * src[5] * src[2]
                        - src[0] * src[5] * src[14]
                        - src[4] * src[13] * src[2]
                        - src[12] * src[1] * src[6]) / det;
        elements[3] = (
                src[1] * src[10] * src[7]
                        + src[5] * src[2] * src[11]
                        + src[9] * src[6] * src[3]
                        - src[1] * src[6] * src[11]
                        - src[5] * src[10] * src[3]
                        - src[9] * src[2] * src[7]) / det;
        elements[7] = (
                src[0] * src[6] * src[11]
                        + src[4] * src[10] * src[3]
                        + src[8] * src[2] * src[7]
                        - src[0] * src[10] * src[7]
                        - src[4] * src[2] * src[11]
                        - src[8] * src[6] * src[3]) / det;
        elements[11] = (
                src[0] * src[9] * src[7]
                        + src[4] * src[1] * src[11]
                        + src[8] * src[5] * src[3]
                        - src[0] * src[5] * src[11]
                        - src[4] * src[9] * src[3]
                        - src[8] * src[1] * src[7]) / det;
        // Uses only the upper-left 3x3 block. For a pure translation matrix that block is the
        // identity and det is 1, so this entry stays 1.
        elements[15] = (
                src[0] * src[5] * src[10]
                        + src[4] * src[9] * src[2]
                        + src[8] * src[1] * src[6]
                        - src[0] * src[9] * src[6]
                        - src[4] * src[1] * src[10]
                        - src[8] * src[5] * src[2]) / det;
        
        // All 16 entries have been overwritten by this point.
        return true;
    }
}
