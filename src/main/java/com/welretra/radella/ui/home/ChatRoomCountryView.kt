/*
 * A vertical list of tappable country rows that loads its own data. On attach it asks the server
 * for the countries unless the list is marked loaded or a request is in flight. A successful reply
 * marks it loaded and renders. Each render rebuilds every row from the current mode and list, so
 * setMode and setCountryList both redraw at once. Listeners are held weakly and looked up on each
 * tap.
 */
package com.welretra.radella.ui.home

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.TextView
import app.network.api.ApiService
import com.sytavik.welretra.model.MResponse
import com.sytavik.welretra.protocol.model.NChatRoomCountry
import com.sytavik.welretra.protocol.model.NChatRoomCountryParam
import com.welretra.radella.R
import core.infra.app.AppComponent
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.lang.ref.WeakReference

/**
 * The chat room countries as a list of rows. In the list header (mode 1) it shows the first
 * [HEADER_COUNT] countries and a "more" row; in mode 2 it shows every country. A tap on a country
 * reports it to the filter listener as the extra of onChatRoom; "more" goes to the more listener.
 * Countries are fetched from the server when the view is attached, unless a list was set loaded.
 */
class ChatRoomCountryView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    interface OnMoreCountry {
        fun onMoreCountry()
    }

    private var mode = 1
    /**
     * Only setLoaded or a successful fetch sets this; setCountryList alone leaves it false, so a
     * later attach would still fetch and replace that list.
     */
    private var loaded = false
    private var countries: List<ChatRoomCountry> = emptyList()
    private var filterListener: WeakReference<ChatRoomView.OnChatRoomViewListener>? = null
    private var moreListener: WeakReference<OnMoreCountry>? = null
    /**
     * Non-null while a request is in flight, which keeps a second attach from starting another
     * one.
     */
    private var call: Call<MResponse<List<NChatRoomCountry>>>? = null

    init {
        orientation = VERTICAL
    }

    fun setMode(mode: Int) {
        this.mode = mode
        render()
    }

    fun setCountryList(list: List<ChatRoomCountry>) {
        countries = list
        render()
    }

    fun setLoaded(loaded: Boolean) {
        this.loaded = loaded
    }

    fun setFilterCountryListener(listener: WeakReference<out ChatRoomView.OnChatRoomViewListener>) {
        @Suppress("UNCHECKED_CAST")
        filterListener = listener as WeakReference<ChatRoomView.OnChatRoomViewListener>
    }

    fun setMoreCountryListener(listener: WeakReference<out OnMoreCountry>) {
        @Suppress("UNCHECKED_CAST")
        moreListener = listener as WeakReference<OnMoreCountry>
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (!loaded && call == null) fetch()
    }

    override fun onDetachedFromWindow() {
        // Cancelling and clearing the call lets the next attach fetch again if nothing has loaded
        // yet.
        call?.cancel()
        call = null
        super.onDetachedFromWindow()
    }

    private fun fetch() {
        val api: ApiService = (context.applicationContext as AppComponent).apiService()
        val c = api.fetchChatRoomCountries(NChatRoomCountryParam(0))
        call = c
        c.enqueue(object : Callback<MResponse<List<NChatRoomCountry>>> {
            override fun onResponse(call: Call<MResponse<List<NChatRoomCountry>>>,
                                    response: Response<MResponse<List<NChatRoomCountry>>>) {
                // Cleared first, whatever the reply, so a later attach can fetch again.
                this@ChatRoomCountryView.call = null
                val body = response.body()
                // Any reply other than a body with code 0 leaves the list and the loaded flag as
                // they were; a null data list still counts as loaded and renders empty.
                if (body != null && body.code == 0) {
                    loaded = true
                    setCountryList(body.data?.map { it.toChatRoomCountry() } ?: emptyList())
                }
            }

            override fun onFailure(call: Call<MResponse<List<NChatRoomCountry>>>, t: Throwable) {
                this@ChatRoomCountryView.call = null
            }
        })
    }

    private fun render() {
        removeAllViews()
        // With 8 countries, mode 1 shows the first 5 and then the more row, 6 rows in all; mode 2
        // shows all 8 and no more row.
        val shown = if (mode == 2) countries else countries.take(HEADER_COUNT)
        shown.forEachIndexed { index, country ->
            addView(row("${country.emoji ?: ""} ${country.countryName ?: ""}".trim()) {
                // The index is the row's place in the shown list, which take keeps the same as its
                // place in the full list.
                filterListener?.get()?.onChatRoom(index, ChatRoomView.ACTION_COUNTRY, country)
            })
        }
        if (mode != 2) {
            addView(row(context.getString(R.string.more_country_title)) {
                moreListener?.get()?.onMoreCountry()
            })
        }
    }

    private fun row(text: String, click: () -> Unit): TextView {
        // 12 dp in pixels: at density 2 this is 24 px on every side.
        val padding = (12 * resources.displayMetrics.density).toInt()
        return TextView(context).apply {
            this.text = text
            setPadding(padding, padding, padding, padding)
            setOnClickListener { click() }
        }
    }

    companion object {
        const val HEADER_COUNT = 5
    }
}
