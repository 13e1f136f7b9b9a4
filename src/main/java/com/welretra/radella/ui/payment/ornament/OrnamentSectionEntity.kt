/*
 * Groups a list of ornament items of any type under a section title.
 */
package com.welretra.radella.ui.payment.ornament

data class OrnamentSectionEntity<T>(
        var title: String?,
        var ornamentsList: MutableList<T>?)
