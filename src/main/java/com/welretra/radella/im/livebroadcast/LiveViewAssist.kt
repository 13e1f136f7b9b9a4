/*
 * Opens the music-mixing dialog for a voice live room once a song list is available, and keeps a
 * reference to the open dialog. showMusic fills the shared AgoraAudioKit list from cache or
 * through MusicListProvider, then shows the dialog. The reference is cleared when the dialog's
 * dismiss LiveData emits, and onAudioMixingStateChanged forwards mixing-state changes to the
 * dialog while it is open.
 */
package com.welretra.radella.im.livebroadcast

import com.welretra.radella.im.livebroadcast.music.AgoraAudioKit
import com.welretra.radella.im.livebroadcast.music.AgoraAudioMixingDialog

class LiveViewAssist {

    /**
     * Null when no dialog is showing; it is set on show and cleared on dismiss.
     */
    var agoraAudioMixingDialog: AgoraAudioMixingDialog? = null

    fun showMusic(activity: VoiceLiveActivity) {
        // Try the cached list first; if it is still empty, load the list before showing the dialog
        if (AgoraAudioKit.instance.isListEmpty()) {
            AgoraAudioKit.instance.readCacheData(activity.conversationId)
        }
        if (AgoraAudioKit.instance.isListEmpty()) {
            // When the provider returns a null or empty list, no dialog is shown.
            MusicListProvider.get(activity, activity.conversationId) { list ->
                if (list.isNullOrEmpty()) return@get
                showAgoraAudioMixingDialog(activity)
            }
        } else {
            showAgoraAudioMixingDialog(activity)
        }
    }

    private fun showAgoraAudioMixingDialog(activity: VoiceLiveActivity) {
        agoraAudioMixingDialog = AgoraAudioMixingDialog.newInstance(activity.conversationId)
        // The activity is the lifecycle owner, so this observer lives only as long as the
        // activity.
        agoraAudioMixingDialog?.dismissLiveData?.observe(activity) {
            agoraAudioMixingDialog = null
        }
        agoraAudioMixingDialog?.show(activity.supportFragmentManager, "AgoraAudioMixingDialog")
    }

    fun onAudioMixingStateChanged() {
        agoraAudioMixingDialog?.updateMusicInfo()
    }

}
