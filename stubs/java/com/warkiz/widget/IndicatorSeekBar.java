// Stand-in for the IndicatorSeekBar library (com.github.warkiz.widget:indicatorseekbar): a plain
// SeekBar for layouts that also takes float max/progress; getProgress() is SeekBar's own.
package com.warkiz.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

public class IndicatorSeekBar extends SeekBar {

    public IndicatorSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMax(float max) {
        setMax(Math.round(max));
    }

    public void setProgress(float progress) {
        setProgress(Math.round(progress));
    }
}
