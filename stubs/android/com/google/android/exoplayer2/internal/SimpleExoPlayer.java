// Stand-in for the ExoPlayer library embedded by the SDK (not available here): the player. It reads the
// duration from the MP4 file's mvhd box, reports STATE_READY after prepare, advances its position on the main
// looper's clock while playWhenReady, reports STATE_ENDED at the duration and onPlayerError when the file
// cannot be read. No frames or sound are decoded.
package com.google.android.exoplayer2.internal;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.exoplayer2.internal.source.ExtractorMediaSource;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SimpleExoPlayer implements Player {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Player.EventListener> listeners = new CopyOnWriteArrayList<>();
    private final Runnable endTask = this::end;

    private int playbackState = STATE_IDLE;
    private boolean playWhenReady;
    private int windowIndex;
    private long durationMs;
    private long positionMs;   // the position at startedAtMs while playing, else the current position
    private long startedAtMs;
    private float volume = 1f;

    SimpleExoPlayer() {
    }

    public void addListener(Player.EventListener listener) {
        listeners.add(listener);
    }

    /**
     * Only stored here, while ExoPlayer applies it to its audio output.
     */
    public void setVolume(float volume) {
        this.volume = volume;
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        positionMs = getCurrentPosition();
        this.playWhenReady = playWhenReady;
        schedule();
    }

    public void seekTo(int windowIndex, long positionMs) {
        this.windowIndex = windowIndex;
        this.positionMs = positionMs;
        schedule();
    }

    /**
     * Reads the duration at once on the calling thread and skips STATE_BUFFERING, unlike
     * ExoPlayer, which loads on its playback thread.
     */
    public void prepare(ExtractorMediaSource mediaSource, boolean resetPosition, boolean resetState) {
        if (resetPosition) {
            windowIndex = 0;
            positionMs = 0;
        }
        try {
            durationMs = readDurationMs(new File(mediaSource.getUri().getPath()));
        } catch (IOException e) {
            ExoPlaybackException error = ExoPlaybackException.createForSource(e);
            handler.post(() -> {
                for (Player.EventListener listener : listeners) {
                    listener.onPlayerError(error);
                }
            });
            return;
        }
        handler.post(() -> {
            playbackState = STATE_READY;
            positionMs = Math.min(positionMs, durationMs);
            schedule();
            notifyState();
        });
    }

    /**
     * Gives 0 before a successful prepare, where ExoPlayer gives C.TIME_UNSET.
     */
    public long getDuration() {
        return durationMs;
    }

    public long getCurrentPosition() {
        if (!isPlaying()) {
            return positionMs;
        }
        return Math.min(durationMs, positionMs + SystemClock.uptimeMillis() - startedAtMs);
    }

    public long getContentPosition() {
        return getCurrentPosition();
    }

    public int getCurrentWindowIndex() {
        return windowIndex;
    }

    public void release() {
        positionMs = getCurrentPosition();
        playbackState = STATE_IDLE;
        handler.removeCallbacksAndMessages(null);
        listeners.clear();
    }

    private boolean isPlaying() {
        return playWhenReady && playbackState == STATE_READY;
    }

    // Restarts the clock from positionMs and posts the end, or stops it when not playing.
    private void schedule() {
        handler.removeCallbacks(endTask);
        if (isPlaying()) {
            startedAtMs = SystemClock.uptimeMillis();
            handler.postDelayed(endTask, durationMs - positionMs);
        }
    }

    private void end() {
        positionMs = durationMs;
        playbackState = STATE_ENDED;
        notifyState();
    }

    private void notifyState() {
        for (Player.EventListener listener : listeners) {
            listener.onPlayerStateChanged(playWhenReady, playbackState);
        }
    }

    // Walks the top-level boxes to moov, then its children to mvhd, and returns its duration in milliseconds.
    private static long readDurationMs(File file) throws IOException {
        try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
            long moov = findBox(in, 0, in.length(), "moov");
            long mvhd = findBox(in, moov, in.length(), "mvhd");
            in.seek(mvhd);
            int version = in.readUnsignedByte();
            in.skipBytes(3);
            long timescale;
            long duration;
            if (version == 1) {
                in.skipBytes(16);
                timescale = in.readInt() & 0xFFFFFFFFL;
                duration = in.readLong();
            } else {
                in.skipBytes(8);
                timescale = in.readInt() & 0xFFFFFFFFL;
                duration = in.readInt() & 0xFFFFFFFFL;
            }
            if (timescale == 0) {
                throw new IOException("mvhd has no timescale: " + file);
            }
            return duration * 1000 / timescale;
        }
    }

    // Returns the offset of the named box's content among the boxes in [start, end).
    private static long findBox(RandomAccessFile in, long start, long end, String type) throws IOException {
        long offset = start;
        while (offset + 8 <= end) {
            in.seek(offset);
            long size = in.readInt() & 0xFFFFFFFFL;
            byte[] name = new byte[4];
            in.readFully(name);
            int header = 8;
            if (size == 1) {
                size = in.readLong();
                header = 16;
            } else if (size == 0) {
                size = end - offset;
            }
            if (new String(name, "ISO-8859-1").equals(type)) {
                return offset + header;
            }
            if (size < header) {
                break;
            }
            offset += size;
        }
        throw new IOException("no " + type + " box in the file");
    }
}
