/*
 * Hosts a SearchChatRoom fragment on a screen with a titled toolbar, and is opened through
 * ARouter. start() puts a title and a Parcelable into two extras. onCreate injects the title, then
 * reads the Parcelable and passes it to the fragment, closing the screen when it is missing.
 */
package com.welretra.radella.ui.home

import android.content.Context
import android.os.Bundle
import android.os.Parcelable
import androidx.appcompat.widget.Toolbar
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.welretra.radella.R
import com.welretra.radella.ui.base.ToolbarActivity

@Route(path = "/chat_room/search")
class SearchChatRoomActivity : ToolbarActivity() {

    /**
     * ARouter injection fills this from the "title" extra and keeps the empty default when that
     * extra is absent.
     */
    @JvmField
    @Autowired
    var title: String = ""

    companion object {
        private const val EXTRA_TITLE = "title"
        const val EXTRA_DATA = "e"

        @JvmStatic
        fun start(context: Context,
                  title: String?,
                  data: Parcelable
        ) {
            ARouter
                    .getInstance()
                    .build("/chat_room/search")
                    .withString(EXTRA_TITLE, title)
                    .withParcelable(EXTRA_DATA, data)
                    .navigation(context)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run before setupTitledToolbar, so the toolbar shows the injected title rather than
        // the empty default.
        ARouter.getInstance().inject(this)
        setContentView(R.layout.activity_user_post_list)
        setupTitledToolbar(findViewById<Toolbar>(R.id.toolbar), title)

        val data: Parcelable? = readDataExtra()
        if (data != null) {
            supportFragmentManager
                    .beginTransaction()
                    .replace(R.id.container, SearchChatRoom.newInstance(data))
                    .commit()
        } else {
            // Without the data extra the fragment cannot be built, so the screen closes instead.
            finish()
        }
    }

    private fun readDataExtra(): Parcelable? {
        return intent.getParcelableExtra(EXTRA_DATA)
    }
}
