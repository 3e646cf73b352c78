/*
 * A circular countdown view that draws the same ring layout as the skip control, with a bold
 * number in the centre. The light arc fills clockwise from the top in proportion to currentTime
 * over duration. The number shows duration minus currentTime plus one, truncated to an integer.
 * setDuration and setCurrentTime only store their value and request a redraw, and all sizes are
 * derived again from the smaller side of the view on each draw.
 */
package com.mivetro.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

public class TimerProgressBar extends View {
    private int viewWidth;
    private int viewHeight;
    private float currentTime;
    private float shadowWidth = 4f;
    private final float startAngle;
    private float maxSweepAngle;
    private float strokeWidth;
    private int animationDuration;
    private int maxProgress;
    /**
     * Defaults to 1 so that the sweep division has a non-zero divisor before setDuration is
     * called.
     */
    private float duration;

    private final Paint paintCircle;
    private final Paint paintCircleBackground;
    private final Paint paintShadowOut;
    private final Paint paintShadowIn;
    private final Paint paintText;
    private final Paint paintTextShadow;

    public TimerProgressBar(Context context) {
        this(context, null);
    }

    public TimerProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        startAngle = -90f;
        maxSweepAngle = 360f;
        strokeWidth = 20f;
        animationDuration = 400;
        maxProgress = 100;
        duration = 1;
        paintCircle = new Paint(Paint.ANTI_ALIAS_FLAG);
        paintCircleBackground = new Paint(Paint.ANTI_ALIAS_FLAG);
        paintShadowOut = new Paint(Paint.ANTI_ALIAS_FLAG);
        paintShadowIn = new Paint(Paint.ANTI_ALIAS_FLAG);
        paintText = new Paint(Paint.ANTI_ALIAS_FLAG);
        paintTextShadow = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    public TimerProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        startAngle = -90f;
        maxSweepAngle = 360f;
        strokeWidth = 20f;
        animationDuration = 400;
        maxProgress = 100;
        duration = 1;
        paintCircle = new Paint(Paint.ANTI_ALIAS_FLAG);
        paintCircleBackground = new Paint(Paint.ANTI_ALIAS_FLAG);
        paintShadowOut = new Paint(Paint.ANTI_ALIAS_FLAG);
        paintShadowIn = new Paint(Paint.ANTI_ALIAS_FLAG);
        paintText = new Paint(Paint.ANTI_ALIAS_FLAG);
        paintTextShadow = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    public void setDuration(float d) {
        duration = d;
        validate();
    }

    public void setCurrentTime(final float time) {
        currentTime = time;
        validate();
    }

    /**
     * Only schedules a redraw; no value is checked or clamped here.
     */
    private void validate() {
        invalidate();
    }

    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        initMeasurments();
        drawOutlineArc(canvas);
        drawText(canvas);
    }

    private void initMeasurments() {
        viewWidth = getWidth();
        viewHeight = getHeight();
    }

    private void drawOutlineArc(Canvas canvas) {

        int size = Math.min(viewWidth, viewHeight);
        //for different view sizes
        shadowWidth = size / 70f;
        strokeWidth = 7f * size / 79f;

        float radiusOut = shadowWidth / 2f;
        RectF rectF = new RectF(radiusOut, radiusOut, size - radiusOut, size - radiusOut);
        paintShadowOut.setColor(Color.BLACK);
        paintShadowOut.setStrokeWidth(shadowWidth);
        paintShadowOut.setAntiAlias(true);
        paintShadowOut.setStrokeCap(Paint.Cap.BUTT);
        paintShadowOut.setStyle(Paint.Style.STROKE);
        canvas.drawArc(rectF, -90f, 360f, false, paintShadowOut);


        // Places the inner ring just inside the track: 1.5 shadow widths plus one stroke width
        // from the edge.
        float radiusIn = shadowWidth * 1.5f + strokeWidth;
        rectF = new RectF(radiusIn, radiusIn, size - radiusIn, size - radiusIn);
        paintShadowIn.setColor(Color.BLACK);
        paintShadowIn.setStrokeWidth(shadowWidth);
        paintShadowIn.setAntiAlias(true);
        paintShadowIn.setStrokeCap(Paint.Cap.BUTT);
        paintShadowIn.setStyle(Paint.Style.STROKE);
        canvas.drawArc(rectF, -90f, 360f, false, paintShadowIn);

        // The track is centred half a stroke plus one shadow width in, so it lies between the
        // outer and inner rings.
        float radiusCircle = strokeWidth / 2f + shadowWidth;
        rectF = new RectF(radiusCircle, radiusCircle, size - radiusCircle, size - radiusCircle);
        paintCircleBackground.setColor(Color.GRAY);
        paintCircleBackground.setStrokeWidth(strokeWidth);
        paintCircleBackground.setAlpha(128);
        paintCircleBackground.setAntiAlias(true);
        paintCircleBackground.setStyle(Paint.Style.STROKE);
        canvas.drawArc(rectF, -90f, 360f, false, paintCircleBackground);

        paintCircle.setColor(Color.parseColor("#ededed"));
        paintCircle.setStrokeWidth(strokeWidth);
        paintCircle.setAntiAlias(true);
        paintCircle.setStrokeCap(Paint.Cap.BUTT);
        paintCircle.setStyle(Paint.Style.STROKE);
        // With the default duration of 1, a time of 0.25 sweeps 90°. For duration 10 and time 5,
        // the sweep is 180°.
        canvas.drawArc(rectF, -90f, currentTime / duration * 360f, false, paintCircle);
    }

    private void drawText(Canvas canvas) {

        // For duration 10, a time of 0 shows 11, a time of 3.4 gives 7.6 and shows 7, and times
        // from 9 up to 10 show 1, because the int cast truncates.
        final String s = "" + (int) (duration - currentTime + 1);
        paintTextShadow.setAntiAlias(true);
        // The digits are 51.5% of the smaller side, so they scale with the ring.
        paintTextShadow.setTextSize(Math.min(viewWidth, viewHeight) * .515f);
        paintTextShadow.setTextAlign(Paint.Align.CENTER);
        paintTextShadow.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
        paintTextShadow.setStyle(Paint.Style.STROKE);
        paintTextShadow.setStrokeCap(Paint.Cap.ROUND);
        // The outline grows with the text at one twenty-fifth of its size, with a floor of 0.05
        // px.
        paintTextShadow.setStrokeWidth(Math.max(paintTextShadow.getTextSize() / 25f, .05f));
        paintTextShadow.setColor(Color.BLACK);

        // Centres on the full canvas rather than the square the ring uses. Ascent is negative, so
        // with an ascent of -40 and a descent of 10 the baseline moves 15 px below the midline to
        // centre the glyphs vertically.
        int x = (canvas.getWidth() / 2);
        int y = (int) ((canvas.getHeight() / 2) - ((paintTextShadow.descent() + paintTextShadow.ascent()) / 2));
        canvas.drawText(s, x, y, paintTextShadow);

        // The fill is drawn after the black stroke at the same spot, so it covers the stroke's
        // inner half and leaves a dark outline.
        paintText.setColor(Color.parseColor("#ededed"));
        paintText.setTextSize(paintTextShadow.getTextSize());
        paintText.setTextAlign(Paint.Align.CENTER);
        paintText.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
        paintText.setStrokeCap(Paint.Cap.ROUND);
        paintText.setAntiAlias(true);
        paintText.setStyle(Paint.Style.FILL);
        paintText.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
        canvas.drawText(s, x, y, paintText);
    }

    /**
     * Maps progress on the maxProgress scale to degrees. With the defaults, progress 25 gives 90°.
     */
    private float calcSweepAngleFromProgress(int progress) {
        return (maxSweepAngle / maxProgress) * progress;
    }

    /**
     * Maps an angle back to progress, truncated toward zero. With the defaults, 180° gives 50.
     */
    private int calcProgressFromSweepAngle(float angle) {
        return (int) (angle * maxProgress / maxSweepAngle);
    }
}
