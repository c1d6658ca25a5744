/*
 * Stand-in for ExoPlayer's Player interface (com.google.android.exoplayer2, not served by any
 * registry here): only the members this app and the other stand-ins call. SimpleExoPlayer
 * implements it over android.media.MediaPlayer.
 */
package com.google.android.exoplayer2;

public interface Player {

    int DISCONTINUITY_REASON_SEEK = 1;

    /** Told when playback starts or stops and when the position jumps. */
    interface EventListener {
        default void onIsPlayingChanged(boolean isPlaying) {
        }

        default void onPositionDiscontinuity(int reason) {
        }
    }

    void addListener(EventListener listener);

    void removeListener(EventListener listener);

    void setPlayWhenReady(boolean playWhenReady);

    boolean getPlayWhenReady();

    boolean isPlaying();

    void seekTo(long positionMs);

    void seekTo(int windowIndex, long positionMs);

    int getCurrentWindowIndex();

    long getCurrentPosition();

    long getDuration();

    void release();
}
