// Stand-in for crystalrangeseekbar's OnRangeSeekbarChangeListener (not served): told the thumb
// values while a thumb moves and on apply().
package com.crystal.crystalrangeseekbar.interfaces;

public interface OnRangeSeekbarChangeListener {
    void valueChanged(Number minValue, Number maxValue);
}
