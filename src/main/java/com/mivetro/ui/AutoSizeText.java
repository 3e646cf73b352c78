/*
 * A TextView that, after each measure pass, resets its font size in pixels so that its current
 * text fits on one line within the measured width. Candidate sizes run from 18 down to 12
 * density-independent units, stepping one pixel at a time. Every constructor caches the display
 * density through setup(), and the size calculation depends on that value.
 */
package com.mivetro.ui;

import android.content.Context;
import android.graphics.Paint;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

public class AutoSizeText extends TextView {

    /**
     * Display density factor from setup(), used to turn density-independent units into pixels.
     */
    private float dpi;

    public AutoSizeText(Context context) {
        super(context);
        setup();
    }

    public AutoSizeText(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setup();
    }

    public AutoSizeText(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setup();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public AutoSizeText(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        setup();
    }

    private void setup() {
        dpi = this.getResources().getDisplayMetrics().density;
    }

    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Runs after super.onMeasure so that getMeasuredWidth() already holds this pass's width.
        setTextSize(TypedValue.COMPLEX_UNIT_PX, calculateFontSize(getText(), getMeasuredWidth()));
    }

    public float dpiToPixels(float value) {
        return dpi * value;
    }

    /**
     * At density 2 this tries 36, 35, … 24 px and returns the first size whose one-line width is
     * strictly below maxWidth, or 24 if none fits. Any exception, such as a null text, yields the
     * 36 px maximum. Measuring uses a new TextPaint, so the view's own typeface is not taken into
     * account.
     */
    private float calculateFontSize(CharSequence s, int maxWidth) {
        try {
            float max = dpiToPixels(18);
            float min = dpiToPixels(12);

            TextPaint tp = new TextPaint();
            tp.setAntiAlias(true);
            tp.setSubpixelText(true);
            tp.setTextAlign(Paint.Align.LEFT);

            final int len = s.length();

            for (float size = max; size >= min; size = size - 1) {
                tp.setTextSize(size);
                float width = tp.measureText(s, 0, len);
                if (width < maxWidth)
                    return size;
            }

            return min;
        } catch (Exception ex) {
            ex.printStackTrace();
            return dpiToPixels(18);
        }
    }
}
