package com.mivetro.video.playvideo;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Button;

import com.google.android.exoplayer2.internal.C;
import com.google.android.exoplayer2.internal.ExoPlaybackException;
import com.google.android.exoplayer2.internal.ExoPlayerFactory;
import com.google.android.exoplayer2.internal.PlaybackParameters;
import com.google.android.exoplayer2.internal.Player;
import com.google.android.exoplayer2.internal.SimpleExoPlayer;
import com.google.android.exoplayer2.internal.Timeline;
import com.google.android.exoplayer2.internal.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.internal.source.ExtractorMediaSource;
import com.google.android.exoplayer2.internal.source.TrackGroupArray;
import com.google.android.exoplayer2.internal.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.internal.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.internal.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.internal.ui.PlayerView;
import com.google.android.exoplayer2.internal.upstream.BandwidthMeter;
import com.google.android.exoplayer2.internal.upstream.DataSource;
import com.google.android.exoplayer2.internal.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.internal.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.internal.upstream.TransferListener;
import com.google.android.exoplayer2.internal.util.Util;
import com.mivetro.R;
import com.mivetro.constants.Constants;
import com.mivetro.profiling.Profiling;
import com.mivetro.utilities.Log;
import com.mivetro.utilities.resources.ResourceManager;

import java.io.File;

/**
 * Plays a downloaded video file, named by the FileName intent extra, with ExoPlayer. It reports
 * ready, ended and error events to the VideoActivity listener.
 */
public class ExoVideoActivity extends VideoActivity implements Player.EventListener, View.OnClickListener {

    private String fileName;
    private PlayerView playerView;
    private SimpleExoPlayer player;

    private DefaultTrackSelector trackSelector;
    private BandwidthMeter bandwidthMeter;
    private DataSource.Factory mediaDataSourceFactory;

    private boolean isPause;
    private int resumeWindow;
    private long resumePosition;

    @Override
    protected void create() {
        try {
            Intent intent = getIntent();
            fileName = intent.getStringExtra(Constants.FileName);
            fullScreen();
            setContentView(R.layout.exo_play_video_layout);

            topContainer = findViewById(R.id.topContainer);
            setSkipButton();
            setRemainingButton();
            setSoundButton();
            fullScreenButton = (Button) findViewById(R.id.fullScreenButton);
            fullScreenButton.setOnClickListener(this);

            // Without a file name no player is built, but the layout and buttons are still shown.
            if (fileName != null) {
                playFile();
            }

        } catch (Exception e) {
            Profiling.sendEvent("Error", "ExoVideoActivity", "create", e.getMessage());
            e.printStackTrace();
        }
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        try {
            if (playbackState == Player.STATE_READY) {
                videoReady();
            }

            if (playbackState == Player.STATE_ENDED) {
                // This flag is set before the listener is told, so it already reads true inside
                // finishedPlaying.
                skipOrFinishPlaying = true;
                if (getListener() != null) {
                    getListener().finishedPlaying();
                }
            }
        } catch (Exception e) {
            Profiling.sendEvent("Error", "ExoVideoActivity", "onPlayerStateChanged", e.getMessage());
            e.printStackTrace();
        }
    }

    @Override
    public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {

    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

    }

    @Override
    public void onLoadingChanged(boolean isLoading) {

    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {
        Log.log("[ExoVideoActivity][onPlayerError] Some error when play");
        // The error can be null, and then the event carries only the generic text.
        Profiling.sendEvent("Info", "ExoVideoActivity", "onPlayerError", (error != null)?"Some error when play: Type = " + error.type + " Message = " + error.getMessage():"Some error when play");
        if (getListener() != null) {
            getListener().errorPlayVideo();
        }
    }

    @Override
    public void onPositionDiscontinuity(int reason) {

    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

    }

    @Override
    public void onSeekProcessed() {

    }

    @Override
    public void onRepeatModeChanged(int repeatMode) {

    }

    @Override
    public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

    }

    @Override
    protected void resume() {
        // Only a pause releases the player, so only then is a new one built. The first resume
        // after create does nothing because create already started playback.
        if (isPause) {
            playFile();
            showButtons();
        }
        isPause = false;
    }

    @Override
    protected void pause() {
        isPause = true;
        try {
            if (player != null) {
                // The window and position are saved before release, because resume builds a fresh
                // player from them. The max clamps a negative position to 0 so the later seek gets
                // a valid offset.
                resumeWindow = player.getCurrentWindowIndex();
                resumePosition = Math.max(0, player.getContentPosition());
                player.release();
            }
            // Pending show-close and handler callbacks are dropped so they do not fire while
            // paused.
            if (runnableShowClose != null) {
                handlerShowClose.removeCallbacks(runnableShowClose);
                runnableShowClose = null;
            }
            if (handler != null) {
                handler.removeCallbacksAndMessages(null);
            }
        } catch (Exception e) {
            Profiling.sendEvent("Error", "ExoVideoActivity", "pause", e.getMessage());
            e.printStackTrace();
        }
    }

    private void playFile() {
        try {
            bandwidthMeter = new DefaultBandwidthMeter();
            // The bandwidth meter listens to transfers, and the same meter feeds
            // AdaptiveTrackSelection below.
            mediaDataSourceFactory = new DefaultDataSourceFactory(this, Util.getUserAgent(this, "mediaPlayerSample"), (TransferListener) bandwidthMeter);

            playerView = (PlayerView) findViewById(R.id.player_view);

            AdaptiveTrackSelection.Factory factory = new AdaptiveTrackSelection.Factory(bandwidthMeter);
            trackSelector = new DefaultTrackSelector(factory);

            player = ExoPlayerFactory.newSimpleInstance(this, trackSelector);

            playerView.setUseController(false);
            playerView.setPlayer(player);
            playerView.setClickable(true);

            setVolumeLevel(soundOn ? 1.f : 0.f);
            // Playback is held until STATE_READY, where videoReady switches it on.
            player.setPlayWhenReady(false);
            player.addListener(this);

            boolean haveResumePosition = resumeWindow != C.INDEX_UNSET;
            ExtractorMediaSource videoSource;
            DefaultExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
            // The path comes from ResourceManager for the file name, and DefaultExtractorsFactory
            // picks the container format from the content.
            videoSource = new ExtractorMediaSource(Uri.fromFile(new File(ResourceManager.getInstance().pathToFile(fileName))), mediaDataSourceFactory, extractorsFactory, null, null);

            // The seek must come before prepare. Passing resetPosition as false then keeps the
            // saved window and position instead of restarting at 0.
            if (haveResumePosition) {
                player.seekTo(resumeWindow, resumePosition);
            }
            player.prepare(videoSource, !haveResumePosition, false);
        } catch (Exception e) {
            Profiling.sendEvent("Error", "ExoVideoActivity", "playFile", e.getMessage());
            e.printStackTrace();
        }
    }

    @Override
    protected void releaseData() {
    }

    @Override
    protected void setVolumeLevel(float value) {
        if (player != null) {
            player.setVolume(value);
        }
    }

    @Override
    protected void videoReady() {
        // This is reached from the STATE_READY callback, after playFile has set the player.
        player.setPlayWhenReady(true);

        super.videoReady();
    }

    @Override
    protected float getCurrentTime() {
        if (player == null) {
            return 0;
        }
        // Player positions are in milliseconds, so 2500 ms returns 2.5 seconds.
        return player.getCurrentPosition() / 1000.0f;
    }

    @Override
    protected float getDuration() {
        if (player == null) {
            return 0;
        }
        return player.getDuration() / 1000.0f;
    }

    @Override
    protected float getLeftTime() {
        // Remaining time in seconds, for example a 30000 ms duration at 12000 ms gives 18.0.
        return (player.getDuration() - player.getCurrentPosition()) / 1000.0f;
    }
}
