// Stand-in for crystalrangeseekbar's OnRangeSeekbarFinalValueListener (not served): told the thumb
// values when a thumb is released.
package com.crystal.crystalrangeseekbar.interfaces;

public interface OnRangeSeekbarFinalValueListener {
    void finalValue(Number minValue, Number maxValue);
}
