package com.ns.whasappstatus.gallery

import android.content.Context
import android.net.Uri
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.ui.PlayerView
import java.io.File

/**
 * Holds the player of one gallery video page. resume() builds it, shown in the page's PlayerView,
 * for a local file or an http(s) URL, and release() drops it after saving window, position and
 * play-when-ready into the page's PlayerState, so the next resume() starts where it stopped.
 */
class GalleryController(
    private val context: Context,
    private val playerState: PlayerState,
    private val playerView: PlayerView,
    private val mediaFilePath: String
) {
    var player: SimpleExoPlayer? = null
        private set

    fun resume() {
        if (player != null) {
            return
        }
        val uri = if (mediaFilePath.startsWith("http")) Uri.parse(mediaFilePath) else Uri.fromFile(File(mediaFilePath))
        player = SimpleExoPlayer.Builder(context).build().apply {
            playerView.player = this
            setMediaItem(MediaItem.fromUri(uri))
            seekTo(playerState.window, playerState.position)
            playWhenReady = playerState.whenReady
            prepare()
        }
    }

    fun pause() {
        player?.playWhenReady = false
    }

    fun release() {
        player?.let {
            playerState.window = it.currentWindowIndex
            playerState.position = it.currentPosition
            playerState.whenReady = it.playWhenReady
            playerView.player = null
            it.release()
        }
        player = null
    }
}
