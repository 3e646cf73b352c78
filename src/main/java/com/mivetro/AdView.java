/*
 * Custom clickable view that shows a banner-sized drawable. It measures itself at 320x50
 * density-independent pixels when its layout asks for wrap_content, and otherwise at the size its
 * parent offers. The drawable is drawn centred inside the padded area at that fixed target size.
 * requestAd fills the drawable from a bundled resource, and a click only writes a log line.
 */
package com.mivetro;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.mivetro.utilities.Log;

public class AdView extends View implements View.OnClickListener {

    /**
     * Held for the caller's use through its getter and setter; drawing never reads it.
     */
    private String mExampleString;
    /**
     * Drawn by onDraw when not null; set through setExampleDrawable or requestAd.
     */
    private Drawable mExampleDrawable;

    public AdView(Context context) {
        super(context);
        init(null, 0);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public AdView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }

    private void init(AttributeSet attrs, int defStyle) {
        setClickable(true);
        setOnClickListener(this);
    }

    /**
     * Converts 320 dp to pixels and truncates; at density 1.5 this gives 480.
     */
    public int getTargetWidth() {
        return (int) (320 * getResources().getDisplayMetrics().density);
    }

    /**
     * Converts 50 dp to pixels and truncates; at density 1.5 this gives 75.
     */
    public int getTargetHeight() {
        return (int) (50 * getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        // Only an exact WRAP_CONTENT layout value gives the target size; MATCH_PARENT or a fixed
        // size takes the spec size as is, whatever its mode.
        int targetWidth = getLayoutParams().width == ViewGroup.LayoutParams.WRAP_CONTENT ? getTargetWidth() : width;
        int targetHeight = getLayoutParams().height == ViewGroup.LayoutParams.WRAP_CONTENT ? getTargetHeight() : height;

        setMeasuredDimension(targetWidth, targetHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int paddingLeft = getPaddingLeft();
        int paddingTop = getPaddingTop();
        int paddingRight = getPaddingRight();
        int paddingBottom = getPaddingBottom();

        int contentWidth = getWidth() - paddingLeft - paddingRight;
        int contentHeight = getHeight() - paddingTop - paddingBottom;

        // The drawable is always given the target size, not the content size, so a larger view
        // leaves margins around it. For example, with density 2.0 and 800 px of content width, the
        // target is 640 and the left edge moves right by 80.
        int targetWidth = getTargetWidth();
        int targetHeight = getTargetHeight();

        // center the ad inside the padded content area
        if(contentWidth > targetWidth)
            paddingLeft += (contentWidth - targetWidth) / 2;
        if(contentHeight > targetHeight)
            paddingTop += (contentHeight - targetHeight) / 2;

        // With no drawable set, only the superclass drawing takes place.
        if (mExampleDrawable != null) {
            mExampleDrawable.setBounds(paddingLeft, paddingTop, paddingLeft + targetWidth, paddingTop + targetHeight);
            mExampleDrawable.draw(canvas);
        }
    }

    public String getExampleString() {
        return mExampleString;
    }

    public void setExampleString(String exampleString) {
        mExampleString = exampleString;
    }

    public Drawable getExampleDrawable() {
        return mExampleDrawable;
    }

    public void setExampleDrawable(Drawable exampleDrawable) {
        mExampleDrawable = exampleDrawable;
    }

    public void requestAd() {
        // Replaces any drawable set before, using a resource bundled with the app; no network
        // request takes place here.
        mExampleDrawable = getContext().getResources().getDrawable(R.drawable.test_ad);
    }

    public void onClick(View view) {
        Log.log("[AdView] Click!");
    }

    public void pause() {

    }

    public void resume() {

    }

    public void destroy() {

    }
}
