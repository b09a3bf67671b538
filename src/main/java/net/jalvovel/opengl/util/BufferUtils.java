package net.jalvovel.opengl.util;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;

/**
 * Direct buffers in the platform's byte order, as GL calls need them.
 */
public final class BufferUtils
{
    public static IntBuffer createIntBuffer(final int n)
    {
        // Sizes in bytes: 4 ints take 4 * 32 / 8 = 16 bytes.
        return ByteBuffer.allocateDirect(n * Integer.SIZE / Byte.SIZE).order(ByteOrder.nativeOrder()).asIntBuffer();
    }
    
    private BufferUtils()
    {
    }
}
