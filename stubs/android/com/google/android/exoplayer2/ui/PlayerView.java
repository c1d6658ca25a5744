/*
 * Stand-in for ExoPlayer's PlayerView (com.google.android.exoplayer2.ui, not served by any
 * registry here): a SurfaceView that shows a SimpleExoPlayer's video at its aspect ratio, and
 * android.widget.MediaController as the playback controls, toggled by a tap while useController
 * is set.
 */
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.widget.FrameLayout;
import android.widget.MediaController;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.video.VideoListener;

public class PlayerView extends FrameLayout {

    private final SurfaceView surfaceView;
    private final ComponentListener componentListener = new ComponentListener();
    private MediaController controller;
    private Player player;
    private boolean useController = true;
    private float videoAspectRatio;

    public PlayerView(Context context) {
        this(context, null);
    }

    public PlayerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * XML attributes such as use_controller and resize_mode are ignored here, while the real view
     * reads them.
     */
    public PlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        surfaceView = new SurfaceView(context);
        addView(surfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
    }

    public Player getPlayer() {
        return player;
    }

    public void setPlayer(Player player) {
        if (this.player == player) {
            return;
        }
        hideController();
        if (this.player instanceof SimpleExoPlayer) {
            ((SimpleExoPlayer) this.player).removeVideoListener(componentListener);
            ((SimpleExoPlayer) this.player).clearVideoSurfaceView(surfaceView);
        }
        this.player = player;
        if (player instanceof SimpleExoPlayer) {
            ((SimpleExoPlayer) player).setVideoSurfaceView(surfaceView);
            ((SimpleExoPlayer) player).addVideoListener(componentListener);
        }
    }

    public boolean getUseController() {
        return useController;
    }

    public void setUseController(boolean useController) {
        this.useController = useController;
        if (!useController) {
            hideController();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!useController || player == null) {
            return false;
        }
        // The controls appear only on a tap; the real view can also show them by itself, for
        // instance when playback ends.
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            performClick();
        }
        return true;
    }

    @Override
    public boolean performClick() {
        super.performClick();
        if (controller == null) {
            controller = new MediaController(getContext());
            controller.setMediaPlayer(componentListener);
            controller.setAnchorView(this);
        }
        if (controller.isShowing()) {
            controller.hide();
        } else {
            controller.show();
        }
        return true;
    }

    @Override
    protected void onDetachedFromWindow() {
        hideController();
        super.onDetachedFromWindow();
    }

    /** Fits the video surface inside this view at the video's aspect ratio, centred. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Only fitting is done; the real view also offers fill, zoom and fixed-width or
        // fixed-height resize modes.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        if (videoAspectRatio <= 0 || width == 0 || height == 0) {
            return;
        }
        if (width / (float) height > videoAspectRatio) {
            width = Math.round(height * videoAspectRatio);
        } else {
            height = Math.round(width / videoAspectRatio);
        }
        surfaceView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }

    private void hideController() {
        if (controller != null) {
            controller.hide();
        }
    }

    private final class ComponentListener implements VideoListener, MediaController.MediaPlayerControl {
        @Override
        public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
            videoAspectRatio = height == 0 ? 0 : width * pixelWidthHeightRatio / height;
            requestLayout();
        }

        @Override
        public void start() {
            if (player != null) {
                player.setPlayWhenReady(true);
            }
        }

        @Override
        public void pause() {
            if (player != null) {
                player.setPlayWhenReady(false);
            }
        }

        @Override
        public int getDuration() {
            return player != null ? (int) player.getDuration() : 0;
        }

        @Override
        public int getCurrentPosition() {
            return player != null ? (int) player.getCurrentPosition() : 0;
        }

        @Override
        public void seekTo(int position) {
            if (player != null) {
                player.seekTo(position);
            }
        }

        @Override
        public boolean isPlaying() {
            return player != null && player.isPlaying();
        }

        @Override
        public int getBufferPercentage() {
            // No buffered share is reported, so the controls show no buffered progress, unlike the
            // real view's time bar.
            return 0;
        }

        @Override
        public boolean canPause() {
            return true;
        }

        @Override
        public boolean canSeekBackward() {
            return true;
        }

        @Override
        public boolean canSeekForward() {
            return true;
        }

        @Override
        public int getAudioSessionId() {
            return 0;
        }
    }
}
