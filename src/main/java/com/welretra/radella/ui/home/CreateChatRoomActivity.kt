/*
 * Hosts CreateChatRoomFragment in the placeholder under a toolbar titled with the create chat room
 * string. Other screens open it through start().
 */
package com.welretra.radella.ui.home

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.widget.Toolbar
import com.welretra.radella.R
import com.welretra.radella.ui.base.ToolbarActivity

class CreateChatRoomActivity : ToolbarActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_toolbar_with_placeholder)
        setupTitledToolbar(findViewById<Toolbar>(R.id.toolbar), getString(R.string.create_chat_room_title))

        // Runs on each onCreate, so a recreated activity also gets a new fragment here.
        supportFragmentManager.beginTransaction().replace(R.id.place_holder, CreateChatRoomFragment()).commit()
    }

    companion object {
        /**
         * Starts this activity from the given one with no extras or flags.
         */
        fun start(from: Activity) {
            val intent = Intent(from, CreateChatRoomActivity::class.java)
            from.startActivity(intent)
        }
    }
}
