/*
 * Holds one widget's layout settings as read from JSON together with its computed rectangle, and
 * derives that rectangle from the parent's. update scales the widget's relative size by its fill
 * factors, shrinks the parent area by the border insets, and places the result using position and
 * pivot. With all defaults, a widget exactly covers its parent: in the -1..1 parent, STRETCH gives
 * factors 2 and 2, so the widget spans -1..1.
 */
package net.jalvovel.mingui;

final class LayoutWidget implements Gui.Widget {

    /**
     * Fill choice per axis; factors from index 0 scale the width and factors from index 1 scale
     * the height.
     */
    final Fill[] fill = new Fill[]{Fill.STRETCH, Fill.STRETCH};
    final float[] position = new float[2];
    /**
     * Relative size; with STRETCH, 1 means the full extent of the parent on that axis.
     */
    final float[] size = new float[]{1f, 1f};
    /**
     * Pivot and position both use -1..1. Position -1, 0 and 1 anchor the widget at the area's min
     * edge, centre and max edge; pivot -1 puts that anchor at the widget's own min edge.
     */
    final float[] pivot = new float[2];
    /**
     * Insets in the order [x min, y min, x max, y max], each scaled by its borderFill factor for
     * that axis.
     */
    final float[] borderBounds = new float[4];
    final Fill[] borderFill = new Fill[]{
            Fill.STRETCH,
            Fill.STRETCH,
            Fill.STRETCH,
            Fill.STRETCH
    };
    final float[] bounds = new float[4];

    final String name;
    final LayoutWidget parent;
    final LayoutWidget[] children;
    /**
     * Slash-joined names from the root; for example, name b under root a gives /a/b.
     */
    final String path;

    LayoutWidget(String name, LayoutWidget parent, int children) {
        this.name = name;
        this.parent = parent;
        this.children = new LayoutWidget[children];
        String path = "/" + name;
        LayoutWidget p = parent;
        while (p != null) {
            path = "/" + p.name + path;
            p = p.parent;
        }
        this.path = path;
    }

    @Override
    public String name() {
        return name;
    }

    @Override
    public String path() {
        return path;
    }

    @Override
    public void bounds(float[] bounds) {
        System.arraycopy(this.bounds, 0, bounds, 0, 4);
    }

    /**
     * Writes into the bounds field. For example, origin 0, size 10 and position 0 give an anchor
     * of 5; pivot 0 gives min -0.5 and max 0.5, so a fill of 4 spans 3..7.
     */
    void bounds(float[] pivot, float[] position, float[] origin, float[] size, float[] fill) {
        final float[] pos = new float[]{
                origin[0] + (0.5f * position[0] + 0.5f) * size[0],
                origin[1] + (0.5f * position[1] + 0.5f) * size[1]
        };
        final float[] min = new float[]{-0.5f * (1f + pivot[0]), -0.5f * (1f + pivot[1])};
        final float[] max = new float[]{0.5f * (1f - pivot[0]), 0.5f * (1f - pivot[1])};
        bounds[0] = pos[0] + min[0] * fill[0];
        bounds[1] = pos[1] + min[1] * fill[1];
        bounds[2] = pos[0] + max[0] * fill[0];
        bounds[3] = pos[1] + max[1] * fill[1];
    }

    void update(float[] bounds) {
        // Cloned because area is narrowed by the insets below, and the parent's bounds must stay
        // intact.
        final float[] area = bounds.clone();
        final float[] size = new float[]{area[2] - area[0], area[3] - area[1]};
        final float[] border = new float[]{
                borderBounds[0] * borderFill[0].stretch(size, this.size)[0],
                borderBounds[1] * borderFill[1].stretch(size, this.size)[1],
                borderBounds[2] * borderFill[2].stretch(size, this.size)[0],
                borderBounds[3] * borderFill[3].stretch(size, this.size)[1]
        };
        final float[] stretched = new float[]{
                this.size[0] * fill[0].stretch(size, this.size)[0],
                this.size[1] * fill[1].stretch(size, this.size)[1]
        };
        // The insets both shrink the widget and move the area it is placed in.
        stretched[0] -= border[0] + border[2];
        stretched[1] -= border[1] + border[3];
        area[0] += border[0];
        area[1] += border[1];
        area[2] -= border[2];
        area[3] -= border[3];
        size[0] = area[2] - area[0];
        size[1] = area[3] - area[1];
        final float[] origin = new float[]{area[0], area[1]};
        bounds(pivot, position, origin, size, stretched);
    }

}
