// Stand-in for discrete-scrollview's ScaleTransformer (not served): scales the centred item to the
// max scale and items one width or more away to the min scale, linearly in between.
package com.yarolegovich.discretescrollview.transform;

import android.view.View;

public class ScaleTransformer implements DiscreteScrollItemTransformer {
    private float mMaxScale = 1f, mMinScale = 0.8f;
    private Pivot.X mPivotX = Pivot.X.CENTER;
    private Pivot.Y mPivotY = Pivot.Y.CENTER;

    @Override
    public void transformItem(View item, float position) {
        mPivotX.setOn(item);
        mPivotY.setOn(item);
        float scale = mMaxScale - (mMaxScale - mMinScale) * Math.min(1f, Math.abs(position));
        item.setScaleX(scale);
        item.setScaleY(scale);
    }

    public static class Builder {
        private final ScaleTransformer mTransformer = new ScaleTransformer();

        public Builder setMaxScale(float scale) {
            mTransformer.mMaxScale = scale;
            return this;
        }

        public Builder setMinScale(float scale) {
            mTransformer.mMinScale = scale;
            return this;
        }

        public Builder setPivotX(Pivot.X pivotX) {
            mTransformer.mPivotX = pivotX;
            return this;
        }

        public Builder setPivotY(Pivot.Y pivotY) {
            mTransformer.mPivotY = pivotY;
            return this;
        }

        public ScaleTransformer build() {
            return mTransformer;
        }
    }
}
