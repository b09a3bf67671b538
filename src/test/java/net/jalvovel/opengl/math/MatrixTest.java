/*
 * Checks Matrix, which wraps a caller's column-major float[16] and writes its results into that
 * array, so each test reads the array after a call. A local multiply and an identity array confirm
 * inverses. The other tests compare the array against hand-worked values for transpose, translate,
 * loadTranslation and perspective. One test calls Check.checkViewport with a viewport whose x
 * equals its width.
 */
package net.jalvovel.opengl.math;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MatrixTest
{
    private static final float[] IDENTITY = {1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1};

    /** A rotation about z, a scale and a translation, column-major. */
    private static float[] sample()
    {
        return new float[] {0, 2, 0, 0, -3, 0, 0, 0, 0, 0, 4, 0, 5, 6, 7, 1};
    }

    /**
     * Computes the column-major product a times b. The entry at column c and row row sums a's
     * entries along that row times b's entries down column c, with k stepping through both.
     */
    private static float[] multiply(final float[] a, final float[] b)
    {
        final float[] r = new float[16];
        for (int c = 0; c < 4; ++c)
            for (int row = 0; row < 4; ++row)
                for (int k = 0; k < 4; ++k)
                    r[4 * c + row] += a[4 * k + row] * b[4 * c + k];
        return r;
    }

    @Test
    public void invertGivesTheInverseFromAnotherMatrixAndInPlace()
    {
        final float[] inverse = new float[16];
        // invert reports success with true and writes the inverse into the target's array.
        // Multiplying sample by that inverse must give the identity.
        assertTrue(new Matrix(inverse).invert(new Matrix(sample())));
        assertArrayEquals(IDENTITY, multiply(sample(), inverse), 1e-6f);

        final float[] same = sample();
        final Matrix matrix = new Matrix(same);
        // Inverting a matrix into itself must give the same result as inverting into a separate
        // array.
        assertTrue(matrix.invert(matrix));
        assertArrayEquals(inverse, same, 1e-6f);
    }

    @Test
    public void aSingularMatrixIsRefusedBelowEpsilonAndLeftAsItWas()
    {
        // The second column (2,4) is twice the first (1,2), so the upper 2x2 block, and with it
        // the whole determinant, is 0, below the epsilon.
        final float[] singular = {1, 2, 0, 0, 2, 4, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1};
        final float[] target = sample();
        assertFalse(new Matrix(target).invert(new Matrix(singular), 1e-6f));
        // A refused inversion writes nothing, so the target still holds sample's values.
        assertArrayEquals(sample(), target, 0);
        // The same epsilon accepts sample, whose determinant is 24.
        assertTrue(new Matrix(target).invert(new Matrix(sample()), 1e-6f));
        assertArrayEquals(IDENTITY, multiply(sample(), target), 1e-6f);
    }

    @Test
    public void transposeInPlaceAndFromASource()
    {
        // Transposing moves the offset 5, 6, 7 from the last column into the last row, the fourth
        // entry of each of the first three columns.
        final float[] expected = {0, -3, 0, 5, 2, 0, 0, 6, 0, 0, 4, 7, 0, 0, 0, 1};
        final float[] own = sample();
        new Matrix(own).transpose();
        assertArrayEquals(expected, own, 0);

        final float[] target = new float[16];
        final float[] source = sample();
        new Matrix(target).transpose(new Matrix(source));
        assertArrayEquals(expected, target, 0);
        // Transposing from a source leaves the source's array unchanged.
        assertArrayEquals(sample(), source, 0);
    }

    @Test
    public void translateMovesInTheMatrixFrameAndLoadTranslationReplacesIt()
    {
        final float[] elements = sample();
        final Matrix matrix = new Matrix(elements);
        matrix.translate(1, 1, 1);
        // x goes to (0, 2, 0), y to (-3, 0, 0), z to (0, 0, 4), added to the old offset.
        assertArrayEquals(new float[] {2, 8, 11, 1}, new float[] {elements[12], elements[13], elements[14], elements[15]}, 0);

        // loadTranslation overwrites all sixteen entries, dropping the rotation and scale: the
        // identity with 1, 2, 3 in the last column.
        matrix.loadTranslation(1, 2, 3);
        assertArrayEquals(new float[] {1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, 1, 2, 3, 1}, elements, 0);
    }

    @Test
    public void perspectiveMapsNearAndFarToTheDepthRange()
    {
        final float[] elements = sample();
        // A field of view of pi/2 gives 1/tan(pi/4) = 1, and aspect 2 divides that to 0.5 for x.
        // With near 1 and far 3, (far+near)/(near-far) = -2 and 2*far*near/(near-far) = -3. The -1
        // copies -z into w.
        new Matrix(elements).perspective((float) Math.PI / 2, 2, 1, 3);
        assertArrayEquals(new float[] {0.5f, 0, 0, 0, 0, 1, 0, 0, 0, 0, -2, -1, 0, 0, -3, 0}, elements, 1e-6f);
    }

    @Test(expected = IllegalArgumentException.class)
    public void perspectiveRefusesAFarPlaneBeforeTheNearOne()
    {
        // Near is 2 and far is 1, so the far plane lies before the near one.
        new Matrix(new float[16]).perspective(1, 1, 2, 1);
    }

    @Test
    public void aViewportMayStartPastItsOwnWidth()
    {
        // The right half of a 1920x1080 screen split in two.
        Check.checkViewport(960, 0, 960, 1080);
    }
}
