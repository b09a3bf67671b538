/*
 * Keeps named GUI textures in OpenGL, each filled from a source image that a Bitmaps provider
 * supplies through a callback. set loads or swaps the image behind a name. Texture ids freed by a
 * swap or a release go into a pool keyed by size and alpha, so a later image of the same shape
 * refills an existing texture instead of creating one. get gives the id for a name, or 0 when
 * there is none, and recover rebuilds every named texture with new ids. The GL work happens inside
 * the provider callback and needs a current GL context.
 */
package net.jalvovel.abcd.util;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public final class GUITextures {
    public interface Bitmaps {
        public interface Query {
            public void bitmap(Bitmap bitmap);
        }

        public void bitmap(String name, Query query);
    }

    private final Bitmaps bitmaps;
    private final HashMap<String, Texture> textures;
    /**
     * Pool of unused texture ids, grouped by image shape.
     */
    private final HashMap<Size, ArrayList<Integer>> allocatedBySize;

    /**
     * Identifies interchangeable textures: same width, height and alpha.
     */
    private static final class Size {
        public final int width, height;
        public final boolean alpha;

        public Size(int width, int height, boolean alpha) {
            this.width = width;
            this.height = height;
            this.alpha = alpha;
        }

        public boolean equals(Object o) {
            if(o instanceof Size) {
                Size s = (Size)o;
                return width == s.width && height == s.height && alpha == s.alpha;
            } else return false;
        }

        public int hashCode() {
            // Equal sizes always hash equal. For example, 256x512 and 512x256 share a hash (the
            // xor gives 768), but equals keeps them apart.
            return (width ^ height) * (alpha ? 2 : 1);
        }
    }

    private static final class Texture {
        public final int id;
        public final Size size;
        public final String source;

        Texture(int id, Size size, String source) {
            this.id = id;
            this.size = size;
            this.source = source;
        }
    }

    public GUITextures(Bitmaps bitmaps) {
        textures = new HashMap<>();
        allocatedBySize = new HashMap<>();
        this.bitmaps = bitmaps;
    }

    public int get(String name) {
        Texture t = textures.get(name);
        return t != null ? t.id : 0;
    }

    public void set(final String name, final String source) {
        final Texture t = textures.get(name);
        // The same source is already set, so there is nothing to load.
        if(t != null && t.source.equals(source)) {
            /* nada que hacer */
        } else {
            // t is read before the request, so the callback works from the texture the name had
            // when set was called.
            bitmaps.bitmap(source, new Bitmaps.Query() {
                public void bitmap(Bitmap bitmap) {
                    // No bitmap releases the name: its id joins the pool for its size and the name
                    // is removed, so get then returns 0.
                    if(bitmap == null) {
                        if(t != null) {
                            ArrayList<Integer> allocated = allocatedBySize.get(t.size);
                            if(allocated == null) {
                                allocated = new ArrayList<>();
                                allocatedBySize.put(t.size, allocated);
                            }
                            allocated.add(t.id);
                            textures.remove(name);
                        }
                    } else {
                        Size s = new Size(bitmap.getWidth(), bitmap.getHeight(), bitmap.hasAlpha());
                        if(t != null) {
                            // Same shape: the pixels are replaced in place and only the recorded
                            // source changes.
                            if(t.size.equals(s)) {
                                GLUtils.updateTexture(t.id, bitmap);
                                textures.put(name, new Texture(t.id, t.size, source));
                                return;
                            } else {
                                ArrayList<Integer> allocated = allocatedBySize.get(t.size);
                                if(allocated == null) {
                                    allocated = new ArrayList<>();
                                    allocatedBySize.put(t.size, allocated);
                                }
                                allocated.add(t.id);
                            }
                        }

                        // Otherwise a pooled id of the new shape is reused, taking the last one in
                        // its list, or a new texture is created.
                        ArrayList<Integer> allocated = allocatedBySize.get(s);
                        if(allocated != null && !allocated.isEmpty()) {
                            int id = allocated.remove(allocated.size()-1);
                            GLUtils.updateTexture(id, bitmap);
                            textures.put(name, new Texture(id, s, source));
                        } else {
                            int id = GLUtils.newTexture(bitmap);
                            textures.put(name, new Texture(id, s, source));
                        }
                    }
                }
            }
            );
        }
    }

    /**
     * Releases through set with a null source; the texture is freed when the provider answers with
     * no bitmap.
     */
    public void unset(String name) {
        set(name,  null);
    }

    public void recover() {
        // The pool is emptied without deleting its ids, and every named texture is reloaded into a
        // new id. Until its bitmap arrives, each name's id reads 0, so get reports it as unset.
        allocatedBySize.clear();

        for(final Map.Entry<String, Texture> entry : textures.entrySet()) {
            Texture t = entry.getValue();
            entry.setValue(new Texture(0, t.size, t.source));
            bitmaps.bitmap(entry.getValue().source, new Bitmaps.Query() {
                public void bitmap(Bitmap bitmap) {
                    Texture t = entry.getValue();
                    entry.setValue(new Texture(GLUtils.newTexture(bitmap), t.size, t.source));
                }
            });
        }
    }
}
