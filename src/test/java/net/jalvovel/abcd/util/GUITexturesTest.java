/*
 * Checks how GUITextures hands out texture ids for paths. The textures object gets a loader that
 * finds a bitmap by image name in the images map and passes it to the query, so each test sets
 * paths to names and then reads back the ids. The tests show four things: a path keeps its id when
 * it gets an image of the same size; an unset path reads as 0; a freed id goes to a later image of
 * that size; and recover gives every path a new id.
 */
package net.jalvovel.abcd.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.graphics.Bitmap;

import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GUITexturesTest {

    private final HashMap<String, Bitmap> images = new HashMap<>();
    /**
     * The loader runs only when set is called, after the initializer below has filled the map; an
     * unknown name would hand null to the query.
     */
    private final GUITextures textures = new GUITextures((name, query) -> query.bitmap(images.get(name)));

    {
        // a and b share the 64x64 size, so either can take the other's id; wide differs only in
        // width.
        images.put("a", Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888));
        images.put("b", Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888));
        images.put("wide", Bitmap.createBitmap(128, 64, Bitmap.Config.ARGB_8888));
    }

    @Test
    public void anIdIsReusedForAnImageOfTheSameSize() {
        textures.set("/x", "a");
        final int id = textures.get("/x");
        assertNotEquals(0, id);

        // Replaced in place by an image of the same size.
        textures.set("/x", "b");
        assertEquals(id, textures.get("/x"));

        textures.unset("/x");
        assertEquals(0, textures.get("/x"));
        textures.set("/wide", "wide");
        // The id freed by unset is not given to the 128x64 image, but it is given to the next
        // 64x64 one, at /y.
        assertNotEquals(id, textures.get("/wide"));
        textures.set("/y", "a");
        assertEquals(id, textures.get("/y"));
    }

    @Test
    public void recoverGivesEveryTextureANewId() {
        textures.set("/x", "a");
        textures.set("/wide", "wide");
        final int x = textures.get("/x");
        final int wide = textures.get("/wide");

        textures.recover();
        assertNotEquals(0, textures.get("/x"));
        assertNotEquals(x, textures.get("/x"));
        assertNotEquals(wide, textures.get("/wide"));
        assertNotEquals(textures.get("/x"), textures.get("/wide"));
    }
}
