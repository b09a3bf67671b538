/*
 * OpenGL ES 2.0 helpers, to be called on the thread that owns the current GL context: an error
 * check that throws, and creation and refilling of 2D textures from Android bitmaps.
 */
package net.jalvovel.abcd.util;

import static android.opengl.GLES20.*;

import android.graphics.Bitmap;
import android.util.Log;

public final class GLUtils {

    public static void checkGlError() {
        checkGlError(null);
    }

    public static void checkGlError(String message) {
        if(message == null) message = "glError: ";

        // Only one error is read per call, so errors queued earlier show up on later checks.
        int error = glGetError();
        if(error != GL_NO_ERROR) {
            Log.e("GL-error", message+": "+error);
            throw new RuntimeException(message + ": " + error);
        }
    }

    private static boolean isPowerOfTwo(int wh) {
        // Clearing the lowest set bit leaves 0 only for powers of two: 64 & 63 is 0, while 48 & 47
        // is 32. The wh > 0 test rules out 0.
        return (wh & (wh-1)) == 0 && wh > 0;
    }

    public static int newTexture(Bitmap bitmap) {
        if(!(isPowerOfTwo(bitmap.getWidth()) && isPowerOfTwo(bitmap.getHeight()))) throw new IllegalArgumentException("Bitmap["+bitmap.getWidth()+", "+bitmap.getHeight()+"] is not a power of two!");

        int[] textureName = new int[1];
        glGenTextures(1, textureName, 0);
        int texture = textureName[0];

        glBindTexture(GL_TEXTURE_2D, texture);
        // Alignment 1 lets rows of any byte width upload; afterwards it is set back to 4, the GL
        // default.
        glPixelStorei(GL_UNPACK_ALIGNMENT, 1);
        android.opengl.GLUtils.texImage2D(GL_TEXTURE_2D, 0, bitmap, 0);
        glPixelStorei(GL_UNPACK_ALIGNMENT, 4);

        // Clamped edges and linear filtering with no mipmaps.
        glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_WRAP_S, GL_CLAMP_TO_EDGE);
        glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_WRAP_T, GL_CLAMP_TO_EDGE);
        glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_MAG_FILTER, GL_LINEAR);
        glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_MIN_FILTER, GL_LINEAR);

        glBindTexture(GL_TEXTURE_2D, 0);
        return texture;
    }

    public static void updateTexture(int texture, Bitmap bitmap) {
        if(texture != 0) {
            glBindTexture(GL_TEXTURE_2D, texture);
            // Overwrites pixels starting at the corner, so the bitmap must fit inside the texture;
            // a texture id of 0 is ignored.
            android.opengl.GLUtils.texSubImage2D(GL_TEXTURE_2D, 0,
                        0, 0, bitmap);
            glBindTexture(GL_TEXTURE_2D, 0);
        }
    }

    private GLUtils() {}

}
