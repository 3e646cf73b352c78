// Stand-in for the ExoPlayer library embedded by the SDK (not available here): the view that shows a player; a FrameLayout so a layout can hold it.
package com.google.android.exoplayer2.internal.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.google.android.exoplayer2.internal.Player;

public class PlayerView extends FrameLayout {

    private Player player;
    private boolean useController = true;

    public PlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPlayer(Player player) {
        this.player = player;
    }

    /**
     * Stored only; ExoPlayer toggles its on-screen controls.
     */
    public void setUseController(boolean useController) {
        this.useController = useController;
    }
}
