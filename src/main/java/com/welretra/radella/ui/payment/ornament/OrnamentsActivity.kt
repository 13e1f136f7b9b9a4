/*
 * Shows two ornament pages, headwear then theme, in a swipeable pager with one tab each, opened
 * through ARouter. onCreate injects the routed selectedIndex, reads the datasource getter once,
 * and wraps its providers in a FragmentPagerAdapter. It then gives each tab a styled TextView and
 * jumps to the requested page. The tab titles come from tabIdentityList, which only the datasource
 * getter fills, so that getter must run before the tab loop.
 */
package com.welretra.radella.ui.payment.ornament

import android.os.Bundle
import android.util.TypedValue
import android.view.Gravity
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.google.android.material.tabs.TabLayout
import com.sytavik.welretra.lib.ui.BaseFragment
import com.welretra.radella.R
import com.welretra.radella.common.ValueProvider
import com.welretra.radella.ui.base.ToolbarActivity
import com.welretra.radella.util.DensityUtils
import kotlin.jvm.JvmField
import kotlin.jvm.JvmStatic

@Route(path = "/payment/ornaments")
class OrnamentsActivity : ToolbarActivity() {

    /**
     * Lazily creates the headwear page once and returns that same instance on every later getValue()
     * call.
     */
    class HeadwearSource : ValueProvider<BaseFragment> {

        /**
         * Kept so that repeated getValue() calls hand the pager the same fragment object.
         */
        var fragment: OrnamentsHeadwearFragment? = null
        override fun getValue(): BaseFragment {
            if (null == fragment) {
                fragment = OrnamentsHeadwearFragment()
            }
            return fragment!!
        }
    }

    /**
     * Lazily creates the theme page once and returns that same instance on every later getValue()
     * call.
     */
    class ThemeSource : ValueProvider<BaseFragment> {

        var fragment: OrnamentsThemeFragment? = null
        override fun getValue(): BaseFragment {
            if (null == fragment) {
                fragment = OrnamentsThemeFragment()
            }
            return fragment!!
        }
    }

    /**
     * Filled by ARouter injection from the "selectedIndex" int extra that navigate() puts on the
     * postcard, and stays 0 when no extra arrives.
     */
    @Autowired
    @JvmField
    var selectedIndex: Int = 0
    lateinit var tabLayout: TabLayout
    lateinit var pagerAdapter: FragmentPagerAdapter
    lateinit var viewPager: ViewPager
    private val tabIdentityList = ArrayList<String>()

    // Builds the page providers and refills tabIdentityList with the matching tab titles.
    private val datasource: List<ValueProvider<BaseFragment>>
        get() {
            tabIdentityList.clear()
            val list = ArrayList<ValueProvider<BaseFragment>>()
            list.add(HeadwearSource())
            tabIdentityList.add(getString(R.string.ornaments_headwear))
            list.add(ThemeSource())
            tabIdentityList.add(getString(R.string.ornaments_theme))
            return list
        }

    private fun getTabTitleView(title: String): TextView {
        val textView = TextView(this)
        textView.text = title
        textView.gravity = Gravity.CENTER
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DensityUtils.dimen(this,R.dimen.music_choose_tab_text_size))
        textView.setTextColor(ContextCompat.getColor(this, R.color.tab_text_color_1))
        return textView
    }

    override fun onBackPressed() {
        super.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ornaments)
        // Must run before selectedIndex is read at the end of onCreate, or the default 0 would be
        // used.
        ARouter.getInstance().inject(this)
        setTitle(R.string.ornaments_activity_title)
        setupToolbar(findViewById<Toolbar>(R.id.toolbar))
        viewPager = findViewById(R.id.viewpager)
        tabLayout = findViewById(R.id.tabs)
        // Linked before the adapter exists, so TabLayout builds its tabs when the adapter is
        // assigned below, and getTabAt() in the loop finds them.
        tabLayout.setupWithViewPager(viewPager)

        // Read once into a local, because each read of the getter builds new providers and clears
        // the titles; getItem must reuse these same providers.
        val datasource = this.datasource
        pagerAdapter = object : FragmentPagerAdapter(this.supportFragmentManager) {

            override fun getCount(): Int {
                return datasource.size
            }

            override fun getItem(position: Int): BaseFragment {
                // FragmentPagerAdapter calls this only when the fragment manager has no fragment
                // yet for that position.
                return datasource[position].getValue()
            }
        }
        viewPager.adapter = pagerAdapter
        // With two pages this keeps both pages alive, whichever one is showing.
        viewPager.offscreenPageLimit = 2

        // Index i matches page i with title i, because the getter adds providers and titles in the
        // same order (0 headwear, 1 theme).
        for (i in 0 until pagerAdapter.count) {
            val identity = this@OrnamentsActivity.tabIdentityList[i]
            val textView = getTabTitleView(identity)
            tabLayout.getTabAt(i)!!.customView = textView
        }

        tabLayout.addOnTabSelectedListener(TabChangeListener())

        // Jumps without animation; ViewPager clamps an out-of-range index, so 5 lands on page 1.
        viewPager.setCurrentItem(selectedIndex, false)
    }

    class TabChangeListener : TabLayout.OnTabSelectedListener {
        override fun onTabSelected(tab: TabLayout.Tab) {

        }

        override fun onTabUnselected(tab: TabLayout.Tab) {

        }

        override fun onTabReselected(tab: TabLayout.Tab) {

        }
    }

    companion object {

        @JvmStatic
        fun navigate(selectedIndex: Int = 0) {
            // This path must equal the @Route path above for ARouter to resolve this activity.
            val postcard = ARouter.getInstance().build("/payment/ornaments")
            postcard.withInt("selectedIndex", selectedIndex)
            postcard.navigation()
        }
    }
}
