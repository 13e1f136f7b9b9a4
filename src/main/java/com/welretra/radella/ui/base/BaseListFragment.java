/*
 * Base fragment for paged lists backed by a PagedViewModel. initView finds the views, obtains the
 * view model and wires the recycler's footer load and pull-to-refresh to it. It then observes
 * pageResult for the life of the view. Each Resource it receives becomes a footer state, a replace
 * or append on the adapter, an empty-or-content toggle, or an error toast. Subclasses supply the
 * view model class and adapter setup.
 */
package com.welretra.radella.ui.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import app.locale.ToastUtil;

import com.sytavik.welretra.lib.ui.BaseEventFragment;
import com.sytavik.welretra.lib.ui.LoginGuardActivity;
import com.sytavik.welretra.model.MResponse;
import com.sytavik.welretra.model.Resource;
import com.sytavik.welretra.protocol.model.PageData;
import com.welretra.radella.R;
import com.welretra.radella.recyclerview.FooterCreator;
import com.welretra.radella.recyclerview.MNRecyclerView;
import com.welretra.radella.recyclerview.MultiTypeAdapter;

import io.reactivex.Observable;

import java.util.List;

public abstract class BaseListFragment<DATA, VM extends PagedViewModel> extends BaseEventFragment {
	protected MNRecyclerView recyclerView;
	protected MultiTypeAdapter adapter;
	protected View emptyView;
	/**
	 * Set in initView, or earlier by getViewModel. The bindCallbacks lambdas read it when they
	 * fire, not when they are created.
	 */
	private VM viewModel;

	protected void bindCallbacks(MNRecyclerView recyclerView) {
		// currentPage is the page after the last success, so a footer load fetches the next page,
		// or retries a page that failed.
		recyclerView.setFooterLoadCallback(() -> viewModel.reloadCurrentPage());
		recyclerView.setRefreshHandler(() -> viewModel.loadFirstPage());
	}

	@Override
	protected void initView(View view, @Nullable Bundle savedInstanceState) {
		super.initView(view, savedInstanceState);
		// Must come before bindCallbacks and the observe call, which both use viewModel.
		// initAdapter must also run before configureAdapter and setAdapter.
		viewModel = getViewModel();
		emptyView = view.findViewById(R.id.empty_view);
		recyclerView = view.findViewById(R.id.recyclerview);
		configureRecyclerView(recyclerView);
		initAdapter();
		bindCallbacks(recyclerView);
		configureAdapter(adapter);
		recyclerView.setAdapter(adapter);
		// Tying the observer to the view lifecycle removes it when the view is destroyed, so a
		// recreated view does not add a second observer.
		viewModel.getPageResult().observe(getViewLifecycleOwner(), createPageObserver());
	}

	@Override
	protected View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// A list with its own layout (holding the recyclerview and empty_view ids) gives it here.
		View view = onInflateView(inflater, container, savedInstanceState);
		return view != null ? view : inflater.inflate(R.layout.fragment_base_list, container, false);
	}

	protected abstract void configureAdapter(MultiTypeAdapter adapter);

	/**
	 * Lets a list add its decorations and load settings before the adapter is attached.
	 */
	protected void configureRecyclerView(MNRecyclerView view) {
	}

	protected VM createViewModel() {
		return ViewModelProviders.of(this).get(getViewModelClass());
	}

	protected void initAdapter() {
		adapter = new MultiTypeAdapter();
	}

	/**
	 * get class of view model bound to current fragment.
	 * @return class of view model.
	 */
	@SuppressWarnings("WeakerAccess")
	protected abstract Class<VM> getViewModelClass();

	public MultiTypeAdapter getAdapter() {
		return adapter;
	}

	/**
	 * get view model bound to current fragment, created on first use.
	 * @return view model.
	 */
	public VM getViewModel() {
		if (viewModel == null) {
			viewModel = createViewModel();
		}

		return viewModel;
	}

	/**
	 * Throws unless a subclass overrides it.
	 */
	protected Observable<MResponse<List<DATA>>> createDataSource() {
		throw new RuntimeException("not implemented method");
	}

	/**
	 * A subclass can return false to drop a successful page without touching the list, footer or
	 * refresh state.
	 */
	protected boolean isPageValid(PageData<DATA> page) {
		return true;
	}

	protected Observer<Resource<PageData<DATA>>> createPageObserver() {
		return new Observer<Resource<PageData<DATA>>>() {
			@Override
			public void onChanged(@Nullable Resource<PageData<DATA>> pageDataResource) {
				// A null value only marks the footer as load complete.
				if (pageDataResource == null) {
					recyclerView.setState(FooterCreator.FooterState.STATE_LOAD_COMPLETE);
					return;
				}

				// LOADING shows a spinner, SUCCESS applies the page, and ERROR shows a toast. Any
				// other status changes nothing.
				switch (pageDataResource.status) {
					case LOADING:
						showFooterLoading();
						break;
					case SUCCESS: {
						if (!isPageValid(pageDataResource.data)) {
							break;
						}

						onPageLoaded(pageDataResource.data);
					}
					break;
					case ERROR: {
						showError(pageDataResource.message);
					}
					break;
				}
			}
		};
	}

	public MNRecyclerView getRecyclerView(){
		return recyclerView;
	}

	protected void showFooterLoading() {
		// While pull-to-refresh runs, its own indicator shows progress, so the footer is hidden.
		if (recyclerView.isRefreshing()) {
			recyclerView.setState(FooterCreator.FooterState.STATE_NO_FOOTER);
		} else {
			recyclerView.setState(FooterCreator.FooterState.STATE_LOADING);
		}
	}

	protected void onPageLoaded(PageData<DATA> pageData) {
		// Any nonzero isend marks the last page.
		appendData(pageData.list, pageData.isend!=0);
	}

	protected void appendData(List<DATA> list, boolean isEnd) {
		// Read before setRefreshing(false) clears it, because it decides between replacing and
		// appending. Example: during a refresh, 10 shown items and 20 new ones give 20. Without a
		// refresh, they give 30, inserted after index 10.
		boolean isRefresh = recyclerView.isRefreshing();

		if (isRefresh) {
			recyclerView.setRefreshing(false);
		}

		if (isRefresh) {
			adapter.setItems(list);
		} else if (adapter.getItemCount() == 0) {
			adapter.setItems(list);
		} else {
			adapter.insertAll(adapter.getItemCount(), list);
		}

		if (isEnd) {
			recyclerView.setState(FooterCreator.FooterState.STATE_NO_FOOTER);
		} else {
			recyclerView.setState(FooterCreator.FooterState.STATE_LOAD_MORE);
		}

		// The empty view shows only when the adapter ends up with no items, so an empty page
		// appended to a list that already has items still shows content.
		if (adapter.getItemCount() <= 0) {
			showEmptyState();
		} else {
			showContent();
		}
	}

	@Override
	public void onVisibilityChanged(boolean visible) {
		// Each time the fragment becomes visible, the list reloads from page 1.
		if (visible) {
			refreshData();
		}
	}

	protected void refreshData() {
		// recyclerView and viewModel stay null until initView runs. These checks let a visibility
		// change arrive before that.
		if (recyclerView != null) {
			recyclerView.setRefreshing(true);
		}

		if (viewModel != null) {
			viewModel.loadFirstPage();
		}
	}

	public void showEmptyState() {
		showEmpty();
	}

	public void showEmpty() {
		// Needs the empty_view id in the layout; otherwise emptyView is null here.
		emptyView.setVisibility(View.VISIBLE);
		recyclerView.setVisibility(View.GONE);
	}

	public void showContent() {
		emptyView.setVisibility(View.GONE);
		recyclerView.setVisibility(View.VISIBLE);
	}

	public void showLoadingDialog() {
		if (getActivity() instanceof LoginGuardActivity) {
			((LoginGuardActivity) getActivity()).showProgress();
		}
	}

	public void hideLoadingDialog() {
		if (getActivity() instanceof LoginGuardActivity) {
			((LoginGuardActivity) getActivity()).hideProgress();
		}
	}

	protected void showError(String message) {
		ToastUtil.showToast(getActivity(), message);
		if (recyclerView.isRefreshing()) {
			recyclerView.setRefreshing(false);
		}
		// currentPage does not advance on an error, so the LOAD_MORE footer lets the next footer
		// load retry the same page.
		recyclerView.setState(FooterCreator.FooterState.STATE_LOAD_MORE);
	}
}
