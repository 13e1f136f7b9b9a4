/*
 * Shows a searchable, alphabetically grouped list of countries and reports the tapped one to the
 * hosting activity. VM fetches the whole list in one response, drops countries without names and
 * wraps it as a single page. isPageValid caches that page and calls search, which filters, sorts
 * and marks group starts off the main thread, then posts the result to a UiViewModel LiveData. The
 * observer in onActivityCreated stores the group flags for CountryHeader and hands the page to
 * onPageLoaded. Query text arrives from, and the chosen country goes back to, the activity-scoped
 * CountryListActivity.VM.
 */
package com.welretra.radella.ui.setting

import android.app.Application
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView
import app.network.api.ApiClient
import app.network.api.ApiSchedulers
import app.link.RxDispatchers
import app.locale.ArabicCheck
import com.sytavik.accountkit.ui.CollatorFactory
import com.sytavik.welretra.model.MResponse
import com.sytavik.welretra.protocol.model.Country
import com.sytavik.welretra.protocol.model.PageData
import com.welretra.radella.R
import com.welretra.radella.recyclerview.MNRecyclerView
import com.welretra.radella.recyclerview.MultiTypeAdapter
import com.welretra.radella.recyclerview.StickyHeaderDecoration
import com.welretra.radella.ui.UiViewModel
import com.welretra.radella.ui.base.BaseListFragment
import com.welretra.radella.ui.base.OnListItem
import com.welretra.radella.ui.base.PagedViewModel
import com.welretra.radella.util.ListDividerFactory
import io.reactivex.Observable
import io.reactivex.functions.Function
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.lang.ref.WeakReference
import java.util.Collections
import java.util.Locale

class CountryListFragment :
    BaseListFragment<Country, CountryListFragment.VM>(), OnListItem {

    override fun getViewModelClass(): Class<VM> {
        return VM::class.java
    }

    override fun onListItem(position: Int) {
        val country = adapter.getItem(position) as Country
        // The country is published through the activity-scoped view model, so whatever observes
        // countryResult there receives the selection.
        ViewModelProviders.of(activity!!).get(CountryListActivity.VM::class.java).let {
            it.countryResult.value = country
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        ViewModelProviders.of(activity!!).get(CountryListActivity.VM::class.java).let {
            it.queryText.observe(this, Observer {
                // Each new query reruns the filter over the cached list; a null value posted to
                // queryText throws here.
                search(it!!)
            })
        }

        ViewModelProviders.of(this).get(UiViewModel::class.java).let {vm ->
            vm.liveData(REFRESH_CODE).observe(this, Observer<Any?> {
                //ignore loadmore
                if (recyclerView?.isRefreshing == true) {
                    // The observer acts only while isRefreshing is true, and search sets that flag
                    // before it launches, so its results always pass this check.
                    val result = it as Pair<List<Boolean>, PageData<Country>>
                    alphaIdx = result.first
                    onPageLoaded(result.second)
                }
            })
        }
    }

    override fun configureRecyclerView(view: MNRecyclerView?) {
        super.configureRecyclerView(view)
        // Paging is off because requestPage already returns every country at once.
        view?.setLoadEnabled(false)
        view?.internalRecyclerView?.addItemDecoration(StickyHeaderDecoration(CountryHeader()))
        ListDividerFactory.createDivider(context!!).let {
            it.hideLastDivider()
            view?.internalRecyclerView?.addItemDecoration(it)
        }
    }

    override fun configureAdapter(adapter: MultiTypeAdapter?) {
        adapter?.register(Provider(this))
    }

    class VM(app: Application) : PagedViewModel<Country>(app) {

        override fun requestPage(page: Int): Observable<MResponse<PageData<Country>>> {
            // The page number is ignored; every call requests the same full list.
            return ApiClient.getService().fetchCountries(ApiSchedulers.EMPTY)
                .map(NonEmptyFilter)
                .map(PageDataWrapper)
        }


        /**
         * A PageData is built only when code is 0; any other code is copied with null data.
         */
        private object PageDataWrapper: Function<MResponse<out List<Country>>, MResponse<PageData<Country>>> {
            override fun apply(t: MResponse<out List<Country>>): MResponse<PageData<Country>> =
               MResponse.copyWith(t, if (0 == t.code) PageData(t.data) else null)
        }

        /**
         * Removes countries whose name is null or empty, so search and bindHeader find a first
         * character to read.
         */
        private object NonEmptyFilter : Function<MResponse<MutableList<Country>>, MResponse<out List<Country>>> {

            override fun apply(it: MResponse<MutableList<Country>>): MResponse<out List<Country>> =
                if ( 0 == it.code) {
                    MResponse.copyWith(it, it.data.filter { !it.name.isNullOrEmpty() })
                } else it
        }
    }

    /**
     * Holds the first valid page unfiltered; every search starts again from this list.
     */
    private var pageData: PageData<Country>? = null

    override fun isPageValid(data: PageData<Country>?): Boolean {
        // Throws IllegalArgumentException unless the list is present and isend is non-zero.
        require(data?.list != null && 0 != data.isend) { "page data illegal" }
        if (null == pageData) {
            pageData = data
        }
        // The rows shown come from the search result through the REFRESH_CODE observer, not from
        // the page passed in here.
        search("")
        return false
    }

    // true where an item starts a new initial-letter group
    private var alphaIdx: List<Boolean> = emptyList()
    inner class CountryHeader : StickyHeaderDecoration.StickyHeaderAdapter {

        override fun createHeaderView(layoutId: Int): View {
            return LayoutInflater.from(context).inflate(layoutId, null)!!
        }

        // Every item reports the same header layout.
        override fun getHeaderPositionForItem(position: Int): Int {
            return R.layout.list_header
        }

        override fun bindHeader(position: Int, view: View?) {
            (view?.findViewById<View>(R.id.title) as? TextView)?.let {
                // The header shows the first character of the item's name, e.g. "E" for "Egypt".
                it.text = (adapter.getItem(position) as? Country)?.name?.get(0).toString()
            }
        }

        override fun isStickyHeaderPosition(position: Int): Boolean {
            // Positions past the flag list count as non-headers, which covers an adapter holding
            // more rows than the last computed flags.
            return position < alphaIdx.size && alphaIdx[position]
        }
    }

    fun search(key: String) {
        // Does nothing until isPageValid has cached a page.
        pageData ?: return
        recyclerView?.let { view ->
            view.isRefreshing = true
            ViewModelProviders.of(this@CountryListFragment).get(UiViewModel::class.java).launch {
                // Filtering and sorting below assign new lists to this copy, leaving the cached
                // pageData list unchanged.
                val data = PageData<Country>(pageData?.list ?: Collections.emptyList())
                val alpha = arrayListOf<Boolean>()
                val result = withContext(RxDispatchers.ioDispatcher) {
                    if (!key.isNullOrEmpty())
                        // A case-insensitive substring test: "ind" keeps "India" and "Indonesia";
                        // a null name yields -1 and is dropped.
                        data.list = data.list.filter { it.name?.indexOf(key, 0, true)?: -1 >= 0 }
                    // Sort order follows Arabic collation when ArabicCheck reports Arabic,
                    // otherwise English.
                    val collator = CollatorFactory.getCollator(Locale(if (ArabicCheck.isArabic(context)) { "ar" } else {"en"}))
                    data.list = data.list.sortedWith(Comparator<Country> { o1, o2 ->
                        collator.compare(o1.name, o2.name)
                    })
                    var lastchar: String? = null
                    data.list.forEach {
                        val char = it?.name?.get(0).toString().uppercase()
                        // A flag is true when the initial differs from the previous one under the
                        // collator; "Albania", "Algeria", "Brazil" give true, false, true.
                        if (null == lastchar || collator.compare(char, lastchar) != 0) {
                            alpha.add(true)
                        } else {
                            alpha.add(false)
                        }
                        lastchar = char
                    }
                    Pair(alpha, data)
                }

                // Posting here triggers the observer registered in onActivityCreated.
                ViewModelProviders.of(this@CountryListFragment).get(UiViewModel::class.java).liveData(REFRESH_CODE).value = result
            }
        }
    }

   class Provider(delegate: OnListItem) : MultiTypeAdapter.ItemProvider<CountryListFragment.VH, Country>() {
       /**
        * Each view holder receives this delegate wrapped in a WeakReference.
        */
       var delegate = delegate
       override fun accepts(item: Any?): Boolean {
           return item is Country
       }

       override fun onBind(
           item: Country?,
           holder: CountryListFragment.VH?, position: Int
       ) {
          holder?.name!!.text = item?.name ?: ""
       }

       override fun createViewHolder(parent: ViewGroup?): VH {
           return VH(LayoutInflater.from(parent?.context).inflate(R.layout.mena_accountkit_country_row, parent, false), WeakReference(delegate))
       }
   }

    class VH(v: View, val delegate: WeakReference<OnListItem>) : RecyclerView.ViewHolder(v) {
        val name: TextView = itemView.findViewById<TextView>(R.id.row_title)!!

        init {
            (name.layoutParams as? ViewGroup.MarginLayoutParams)?.let {
                // Clears the title's start margin for this row layout.
                it.marginStart = 0
            }

            itemView.setOnClickListener {
                (with(adapterPosition) {
                    // Clicks on a row with no adapter position, such as one being removed, are
                    // ignored.
                    if (this == RecyclerView.NO_POSITION) return@setOnClickListener
                    this
                }).let {
                    // If the delegate has been garbage-collected, the click is dropped.
                    delegate.get()?.onListItem(it)
                }
            }
        }
    }

    companion object {
        /**
         * Key for the UiViewModel LiveData that carries search results to the observer.
         */
        private const val REFRESH_CODE = 1
    }
}
