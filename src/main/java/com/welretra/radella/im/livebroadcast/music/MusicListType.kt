/*
 * Holds the generic MusicInfo list type so Gson can read saved playlists.
 */
package com.welretra.radella.im.livebroadcast.music

import com.google.gson.reflect.TypeToken
import com.sytavik.welretra.protocol.model.MusicInfo

class MusicListType : TypeToken<MutableList<MusicInfo>>() {
}
