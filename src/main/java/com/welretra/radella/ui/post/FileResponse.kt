/*
 * Events a download sends: Start, whole-percent Progress, Error with an optional message,
 * Complete.
 */
package com.welretra.radella.ui.post

sealed class FileResponse {
    object Start : FileResponse()
    data class Progress(val percent: Int) : FileResponse()
    data class Error(val message: String?) : FileResponse()
    object Complete : FileResponse()
}
