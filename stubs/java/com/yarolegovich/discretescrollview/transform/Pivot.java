// Stand-in for discrete-scrollview's Pivot (not served): where on an item a transformation is
// anchored, horizontally (X) and vertically (Y).
package com.yarolegovich.discretescrollview.transform;

import android.view.View;

public final class Pivot {
    private Pivot() {
    }

    public enum X {
        CENTER;

        public void setOn(View view) {
            view.setPivotX(view.getWidth() / 2f);
        }
    }

    public enum Y {
        CENTER, BOTTOM;

        public void setOn(View view) {
            view.setPivotY(this == CENTER ? view.getHeight() / 2f : view.getHeight());
        }
    }
}
