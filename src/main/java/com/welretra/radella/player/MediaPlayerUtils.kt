/*
 * Reads isPlaying and returns false whenever that call throws.
 */
package com.welretra.radella.player

import android.media.MediaPlayer

fun MediaPlayer.isPlayingNow(): Boolean {
    return try {
        this.isPlaying
    } catch (e: Exception) {
        false
    }
}
