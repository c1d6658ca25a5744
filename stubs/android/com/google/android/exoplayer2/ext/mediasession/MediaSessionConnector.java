/*
 * Stand-in for ExoPlayer's media-session extension (com.google.android.exoplayer2.ext.mediasession,
 * not served by any registry here): hands the session's play, pause and seek commands on to the
 * player and publishes the player's state and position as the session's playback state.
 */
package com.google.android.exoplayer2.ext.mediasession;

import android.os.SystemClock;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import com.google.android.exoplayer2.Player;

public final class MediaSessionConnector {

    /**
     * A fixed set of actions; the real connector works them out from the player, for instance
     * adding stop, and leaving out seeking when the media cannot seek.
     */
    private static final long ACTIONS = PlaybackStateCompat.ACTION_PLAY | PlaybackStateCompat.ACTION_PAUSE
            | PlaybackStateCompat.ACTION_PLAY_PAUSE | PlaybackStateCompat.ACTION_SEEK_TO;

    public final MediaSessionCompat mediaSession;
    private final ComponentListener componentListener = new ComponentListener();
    private Player player;

    public MediaSessionConnector(MediaSessionCompat mediaSession) {
        this.mediaSession = mediaSession;
    }

    /** Connects the session to the player, or disconnects it when the player is null. */
    public void setPlayer(Player player) {
        if (this.player != null) {
            this.player.removeListener(componentListener);
        }
        this.player = player;
        if (player != null) {
            player.addListener(componentListener);
        }
        mediaSession.setCallback(player != null ? componentListener : null);
        invalidateMediaSessionPlaybackState();
    }

    public void invalidateMediaSessionPlaybackState() {
        PlaybackStateCompat.Builder builder = new PlaybackStateCompat.Builder();
        if (player == null) {
            builder.setActions(0).setState(PlaybackStateCompat.STATE_NONE, 0, 0, SystemClock.elapsedRealtime());
        } else {
            boolean playing = player.isPlaying();
            // Only playing or paused is published; the real connector also reports buffering and
            // other player states.
            builder.setActions(ACTIONS).setState(playing ? PlaybackStateCompat.STATE_PLAYING : PlaybackStateCompat.STATE_PAUSED,
                    player.getCurrentPosition(), playing ? 1f : 0f, SystemClock.elapsedRealtime());
        }
        mediaSession.setPlaybackState(builder.build());
    }

    private final class ComponentListener extends MediaSessionCompat.Callback implements Player.EventListener {
        @Override
        public void onPlay() {
            player.setPlayWhenReady(true);
        }

        @Override
        public void onPause() {
            player.setPlayWhenReady(false);
        }

        @Override
        public void onSeekTo(long positionMs) {
            player.seekTo(player.getCurrentWindowIndex(), positionMs);
        }

        @Override
        public void onIsPlayingChanged(boolean isPlaying) {
            invalidateMediaSessionPlaybackState();
        }

        @Override
        public void onPositionDiscontinuity(int reason) {
            invalidateMediaSessionPlaybackState();
        }
    }
}
