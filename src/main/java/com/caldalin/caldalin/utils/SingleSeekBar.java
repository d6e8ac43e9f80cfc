package com.caldalin.caldalin.utils;

import android.content.Context;

/**
 * A RangeSeekBar with only the max thumb: the min value stays where it is set (at the absolute min
 * unless code moves it).
 */
public class SingleSeekBar<T extends Number> extends RangeSeekBar<T> {
    private OnSingleSeekBarChangeListener<T> singleListener;

    public SingleSeekBar(T absoluteMinValue, T absoluteMaxValue, Context context) {
        super(absoluteMinValue, absoluteMaxValue, context, true);
    }

    public void setOnSingleSeekBarChangeListener(OnSingleSeekBarChangeListener<T> listener) {
        this.singleListener = listener;
    }

    @Override
    void notifyValuesChanged(T minValue, T maxValue) {
        if (singleListener != null)
            singleListener.onSingleSeekBarValuesChanged(this, minValue, maxValue);
    }

    public interface OnSingleSeekBarChangeListener<T> {
        void onSingleSeekBarValuesChanged(SingleSeekBar<?> bar, T minValue, T maxValue);
    }
}
