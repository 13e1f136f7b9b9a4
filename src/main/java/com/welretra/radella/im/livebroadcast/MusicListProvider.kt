package com.welretra.radella.im.livebroadcast

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.provider.MediaStore
import com.sytavik.welretra.protocol.model.MusicInfo
import com.welretra.radella.im.livebroadcast.music.AgoraAudioKit
import com.welretra.radella.im.utils.PreferenceUtils
import java.io.File
import java.util.concurrent.Executors

/**
 * What a live room plays and shows: its music list and its background. The music list is the
 * room's saved list in AgoraAudioKit or, when it has none, the music files on the device; the
 * background is the anchor's applied ornament theme, else the room's theme.
 */
object MusicListProvider {
    private const val THEME_PREFIX = "LIVE_ROOM_THEME_"
    private const val ORNAMENT_PREFIX = "LIVE_ROOM_ORNAMENT_"
    private val io = Executors.newSingleThreadExecutor()
    private val main = Handler(Looper.getMainLooper())

    /** Loads the room's music list into AgoraAudioKit and hands it on, on the main thread. */
    @JvmStatic
    fun loadMusicList(activity: Activity, liveId: Long, onLoaded: (List<MusicInfo>?) -> Unit) {
        val kit = AgoraAudioKit.instance
        kit.readCacheData(liveId)
        if (!kit.isListEmpty()) {
            onLoaded(kit.mutableList)
            return
        }
        val context = activity.applicationContext
        io.execute {
            val list = deviceMusic(context)
            main.post {
                if (list.isNotEmpty()) {
                    kit.setUpDatas(list, liveId)
                }
                onLoaded(list)
            }
        }
    }

    @JvmStatic
    fun get(activity: Activity, liveId: Long, onLoaded: (List<MusicInfo>?) -> Unit) = loadMusicList(activity, liveId, onLoaded)

    private fun deviceMusic(context: Context): List<MusicInfo> {
        val list = mutableListOf<MusicInfo>()
        val columns = arrayOf(MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.DATA)
        try {
            context.contentResolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, columns,
                    MediaStore.Audio.Media.IS_MUSIC + " != 0", null, MediaStore.Audio.Media.TITLE)?.use { cursor ->
                while (cursor.moveToNext()) {
                    val path = cursor.getString(2) ?: continue
                    if (!File(path).exists()) continue
                    val info = MusicInfo()
                    info.title = cursor.getString(0)
                    info.musicnickname = cursor.getString(1)
                    info.downloadPath = path
                    info.musicurl = path
                    list.add(info)
                }
            }
        } catch (e: SecurityException) {
            // Without the storage permission there is no device music.
        }
        return list
    }

    /** Remembers the theme the room's page names; the anchor's own ornament still comes first. */
    @JvmStatic
    fun applyTheme(context: Context, liveId: Long, themeUrl: String?, isAnchor: Boolean) {
        PreferenceUtils.putString(context, THEME_PREFIX + liveId, themeUrl ?: "")
    }

    /** The ornament theme the user applied (null clears it); it becomes the background of their rooms. */
    @JvmStatic
    fun applyOrnament(context: Context, userId: Long, picUrl: String?) {
        PreferenceUtils.putString(context, ORNAMENT_PREFIX + userId, picUrl ?: "")
    }

    @JvmStatic
    fun getBackgroundUrl(context: Context, liveId: Long, isAnchor: Boolean): String? {
        if (isAnchor) {
            val ornament = PreferenceUtils.getString(context, ORNAMENT_PREFIX + PreferenceUtils.getUserId(context))
            if (!ornament.isNullOrEmpty()) {
                return ornament
            }
        }
        return PreferenceUtils.getString(context, THEME_PREFIX + liveId)?.takeIf { it.isNotEmpty() }
    }
}
