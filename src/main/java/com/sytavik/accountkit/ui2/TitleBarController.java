/*
 * Controller base that wraps subclass content in a title-bar layout: createView inflates the
 * container and puts the view from createContent inside a scroll view with margins taken from
 * dimensions. onViewAttached then binds the title, close and back widgets and calls
 * onContentBound. Because the manager attaches before it shows, these widgets are bound after the
 * container is added to the screen and before onShown runs.
 */
package com.sytavik.accountkit.ui2;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;

import androidx.core.view.ViewCompat;

import com.sytavik.accountkit.R;

/**
 * Base controller class with title bar
 */
public class TitleBarController extends ViewController {
    protected TextView titleView;
    protected ImageButton closeButton;
    protected ImageButton backButton;
    protected View titleBar;
    private View contentView;
    private NestedScrollView scrollView;

    public TitleBarController(ViewControllerManager manager) {
        super(manager);
    }

    @Override
    protected final View createView(Activity activity) {
        // Inflated without a parent, so the layout params the manager passes to addView take
        // effect.
        LinearLayout viewGroup = (LinearLayout) activity.getLayoutInflater().inflate(R.layout.mena_accountkit_titlebar_container, null);
        titleBar = viewGroup.findViewById(R.id.title_bar);
        scrollView = viewGroup.findViewById(R.id.container_scroll);
        LinearLayout contentView = viewGroup.findViewById(R.id.title_bar_content_container);
        this.contentView = createContent(activity);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        int start_margin = getStartMargin(getActivity());
        int end_margin = getEndMargin(getActivity());
        // Margins are set as left/right and again as start/end; the start/end values win once the
        // layout direction is resolved, so in RTL the start margin lands on the right.
        params.setMargins(
                start_margin,
                getActivity().getResources().getDimensionPixelSize(R.dimen.mean_accountkit_content_top_margin),
                end_margin,
                getActivity().getResources().getDimensionPixelSize(R.dimen.mean_accountkit_content_bottom_margin));
        params.setMarginStart(start_margin);
        params.setMarginEnd(end_margin);
        // Copies the decor view's layout direction onto the content so it matches the window.
        ViewCompat.setLayoutDirection(this.contentView, getActivity().getWindow().getDecorView().getLayoutDirection());
        contentView.addView(this.contentView, params);
        return viewGroup;
    }

    protected int getEndMargin(Activity activity) {
        return getActivity().getResources().getDimensionPixelSize(R.dimen.mean_accountkit_content_end_margin);
    }

    protected int getStartMargin(Activity activity) {
        return getActivity().getResources().getDimensionPixelSize(R.dimen.mean_accountkit_content_start_margin);
    }

    public ViewGroup getScrollView() {
        return scrollView;
    }

    public View getContentView() {
        return contentView;
    }

    private void bindViews(View view) {
        titleView = view.findViewById(R.id.title);
        closeButton = view.findViewById(R.id.close);
        backButton = view.findViewById(R.id.back);
    }

    public void setLoading (boolean shown){
        if (shown){
            // An empty message still goes through showLoading, which opens the dialog if it is not
            // already showing.
            showLoading("");
        }else {
            dismissLoading();
        }
    }

    @Override
    protected void onViewAttached(Activity activity, View contentView) {
        super.onViewAttached(activity, contentView);
        // Here contentView is the whole container from createView, so the title widgets are found
        // in it, while onContentBound receives the subclass body.
        bindViews(contentView);
        onContentBound(this.contentView);
    }

    protected void onContentBound(View contentView) {
    }

    protected View createContent(Activity activity) {
        return null;
    }
}
