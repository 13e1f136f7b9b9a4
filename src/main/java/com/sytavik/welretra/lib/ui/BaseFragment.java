package com.sytavik.welretra.lib.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;

import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.AutoDisposeConverter;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * The base of the app's fragments. The view comes from createContentView (by default
 * onInflateView) and is set up in initView and onInitView. The fragment counts as visible while it
 * is resumed, not hidden and its user-visible hint is set (as a ViewPager sets it);
 * onVisibilityChanged reports each change, and the first time it becomes visible after its view is
 * made, onLazyCreateView and onLazyLoad run; onLazyRelease undoes that when the view goes.
 * VisibilityListeners hear the same changes. With resumeDisabled, resuming and pausing leave the
 * visibility alone.
 */
public class BaseFragment extends Fragment {
    public interface VisibilityListener {
        void onChanged(boolean visible);
    }

    public boolean resumeDisabled = false;
    protected final List<VisibilityListener> visibilityListeners = new ArrayList<>();
    private boolean visible;
    private boolean lazyLoaded;
    private boolean resumedOnce;
    /** False makes the fragment load as soon as its view exists instead of when first visible. */
    protected boolean lazyLoadEnabled = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return createContentView(inflater, container, savedInstanceState);
    }

    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return onInflateView(inflater, container, savedInstanceState);
    }

    protected View onInflateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view, savedInstanceState);
        onInitView(view, savedInstanceState);
        if (!lazyLoadEnabled && !lazyLoaded) {
            lazyLoaded = true;
            onLazyCreateView();
            onLazyLoad();
        }
    }

    protected void initView(View view, Bundle savedInstanceState) {
    }

    protected void onInitView(View view, Bundle savedInstanceState) {
    }

    @Override
    public void onResume() {
        super.onResume();
        boolean firstResume = !resumedOnce;
        resumedOnce = true;
        onFragmentResume(firstResume);
        if (!resumeDisabled) {
            updateVisibility();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (!resumeDisabled) {
            updateVisibility();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        updateVisibility();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        updateVisibility();
    }

    @Override
    public void onDestroyView() {
        visible = false;
        if (lazyLoaded) {
            lazyLoaded = false;
            onLazyRelease();
        }
        super.onDestroyView();
    }

    private void updateVisibility() {
        boolean now = isResumed() && !isHidden() && getUserVisibleHint() && getView() != null;
        if (now == visible) {
            return;
        }
        visible = now;
        for (VisibilityListener listener : new ArrayList<>(visibilityListeners)) {
            listener.onChanged(now);
        }
        onVisibilityChanged(now);
        if (now) {
            onVisible();
            if (!lazyLoaded) {
                lazyLoaded = true;
                onLazyCreateView();
                onLazyLoad();
            }
        }
    }

    public void addVisibilityListener(VisibilityListener listener) {
        visibilityListeners.add(listener);
    }

    public boolean isFragmentVisible() {
        return visible;
    }

    public void onVisibilityChanged(boolean visible) {
    }

    public void onVisible() {
    }

    protected void onLazyCreateView() {
    }

    protected void onLazyLoad() {
    }

    protected void onLazyRelease() {
    }

    protected void onFragmentResume(boolean firstResume) {
    }

    /** Called when the bottom tab that shows this fragment is selected again. */
    public void doRepeatSelectBottomTab() {
    }

    /** Called when the top tab that shows this fragment is selected again. */
    public void doRepeatSelectTopTab() {
    }

    /** A short toast with the message, while the fragment is attached. */
    public void showToast(String message) {
        if (getActivity() != null) {
            Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
        }
    }

    public <T> AutoDisposeConverter<T> autoDisposeUntilDestroy() {
        return AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY));
    }
}
