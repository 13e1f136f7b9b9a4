package com.welretra.radella.ui.home

/**
 * The last selected home tab as HomeTabLoader stores it in JSON: a fixed tab by its position
 * (isFix), or a block tab by its blockid.
 */
class HomeTabIndex(val id: Long, val isFix: Boolean) {
    constructor(position: Int, isFix: Boolean) : this(position.toLong(), isFix)
}
