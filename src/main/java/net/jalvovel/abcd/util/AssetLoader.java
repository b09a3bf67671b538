/*
 * Loads named text and image assets from the Android asset manager, either one per call on the
 * caller's thread or all at once on a worker thread. Names are queued with text and image, then
 * start or startAsync returns a Progress that the caller polls with update until it returns true.
 * Each loaded asset is passed to the Assets callback from inside update. The running flag, shared
 * by both modes, blocks queueing and a second start while a load is under way.
 */
package net.jalvovel.abcd.util;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Pair;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;

public final class AssetLoader {
    public interface Assets {
        void text(String name, String text);
        void image(String name, Bitmap bitmap);
    }

    public interface Progress {
        float progress();
        boolean update();
    }

    private enum Type {TEXT, IMAGE};

    /**
     * Keyed by asset name, so queueing a name twice keeps one load with the last type given;
     * HashMap order means assets load in no fixed order.
     */
    private final HashMap<String, Type> queue;
    private final BitmapFactory.Options options;
    private AssetManager assetManager;

    private boolean running;

    public AssetLoader(AssetManager assetManager, boolean downScale) {
        queue = new HashMap<>();
        running = false;

        if(assetManager == null) throw new NullPointerException();
        this.assetManager = assetManager;

        options = new BitmapFactory.Options();
        if(downScale) {
            // inSampleSize 2 makes BitmapFactory decode images at half width and half height.
            options.inSampleSize = 2;
        }
    }

    /**
     * The copy shares the asset manager and the scaling choice but starts with an empty queue and
     * not running.
     */
    public AssetLoader clone() {
        return new AssetLoader(assetManager, options.inSampleSize > 1);
    }

    public void text(String name) {
        if(running) throw new IllegalStateException();
        queue.put(name, Type.TEXT);
    }

    public void image(String name) {
        if(running) throw new IllegalStateException();
        queue.put(name, Type.IMAGE);
    }

    public Progress startAsync(Assets callback) {
        if(running) throw new IllegalStateException();
        running = true;

        final AsyncProgress progress = new AsyncProgress(callback);
        progress.execute();
        return progress;
    }

    public Progress start(final Assets callback) {
        if(running) throw new IllegalStateException();
        running = true;

        // total is fixed here and progress is done over total; for example, 3 of 4 loaded gives
        // 0.75.
        final int total = queue.size();
        final Iterator<Map.Entry<String, Type>> it = queue.entrySet().iterator();

        return new Progress() {
            int done = 0;

            public float progress() {
                return done / (float)total;
            }

            // Each call loads exactly one asset and returns true once none are left; with an empty
            // queue the first call returns true.
            public boolean update() {
                if(!it.hasNext()) {
                    running = false;
                    return true;
                }

                Map.Entry<String, Type> entry = it.next();
                String name = entry.getKey();
                switch(entry.getValue()) {
                    case TEXT:
                        callback.text(name, loadText(assetManager, name));
                        break;
                    case IMAGE:
                        callback.image(name, loadImage(assetManager, name, options));
                        break;
                }
                // Entries leave the queue as they load, so once every entry is loaded the queue is
                // empty.
                it.remove();

                ++done;
                return !it.hasNext();
            }
        };
    }

    private static String loadText(AssetManager assetManager, String name) {
        String text = "";

        // Each line gets a newline appended, so a non-empty file always ends with one and Windows
        // line endings become plain newlines. An I/O failure is rethrown unchecked.
        try(BufferedReader reader = new BufferedReader(new InputStreamReader(assetManager.open(name)))) {
            String line;
            while((line = reader.readLine()) != null) {
                text += line + "\n";
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        }

        return text;
    }

    private static Bitmap loadImage(AssetManager assetManager, String name, BitmapFactory.Options options) {
        try(InputStream stream = assetManager.open(name)) {
            // decodeStream returns null when the data cannot be decoded, and that null is passed
            // on as the result.
            return BitmapFactory.decodeStream(stream, null, options);
        } catch(IOException ioe) {
            throw new RuntimeException(ioe);
        }
    }

    /**
     * Hands results from the worker thread to the polling thread: the worker appends name and
     * value pairs to result, and update drains them under the same lock, so callbacks always run
     * on the thread calling update.
     */
    class AsyncProgress implements Progress {
        private final Assets callback;
        private final int total;
        private final LinkedList<Pair<String, Object>> result;
        /**
         * Number of results already delivered to the callback; loading is done when it equals
         * total.
         */
        private volatile int finished;

        AsyncProgress(Assets callback) {
            result = new LinkedList<>();
            finished = 0;

            this.callback = callback;
            total = queue.size();
        }

        void execute() {
            // With nothing queued no thread starts, and the first update reports done because
            // finished and total are both 0.
            if(total > 0) {
                Thread t = new Thread(new Runnable() {
                    public void run() {
                        Object o;
                        // The worker iterates over and empties the shared queue, so text or image
                        // must not be called while it runs. Each entry leaves the queue before its
                        // result is handed on, so the last result finds the queue free.
                        for(Iterator<Map.Entry<String, Type>> it = queue.entrySet().iterator(); it.hasNext(); ) {
                            Map.Entry<String, Type> entry = it.next();
                            String name = entry.getKey();
                            it.remove();
                            switch(entry.getValue()) {
                                case TEXT:
                                    o = loadText(assetManager, name);
                                    synchronized(result) {
                                        result.add(new Pair(name, o));
                                    }
                                    break;
                                case IMAGE:
                                    o = loadImage(assetManager, name, options);
                                    synchronized(result) {
                                        result.add(new Pair(name, o));
                                    }
                                    break;
                            }
                        }
                    }
                });
                t.setName("AssetLoader");
                t.setPriority(Thread.MAX_PRIORITY);
                t.start();
            }
        }

        public float progress() {
            return finished / (float)total;
        }

        public boolean update() {
            if(running) {
                while(true) {
                    Pair<String, Object> next;
                    synchronized(result) {
                        if(result.isEmpty()) {
                            // An empty list alone does not mean finished, because the worker may
                            // still be loading; update returns false until all total results have
                            // been delivered.
                            boolean done = (finished == total);
                            running = !done;
                            return done;
                        } else {
                            next = result.removeFirst();
                        }
                    }

                    // Callbacks run outside the lock so the worker can keep adding results. A null
                    // bitmap matches neither branch, so no callback fires for it, yet it still
                    // counts as finished.
                    if(next.second instanceof Bitmap) {
                        callback.image(next.first, (Bitmap) next.second);
                    } else if(next.second instanceof String) {
                        callback.text(next.first, (String) next.second);
                    }
                    ++finished;
                }
            }

            // Once a load has finished, further calls just return true.
            return true;
        }
    }

}
