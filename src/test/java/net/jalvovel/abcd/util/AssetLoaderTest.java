/*
 * Tests AssetLoader's queue and its two kinds of run. loader queues one text and one image, and
 * the Assets callbacks record each result along with the thread that delivered it. start loads one
 * asset per update on the caller's thread, while startAsync loads in the background and delivers
 * during update. During either run, adding to the queue or starting again throws until the run has
 * ended.
 */
package net.jalvovel.abcd.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AssetLoaderTest {

    private final HashMap<String, Object> loaded = new HashMap<>();
    private final HashMap<String, Thread> threads = new HashMap<>();
    private final AssetLoader.Assets assets = new AssetLoader.Assets() {
        @Override
        public void text(String name, String text) {
            loaded.put(name, text);
            threads.put(name, Thread.currentThread());
        }

        @Override
        public void image(String name, Bitmap bitmap) {
            loaded.put(name, bitmap);
            threads.put(name, Thread.currentThread());
        }
    };

    private static AssetLoader loader(boolean downScale) {
        final AssetLoader loader = new AssetLoader(RuntimeEnvironment.getApplication().getAssets(), downScale);
        loader.text("glsl/game.vert");
        loader.image("img/title/logo.png");
        return loader;
    }

    @Test
    public void startLoadsOneAssetPerUpdateAndRefusesToQueueWhileRunning() {
        final AssetLoader loader = loader(false);
        final AssetLoader.Progress progress = loader.start(assets);
        assertThrows(IllegalStateException.class, () -> loader.text("json/title.layout.json"));
        assertThrows(IllegalStateException.class, () -> loader.start(assets));

        assertFalse(progress.update());
        assertEquals(1, loaded.size());
        // Two assets are queued and one is done, so progress is 1 of 2, or 0.5.
        assertEquals(0.5F, progress.progress(), 0);
        assertTrue(progress.update());
        assertTrue(((String) loaded.get("glsl/game.vert")).contains("gl_Position"));
        // Without downscaling, the logo keeps its size of 256 by 128.
        assertEquals(256, ((Bitmap) loaded.get("img/title/logo.png")).getWidth());
        assertEquals(128, ((Bitmap) loaded.get("img/title/logo.png")).getHeight());

        // One more update ends the run, and the loader takes a new queue.
        assertTrue(progress.update());
        // Queuing succeeds now, which shows that the extra update ended the run.
        loader.text("json/title.layout.json");
    }

    @Test
    public void startAsyncLoadsOnItsOwnThreadAndHandsOnInUpdate() throws InterruptedException {
        final AssetLoader loader = loader(true);
        final AssetLoader.Progress progress = loader.startAsync(assets);
        assertThrows(IllegalStateException.class, () -> loader.image("img/title/promo.png"));
        assertThrows(IllegalStateException.class, () -> loader.startAsync(assets));

        // Polls at most 500 times with 10 ms sleeps, about five seconds.
        for (int i = 0; i < 500 && !progress.update(); i++)
            Thread.sleep(10);
        assertEquals(1, progress.progress(), 0);
        // Both callbacks ran on the test thread inside update, even though the loading happened on
        // another thread.
        assertSame(Thread.currentThread(), threads.get("glsl/game.vert"));
        assertSame(Thread.currentThread(), threads.get("img/title/logo.png"));
        // Downscaled by 2.
        assertEquals(128, ((Bitmap) loaded.get("img/title/logo.png")).getWidth());
        // Once update has reported completion, the loader accepts new entries again.
        loader.image("img/title/promo.png");
    }
}
