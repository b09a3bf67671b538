/*
 * Keeps named game assets in two maps and loads them through an AssetLoader: a permanent map
 * filled by loadCore and loadGame, and a temporary map filled by load, loadAsync and on-demand GUI
 * bitmap requests. Lookups check the permanent map first, then the temporary one, and return null
 * with a logged warning when the path is missing or holds another type. Each returned Progress
 * must be polled through update until it reports true. Its finish callbacks set the flags that
 * stop assets from being queued twice. recover later rebuilds GL objects and GUI textures from
 * what is already stored.
 */
package net.jalvovel.abcd;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;

import net.jalvovel.abcd.util.AssetLoader;
import net.jalvovel.abcd.util.GUITextures;
import net.jalvovel.mingui.Gui;

public final class GameResources {

    /**
     * Permanent assets; only the inner Assets class writes here, and nothing clears it.
     */
    private final HashMap<String, Object> resources = new HashMap<>();
    /**
     * Temporary assets from load, loadAsync and bitmap requests; emptied by clearTemporary.
     */
    private final HashMap<String, Object> tmp = new HashMap<>();

    private final GameResourcesGL gl = new GameResourcesGL();
    private final GameResourcesAudio audio;

    /**
     * Answers GUI bitmap requests: an image already stored is delivered at once, otherwise a load
     * into the temporary map starts and the request waits in a queue until update sees its
     * Progress finish.
     */
    private final BitmapLoader bitmapLoader = new BitmapLoader() {

        private final LinkedList<Loading> loading = new LinkedList<>();

        @Override
        public void bitmap(String path, Query query) {
            // A null path is answered with a null bitmap at once, without loading anything.
            if (path == null)
                query.bitmap(null);
            else {
                // getImage logs a warning on a miss, so each first request for an unloaded image
                // logs once before loading.
                final Bitmap bitmap = getImage(path);
                if (bitmap != null)
                    query.bitmap(bitmap);
                else
                    this.loading.add(new Loading(path, load(path), query));
            }
        }

        @Override
        public void update() {
            // An explicit iterator lets finished entries be removed during the loop without a
            // ConcurrentModificationException.
            Iterator<Loading> it = this.loading.iterator();
            while (it.hasNext()) {
                final Loading next = it.next();
                if (next.progress.update()) {
                    // The image is read back by path, so if the temporary map was cleared before
                    // this point the query receives null.
                    next.query.bitmap(getImage(next.path));
                    it.remove();
                }
            }
        }
    };

    /**
     * bitmapLoader is declared above this field, so it is already assigned when GUITextures
     * receives it.
     */
    private final GUITextures guiTextures = new GUITextures(bitmapLoader);
    private final AssetLoader assetLoader;
    private boolean base;
    private boolean game;

    public GameResources(AssetLoader assetLoader, Context ctx, float volume) {
        if (assetLoader == null)
            throw new NullPointerException();
        this.assetLoader = assetLoader;
        audio = new GameResourcesAudio(ctx, volume);
    }

    public void update() {
        bitmapLoader.update();
    }

    /**
     * gl.load reads the shader sources from the stored texts, so loadCore must have completed
     * before recover is called.
     */
    public void recover() {
        gl.load(this);
        guiTextures.recover();
    }

    public GUITextures getGUITextures() {
        return guiTextures;
    }

    public GameResourcesGL getResourcesGL() {
        return gl;
    }

    public GameResourcesAudio getResourcesAudio() {
        return audio;
    }

    public Gui getLayout(String path) {
        Object res = getResource(path);
        if (!(res instanceof Gui)) {
            Log.w("ABcD", "Request layout[" + path + "] but found other resource");
            res = null;
        }
        return (Gui) res;
    }

    public String getText(String path) {
        Object res = getResource(path);
        if (!(res instanceof String)) {
            Log.w("ABcD", "Request string[" + path + "] but found other resource");
            res = null;
        }
        return (String) res;
    }

    public Bitmap getImage(String path) {
        Object res = getResource(path);
        if (!(res instanceof Bitmap)) {
            Log.w("ABcD", "Request image[" + path + "] but found other resource");
            res = null;
        }
        return (Bitmap) res;
    }

    private Object getResource(String path) {
        Object res = resources.get(path);
        if (res == null)
            res = tmp.get(path);
        return res;
    }

    public void clearTemporary() {
        tmp.clear();
    }

    /**
     * Loads into the temporary map and returns a Progress that still has to be polled to collect
     * the results.
     */
    public Progress load(String... paths) {
        return loadResource(tmp, paths, false);
    }

    public Progress loadAsync(String... paths) {
        return loadResource(tmp, paths, true);
    }

    /**
     * The resources parameter is the temporary map passed in by load and loadAsync; it hides the
     * field of the same name. A clone of the loader is used, so these paths are queued apart from
     * the shared loader that loadCore and loadGame fill. Example: "json/x.layout.json" is read as
     * text and logs a warning, while "img/a.png" is read as an image.
     */
    private Progress loadResource(final HashMap<String, Object> resources, String[] paths, boolean async) {
        final AssetLoader assetLoader = this.assetLoader.clone();
        for (final String path : paths) {
            if (path.endsWith("layout.json") || path.endsWith(".glsl")) {
                Log.w("ABcD", "All layouts and shaders should have been preloaded!");
                assetLoader.text(path);
            } else {
                assetLoader.image(path);
            }
        }
        final AssetLoader.Assets assets = new AssetLoader.Assets() {
            @Override
            public void text(String path, String text) {
                // Text from a layout file is parsed into a Gui; any other text is stored as a
                // plain string.
                if (path.endsWith("layout.json")) {
                    resources.put(path, Gui.fromLayout(text));
                } else {
                    resources.put(path, text);
                }
            }

            @Override
            public void image(String path, Bitmap image) {
                resources.put(path, image);
            }
        };
        return async ? new Progress(assetLoader.startAsync(assets)) : new Progress(assetLoader.start(assets));
    }

    /**
     * Queues the core shaders, loading layout and background only until the first successful
     * finish. The callback runs on every update that returns true, so the base check keeps gl.load
     * from running more than once.
     */
    public Progress loadCore() {
        if (!base)
            core(assetLoader);
        return new Progress(assetLoader.startAsync(new Assets()), new Runnable() {
            @Override
            public void run() {
                if (!base) {
                    base = true;
                    gl.load(GameResources.this);
                }
            }
        });
    }

    /**
     * Queues the assets for all game screens on the shared loader once. The finish callback only
     * sets the game flag, so later calls queue nothing new.
     */
    public Progress loadGame() {
        if (!game) {
            title(assetLoader);
            options(assetLoader);
            plan(assetLoader);
            sync(assetLoader);
            clash(assetLoader);
            result(assetLoader);
        }
        return new Progress(assetLoader.startAsync(new Assets()), new Runnable() {
            @Override
            public void run() {
                if (!game) {
                    game = true;
                }
            }
        });
    }

    private static void core(AssetLoader assetLoader) {
        assetLoader.text("glsl/game.vert");
        assetLoader.text("glsl/game.frag");
        assetLoader.text("json/loading.layout.json");
        assetLoader.image("img/loading/background.jpg");
    }

    private static void title(AssetLoader assetLoader) {
        assetLoader.text("json/title.layout.json");
        assetLoader.image("img/common/background.jpg");
        // Two states per button, giving paths such as "img/title/play/0.png" and
        // "img/title/play/1.png": six images in all.
        for (int i = 0; i < 2; i++) {
            assetLoader.image("img/title/play/" + i + ".png");
            assetLoader.image("img/title/options/" + i + ".png");
            assetLoader.image("img/title/help/" + i + ".png");
        }
        for (int i = 0; i < 6; i++) {
            assetLoader.image("img/common/select/" + i + ".png");
        }
        assetLoader.image("img/title/logo.png");
        assetLoader.image("img/title/promo.png");
    }

    private static void options(AssetLoader assetLoader) {
        assetLoader.text("json/options.layout.json");
        for (String action : new String[]{"quick", "sound", "arcade", "back"}) {
            assetLoader.image("img/options/" + action + ".png");
        }
        for (int i = 0; i < 2; i++) {
            assetLoader.image("img/options/slider/" + i + ".png");
            assetLoader.image("img/options/toggle/" + i + ".png");
        }
    }

    private static void plan(AssetLoader assetLoader) {
        assetLoader.text("json/plan.layout.json");
        for (String bar : new String[]{"health", "focus"}) {
            // This loop runs once with i = 0, giving "img/common/health/0.png" and then
            // "img/common/focus/0.png".
            for (int i = 0; i < 1; i++) {
                assetLoader.image("img/common/" + bar + "/" + i + ".png");
            }
            // Three parts with three frames each, for each of the two bars: 18 images, such as
            // "img/common/focus/mid/2.png".
            for (String shape : new String[]{"bot", "mid", "top"}) {
                for (int i = 0; i < 3; i++) {
                    assetLoader.image("img/common/" + bar + "/" + shape + "/" + i + ".png");
                }
            }
        }
        // Six operations with two images each: 12 images.
        for (String op : new String[]{"attack", "block", "critical", "dodge", "ai", "random"}) {
            for (int i = 0; i < 2; i++) {
                assetLoader.image("img/plan/" + op + "/" + i + ".png");
            }
        }
        for (int i = 0; i < 3; i++) {
            assetLoader.image("img/plan/arcade/" + i + ".png");
        }
    }

    private static void sync(AssetLoader assetLoader) {
        assetLoader.text("json/sync.layout.json");
        assetLoader.image("img/sync/clash.png");
    }

    private static void clash(AssetLoader assetLoader) {
        assetLoader.text("json/clash.layout.json");
        for (String coin : new String[]{"attack", "dodge"}) {
            for (int i = 0; i < 6; i++) {
                assetLoader.image("img/clash/coin/" + coin + "/" + i + ".png");
            }
        }
        for (int player = 0; player < 2; player++) {
            // Runs once per player with i = 0, adding closeup, success and failure images: six
            // images for the two players.
            for (int i = 0; i < 1; i++) {
                assetLoader.image("img/clash/" + player + "/closeup/" + i + ".png");
                assetLoader.image("img/clash/" + player + "/success/" + i + ".png");
                assetLoader.image("img/clash/" + player + "/failure/" + i + ".png");
            }
        }
        assetLoader.image("img/clash/0/dust.png");
        assetLoader.image("img/clash/1/dust.png");
    }

    private static void result(AssetLoader assetLoader) {
        assetLoader.text("json/result.layout.json");
        for (String action : new String[]{"rematch", "quit"}) {
            for (int i = 0; i < 2; i++) {
                assetLoader.image("img/result/" + action + "/" + i + ".png");
            }
        }
    }

    /**
     * Wraps a loader progress with an optional callback. update returns the loader's result and
     * runs the callback on every call that returns true, not only the first.
     */
    public final static class Progress {
        private final AssetLoader.Progress progress;
        private final Runnable finished;

        private Progress(AssetLoader.Progress progress) {
            this(progress, null);
        }

        private Progress(AssetLoader.Progress progress, Runnable finished) {
            this.progress = progress;
            this.finished = finished;
        }

        public boolean update() {
            boolean done = progress.update();
            if (done && finished != null) {
                finished.run();
            }
            return done;
        }
    }

    private interface BitmapLoader extends GUITextures.Bitmaps {
        public void update();
    }

    /**
     * One pending bitmap request: the path to read back, the progress to poll and the query to
     * answer.
     */
    private static final class Loading {

        final String path;
        final Progress progress;
        final GUITextures.Bitmaps.Query query;

        Loading(String path, Progress progress, GUITextures.Bitmaps.Query query) {
            this.path = path;
            this.progress = progress;
            this.query = query;
        }
    }

    /**
     * Writes into the permanent map. Paths ending in ".layout.json" are parsed into a Gui; all
     * other text is stored as a string.
     */
    private final class Assets implements AssetLoader.Assets {

        @Override
        public void text(String path, String text) {
            if (path.endsWith(".layout.json")) {
                resources.put(path, Gui.fromLayout(text));
            } else {
                resources.put(path, text);
            }
        }

        @Override
        public void image(String path, Bitmap image) {
            resources.put(path, image);
        }
    }
}
