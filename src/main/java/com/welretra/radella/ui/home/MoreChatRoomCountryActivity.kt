/*
 * Toolbar screen that hosts a ChatRoomCountryView in mode 2 on a white scrolling placeholder and
 * registers itself as the view's listener, so a pick comes back through onChatRoom and ends the
 * screen.
 */
package com.welretra.radella.ui.home

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.view.ViewGroup
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import com.welretra.radella.R
import com.welretra.radella.ui.base.ToolbarActivity
import java.lang.ref.WeakReference

/**
 * Full-screen country picker that returns the chosen ChatRoomCountry under extra key "e".
 */
class MoreChatRoomCountryActivity : ToolbarActivity(), ChatRoomView.OnChatRoomViewListener {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_toolbar_with_placeholder_scroll)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setupTitledToolbar(toolbar, getString(R.string.more_country_title))
        // Throws if the layout has no place_holder view.
        val container = findViewById<ViewGroup>(R.id.place_holder)!!
        container.setBackgroundColor(ContextCompat.getColor(container.context, android.R.color.white))
        val ccv = ChatRoomCountryView(container.context)
        ccv.setMode(2)
        // The view holds this activity only through a WeakReference, so that reference alone does
        // not keep the activity reachable.
        ccv.setFilterCountryListener(WeakReference(this))
        container.addView(ccv)
    }

    /**
     * Every callback closes the screen; only a ChatRoomCountry extra sets RESULT_OK, otherwise
     * the caller gets RESULT_CANCELED.
     */
    override fun onChatRoom(position: Int, action: Int, extra: Any?) {
        if (extra is ChatRoomCountry) {
            val data = Intent()
            // Stored as a Parcelable, so the caller reads it back from the result Intent with
            // getParcelableExtra("e").
            data.putExtra("e", extra as Parcelable)
            setResult(Activity.RESULT_OK, data)
        }
        finish()
    }
}
