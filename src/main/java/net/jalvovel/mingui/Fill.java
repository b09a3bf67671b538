/*
 * Turns a parent area's size and a widget's own relative size into a pair of scale factors, one
 * per axis, and each constant computes that pair its own way. LayoutWidget multiplies the widget's
 * size by these factors, taking index 0 for width and index 1 for height. STRETCH follows the area
 * on each axis separately, while the other constants return one shared factor for both axes, so
 * the widget keeps its proportions.
 */
package net.jalvovel.mingui;

enum Fill {

    STRETCH() {
        @Override
        float[] stretch(float[] outer, float[] inner) {
            return new float[]{outer[0], outer[1]};
        }
    },

    HORIZONTAL() {
        @Override
        float[] stretch(float[] outer, float[] inner) {
            return new float[]{outer[0], outer[0]};
        }
    },

    VERTICAL() {
        @Override
        float[] stretch(float[] outer, float[] inner) {
            return new float[]{outer[1], outer[1]};
        }
    },

    MIN() {
        @Override
        float[] stretch(float[] outer, float[] inner) {
            final float v = Math.min(outer[0], outer[1]);
            return new float[]{v, v};
        }
    },

    MAX() {
        @Override
        float[] stretch(float[] outer, float[] inner) {
            final float v = Math.max(outer[0], outer[1]);
            return new float[]{v, v};
        }
    },

    SPAN() {
        @Override
        float[] stretch(float[] outer, float[] inner) {
            // Fit inside: the axis on which the widget is relatively longer limits it. For
            // example, inner 1x0.5 in outer 2x2 gives ratios 2 and 1, so f is 2 and the widget
            // becomes 2x1.
            final float iRatio = inner[0] / inner[1];
            final float oRatio = outer[0] / outer[1];
            final float f = iRatio >= oRatio ? outer[0] : outer[1];
            return new float[]{f, f};
        }
    },

    ZOOM() {
        @Override
        float[] stretch(float[] outer, float[] inner) {
            // Opposite axis choice from SPAN, so the widget covers the area: inner 1x2 in outer
            // 4x2 gives 4 where SPAN gives 2.
            final float iRatio = inner[0] / inner[1];
            final float oRatio = outer[0] / outer[1];
            final float f = iRatio >= oRatio ? outer[1] : outer[0];
            return new float[]{f, f};
        }
    },

    BEST_FIT() {
        @Override
        float[] stretch(float[] outer, float[] inner) {
            final float iRatio = inner[0] / inner[1];
            final float oRatio = outer[0] / outer[1];
            final float v;
            // A wide or square widget takes the area width when it is relatively wider than the
            // area, and otherwise the height times its aspect. For example, inner 2x1 in outer 3x1
            // gives 1*2 = 2. Tall widgets mirror this.
            if (inner[0] >= inner[1]) {
                if (iRatio >= oRatio) {
                    v = outer[0];
                } else {
                    v = outer[1] * inner[0] / inner[1];
                }
            } else {
                if (iRatio >= oRatio) {
                    v = outer[0] * inner[1] / inner[0];
                } else {
                    v = outer[1];
                }
            }
            return new float[]{v, v};
        }
    };

    /**
     * outer and inner are [width, height] pairs, and each call returns a new array.
     */
    abstract float[] stretch(float[] outer, float[] inner);

}
