/*
 * Holds the usage enumeration for buffers; the class itself cannot be instantiated.
 */
package net.jalvovel.opengl;

public final class Buffer
{
    private Buffer()
    {
    }
    
    public enum Usage
    {
        STREAM_DRAW,
        STREAM_READ,
        STREAM_COPY,
        STATIC_DRAW,
        STATIC_READ,
        STATIC_COPY,
        DYNAMIC_DRAW,
        DYNAMIC_READ,
        DYNAMIC_COPY
    }
}
