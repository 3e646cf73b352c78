package com.mivetro.video.playvideo;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;

import com.mivetro.R;
import com.mivetro.profiling.Profiling;
import com.mivetro.ui.SkipButton;
import com.mivetro.ui.TimerProgressBar;
import com.mivetro.utilities.BaseActivity;
import com.mivetro.utilities.Configuration;
import com.mivetro.utilities.resources.ResourceManager;

/**
 * Base of the activities playing a video ad: the skip, remaining-time and sound buttons,
 * the progress updates and the lifecycle; the player itself is the subclass's part
 */
public abstract class VideoActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Interval between two updates of the buttons while the video plays (milliseconds)
     */
    private static final int UpdateInterval = 100;

    protected View topContainer;
    protected Button fullScreenButton;
    protected SkipButton skipButton;
    protected TimerProgressBar remainingButton;
    protected ImageButton soundButton;

    protected boolean soundOn = true;
    /**
     * Once set, the progress loop stops and further skip taps are ignored.
     */
    protected boolean skipOrFinishPlaying;

    /**
     * Handler of the progress updates
     */
    protected Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Handler and task showing the buttons
     */
    protected Handler handlerShowClose = new Handler(Looper.getMainLooper());
    protected Runnable runnableShowClose;

    private VideoActivityListener listener;
    /**
     * -1 hides the skip button; 0 makes the video skippable at once.
     */
    private int allowSkipAfter = -1;
    /**
     * Tells a close asked for by destroy() from one by the system or the user, which the listener
     * is told about.
     */
    private boolean destroyedByController;

    /**
     * Reposts itself every 100 ms, about ten updates a second, until the video is skipped or
     * finished.
     */
    private final Runnable updateProgress = new Runnable() {
        @Override
        public void run() {
            updateButtons();
            if (!skipOrFinishPlaying) {
                handler.postDelayed(this, UpdateInterval);
            }
        }
    };

    /**
     * Builds the view and starts the video (called from onCreate)
     */
    protected abstract void create();

    /**
     * Continues the video (called from onResume)
     */
    protected abstract void resume();

    /**
     * Holds the video (called from onPause)
     */
    protected abstract void pause();

    /**
     * Frees the player's data after the activity was destroyed
     */
    protected abstract void releaseData();

    /**
     * @param value volume of the video, 0 to 1
     */
    protected abstract void setVolumeLevel(float value);

    /**
     * @return played time, in seconds
     */
    protected abstract float getCurrentTime();

    /**
     * @return duration of the video, in seconds
     */
    protected abstract float getDuration();

    /**
     * @return time left to play, in seconds
     */
    protected abstract float getLeftTime();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        create();
    }

    @Override
    protected void onResume() {
        super.onResume();
        resume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        pause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the pending updates, so no update reaches the views after the activity is gone.
        handler.removeCallbacksAndMessages(null);
        handlerShowClose.removeCallbacksAndMessages(null);
        if (!destroyedByController && listener != null) {
            listener.videoActivityForceDestroyed();
        }
    }

    /**
     * Closes the activity on request of its controller
     */
    public void destroy() {
        destroyedByController = true;
        finish();
    }

    public VideoActivityListener getListener() {
        return listener;
    }

    public void setListener(VideoActivityListener listener) {
        this.listener = listener;
    }

    /**
     * @param value seconds of the video to play before it can be skipped, -1 if it can't be skipped
     */
    public void setAllowSkipAfter(int value) {
        allowSkipAfter = value;
    }

    /**
     * Turns the sound of the video on or off
     */
    public void setSoundOn(boolean value) {
        soundOn = value;
        // Before the sound button is bound only the flag changes; setSoundButton then shows the
        // icon but sets no volume.
        if (soundButton != null) {
            setVolumeLevel(soundOn ? 1.f : 0.f);
            updateSoundButton();
        }
    }

    /**
     * Shows the activity over the whole screen, without title and system bars
     */
    protected void fullScreen() {
        // Android accepts requestWindowFeature only before setContentView, so this must come first
        // in create().
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        hideSystemBars();
    }

    /**
     * Binds the skip button: shown if the video can be skipped, tappable once allowSkipAfter seconds have played
     */
    protected void setSkipButton() {
        skipButton = (SkipButton) findViewById(R.id.skipButton);
        skipButton.setDuration(allowSkipAfter);
        skipButton.setCurrentTime(0);
        skipButton.setVisibility(allowSkipAfter >= 0 ? View.VISIBLE : View.GONE);
        skipButton.setOnClickListener(this);
    }

    /**
     * Binds the button showing the time left
     */
    protected void setRemainingButton() {
        remainingButton = (TimerProgressBar) findViewById(R.id.timerButton);
    }

    /**
     * Binds the button turning the sound on and off
     */
    protected void setSoundButton() {
        soundButton = (ImageButton) findViewById(R.id.soundButton);
        soundButton.setOnClickListener(this);
        updateSoundButton();
    }

    /**
     * Shows the buttons over the video
     */
    protected void showButtons() {
        // Cancels a show still pending, so only the latest one runs.
        if (runnableShowClose != null) {
            handlerShowClose.removeCallbacks(runnableShowClose);
        }
        runnableShowClose = new Runnable() {
            @Override
            public void run() {
                // The subclass must have bound topContainer by the time this runs.
                topContainer.setVisibility(View.VISIBLE);
            }
        };
        handlerShowClose.post(runnableShowClose);
    }

    /**
     * The video is ready to play: shows the buttons and starts their updates
     */
    protected void videoReady() {
        showButtons();
        // Removed before posting, so calling videoReady twice does not start a second update loop.
        handler.removeCallbacks(updateProgress);
        handler.post(updateProgress);
    }

    @Override
    public void onClick(View view) {
        if (view == fullScreenButton) {
            hideSystemBars();
        } else if (view == skipButton) {
            // Only after the skip time has passed, and only once: the listener hears tapCloseView
            // a single time.
            if (skipButton.isReady() && !skipOrFinishPlaying) {
                skipOrFinishPlaying = true;
                if (listener != null) {
                    listener.tapCloseView();
                }
            }
        } else if (view == soundButton) {
            setSoundOn(!soundOn);
        }
    }

    /**
     * Needs setSkipButton and setRemainingButton called before videoReady starts the updates.
     */
    private void updateButtons() {
        float time = getCurrentTime();
        skipButton.setCurrentTime(time);
        remainingButton.setDuration(getDuration());
        remainingButton.setCurrentTime(time);
    }

    private void updateSoundButton() {
        // If the icon can't be loaded, the error goes to profiling and the button keeps its
        // previous image.
        try {
            String url = soundOn ? Configuration.getInstance().getSoundOnButtonURL() : Configuration.getInstance().getSoundOffButtonURL();
            soundButton.setImageBitmap(BitmapFactory.decodeFile(ResourceManager.getInstance().pathToFileFromURL(url)));
        } catch (Exception e) {
            Profiling.sendEvent("Error", "VideoActivity", "updateSoundButton", e.getMessage());
            e.printStackTrace();
        }
    }

    private void hideSystemBars() {
        // Sticky immersive mode: a swipe shows the bars briefly and they hide again.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }
}
