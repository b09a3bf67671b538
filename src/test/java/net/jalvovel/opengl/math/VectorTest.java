/*
 * Checks Vector methods that change the wrapped float[4] in place: hnormalize, componentwise min
 * against one or two other vectors, and normalize, each with its zero or near-zero case.
 */
package net.jalvovel.opengl.math;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

public class VectorTest
{
    @Test
    public void hnormalizeDividesByWUnlessItIsZero()
    {
        // Dividing by w 2 gives 1, 2, 3 with w 1.
        final float[] point = {2, 4, 6, 2};
        new Vector(point).hnormalize();
        assertArrayEquals(new float[] {1, 2, 3, 1}, point, 0);

        // A w of 0 marks a direction, which is left as it is rather than divided by zero.
        final float[] direction = {2, 4, 6, 0};
        new Vector(direction).hnormalize();
        assertArrayEquals(new float[] {2, 4, 6, 0}, direction, 0);
    }

    @Test
    public void minTakesEachComponentsSmallest()
    {
        final float[] own = {1, 5, -2, 7};
        final Vector vector = new Vector(own);
        vector.min(new Vector(new float[] {3, 4, -3, 7}));
        assertArrayEquals(new float[] {1, 4, -3, 7}, own, 0);

        // With two arguments, each component becomes the smaller of those two vectors' entries,
        // and the vector's own values are ignored, so the third entry goes from -3 to 9.
        vector.min(new Vector(new float[] {0, 9, 9, 9}), new Vector(new float[] {9, -1, 9, 2}));
        assertArrayEquals(new float[] {0, -1, 9, 2}, own, 0);
    }

    @Test
    public void normalizeScalesToUnitLengthUnlessNearlyZero()
    {
        // The length is sqrt(9 + 16) = 5, so 3, 0, 4 becomes 0.6, 0, 0.8.
        final float[] v = {3, 0, 4, 0};
        new Vector(v).normalize();
        assertArrayEquals(new float[] {0.6f, 0, 0.8f, 0}, v, 1e-6f);

        // A length of 1e-5 counts as nearly zero, so the vector is left unscaled.
        final float[] tiny = {1e-5f, 0, 0, 0};
        new Vector(tiny).normalize();
        assertArrayEquals(new float[] {1e-5f, 0, 0, 0}, tiny, 0);
    }
}
