/*
 * A round skip control drawn entirely in onDraw. It draws a thin black outer ring and a thin black
 * inner ring, a half-transparent gray track between them, and a light arc over the track that
 * grows clockwise from the top as currentTime approaches duration. A two-arrowhead polygon sits in
 * the middle. Callers push time through setCurrentTime, which redraws and dims the view to half
 * opacity until isReady holds, and set the total with setDuration. Because all geometry is
 * recomputed on each draw from the smaller of width and height, the drawing occupies the top-left
 * square of the view.
 */
package com.mivetro.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class SkipButton extends View {
    private int viewWidth;
    private int viewHeight;
    private float currentTime;
    /**
     * Overwritten from the view size on every draw, so the initial 4 is never used for drawing.
     */
    private float shadowWidth = 4f;
    private final float startAngle;
    private float maxSweepAngle;
    private float strokeWidth;
    private int animationDuration;
    private int maxProgress;
    /**
     * Starts at -1, and isReady stays false for any negative value until setDuration supplies zero
     * or a positive total.
     */
    private float duration;

    private final Paint paintCircle;
    private final Paint paintCircleBackground;
    private final Paint paintShadowOut;
    private final Paint paintShadowIn;

    private final Paint paintTriangle;

    public SkipButton(Context context) {
        this(context, null);
    }

    public SkipButton(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        startAngle = -90f;
        maxSweepAngle = 360f;
        strokeWidth = 20f;
        animationDuration = 400;
        maxProgress = 100;
        duration = -1;

        paintCircle = new Paint(Paint.ANTI_ALIAS_FLAG);
        paintCircleBackground = new Paint(Paint.ANTI_ALIAS_FLAG);

        paintShadowOut = new Paint(Paint.ANTI_ALIAS_FLAG);
        paintShadowIn = new Paint(Paint.ANTI_ALIAS_FLAG);

        paintTriangle = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    public SkipButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        startAngle = -90f;
        maxSweepAngle = 360f;
        strokeWidth = 20f;
        animationDuration = 400;
        maxProgress = 100;
        duration = -1;

        paintCircle = new Paint(Paint.ANTI_ALIAS_FLAG);
        paintCircleBackground = new Paint(Paint.ANTI_ALIAS_FLAG);

        paintShadowOut = new Paint(Paint.ANTI_ALIAS_FLAG);
        paintShadowIn = new Paint(Paint.ANTI_ALIAS_FLAG);

        paintTriangle = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    public void setCurrentTime(float time) {
        this.currentTime = time;
        // Full opacity once ready and half opacity before, so the ready state is visible without
        // any extra drawing.
        this.setAlpha(isReady() ? 1f : 0.5f);
        invalidate();
    }

    public void setDuration(float duration) {
        this.duration = duration;
    }

    public boolean isReady() {
        // && binds tighter than ||, so the view is ready when duration is 0, or when duration is
        // positive and time has passed it. For duration 5, a time of 5 is not ready but 5.1 is.
        return duration == 0 || duration > 0 && currentTime > duration;
    }

    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Width and height are read again on every draw, so a resize is picked up without
        // overriding onSizeChanged.
        initMeasurments();
        drawOutlineArc(canvas);
        drawTriangles(canvas);
    }

    private void initMeasurments() {
        viewWidth = getWidth();
        viewHeight = getHeight();
    }

    private void drawOutlineArc(Canvas canvas) {

        // For a 158 px square, 158 / 70 is integer division and gives a shadow width of 2, while
        // the stroke width is 7 * 158 / 79 = 14.
        int size = Math.min(viewWidth, viewHeight);
        //for different view sizes
        shadowWidth = size / 70;
        strokeWidth = 7f * size / 79f;

        // Insetting by half the stroke keeps the whole outer ring inside the view bounds.
        float radiusOut = shadowWidth / 2f;
        RectF rectF = new RectF(radiusOut, radiusOut, size - radiusOut, size - radiusOut);
        paintShadowOut.setColor(Color.BLACK);
        paintShadowOut.setStrokeWidth(shadowWidth);
        paintShadowOut.setAntiAlias(true);
        paintShadowOut.setStrokeCap(Paint.Cap.BUTT);
        paintShadowOut.setStyle(Paint.Style.STROKE);
        canvas.drawArc(rectF, -90f, 360f, false, paintShadowOut);


        // With shadow 2 and stroke 14 this gives an inset of 17, so the inner ring covers 16 to
        // 18, just inside the track.
        float radiusIn = shadowWidth * 1.5f + strokeWidth;
        rectF = new RectF(radiusIn, radiusIn, size - radiusIn, size - radiusIn);
        paintShadowIn.setColor(Color.BLACK);
        paintShadowIn.setStrokeWidth(shadowWidth);
        paintShadowIn.setAntiAlias(true);
        paintShadowIn.setStrokeCap(Paint.Cap.BUTT);
        paintShadowIn.setStyle(Paint.Style.STROKE);
        canvas.drawArc(rectF, -90f, 360f, false, paintShadowIn);

        // Centred at an inset of 7 + 2 = 9, the 14-wide track spans insets 2 to 16, which lies
        // exactly between the outer ring (0 to 2) and the inner ring (16 to 18).
        float radiusCircle = strokeWidth / 2f + shadowWidth;
        rectF = new RectF(radiusCircle, radiusCircle, size - radiusCircle, size - radiusCircle);
        paintCircleBackground.setColor(Color.GRAY);
        paintCircleBackground.setStrokeWidth(strokeWidth);
        paintCircleBackground.setAlpha(128);
        paintCircleBackground.setAntiAlias(true);
        paintCircleBackground.setStrokeCap(Paint.Cap.BUTT);
        paintCircleBackground.setStyle(Paint.Style.STROKE);
        canvas.drawArc(rectF, -90f, 360f, false, paintCircleBackground);

        paintCircle.setColor(Color.parseColor("#ededed"));
        paintCircle.setStrokeWidth(strokeWidth);
        paintCircle.setAntiAlias(true);
        paintCircle.setStrokeCap(Paint.Cap.BUTT);
        paintCircle.setStyle(Paint.Style.STROKE);
        // A time of 3 out of a duration of 12 sweeps 90°, a quarter turn clockwise from the top.
        // This arc reuses the track's rectangle so that it overlays the track exactly.
        canvas.drawArc(rectF, -90f, currentTime * 360f / duration, false, paintCircle);
    }

    private void drawTriangles(Canvas canvas) {

        // Every vertex below is a fraction of the smaller side, so the icon scales with the view.
        final float scalingFactor = Math.min(viewWidth, viewHeight);
        Path path = new Path();

        path.moveTo(scalingFactor * .28f, scalingFactor * .28f);

        path.lineTo(scalingFactor * .53f, scalingFactor * .46f);
        path.lineTo(scalingFactor * .53f, scalingFactor * .285f);
        path.lineTo(scalingFactor * .84f, scalingFactor * .5f);
        path.lineTo(scalingFactor * .53f, scalingFactor * .725f);
        path.lineTo(scalingFactor * .53f, scalingFactor * .54f);
        path.lineTo(scalingFactor * .28f, scalingFactor * .73f);
        path.lineTo(scalingFactor * .28f, scalingFactor * .28f);

        path.close();

        // The path is stroked in black first and then filled in light gray. Because a stroke is
        // centred on the edge, the fill covers its inner half and leaves the outer half visible as
        // a border.
        paintTriangle.setColor(Color.BLACK);
        paintTriangle.setAntiAlias(true);
        paintTriangle.setStrokeCap(Paint.Cap.BUTT);
        paintTriangle.setStyle(Paint.Style.STROKE);
        paintTriangle.setStrokeWidth(scalingFactor / 40f);
        canvas.drawPath(path, paintTriangle);

        paintTriangle.setColor(Color.parseColor("#ededed"));
        paintTriangle.setStyle(Paint.Style.FILL);
        canvas.drawPath(path, paintTriangle);
    }

    /**
     * Converts a progress value on the maxProgress scale to an angle. With the defaults, progress
     * 50 gives 180°.
     */
    private float calcSweepAngleFromProgress(int progress) {
        return (maxSweepAngle / maxProgress) * progress;
    }

    /**
     * The inverse of calcSweepAngleFromProgress, truncated toward zero. With the defaults, 90°
     * gives 25.
     */
    private int calcProgressFromSweepAngle(float angle) {
        return (int) (angle * maxProgress / maxSweepAngle);
    }
}
