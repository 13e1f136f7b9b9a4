/*
 * Shows a country list fragment under a search toolbar and returns the chosen country to the
 * calling activity. Query text from the SearchView passes through an Rx pipeline that debounces,
 * trims and de-duplicates it. The pipeline then writes the result into the activity-scoped VM's
 * queryText. The activity observes the VM's countryResult. When a country arrives, the activity
 * sets a result only if the country differs from the one it was started with, and then finishes.
 */
package com.welretra.radella.ui.setting

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProviders
import app.locale.SingleLiveEvent
import com.sytavik.welretra.protocol.model.Country
import com.welretra.radella.R
import com.welretra.radella.ui.BaseViewModel
import com.welretra.radella.ui.base.ToolbarActivity
import com.welretra.radella.util.DensityUtils
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Function
import io.reactivex.internal.functions.Functions
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject
import java.util.concurrent.TimeUnit
import kotlin.jvm.JvmStatic

class CountryListActivity : ToolbarActivity() {
    private lateinit var searchView: SearchView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_toolbar_with_placeholder_country)
        setTitle(R.string.title_activity_country_list)
        setupToolbar(findViewById<Toolbar>(R.id.toolbar))
        val countryListF = CountryListFragment()
        supportFragmentManager.beginTransaction().add(R.id.place_holder, countryListF).commit()

        searchView = findViewById(R.id.action_search)
        initSearchView()
        // Finishes on every emission. A null country, or the same country passed in EXTRA_COUNTRY,
        // finishes without setting a result.
        ViewModelProviders.of(this).get(VM::class.java).countryResult.observe(this) {
            if (it != null) {
                if (it != intent.getParcelableExtra<Country>(EXTRA_COUNTRY)) {
                    val data = Intent()
                    data.putExtra(EXTRA_COUNTRY, it)
                    setResult(Activity.RESULT_OK, data)
                }
            }
            finish()
        }
    }

    private fun initSearchView() {
        searchView.setIconifiedByDefault(false)
        // Forces the view expanded, so the text field shows at once rather than a search icon.
        searchView.isIconified = false
        val queryText = QueryText()
        searchView.setOnQueryTextListener(queryText)
        searchView.findViewById<View>(R.id.search_edit_frame).background =
            ContextCompat.getDrawable(this, R.drawable.search_background_inverse)
        searchView.findViewById<TextView>(R.id.search_src_text).textAlignment =
            TextView.TEXT_ALIGNMENT_VIEW_START
        // The dimension resource is converted to pixels before it is assigned to the layout
        // height.
        searchView.layoutParams.height = DensityUtils.dimenToPx(this, R.dimen.search_view_height)
    }

    private fun doSearch(q: String) {
        // ViewModelProviders.of(this) returns the same VM instance across calls, so this value
        // reaches anything else bound to this activity's VM.
        ViewModelProviders.of(this).get(VM::class.java).queryText.value = q
    }

    class VM(app: Application) : BaseViewModel(app) {
        val queryText: SingleLiveEvent<String> = SingleLiveEvent()
        val countryResult: SingleLiveEvent<Country> = SingleLiveEvent()
    }

    private inner class QueryText : SearchView.OnQueryTextListener {
        /**
         * Both the submit and change callbacks feed this subject, so typed text and submitted text
         * share one pipeline.
         */
        internal var publishSubject: PublishSubject<String> = PublishSubject.create()

        init {
            // For example, if "ab" and then "abc" arrive within 300 ms, only "abc" passes. A later
            // " abc" trims to "abc" and is dropped as a repeat. Errors go to an empty consumer,
            // and the subscription is disposed when the activity is destroyed.
            publishSubject.debounce(300, TimeUnit.MILLISECONDS).map(TrimFunction)
                .distinctUntilChanged().subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).`as`(this@CountryListActivity.autoDisposeUntilDestroy())
                .subscribe({ v -> doSearch(v) }, Functions.emptyConsumer())
        }

        override fun onQueryTextSubmit(query: String): Boolean {
            publishSubject.onNext(query)
            // Returning true marks the event as handled, so SearchView skips its default submit
            // behaviour.
            return true
        }

        override fun onQueryTextChange(newText: String): Boolean {
            publishSubject.onNext(newText)
            return true
        }
    }

    companion object {
        const val EXTRA_COUNTRY = "country"

        @JvmStatic
        fun start(from: Activity, resultCode: Int, country: Country?) {
            val data = Intent()
            data.putExtra(EXTRA_COUNTRY, country)
            data.setClass(from, CountryListActivity::class.java)
            from.startActivityForResult(data, resultCode)
        }
    }

    // Strips leading and trailing whitespace and control characters from the query
    private object TrimFunction : Function<String, String> {
        /**
         * Scans forward past leading characters up to ' ', then backward from the end. For "
         * ab\n", start stops at 1 and end at 2, giving "ab". An all-blank "  " ends with start 2
         * and end 1, giving an empty string.
         */
        override fun apply(q: String): String {
            var start = 0
            var end = q.length - 1
            var ok = false
            while (true) {
                if (start > end) break
                val c = q[if (!ok) start else end] <= ' '
                if (ok) {
                    if (!c) break
                    end--
                } else if (c) {
                    start++
                } else {
                    // Switches to the second phase, which trims from the end.
                    ok = true
                }
            }
            return q.subSequence(start, end + 1).toString()
        }
    }
}
