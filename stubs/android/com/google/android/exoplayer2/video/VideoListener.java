/*
 * Stand-in for ExoPlayer's VideoListener (com.google.android.exoplayer2.video, not served by any
 * registry here): PlayerView uses it to keep the video's aspect ratio.
 */
package com.google.android.exoplayer2.video;

public interface VideoListener {
    default void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
    }
}
