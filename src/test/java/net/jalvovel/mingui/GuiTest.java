/*
 * Tests the mingui layout. Gui.fromLayout parses a JSON array of widgets, and resize sets the
 * screen area as left, bottom, right, top. Then bounds, pick and widgets read the layout back,
 * with bounds in that same four-float order. Fill is also tested alone, through stretch of an
 * inner shape against an outer one.
 */
package net.jalvovel.mingui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class GuiTest {

    /**
     * bounds writes into an array that the caller supplies, so each call gets a fresh four-float
     * array to fill and return.
     */
    private static float[] bounds(Gui gui, String path) {
        final float[] bounds = new float[4];
        gui.widget(path).bounds(bounds);
        return bounds;
    }

    @Test
    public void boundsFollowPositionSizePivotFillAndBorder() {
        final Gui gui = Gui.fromLayout("["
                + "{\"name\": \"plain\", \"position\": [0.5, 0], \"size\": [0.5, 0.5]},"
                + "{\"name\": \"pivot\", \"position\": [0.5, 0], \"size\": [0.5, 0.5], \"pivot\": [-1, -1]},"
                + "{\"name\": \"vertical\", \"size\": [0.5, 0.5], \"fill\": \"VERTICAL\"},"
                + "{\"name\": \"axes\", \"size\": [0.5, 0.5], \"fill\": [\"HORIZONTAL\", \"VERTICAL\"]},"
                + "{\"name\": \"border\", \"border\": {\"bounds\": 0.1}},"
                + "{\"name\": \"sides\", \"border\": {\"bounds\": [0.1, 0.2], \"fill\": \"MIN\"}}"
                + "]");
        gui.resize(-2, -1, 2, 1);

        // The area is 4 wide and 2 tall, centred on 0,0. A position of 0.5 is half the half-width,
        // so the centre is at x 1. A size of 0.5 of each side gives 2 by 1, centred there by
        // default.
        assertArrayEquals(new float[] {0, -0.5f, 2, 0.5f}, bounds(gui, "/plain"), 1e-6f);
        // Pivot -1,-1 puts the widget's left-bottom corner at the position 1,0 instead of its
        // centre.
        assertArrayEquals(new float[] {1, 0, 3, 1}, bounds(gui, "/pivot"), 1e-6f);
        // VERTICAL scales both size fractions by the height 2, giving a 1 by 1 square.
        assertArrayEquals(new float[] {-0.5f, -0.5f, 0.5f, 0.5f}, bounds(gui, "/vertical"), 1e-6f);
        // With a pair of fills, x uses HORIZONTAL and y uses VERTICAL: 0.5 of 4 by 0.5 of 2.
        assertArrayEquals(new float[] {-1, -0.5f, 1, 0.5f}, bounds(gui, "/axes"), 1e-6f);
        // 0.1 of the area's width on the left and right, of its height at the bottom and top.
        assertArrayEquals(new float[] {-1.6f, -0.8f, 1.6f, 0.8f}, bounds(gui, "/border"), 1e-6f);
        // Two values alternate (left 0.1, bottom 0.2, right 0.1, top 0.2), times the smaller side.
        assertArrayEquals(new float[] {-1.8f, -0.6f, 1.8f, 0.6f}, bounds(gui, "/sides"), 1e-6f);
    }

    @Test
    public void pickTakesTheDeepestAndLastWidgetAndChildrenGetTheirPaths() {
        final Gui gui = Gui.fromLayout("["
                + "{\"name\": \"background\"},"
                + "{\"name\": \"comic\", \"position\": [0.5, 0.5], \"size\": [0.5, 0.5], \"children\": ["
                + "  {\"name\": \"under\"}, {\"name\": \"arcade\", \"position\": [0.5, 0], \"size\": [0.5, 1]}]}"
                + "]");
        gui.resize(-1, -1, 1, 1);

        assertEquals("/comic/arcade", gui.pick(0.85f, 0.75f).path());
        // pick returns the same widget object that widget finds by path, not a copy with equal
        // values.
        assertSame(gui.widget("/comic/arcade"), gui.pick(0.85f, 0.75f));
        assertEquals("/comic/under", gui.pick(0.6f, 0.75f).path());
        // name is the bare name from the layout, while path joins the parents' names with slashes.
        assertEquals("background", gui.pick(0.25f, 0.25f).name());
        // x 1.5 lies outside the area from -1 to 1, so no widget is hit and pick returns null.
        assertNull(gui.pick(1.5f, 0.5f));
    }

    @Test
    public void widgetsAreVisitedBreadthFirstInArrayOrder() {
        final Gui gui = Gui.fromLayout("[{\"name\": \"a\", \"children\": [{\"name\": \"c\"}]}, {\"name\": \"b\"}]");
        final StringBuilder order = new StringBuilder();
        gui.widgets(widget -> order.append(widget.path()));
        // Both top-level widgets come before a's child, so a breadth-first walk gives /a, /b,
        // /a/c, appended with no separator.
        assertEquals("/a/b/a/c", order.toString());
    }

    @Test
    public void fillModesScaleByTheChosenSide() {
        final float[] outer = {4, 2};
        final float[] square = {1, 1};
        // The outer shape is 4 by 2 and the inner one a unit square. STRETCH returns the outer
        // size. HORIZONTAL scales the square to the outer width 4 and VERTICAL to the height 2.
        // MIN uses the smaller side 2 and MAX the larger side 4.
        assertArrayEquals(new float[] {4, 2}, Fill.STRETCH.stretch(outer, square), 0);
        assertArrayEquals(new float[] {4, 4}, Fill.HORIZONTAL.stretch(outer, square), 0);
        assertArrayEquals(new float[] {2, 2}, Fill.VERTICAL.stretch(outer, square), 0);
        assertArrayEquals(new float[] {2, 2}, Fill.MIN.stretch(outer, square), 0);
        assertArrayEquals(new float[] {4, 4}, Fill.MAX.stretch(outer, square), 0);
        // SPAN fits the inner shape inside, ZOOM covers the outer area with it.
        assertArrayEquals(new float[] {2, 2}, Fill.SPAN.stretch(outer, square), 0);
        assertArrayEquals(new float[] {4, 4}, Fill.ZOOM.stretch(outer, new float[] {1, 1}), 0);
        assertArrayEquals(new float[] {4, 4}, Fill.SPAN.stretch(outer, new float[] {4, 1}), 0);
        assertArrayEquals(new float[] {2, 2}, Fill.ZOOM.stretch(outer, new float[] {4, 1}), 0);
        // BEST_FIT, for wide and tall inner shapes on either side of the outer ratio.
        assertArrayEquals(new float[] {2, 2}, Fill.BEST_FIT.stretch(new float[] {2, 4}, new float[] {2, 1}), 0);
        assertArrayEquals(new float[] {2, 2}, Fill.BEST_FIT.stretch(new float[] {4, 1}, new float[] {2, 1}), 0);
        assertArrayEquals(new float[] {2, 2}, Fill.BEST_FIT.stretch(new float[] {1, 4}, new float[] {1, 2}), 0);
        assertArrayEquals(new float[] {2, 2}, Fill.BEST_FIT.stretch(new float[] {4, 2}, new float[] {1, 2}), 0);
    }
}
