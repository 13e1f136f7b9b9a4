/*
 * Plays sound files bundled as app assets, keeping at most one MediaPlayer as the current one.
 * play builds and prepares a new player on the IO dispatcher, then swaps it in and releases the
 * previous one. onCleared releases whatever player is current. The player and currentAsset fields
 * are the only state that play and onCleared share.
 */
package com.welretra.radella.player

import android.app.Application
import android.media.MediaPlayer
import app.link.RxDispatchers
import com.welretra.radella.ui.AndroidCoroutineViewModel
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class AudioVM(app: Application) : AndroidCoroutineViewModel(app) {
    private var player: MediaPlayer? = null
    private var currentAsset: String? = null


    override fun onCleared() {
        super.onCleared()
        stopAndRelease(player)
    }

    fun play(assetFileName: String) {
        // A repeat request is skipped only while that asset is still playing. A player that
        // released itself on completion makes isPlayingNow return false, so the asset is loaded
        // again.
        if (currentAsset == assetFileName && player?.isPlayingNow() == true) {
            return
        }

        launch {
            var created: MediaPlayer? = null
            try {
                val mp = withContext(RxDispatchers.ioDispatcher) {
                    // created is set before openFd and prepare, so the catch block can release a
                    // half-built player if either throws.
                    MediaPlayer().also { created = it }.apply {
                        getApplication<Application>().assets.openFd(assetFileName).use { fd ->
                            setDataSource(fd.fileDescriptor, fd.startOffset, fd.length)
                        }
                        prepare()
                    }
                }

                if (!isActive) { // 协程在准备期间已被取消
                    stopAndRelease(mp)
                    return@launch
                }

                // The old player is released only after the new one is prepared, so a failed load
                // leaves the current sound untouched.
                stopAndRelease(player)
                player = mp

                mp.start()
                // The player releases itself when it finishes, but the player field still
                // references it until the next swap.
                mp.setOnCompletionListener { stopAndRelease(it) }
                currentAsset = assetFileName
            } catch (e: Exception) {
                // If start or a later step throws after the swap, created is the current player
                // and is left for the next play or onCleared to release.
                if (created !== player) stopAndRelease(created)
                e.printStackTrace()
            }
        }
    }

    /**
     * Accepts null. Exceptions from stop or release are printed and not rethrown.
     */
    private fun stopAndRelease(mp: MediaPlayer?) {
        try {
            if(mp?.isPlayingNow() == true){
                mp.stop()
            }
            mp?.release()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    companion object {
        const val notificationFile = "home_notification.mp3"
    }
}
