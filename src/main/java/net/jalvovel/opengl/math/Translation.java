/*
 * Builds and applies translations on a 4x4 column-major matrix, where the offsets live at indices
 * 12 to 14.
 */
package net.jalvovel.opengl.math;

final class Translation extends Matrix
{
    protected Translation(final float x, final float y, final float z)
    {
        // The array is written row by row here, but in column-major storage x, y and z land in the
        // last column.
        super(new float[] {
            1, 0, 0, 0,
            0, 1, 0, 0,
            0, 0, 1, 0,
            x, y, z, 1
        });
    }
    
    protected Translation(float[] elements)
    {
        super(elements);
    }
    
    @Override
    public void translate(final float x, final float y, final float z)
    {
        // Right-multiplies by a translation: the last column gains the first three columns scaled
        // by x, y and z. On an identity matrix, translate(1, 2, 3) sets indices 12 to 14 to 1, 2
        // and 3.
        elements[12] += elements[0] * x + elements[4] * y + elements[8] * z;
        elements[13] += elements[1] * x + elements[5] * y + elements[9] * z;
        elements[14] += elements[2] * x + elements[6] * y + elements[10] * z;
        elements[15] += elements[3] * x + elements[7] * y + elements[11] * z;
    }
    
    @Override
    public void loadTranslation(final float x, final float y, final float z)
    {
        // Replaces the whole matrix instead of composing with it as translate does.
        elements[0] = 1;
        elements[1] = 0;
        elements[2] = 0;
        elements[3] = 0;
        elements[4] = 0;
        elements[5] = 1;
        elements[6] = 0;
        elements[7] = 0;
        elements[8] = 0;
        elements[9] = 0;
        elements[10] = 1;
        elements[11] = 0;
        elements[12] = x;
        elements[13] = y;
        elements[14] = z;
        elements[15] = 1;
    }
}
