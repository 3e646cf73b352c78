package com.mivetro.utilities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageButton;

/**
 * This class creates an image button in full screen that respond to touch touch events
 */
@SuppressLint("AppCompatCustomView")
public class FullScreenImageButton extends ImageButton {

    /**
     * The gesture detector object to handle touch events
     */
    private GestureDetector gestureDetector;

    /**
     * FullScreenImageButton Constructor which allows initialising from framework
     *
     * @param context The context object
     */
    public FullScreenImageButton(Context context) {
        super(context);
        init();
    }

    /**
     * FullScreenImageButton Constructor which allows initialising from framework
     *
     * @param context The context object
     * @param attrs The AttributeSet object
     */
    public FullScreenImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * FullScreenImageButton Constructor which allows initialising from framework
     *
     * @param context The context object
     * @param attrs The AttributeSet object
     * @param defStyleAttr The style definition
     */
    public FullScreenImageButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * FullScreenImageButton Constructor which allows initialising from framework
     *
     * @param context The context object
     * @param attrs The AttributeSet object
     * @param defStyleAttr The style definition
     * @param defStyleRes The resources id
     */
    public FullScreenImageButton(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    /**
     * This initialization of the gesture detector
     */
    private void init() {
        // The listener answers true only for a single tap up, so only that gesture produces a
        // click.
        gestureDetector = new GestureDetector(getContext(), new SingleTapConfirm());
    }

    /**
     * This method handles the touch event and raises the click event
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // The detector returns true only when the listener does, so drags, flings and long presses
        // never click.
        if (gestureDetector.onTouchEvent(event)) {
            performClick();
        }

        // Always consumes the event so the detector sees the whole gesture and ImageButton's own
        // click handling never runs, which would click twice.
        return true;
    }

    /**
     * This class handles de detection of the touch event
     */
    class SingleTapConfirm extends GestureDetector.SimpleOnGestureListener {

        /**
         * This metehod define the only called method for touch events captured
         * by the view
         */
        @Override
        public boolean onSingleTapUp(MotionEvent event) {
            // Returning true is what makes onTouchEvent call performClick for this tap.
            return true;
        }

    }
}
