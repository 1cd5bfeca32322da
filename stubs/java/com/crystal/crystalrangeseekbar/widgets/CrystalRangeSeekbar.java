// Stand-in for crystalrangeseekbar's CrystalRangeSeekbar (not served): a two-thumb range bar over
// whole numbers. The bounds default to 0..100, or android:min / android:max from the layout.
// Dragging a thumb reports valueChanged while it moves and finalValue when it is released;
// dragThumbsTo(min, max) does the same from code (as a test would).
package com.crystal.crystalrangeseekbar.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.crystal.crystalrangeseekbar.interfaces.OnRangeSeekbarChangeListener;
import com.crystal.crystalrangeseekbar.interfaces.OnRangeSeekbarFinalValueListener;

/**
 * Keeps the bounds, start values and both selections as floats, but setThumbs clamps each
 * selection into the bounds and rounds it, so the selections are always whole numbers and the max
 * never falls below the min. Touches, apply() and dragThumbsTo all pass through setThumbs and then
 * report to the listeners. The bounds come only from android:min and android:max, whereas the
 * library reads its own app attributes such as min_value and max_value.
 */
public class CrystalRangeSeekbar extends View {
    private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";

    private float mMin = 0, mMax = 100;
    private float mMinStart = Float.NaN, mMaxStart = Float.NaN;
    private float mSelMin, mSelMax;
    private int mDragging;              // 0 none, 1 the min thumb, 2 the max thumb
    private OnRangeSeekbarChangeListener mChangeListener;
    private OnRangeSeekbarFinalValueListener mFinalListener;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mRadius;

    public CrystalRangeSeekbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mRadius = 10 * context.getResources().getDisplayMetrics().density;
        if (attrs != null) {
            mMin = attrs.getAttributeIntValue(ANDROID_NS, "min", 0);
            mMax = attrs.getAttributeIntValue(ANDROID_NS, "max", 100);
        }
        mSelMin = mMin;
        mSelMax = mMax;
    }

    public CrystalRangeSeekbar setMinValue(float min) {
        mMin = min;
        return this;
    }

    public CrystalRangeSeekbar setMaxValue(float max) {
        mMax = max;
        return this;
    }

    public CrystalRangeSeekbar setMinStartValue(float value) {
        mMinStart = value;
        return this;
    }

    public CrystalRangeSeekbar setMaxStartValue(float value) {
        mMaxStart = value;
        return this;
    }

    /** Puts the thumbs at the start values (or the bounds) and reports them to valueChanged. */
    public void apply() {
        setThumbs(Float.isNaN(mMinStart) ? mMin : mMinStart, Float.isNaN(mMaxStart) ? mMax : mMaxStart);
        mMinStart = mMaxStart = Float.NaN;
        notifyChanged();
    }

    public void setOnRangeSeekbarChangeListener(OnRangeSeekbarChangeListener listener) {
        mChangeListener = listener;
    }

    public void setOnRangeSeekbarFinalValueListener(OnRangeSeekbarFinalValueListener listener) {
        mFinalListener = listener;
    }

    public Number getSelectedMinValue() {
        return Math.round(mSelMin);
    }

    public Number getSelectedMaxValue() {
        return Math.round(mSelMax);
    }

    /** Moves the thumbs as a drag would, then reports valueChanged and finalValue. */
    public void dragThumbsTo(float min, float max) {
        setThumbs(min, max);
        notifyChanged();
        notifyFinal();
    }

    private void setThumbs(float min, float max) {
        float lo = Math.min(mMin, mMax), hi = Math.max(mMin, mMax);
        mSelMin = Math.round(Math.max(lo, Math.min(hi, min)));
        mSelMax = Math.round(Math.max(mSelMin, Math.min(hi, max)));
        invalidate();
    }

    private void notifyChanged() {
        if (mChangeListener != null) mChangeListener.valueChanged(getSelectedMinValue(), getSelectedMaxValue());
    }

    private void notifyFinal() {
        if (mFinalListener != null) mFinalListener.finalValue(getSelectedMinValue(), getSelectedMaxValue());
    }

    private float xOf(float value) {
        float span = mMax - mMin;
        float f = span == 0 ? 0 : (value - mMin) / span;
        return getPaddingLeft() + mRadius + f * (getWidth() - getPaddingLeft() - getPaddingRight() - 2 * mRadius);
    }

    private float valueAt(float x) {
        float width = getWidth() - getPaddingLeft() - getPaddingRight() - 2 * mRadius;
        float f = width <= 0 ? 0 : (x - getPaddingLeft() - mRadius) / width;
        return mMin + Math.max(0, Math.min(1, f)) * (mMax - mMin);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) return false;
        float x = event.getX();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDragging = Math.abs(x - xOf(mSelMin)) <= Math.abs(x - xOf(mSelMax)) ? 1 : 2;
                if (mSelMin == mSelMax && x > xOf(mSelMax)) mDragging = 2;
                if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mDragging == 0) return false;
                float v = valueAt(x);
                if (mDragging == 1) setThumbs(Math.min(v, mSelMax), mSelMax);
                else setThumbs(mSelMin, Math.max(v, mSelMin));
                notifyChanged();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mDragging != 0) notifyFinal();
                mDragging = 0;
                return true;
        }
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int h = (int) (2 * mRadius) + getPaddingTop() + getPaddingBottom() + 8;
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(h, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float y = getHeight() / 2f;
        mPaint.setStrokeWidth(mRadius / 3);
        mPaint.setColor(Color.LTGRAY);
        canvas.drawLine(xOf(mMin), y, xOf(mMax), y, mPaint);
        // The bar and thumbs always use these fixed colours and plain circles, whereas the library
        // takes bar, highlight and thumb colours or images from its attributes.
        mPaint.setColor(Color.rgb(0xE5, 0x39, 0x35));
        canvas.drawLine(xOf(mSelMin), y, xOf(mSelMax), y, mPaint);
        canvas.drawCircle(xOf(mSelMin), y, mRadius, mPaint);
        canvas.drawCircle(xOf(mSelMax), y, mRadius, mPaint);
    }
}
