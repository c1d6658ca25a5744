/*
 * Stand-in for ExoPlayer's SimpleExoPlayer (com.google.android.exoplayer2, not served by any
 * registry here): the members this app calls, handing the playback of one media item on to
 * android.media.MediaPlayer, which renders into the SurfaceView of a PlayerView.
 */
package com.google.android.exoplayer2;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.android.exoplayer2.video.VideoListener;

import java.io.IOException;
import java.util.concurrent.CopyOnWriteArraySet;

public class SimpleExoPlayer implements Player {

    public static final class Builder {
        private final Context context;

        public Builder(Context context) {
            this.context = context;
        }

        public SimpleExoPlayer build() {
            return new SimpleExoPlayer(context.getApplicationContext());
        }
    }

    private final Context context;
    private final MediaPlayer mediaPlayer = new MediaPlayer();
    private final CopyOnWriteArraySet<EventListener> listeners = new CopyOnWriteArraySet<>();
    private final CopyOnWriteArraySet<VideoListener> videoListeners = new CopyOnWriteArraySet<>();
    private final SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            mediaPlayer.setDisplay(holder);
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            mediaPlayer.setDisplay(null);
        }
    };
    private SurfaceHolder surfaceHolder;
    private Uri uri;
    private boolean prepared;
    private boolean released;
    private boolean playWhenReady;
    private long pendingPositionMs;

    private SimpleExoPlayer(Context context) {
        this.context = context;
        mediaPlayer.setOnPreparedListener(player -> {
            prepared = true;
            if (pendingPositionMs > 0) {
                player.seekTo((int) pendingPositionMs);
            }
            setPlayWhenReady(playWhenReady);
        });
        mediaPlayer.setOnCompletionListener(player -> notifyIsPlaying());
        mediaPlayer.setOnVideoSizeChangedListener((player, width, height) -> {
            for (VideoListener listener : videoListeners) {
                // Rotation is always 0 and the pixel ratio always 1 here, as MediaPlayer reports
                // only width and height; ExoPlayer passes the values from the video's format.
                listener.onVideoSizeChanged(width, height, 0, 1f);
            }
        });
    }

    public void setMediaItem(MediaItem mediaItem) {
        uri = mediaItem.playbackProperties.uri;
    }

    /** Starts loading the media item; playback begins once it is ready if playWhenReady is set. */
    public void prepare() {
        try {
            mediaPlayer.setDataSource(context, uri);
            mediaPlayer.prepareAsync();
        } catch (IOException | RuntimeException e) {
            // A failure is only logged and no listener hears of it, whereas ExoPlayer reports
            // playback errors to its listeners through onPlayerError.
            Log.e("SimpleExoPlayer", "Cannot play " + uri, e);
        }
    }

    public void setVideoSurfaceView(SurfaceView surfaceView) {
        surfaceHolder = surfaceView.getHolder();
        surfaceHolder.addCallback(surfaceCallback);
        if (surfaceHolder.getSurface() != null && surfaceHolder.getSurface().isValid()) {
            mediaPlayer.setDisplay(surfaceHolder);
        }
    }

    public void clearVideoSurfaceView(SurfaceView surfaceView) {
        if (surfaceHolder != null && surfaceHolder == surfaceView.getHolder()) {
            surfaceHolder.removeCallback(surfaceCallback);
            surfaceHolder = null;
            if (!released) {
                mediaPlayer.setDisplay(null);
            }
        }
    }

    public void addVideoListener(VideoListener listener) {
        videoListeners.add(listener);
    }

    public void removeVideoListener(VideoListener listener) {
        videoListeners.remove(listener);
    }

    @Override
    public void addListener(EventListener listener) {
        listeners.add(listener);
    }

    @Override
    public void removeListener(EventListener listener) {
        listeners.remove(listener);
    }

    @Override
    public void setPlayWhenReady(boolean playWhenReady) {
        this.playWhenReady = playWhenReady;
        if (!prepared || released) {
            return;
        }
        if (playWhenReady) {
            mediaPlayer.start();
        } else if (mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
        // Listeners get onIsPlayingChanged on every call here, even when the playing state has not
        // changed; ExoPlayer calls it only when the state changes.
        notifyIsPlaying();
    }

    @Override
    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    @Override
    public boolean isPlaying() {
        return prepared && !released && mediaPlayer.isPlaying();
    }

    @Override
    public void seekTo(long positionMs) {
        if (prepared && !released) {
            mediaPlayer.seekTo((int) positionMs);
        } else {
            pendingPositionMs = positionMs;
        }
        for (EventListener listener : listeners) {
            listener.onPositionDiscontinuity(DISCONTINUITY_REASON_SEEK);
        }
    }

    /** There is only one window, so the index is ignored. */
    @Override
    public void seekTo(int windowIndex, long positionMs) {
        seekTo(positionMs);
    }

    @Override
    public int getCurrentWindowIndex() {
        return 0;
    }

    @Override
    public long getCurrentPosition() {
        return prepared && !released ? mediaPlayer.getCurrentPosition() : pendingPositionMs;
    }

    /** 0 until the media is prepared. */
    @Override
    public long getDuration() {
        // ExoPlayer gives C.TIME_UNSET, not 0, while the duration is unknown.
        return prepared && !released ? mediaPlayer.getDuration() : 0;
    }

    @Override
    public void release() {
        if (surfaceHolder != null) {
            surfaceHolder.removeCallback(surfaceCallback);
            surfaceHolder = null;
        }
        released = true;
        mediaPlayer.release();
        listeners.clear();
        videoListeners.clear();
    }

    private void notifyIsPlaying() {
        boolean playing = isPlaying();
        for (EventListener listener : listeners) {
            listener.onIsPlayingChanged(playing);
        }
    }
}
