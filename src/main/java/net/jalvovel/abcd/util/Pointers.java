/*
 * Tracks touch pointers in fixed slots indexed by pointer id, keeping for each whether it is down
 * and its last position; ids outside 0 to n-1 are ignored.
 */
package net.jalvovel.abcd.util;

public final class Pointers {
    private final float[] pointersX, pointersY;
    private final boolean[] pointers;

    public Pointers(int n) {
        pointers = new boolean[n];
        pointersX = new float[n];
        pointersY = new float[n];
    }

    public int count() {
        return pointers.length;
    }

    /**
     * Copies the slot's last x and y into output even when the pointer is up, and returns whether
     * it is down; i must be in range.
     */
    public boolean get(int i, float[] output) {
        output[0] = pointersX[i];
        output[1] = pointersY[i];
        return pointers[i];
    }

    public void onDown(int pointerId, float x, float y) {
        if(pointerId >= 0 && pointerId < pointers.length) {
            pointers[pointerId] = true;
            pointersX[pointerId] = x;
            pointersY[pointerId] = y;
        }
    }

    public void onMove(int pointerId, float x, float y) {
        if(pointerId >= 0 && pointerId < pointers.length) {
            pointers[pointerId] = true;
            pointersX[pointerId] = x;
            pointersY[pointerId] = y;
        }
    }

    /**
     * A released pointer keeps its release position.
     */
    public void onUp(int pointerId, float x, float y) {
        if(pointerId >= 0 && pointerId < pointers.length) {
            pointers[pointerId] = false;
            pointersX[pointerId] = x;
            pointersY[pointerId] = y;
        }
    }
}
