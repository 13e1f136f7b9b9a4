/*
 * Hosts a tab strip and a view pager inflated from a layout, and turns clicks on child views into
 * a user selection. onClick reads the clicked view's tag as an index into the users list and
 * passes that entry to the listener set through setObserver, so each clicked view needs an Integer
 * tag within the list's range and a listener must be set first. The constructors that take
 * attributes inflate the layout and look up both widgets; the one-argument constructor does
 * neither.
 */
package com.welretra.radella.widget;

import android.content.Context;
import com.google.android.material.tabs.TabLayout;
import androidx.viewpager.widget.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.welretra.radella.R;
import com.welretra.radella.model.bean.UserInfoOtherBean;

import java.util.ArrayList;

public class SearchSlideView extends FrameLayout implements View.OnClickListener {

    private TabLayout tabLayout;

    private ViewPager viewPager;
    private ArrayList<UserInfoOtherBean> users;

    private ArrayList<String> titles = new ArrayList<>();
    private ArrayList<View> views = new ArrayList<>();
    private OnUserSelectedListener observer;

    public SearchSlideView(Context context) {
        super(context);
    }

    public SearchSlideView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        inflate(context, R.layout.tab_layout_search, this);


        initViews();
    }

    public SearchSlideView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void initViews() {
        viewPager = findViewById(R.id.viewpager);
        tabLayout = findViewById(R.id.sliding_tabs);
    }

    /**
     * Relies on the tab strip that the attribute constructors look up.
     */
    public void setTabMode(int tabMode) {
        tabLayout.setTabMode(tabMode);
    }

    @Override
    public void onClick(View view) {
        // The cast throws if the tag is missing or not an Integer, and an index outside users
        // throws from get.
        int index = (Integer) view.getTag();
        observer.onUserSelected(users.get(index));
    }

    public void setObserver(OnUserSelectedListener observer) {
        this.observer = observer;
    }


    public interface OnUserSelectedListener {
        void onUserSelected(UserInfoOtherBean userInfo);
    }
}
