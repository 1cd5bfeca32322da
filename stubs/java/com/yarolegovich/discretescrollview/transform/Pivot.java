// Stand-in for discrete-scrollview's Pivot (not served): where on an item a transformation is
// anchored, horizontally (X) and vertically (Y).
package com.yarolegovich.discretescrollview.transform;

import android.view.View;

public final class Pivot {
    private Pivot() {
    }

    public enum X {
        LEFT, CENTER, RIGHT;

        public void setOn(View view) {
            view.setPivotX(this == LEFT ? 0 : this == CENTER ? view.getWidth() / 2f : view.getWidth());
        }
    }

    public enum Y {
        TOP, CENTER, BOTTOM;

        public void setOn(View view) {
            view.setPivotY(this == TOP ? 0 : this == CENTER ? view.getHeight() / 2f : view.getHeight());
        }
    }
}
