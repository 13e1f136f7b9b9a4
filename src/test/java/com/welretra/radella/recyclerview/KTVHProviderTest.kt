/*
 * Checks the Kotlin add builder on MultiTypeAdapter, which registers a provider for one item class
 * with a layout id and an onBind block. The test creates and binds a holder for the second item.
 * It then checks the bound text, the holder's data, its view cache and which values the provider
 * accepts.
 */
package com.welretra.radella.recyclerview

import android.widget.FrameLayout
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class KTVHProviderTest {

    @Test
    fun addedProviderInflatesItsLayoutAndBindsExactlyItsClass() {
        val adapter = MultiTypeAdapter()
        val provider = adapter.add<String>(android.R.layout.simple_list_item_1) {
            // onBind receives the holder and the item, and here it writes the item into text1.
            onBind = { vh, data -> vh.text.findViewById(android.R.id.text1).text = data }
        }
        adapter.setItems(listOf("first", "second"))

        val parent = FrameLayout(RuntimeEnvironment.getApplication())
        // getItemViewType picks this provider's view type for position 1, and createViewHolder
        // inflates simple_list_item_1 into a KTViewHolder.
        val holder = adapter.createViewHolder(parent, adapter.getItemViewType(1)) as KTViewHolder
        adapter.bindViewHolder(holder, 1)

        assertEquals("second", (holder.itemView.findViewById(android.R.id.text1) as TextView).text.toString())
        // The holder keeps the item it was bound with, readable through getData.
        assertEquals("second", holder.getData<String>())
        // The view is served from the holder's cache once looked up.
        assertSame(holder.findViewById<TextView>(android.R.id.text1), holder.findViewById<TextView>(android.R.id.text1))
        // A StringBuilder with the same text is refused, so matching goes by the value's class,
        // not its content. null is refused as well.
        assertFalse(provider.accepts(StringBuilder("first")))
        assertFalse(provider.accepts(null))
    }
}
