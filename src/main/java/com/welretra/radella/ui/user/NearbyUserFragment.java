/*
 * Lists users near the device, paging them from the server with the latest coordinates. Location
 * events drive the screen. The first event carrying a fix stores the coordinates in the view model
 * and reloads the list. Other events that arrive before any fix replace the list with a single GPS
 * guide row. That row's button sets permissionRequest, whose observer asks for location permission
 * and restarts the location API once it is granted. The signed-in user is removed from each page
 * before it is appended.
 */
package com.welretra.radella.ui.user;

import android.Manifest;
import android.app.Application;
import android.location.Location;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import app.network.api.ApiClient;

import com.sytavik.welretra.lib.util.LocationApi;
import com.sytavik.welretra.lib.util.LocationApiFactory;
import com.sytavik.welretra.lib.util.PermissionRequester;
import com.sytavik.welretra.model.MResponse;
import com.sytavik.welretra.protocol.model.NearbyUser;
import com.sytavik.welretra.protocol.model.NearbyUserParam;
import com.sytavik.welretra.protocol.model.PageData;
import com.sytavik.welretra.protocol.model.UserWithQuickView;
import com.sytavik.welretra.repository.UserSessionManager;
import com.welretra.radella.recyclerview.DividerDecoration;
import com.welretra.radella.recyclerview.FooterCreator;
import com.welretra.radella.recyclerview.MultiTypeAdapter;
import com.welretra.radella.ui.base.BaseListFragment;
import com.welretra.radella.ui.base.PagedViewModel;
import com.welretra.radella.ui.user.list.FollowActions;
import com.welretra.radella.ui.user.list.FollowButtonFactory;
import com.welretra.radella.ui.user.list.UserActionBinder;
import com.welretra.radella.ui.user.list.UserListAdapter;
import com.welretra.radella.ui.user.list.UserListViewModel;
import com.welretra.radella.util.ListDividerFactory;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

public class NearbyUserFragment extends BaseListFragment<NearbyUser, NearbyUserFragment.NearbyUserViewModel> {
    private UserActionBinder listHelper;
    private LocationApi locationApi;
    private Location lastLocation;

    /**
     * True while the GPS guide row is shown in place of the list; resetList clears it, and
     * onVisibilityChanged uses it to retry location.
     */
    private boolean waitingLocation = false;

    public static class NearbyUserViewModel extends PagedViewModel<NearbyUser> {
        public UserListViewModel userList = new UserListViewModel();
        /**
         * Coordinates sent with every page request; they stay 0.0 until updateLocation stores the
         * first fix.
         */
        public double latitude;
        public double longitude;
        public MutableLiveData<Boolean> permissionRequest = new MutableLiveData<>();

        public NearbyUserViewModel(@NonNull Application application) {
            super(application);
        }

        @Override
        public Observable<MResponse<PageData<NearbyUser>>> requestPage(int page) {
            NearbyUserParam param = new NearbyUserParam();
            param.latitude = latitude;
            param.longitude = longitude;
            param.pageindex = page;
            return ApiClient.getService().fetchNearbyUsers(param);
        }

    }

    /**
     * Clears waitingLocation and all items, including the guide row, before fetching page 1 with
     * the coordinates already stored.
     */
    private void resetList() {
        waitingLocation = false;
        adapter.setItems((List) null);
        getViewModel().loadFirstPage();
    }

    private void showGpsState(int state) {
        showGpsStatus(state, false);
    }

    /**
     * Asks for fine or coarse location, and either one is enough. A grant restarts location
     * updates, a refusal shows the guide in state 0 with the denied wording, and an error is shown
     * as a toast.
     */
    private void requestLocationPermission() {
        new PermissionRequester(getActivity())
                .requestAnyGranted(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
                .subscribe(new io.reactivex.Observer<Boolean>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Boolean aBoolean) {
                        if (aBoolean) {
                            locationApi.restart();
                        } else {
                            showGpsStatus(0, true);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        showToast(e.getLocalizedMessage());
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    @Override
    public void onVisibilityChanged(boolean visible) {
        // Restarts location when the fragment becomes visible or the guide is waiting for a
        // location; the non-short-circuit | gives the same result as || here.
        if (visible | waitingLocation) {
            locationApi.restart();
        }
    }

    @Override
    protected Class<NearbyUserViewModel> getViewModelClass() {
        return NearbyUserViewModel.class;
    }

    @Override
    protected void initView(View view, @Nullable Bundle savedInstanceState) {
        super.initView(view, savedInstanceState);
        recyclerView.setLoadEnabled(false);

        recyclerView.setState(FooterCreator.FooterState.STATE_NO_FOOTER);
        DividerDecoration divider = ListDividerFactory.createDivider(getContext());
        divider.hideLastDivider();
        recyclerView.getInternalRecyclerView().addItemDecoration(divider);

        listHelper = FollowActions.createFollowBinder(this, getViewModel().userList);

        getViewModel().permissionRequest.observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(@Nullable Boolean aBoolean) {
                if (aBoolean != null) {
                    requestLocationPermission();
                }
            }
        });

        locationApi = LocationApiFactory.create(getContext(), this);
        locationApi.getLiveData().observe(this, new Observer<LocationApiFactory.LocationEvent>() {
            @Override
            public void onChanged(@Nullable LocationApiFactory.LocationEvent event) {
                if (event != null) {
                    int state = event.state;

                    // states 1 and 3 carry a location fix
                    if (state == 1 || state == 3) {
                        updateLocation(event.location);
                    } else {
                        // Status events replace the list only before the first fix; once
                        // lastLocation is set, the loaded users stay on screen.
                        if (NearbyUserFragment.this.lastLocation == null) {
                            showGpsState(event.state);
                        }
                    }
                }
            }
        });


    }

    @Override
    protected void configureAdapter(MultiTypeAdapter adapter) {
        UserListAdapter userListAdapter = new UserListAdapter();
        userListAdapter.actions = FollowButtonFactory.createFollowActions();
        userListAdapter.group = getViewModel().userList;
        adapter.register(userListAdapter);

        GpsGuideDelegate gpsAdapter = new GpsGuideDelegate();
        // Shares the view model's permissionRequest with the guide row, so its button triggers the
        // observer set up in initView.
        gpsAdapter.buttonClick = getViewModel().permissionRequest;
        adapter.register(gpsAdapter);
    }

    /**
     * Only the first non-null fix after lastLocation was null reloads the list; later fixes just
     * update the coordinates for the next page request. A null location clears lastLocation, so
     * the next status event can show the guide again and the next fix reloads the list.
     */
    private void updateLocation(Location location) {
        if (location != null) {
            getViewModel().latitude = location.getLatitude();
            getViewModel().longitude = location.getLongitude();
            if (lastLocation == null) {
                resetList();
            }
        }
        lastLocation = location;
    }

    @Override
    protected void appendData(List<NearbyUser> pageData, boolean isEnd) {
        long myID = UserSessionManager.getInstance(getContext()).getUserId();
        // Walks backwards so that a removal does not shift entries not yet checked. For ids [5,
        // me, 7], index 2 is kept, index 1 is removed and index 0 is kept.
        for (int i = pageData.size() - 1; i >= 0; i--) {
            if (((UserWithQuickView) pageData.get(i)).userid == myID) {
                pageData.remove(i);
            }
        }
        super.appendData(pageData, isEnd);
    }

    /**
     * Replaces the whole list with one GpsGuideItem and hides the footer; setting waitingLocation
     * makes the next visibility change restart location.
     */
    private void showGpsStatus(int state, boolean permissionDenined) {
        waitingLocation = true;
        List<GpsGuideDelegate.GpsGuideItem> data = new ArrayList<>();
        GpsGuideDelegate.GpsGuideItem item = new GpsGuideDelegate.GpsGuideItem(state);
        item.permissionDenied = permissionDenined;
        data.add(item);
        adapter.setItems(data);
        recyclerView.setState(FooterCreator.FooterState.STATE_NO_FOOTER);
    }
}
