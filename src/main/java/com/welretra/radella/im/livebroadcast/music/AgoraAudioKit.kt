/*
 * Drives background music mixing through an AgoraEngine from an ordered playlist of MusicInfo
 * tracks, and remembers which track is current. Tracks are matched by downloadPath. Next and
 * previous wrap around the list, and a track whose file is gone is dropped before the following
 * one is tried. setUpDatas saves each playlist as JSON in preferences under a key built from a
 * prefix and liveId, and readCacheData loads it back. Engine state callbacks keep isPlaying and
 * isPause in step and advance after one of the codes. Without an attached engine, every start,
 * pause, resume and stop returns false.
 */
package com.welretra.radella.im.livebroadcast.music

import android.text.TextUtils
import com.google.gson.Gson
import com.sytavik.welretra.protocol.model.MusicInfo
import com.welretra.radella.im.IMManager
import com.welretra.radella.im.agora.AgoraEngine
import com.welretra.radella.im.utils.PreferenceUtils
import java.io.File

/**
 * 声网音频控制
 */
class AgoraAudioKit {
    var rtcEngine: AgoraEngine? = null
    var playingAudio: MusicInfo? = null
    //是否属于暂停状态
    var isPause = false
    var isPlaying = false
    var isReplaceModel = false

    var mutableList: MutableList<MusicInfo> = mutableListOf()
    private val musicListPrefix = "MUSIC_LIST_PRE"

    var defaultVolume = 10

    /**
     * Returns the head of the playlist, or null when the list is empty.
     */
    private fun getFirstAudio(): MusicInfo? {
        var musicInfo: MusicInfo? = null
        if (mutableList.isNotEmpty()) {
            musicInfo = mutableList[0]
        }
        return musicInfo
    }

    /**
     * Finds the current track by downloadPath and returns the entry after it, wrapping at the end:
     * with three tracks and index 2 playing, it returns index 0. If there is no current path or no
     * match, it falls back to the first entry, so it returns null only for an empty list.
     */
    private fun getNextAudio(): MusicInfo? {
        var musicInfo: MusicInfo? = null
        if (mutableList.isNotEmpty()) {
            playingAudio?.downloadPath?.let {
                for (i in mutableList.indices) {
                    mutableList[i]?.downloadPath?.let { downloadPath ->
                        if (downloadPath == it) {
                            musicInfo = if (i == mutableList.size - 1) {
                                mutableList[0]
                            } else {
                                mutableList[i + 1]
                            }
                        }
                    }
                    if (musicInfo != null) {
                        break
                    }
                }
            }
            if (musicInfo == null) {
                musicInfo = mutableList[0]
            }
        }
        return musicInfo
    }

    /**
     * Mirror of getNextAudio: returns the entry before the current one and wraps from index 0 to
     * the last entry. If the current track is not found, it falls back to the last entry.
     */
    private fun getPreAudio(): MusicInfo? {
        var musicInfo: MusicInfo? = null
        if (mutableList.isNotEmpty()) {
            playingAudio?.downloadPath?.let {
                for (i in mutableList.indices) {
                    mutableList[i]?.downloadPath?.let { downloadPath ->
                        if (downloadPath == it) {
                            musicInfo = if (i == 0) {
                                mutableList[mutableList.size - 1]
                            } else {
                                mutableList[i - 1]
                            }
                        }
                    }
                    if (musicInfo != null) {
                        break
                    }
                }
            }
            if (musicInfo == null) {
                musicInfo = mutableList[mutableList.size - 1]
            }
        }
        return musicInfo
    }

    fun attachRtcEngine(rtcEngine: AgoraEngine?) {
        this.rtcEngine = rtcEngine
    }

    /**
     * Paused counts only while the current track is still listed, so after the list changes
     * startAudio begins a fresh track instead of resuming.
     */
    fun isPauseState(): Boolean {
        return isPause && !isCurrentMissing()
    }

    fun isListEmpty(): Boolean {
        return mutableList.isEmpty()
    }

    fun pauseAudio(): Boolean {
        // isPause takes the engine's result, and a failed pause leaves isPlaying as it was.
        isPause = rtcEngine?.pauseAudioMixing() ?: false
        if (isPause) {
            isPlaying = false
        }
        return isPause
    }

    /**
     * Returns true when there is no current track, when its path is empty, or when no list entry
     * shares its downloadPath.
     */
    private fun isCurrentMissing(): Boolean {
        if (playingAudio == null || TextUtils.isEmpty(playingAudio?.downloadPath)) {
            return true
        }
        var isCurrentOn = false
        for (musicInfo in mutableList) {
            if (musicInfo?.downloadPath == playingAudio?.downloadPath) {
                isCurrentOn = true
                break
            }
        }
        return !isCurrentOn
    }

    private fun removeCurrentAudio() {
        isPlaying = false
        playingAudio?.let {
            // Removal uses the list's equality on MusicInfo, while the other lookups compare
            // downloadPath. If no other entry shares the path, the next step falls back to the
            // first entry.
            if (mutableList.contains(it)) {
                mutableList.remove(it)
            }
            if (mutableList.isNotEmpty()) {
                startNextAudio()
            }
        }
    }


    fun release() {
        stopAudio()
        mutableList.clear()
        playingAudio = null
        isPause = false
    }

    fun startAudio(): Boolean {
        // Acts as a toggle: it resumes a paused track, pauses a playing one, and otherwise starts
        // the first entry.
        return if (isPauseState()) {
            resumeAudioMixing()
        } else {
            if (isPlaying) {
                pauseAudio()
            } else {
                startAudioMixing(getFirstAudio())
            }
        }
    }

    fun startNextAudio() {
        startAudioMixing(getNextAudio())
    }

    fun startPreAudio() {
        startAudioMixing(getPreAudio())
    }

    private fun startAudioMixing(musicInfo: MusicInfo?): Boolean {
        var start = false
        if (musicInfo == null || TextUtils.isEmpty(musicInfo.downloadPath)) {
            // Clearing the current track lets startIfIdle and resetAudioPlay start playback again
            // later.
            playingAudio = null
            return false
        }
        musicInfo.downloadPath?.let {
            val audioFile = File(it)
            // The missing file is made current so that removeCurrentAudio can drop it. That starts
            // the next entry, which can come back here, so the loop repeats until a file exists or
            // the list is empty.
            if (!audioFile.exists()) {
                playingAudio = musicInfo
                removeCurrentAudio()
                return false
            }
        }
        // The stored volume is applied again before every start.
        adjustAudioMixingVolume(defaultVolume)
        start = rtcEngine?.startAudioMixing(musicInfo.downloadPath, false, false, 1) ?: false
        playingAudio = musicInfo
        isPlaying = start
        // A failed start leaves the state neither playing nor paused.
        isPause = false
        return start
    }

    private fun saveMusicsPre(liveId: Long) {
        // An empty list is not saved, so any list saved earlier for the same liveId stays in
        // preferences.
        if (mutableList.isNotEmpty()) {
            val musics = Gson().toJson(mutableList)
            PreferenceUtils.putString(IMManager.getInstance().context, "${musicListPrefix}_${liveId}", musics)
        }
    }

    private fun getMusicFromPre(liveId: Long): MutableList<MusicInfo>? {
        val musics = PreferenceUtils.getString(IMManager.getInstance().context, "${musicListPrefix}_${liveId}")
        if (!TextUtils.isEmpty(musics)) {
            // MusicListType provides the generic list type that Gson needs to rebuild MusicInfo
            // elements.
            return Gson().fromJson(musics, MusicListType().type)
        }
        return null
    }

    /**
     * Replaces the playlist and saves it, then resetAudioPlay decides whether playback starts or
     * stops.
     */
    fun setUpDatas(list: List<MusicInfo>?, liveId: Long) {
        mutableList.clear()
        if (list != null) {
            mutableList.addAll(list)
            saveMusicsPre(liveId)
        }
        resetAudioPlay()
    }

    fun adjustAudioMixingVolume(volume: Int) {
        // The volume is kept so that later tracks start at the same level.
        defaultVolume = volume
        rtcEngine?.adjustMixingVolume(defaultVolume)
    }

    fun getAudioMixingPlayoutVolume(): Int {
        return rtcEngine?.audioMixingVolume ?: 0
    }

    fun readCacheData(liveId: Long) {
        // Replaces the list only when a saved copy exists, and does not start playback.
        val recordPre = getMusicFromPre(liveId)
        if (recordPre != null) {
            mutableList.clear()
            mutableList.addAll(recordPre)
        }
    }

    fun startIfIdle() {
        if (mutableList.isNotEmpty() && playingAudio == null) {
            startAudio()
        }
    }

    // Only acts when the current audio is no longer in the list: starts the first one or stops playback
    private fun resetAudioPlay() {
        if (!isCurrentMissing()) {
            return
        }
        // With no current track, startAudio starts the first entry. A current track that is no
        // longer listed is stopped instead.
        if (playingAudio == null) {
            startAudio()
        } else {
            stopAudio()
        }
    }

    /**
     * Updates the play state from the state code reported by the engine.
     */
    fun onAudioMixingStateChanged(state: Int) {
        when (state) {
            710 -> {
                isPlaying = true
                isPause = false
            }
            711 -> {
                isPlaying = false
                isPause = true
            }
            713 -> {
                isPlaying = false
                // Advances with wrap-around, so a non-empty playlist repeats.
                if (!isListEmpty()) {
                    startNextAudio()
                }
            }
            714 -> {
                removeCurrentAudio()
            }
            else -> {
                removeCurrentAudio()
            }
        }
    }

    private fun resumeAudioMixing(): Boolean {
        var resume = rtcEngine?.resumeAudioMixing() ?: false
        if (resume) {
            isPause = false
        }
        return resume
    }

    private fun stopAudio(): Boolean {
        var stopped = rtcEngine?.stopAudioMixing() ?: false
        // A successful stop marks the state as paused, but isPauseState still reports false once
        // the track leaves the list.
        if (stopped) {
            isPause = true
            isPlaying = false
        }
        return stopped
    }

    companion object {

        /**
         * A single shared instance is created lazily on first access.
         */
        @JvmStatic
        val instance: AgoraAudioKit by lazy { AgoraAudioKit() }
    }
}
