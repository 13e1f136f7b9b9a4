/*
 * Holds the bundle key for passing pre-selected music lists.
 */
package com.welretra.radella.ui.music

object MusicConstants {
    const val selectedMusicsKey = "SELECTED_MUSICS"
}
