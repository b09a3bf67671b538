/*
 * Fills this matrix with a perspective projection built from a vertical field of view in radians,
 * an aspect ratio and near and far distances. All arguments are checked before anything is
 * written, so a throw leaves the matrix untouched. On success, all 16 entries are overwritten in
 * the standard OpenGL column-major layout, with -1 at index 11 and the depth offset at index 14.
 */
package net.jalvovel.opengl.math;

final class Perspective extends Matrix
{
    protected Perspective(float[] elements)
    {
        super(elements);
    }
    
    @Override
    public void perspective(float fovY, float aspect, float zNear, float zFar)
    {
        // Near must be positive and far not below near, fovY must lie in (0, π], and aspect must
        // be positive.
        if (zNear <= 0 || zFar < zNear) throw new IllegalArgumentException();
        if (fovY <= 0 || fovY > (float) Math.PI) throw new IllegalArgumentException();
        if (aspect <= 0) throw new IllegalArgumentException();
        
        // f is the cotangent of half the field of view. fovY = π/2 gives tan(π/4) = 1, so f is 1,
        // and with aspect 2 elements[0] becomes 0.5.
        final float f = 1 / (float) Math.tan(fovY / 2);
        // Near 1 and far 3 give -2, so elements[10] = 4 / -2 = -2 and elements[14] = 6 / -2 = -3.
        // Eye z = -1 then maps to depth -1 and z = -3 to +1 after the divide by w.
        final float neg_depth = zNear - zFar;
        
        elements[0] = f / aspect;
        elements[1] = 0;
        elements[2] = 0;
        elements[3] = 0;
        elements[4] = 0;
        elements[5] = f;
        elements[6] = 0;
        elements[7] = 0;
        elements[8] = 0;
        elements[9] = 0;
        elements[10] = (zFar + zNear) / neg_depth;
        // Puts -z into clip w, so the later divide by w gives the perspective shrink with
        // distance.
        elements[11] = -1;
        elements[12] = 0;
        elements[13] = 0;
        elements[14] = (2 * zNear * zFar) / neg_depth;
        elements[15] = 0;
    }
    
    /**
     * Identical to perspective except that the x scale is negated, which mirrors the horizontal
     * axis.
     */
    private void lhPerspectiveNegativeZ(float fovY, float aspect, float zNear, float zFar)
    {
        if (zNear <= 0 || zFar < zNear) throw new IllegalArgumentException();
        if (fovY <= 0 || fovY > (float) Math.PI) throw new IllegalArgumentException();
        if (aspect <= 0) throw new IllegalArgumentException();
    
        final float f = 1 / (float) Math.tan(fovY / 2);
        final float neg_depth = zNear - zFar;
    
        elements[0] = -f / aspect;
        elements[1] = 0;
        elements[2] = 0;
        elements[3] = 0;
        elements[4] = 0;
        elements[5] = f;
        elements[6] = 0;
        elements[7] = 0;
        elements[8] = 0;
        elements[9] = 0;
        elements[10] = (zFar + zNear) / neg_depth;
        elements[11] = -1;
        elements[12] = 0;
        elements[13] = 0;
        elements[14] = (2 * zNear * zFar) / neg_depth;
        elements[15] = 0;
    }
    
    private void rhPerspectivePositiveZ(float fovY, float aspect, float zNear, float zFar)
    {
        if (zNear <= 0 || zFar < zNear) throw new IllegalArgumentException();
        if (fovY <= 0 || fovY > (float) Math.PI) throw new IllegalArgumentException();
        if (aspect <= 0) throw new IllegalArgumentException();
        
        final float f = 1 / (float) Math.tan(fovY / 2);
        // Q = far / (far - near). Near 1 and far 3 give Q = 1.5, so elements[10] is 2 and
        // elements[14] is -3, mapping z = 1 to depth -1 and z = 3 to +1.
        final float Q = zFar / (zFar - zNear);
        
        elements[0] = -f / aspect;
        elements[1] = 0;
        elements[2] = 0;
        elements[3] = 0;
        elements[4] = 0;
        elements[5] = f;
        elements[6] = 0;
        elements[7] = 0;
        elements[8] = 0;
        elements[9] = 0;
        elements[10] = 2 * Q - 1;
        // w takes +z, so points in front lie on positive z. The x scale is also negated here.
        elements[11] = 1;
        elements[12] = 0;
        elements[13] = 0;
        elements[14] = -2 * Q * zNear;
        elements[15] = 0;
    }
    
    /**
     * Same positive-z depth mapping as rhPerspectivePositiveZ, but the x scale is not negated.
     */
    private void lhPerspectivePositiveZ(float fovY, float aspect, float zNear, float zFar)
    {
        if (zNear <= 0 || zFar < zNear) throw new IllegalArgumentException();
        if (fovY <= 0 || fovY > (float) Math.PI) throw new IllegalArgumentException();
        if (aspect <= 0) throw new IllegalArgumentException();
        
        final float f = 1 / (float) Math.tan(fovY / 2);
        final float Q = zFar / (zFar - zNear);
        
        elements[0] = f / aspect;
        elements[1] = 0;
        elements[2] = 0;
        elements[3] = 0;
        elements[4] = 0;
        elements[5] = f;
        elements[6] = 0;
        elements[7] = 0;
        elements[8] = 0;
        elements[9] = 0;
        elements[10] = 2 * Q - 1;
        elements[11] = 1;
        elements[12] = 0;
        elements[13] = 0;
        elements[14] = -2 * Q * zNear;
        elements[15] = 0;
    }
}
