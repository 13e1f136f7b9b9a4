/*
 * Event holding a tab number, kept private and read through readTab.
 */
package app.event

data class MoreChatRoomEvent(private val tab: Int) {
    fun readTab() = tab
}
