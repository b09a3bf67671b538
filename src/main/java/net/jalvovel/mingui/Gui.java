/*
 * Builds a widget tree from a JSON array of widget objects, lays it out inside a rectangle, and
 * finds widgets by path or by point. Every rectangle is stored as [minX, minY, maxX, maxY]. resize
 * stores the outer rectangle and recomputes bounds parents first, because each child lays itself
 * out inside its parent's newly computed bounds. Construction lays out the tree in the -1..1
 * square and indexes every widget by path; the tree is never changed afterwards, so the index
 * stays valid across resizes.
 */
package net.jalvovel.mingui;

import java.util.HashMap;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class Gui {

    /**
     * Read-only view of a laid-out widget; bounds copies its current rectangle into the given
     * array, which needs at least four entries.
     */
    public interface Widget {

        String name();

        String path();

        void bounds(float[] bounds);

    }

    /**
     * Callback that widgets() feeds each widget to, in breadth-first order.
     */
    public interface Widgets {

        void widget(Widget widget);

    }

    /**
     * Outer layout rectangle last passed to resize; pick maps normalized points into it.
     */
    private float[] bounds = new float[4];
    /**
     * Maps path to widget; when two widgets share a path, the one visited later in breadth-first
     * order replaces the earlier one.
     */
    private final HashMap<String, Widget> lookup = new HashMap<String, Widget>();

    /**
     * Top-level widgets in JSON order; each one holds its own children.
     */
    private LayoutWidget[] widgets;

    /**
     * Reads one widget and then, recursively, its children with this widget as their parent.
     * Missing keys keep the LayoutWidget defaults. A missing name or a non-object child raises
     * JSONException, and an unknown fill name raises IllegalArgumentException from valueOf.
     */
    private static LayoutWidget jsonWidget(JSONObject jWidget, LayoutWidget parent) throws JSONException {
        final String name = jWidget.getString("name");
        final JSONArray children = jWidget.optJSONArray("children");
        final LayoutWidget w = new LayoutWidget(name, parent, children != null ? children.length() : 0);
        final JSONArray position = jWidget.optJSONArray("position");
        if (position != null) {
            w.position[0] = ((float) position.optDouble(0, w.position[0]));
            w.position[1] = ((float) position.optDouble(1, w.position[1]));
        }
        final JSONArray size = jWidget.optJSONArray("size");
        if (size != null) {
            w.size[0] = ((float) size.optDouble(0, w.size[0]));
            w.size[1] = ((float) size.optDouble(1, w.size[1]));
        }
        final JSONArray pivot = jWidget.optJSONArray("pivot");
        if (pivot != null) {
            w.pivot[0] = ((float) pivot.optDouble(0, w.pivot[0]));
            w.pivot[1] = ((float) pivot.optDouble(1, w.pivot[1]));
        }
        // fill is either an array with one name per axis or a single string used for both axes; a
        // one-entry array leaves the y axis at its default.
        JSONArray fillArray = jWidget.optJSONArray("fill");
        if (fillArray != null) {
            w.fill[0] = Fill.valueOf(fillArray.optString(0, w.fill[0].name()));
            w.fill[1] = Fill.valueOf(fillArray.optString(1, w.fill[1].name()));
        } else {
            w.fill[0] = Fill.valueOf(jWidget.optString("fill", w.fill[0].name()));
            w.fill[1] = Fill.valueOf(jWidget.optString("fill", w.fill[1].name()));
        }
        final JSONObject border = jWidget.optJSONObject("border");
        if (border != null) {
            // arrays shorter than four entries repeat their values
            final JSONArray boundsArray = border.optJSONArray("bounds");
            // Entries 0 and 2 are x insets and entries 1 and 3 are y insets. With two values [a,
            // b] the modulo gives a, b, a, b; with three values it gives a, b, c, a.
            if (boundsArray != null && boundsArray.length() > 0) {
                final int n = boundsArray.length();
                w.borderBounds[0] = ((float) boundsArray.optDouble(0 % n, w.borderBounds[0]));
                w.borderBounds[1] = ((float) boundsArray.optDouble(1 % n, w.borderBounds[1]));
                w.borderBounds[2] = ((float) boundsArray.optDouble(2 % n, w.borderBounds[2]));
                w.borderBounds[3] = ((float) boundsArray.optDouble(3 % n, w.borderBounds[3]));
            } else {
                // Without a non-empty array, a single number under bounds sets all four insets; if
                // there is none, the insets stay 0.
                w.borderBounds[0] = ((float) border.optDouble("bounds", w.borderBounds[0]));
                w.borderBounds[1] = ((float) border.optDouble("bounds", w.borderBounds[1]));
                w.borderBounds[2] = ((float) border.optDouble("bounds", w.borderBounds[2]));
                w.borderBounds[3] = ((float) border.optDouble("bounds", w.borderBounds[3]));
            }
            fillArray = border.optJSONArray("fill");
            if (fillArray != null && fillArray.length() > 0) {
                final int n = fillArray.length();
                w.borderFill[0] = Fill.valueOf(fillArray.optString(0 % n, w.borderFill[0].name()));
                w.borderFill[1] = Fill.valueOf(fillArray.optString(1 % n, w.borderFill[1].name()));
                w.borderFill[2] = Fill.valueOf(fillArray.optString(2 % n, w.borderFill[2].name()));
                w.borderFill[3] = Fill.valueOf(fillArray.optString(3 % n, w.borderFill[3].name()));
            } else {
                w.borderFill[0] = Fill.valueOf(border.optString("fill", w.borderFill[0].name()));
                w.borderFill[1] = Fill.valueOf(border.optString("fill", w.borderFill[1].name()));
                w.borderFill[2] = Fill.valueOf(border.optString("fill", w.borderFill[2].name()));
                w.borderFill[3] = Fill.valueOf(border.optString("fill", w.borderFill[3].name()));
            }
        }
        if (children != null) {
            final int n = children.length();
            for (int i = 0; i < n; i++) {
                // The child slots were sized from this same array in the constructor, so the
                // indexes line up.
                w.children[i] = jsonWidget(children.getJSONObject(i), w);
            }
        }
        return w;
    }

    /**
     * Parses a JSON array of top-level widgets and rethrows JSON errors unchecked.
     */
    public static Gui fromLayout(String json) {
        try {
            final JSONArray jWidgets = new JSONArray(json);
            final LayoutWidget[] widgets = new LayoutWidget[jWidgets.length()];
            for (int i = 0; i < widgets.length; i++) {
                widgets[i] = jsonWidget(jWidgets.getJSONObject(i), null);
            }
            return new Gui(widgets);
        } catch (JSONException jsonE) {
            throw new RuntimeException(jsonE);
        }
    }

    private Gui(LayoutWidget[] widgets) {
        this.widgets = widgets;
        // Lays out once in the -1..1 square before the lookup is filled; call resize to lay out in
        // another rectangle.
        resize(-1f, -1f, 1f, 1f);
        widgets(new Widgets() {
            @Override
            public void widget(Widget widget) {
                lookup.put(widget.path(), widget);
            }
        });
    }

    public void bounds(float[] bounds) {
        System.arraycopy(this.bounds, 0, bounds, 0, 4);
    }

    /**
     * Takes minX, minY, maxX, maxY and lays out the whole tree again; fewer than four values
     * throws ArrayIndexOutOfBoundsException.
     */
    public void resize(float... bounds) {
        this.bounds[0] = bounds[0];
        this.bounds[1] = bounds[1];
        this.bounds[2] = bounds[2];
        this.bounds[3] = bounds[3];
        updateWidgetBounds(widgets, this.bounds);
    }

    /**
     * Depth-first: a widget updates before its children, which then read its new bounds.
     */
    private static void updateWidgetBounds(LayoutWidget[] widgets, float[] bounds) {
        for (final LayoutWidget w : widgets) {
            w.update(bounds);
            updateWidgetBounds(w.children, w.bounds);
        }
    }

    /**
     * position is normalized over the outer rectangle. With bounds -1..1, a point at 0.25 maps to
     * -1 + 0.25*2 = -0.5. Returns null when no widget contains the point.
     */
    public Widget pick(float... position) {
        final float x = bounds[0] + position[0] * (bounds[2] - bounds[0]);
        final float y = bounds[1] + position[1] * (bounds[3] - bounds[1]);
        return pickWidget(widgets, x, y);
    }

    private static Widget pickWidget(LayoutWidget[] widgets, float x, float y) {
        // Later siblings are tested first and win where widgets overlap, and points on an edge
        // count as inside. Returns the deepest containing descendant, or the widget itself if no
        // child contains the point.
        for (int i = widgets.length - 1; i >= 0; i--) {
            final LayoutWidget child = widgets[i];
            if (!(x < child.bounds[0] || x > child.bounds[2] ||
                y < child.bounds[1] || y > child.bounds[3])) {
                Widget found = pickWidget(child.children, x, y);
                if (found == null) {
                    found = child;
                }
                return found;
            }
        }
        return null;
    }

    public Widget widget(String path) {
        return lookup.get(path);
    }

    /**
     * Breadth-first: pop takes the head of the queue and children join the tail, so every
     * top-level widget is visited before any child.
     */
    public void widgets(Widgets widgets) {
        final LinkedList<LayoutWidget> queue = new LinkedList<LayoutWidget>();
        for (LayoutWidget w : this.widgets) {
            queue.add(w);
        }
        while (!queue.isEmpty()) {
            final LayoutWidget w = queue.pop();
            widgets.widget(w);
            for (LayoutWidget child : w.children) {
                queue.add(child);
            }
        }
    }

}
