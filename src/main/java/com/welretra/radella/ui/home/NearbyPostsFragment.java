/*
 * Shows posts for the device's location: it obtains a fix, hands it to the cell binder, and pages
 * posts from NearbyPostLoader for the stored longitude and latitude. Fixes come from the last
 * known location, from a HomeLocationTracker kept only until the first fix, and from
 * LocationManager updates with this fragment as listener, all through handleLocation.
 * updateGpsGuide reflects permission, provider and fix state in the guide view and also starts the
 * first load. Pages reach onResult through PostPageObserver, and NearbyPreviewPager shares the
 * loader for further pages.
 */
package com.welretra.radella.ui.home;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.sytavik.welretra.lib.ui.BaseEventFragment;
import com.sytavik.welretra.protocol.model.Post;
import com.sytavik.welretra.protocol.model.PostContent;
import com.welretra.radella.R;
import app.locale.ToastUtil;
import com.welretra.radella.cache.NearbyPostLoader;
import com.welretra.radella.cache.Page;
import com.welretra.radella.recyclerview.FooterCreator;
import com.welretra.radella.recyclerview.MNRecyclerView;
import com.welretra.radella.ui.post.PostListLoader;
import com.welretra.radella.ui.widget.IconTipView;
import com.welretra.radella.ui.widget.PostCellBinders;
import com.welretra.radella.ui.widget.PostListAdapter;
import com.welretra.radella.ui.widget.PostRecyViewScrollListener;
import com.welretra.uikit.UrlImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 附近页面。
 */
public class NearbyPostsFragment extends BaseEventFragment implements LocationListener
        , PostPageObserver.PageCallback<Page<Post>>
        , PostListAdapter.ItemClickListener<PostContent> {
    /**
     * Request code passed with the permission request and checked in onRequestPermissionsResult.
     */
    private static final int REQUEST_LOCATION_PERMISSION = 13567;
    PostRecyViewScrollListener scrollListener;
    private  PostListAdapter<PostContent> postAdapter;
    private MNRecyclerView recyclerView;

    private LocationManager locationManager;

    /**
     * Set when a permission result came back with no grants; picks the denied text over the
     * not-yet-granted text in the guide.
     */
    private boolean permissionDenied = false;

    /**
     * Keeps this listener from being registered with LocationManager twice; stopLocationUpdates
     * clears it when unregistering.
     */
    private boolean requestingUpdates = false;

    /**
     * Filled together with bestProvider by pickBestProvider; both are null when no accuracy level
     * found an enabled provider.
     */
    private Criteria criteria = null;

    private String bestProvider = null;

    /**
     * Cell binder that also receives each location fix and is handed to the scroll listener.
     */
    private PostCellBinders.PostLocationListener<PostContent> postSource = PostCellBinders.createDefaultBinder();

    /**
     * Becomes true on the first non-null fix and is never cleared; it gates the first load, the
     * tracker and the guide text.
     */
    private boolean hasLocation = false;
    private boolean gpsUnavailable = false;

    /**
     * Starts at 0, 0; the refresh handler passes it the latest stored coordinates through
     * updateLocation.
     */
    private NearbyPostLoader nearbyRepository = new NearbyPostLoader(0.0, 0.0);
    /**
     * Written only by handleLocation from the latest fix.
     */
    private double longitude;
    private double latitude;

    private HomeLocationTracker locationHelper;
    private View emptyView;
    private PostListLoader previewPager;


    private PostPageObserver<Page<Post>> createObserver(int mode) {
        PostPageObserver<Page<Post>> observer = new PostPageObserver<>(mode, false, this);
        observer.showErrors = true;
        return observer;
    }

    /**
     * Request the location permissions from the user.
     */
    private void requestPermissions(View view) {
        // Takes a View so it can serve as the guide button's click handler; does nothing while
        // detached, and the result returns with REQUEST_LOCATION_PERMISSION.
        FragmentActivity context = getActivity();
        if (context == null) {
            return;
        }
        ActivityCompat.requestPermissions(context,
                new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION},
                REQUEST_LOCATION_PERMISSION);
    }

    private boolean hasPermission(String permission) {
        FragmentActivity context = getActivity();
        // A detached fragment reports every permission as not granted.
        if (context == null) {
            return false;
        }
        int res = ContextCompat.checkSelfPermission(context, permission);
        return res == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Starts at fine accuracy, but pickBestProvider overwrites the accuracy on each attempt.
     */
    private Criteria createCriteria() {
        Criteria criteria = new Criteria();
        criteria.setAccuracy(Criteria.ACCURACY_FINE);
        criteria.setCostAllowed(true);
        criteria.setPowerRequirement(Criteria.POWER_LOW);
        return criteria;
    }

    private LocationManager getLocationManager() {
        if (locationManager == null) {
            // Created lazily here; loadLastKnownLocation and stopLocationUpdates read the field
            // directly and do nothing while it is still null.
            locationManager = (LocationManager) getContext().getSystemService(Context.LOCATION_SERVICE);
        }
        return locationManager;
    }

    private HomeLocationTracker getLocationHelper() {
        if (locationHelper == null) {
            // Created on demand with handleLocation as its callback; handleLocation stops and
            // drops it after a fix.
            locationHelper = new HomeLocationTracker(getContext(),
                    location -> handleLocation(location));
        }
        return locationHelper;
    }

    /**
     * Either fine or coarse permission is enough.
     */
    private boolean hasLocationPermission() {
        return hasPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                || hasPermission(Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    private boolean hasFooter() {
        return recyclerView.getState() != FooterCreator.FooterState.STATE_NO_FOOTER;
    }

    /**
     * True when the GPS or the network provider is on.
     */
    private boolean isLocationEnabled() {
        LocationManager locationManager = getLocationManager();
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    private void releaseLocationHelper() {
        if (locationHelper != null) {
            locationHelper.stop();
            locationHelper = null;
        }
    }

    /**
     * Starts the first load only when the list is empty, no refresh is running, and both
     * permission and a fix exist, so this path never asks for posts at the initial zero
     * coordinates.
     */
    private void refreshIfEmpty() {
        if (postAdapter.getItemCount() == 0 && !recyclerView.isRefreshing()) {
            if (hasLocationPermission() && hasLocation) {
                recyclerView.refresh();
            }
        }
    }

    @SuppressLint("MissingPermission")
    private void startLocationUpdates() {
        // Without permission nothing starts; the guide offers the grant button instead.
        if (!hasLocationPermission()) {
            return;
        }
        // Tries the cached fix first; this only takes effect once locationManager has been
        // created, since loadLastKnownLocation reads the field.
        loadLastKnownLocation();

        // The tracker is started only while no fix is known.
        if (!hasLocation) {
            getLocationHelper().start();
        }
        if (!requestingUpdates) {
            LocationManager manager = getLocationManager();
            pickBestProvider(manager);
            // No provider matched any accuracy level, so no updates are registered and
            // requestingUpdates stays false for a later attempt.
            if (criteria == null) {
                return;
            }
            requestingUpdates = true;
            try {
                // Updates at most every 10 seconds and after 20 meters of movement, with the
                // chosen criteria picking the provider; a null Looper delivers callbacks on the
                // calling thread's Looper.
                manager.requestLocationUpdates(10 * 1000L,
                        20,
                        criteria,
                        this, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void stopLocationUpdates() {
        // Only unregisters what startLocationUpdates registered; the tracker is released
        // separately.
        if (locationManager != null && requestingUpdates) {
            requestingUpdates = false;
            locationManager.removeUpdates(this);
        }
    }

    private void loadLastKnownLocation() {
        if (locationManager != null && hasLocationPermission()) {
            pickBestProvider(locationManager);
            // getLastKnownLocation may return null, which handleLocation ignores.
            if (!TextUtils.isEmpty(bestProvider)) {
                handleLocation(locationManager.getLastKnownLocation(bestProvider));
            }
        }
    }

    private void updateGpsGuide() {
        View view = getView();
        if (view == null) {
            return;
        }
        IconTipView guideView = view.findViewById(R.id.gps_guide);

        boolean denied = !hasLocationPermission();
        // With permission missing, enabled is false without querying the providers.
        boolean enabled = !denied && isLocationEnabled();

        // Four states: no permission shows a grant button, permission with no provider on shows a
        // settings button, providers on but no fix shows status text without a button, and a known
        // fix hides the guide.
        if (denied || !enabled) {
            guideView.setVisibility(View.VISIBLE);
            guideView.setButtonVisibility(View.VISIBLE);
            if (denied) {
                guideView.setText(permissionDenied ? R.string.gps_denied : R.string.gps_not_granted);
                guideView.setButtonText(R.string.gps_to_grant);
                guideView.setOnButtonClick(this::requestPermissions);
            } else {
                guideView.setText(R.string.gps_service_disabled);
                guideView.setButtonText(R.string.go_to_location_setting);
                guideView.setOnButtonClick(this::openLocationSettings);
            }
        } else {
            if (!hasLocation) {
                guideView.setVisibility(View.VISIBLE);
                // gpsUnavailable, set from provider status callbacks, picks the unavailable text
                // over the requesting text.
                guideView.setText(gpsUnavailable ? R.string.gps_unavailabel : R.string.gps_requesting);
                guideView.setButtonVisibility(View.GONE);
            } else {
                guideView.setVisibility(View.GONE);
            }
        }
        // Every guide update also tries the first load.
        refreshIfEmpty();
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (postAdapter != null) {
            postAdapter.setBlockReceiverEnabled(getContext(), false, null);
        }
    }

    @Override
    public void onVisible() {
        super.onVisible();
        // Unregisters the LocationManager listener; the tracker is not stopped here.
        stopLocationUpdates();
    }

    @Override
    protected void onLazyLoad() {
        super.onLazyLoad();

        // Location starts before the guide update so the guide can already reflect a cached fix
        // found on the way.
        startLocationUpdates();

        updateGpsGuide();
    }

    @Override
    protected void onLazyRelease() {
        super.onLazyRelease();
        // Stops both location sources, the LocationManager listener and the tracker.
        stopLocationUpdates();
        releaseLocationHelper();
    }

    @Override
    public void refreshPage() {
        // With a fix the list scrolls to the top and refreshes; without one but with permission,
        // location is requested again, and a later fix can start the load through refreshIfEmpty
        // if the list is empty.
        if (recyclerView.isRefreshing()) {
            return;
        }
        if (hasLocation) {
            recyclerView.getInternalRecyclerView().scrollToPosition(0);
            recyclerView.refresh();
        } else if (hasLocationPermission()) {
            startLocationUpdates();
        }
    }

    @Override
    public void onReselected() {
        if (recyclerView != null) {
            recyclerView.scrollToPosition(0);
        }
    }


    @Override
    public void onVisibilityChanged(boolean visible) {
        super.onVisibilityChanged(visible);
        // Runs on each visibility change: restarts location, updates the guide and rebinds the
        // existing items.
        startLocationUpdates();

        updateGpsGuide();

        postAdapter.refreshItems();
        scrollListener.scheduleSettle(recyclerView.getInternalRecyclerView(), false);
    }

    @Override
    public void onLocationChanged(Location location) {
        handleLocation(location);
    }

    @Override
    public void onProviderDisabled(String provider) {
        updateGpsGuide();
    }

    @Override
    public void onProviderEnabled(String provider) {
        startLocationUpdates();
        updateGpsGuide();
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
        // Both unavailable statuses set gpsUnavailable; the guide is redrawn only while no fix is
        // known, since after a fix it stays hidden.
        switch (status) {
            case LocationProvider.TEMPORARILY_UNAVAILABLE:
            case LocationProvider.OUT_OF_SERVICE: {
                gpsUnavailable = true;
                if (!hasLocation) {
                    updateGpsGuide();
                }
                break;
            }
            // AVAILABLE clears the flag and restarts updates, then falls through to the default
            // break.
            case LocationProvider.AVAILABLE: {
                gpsUnavailable = false;
                startLocationUpdates();
                if (!hasLocation) {
                    updateGpsGuide();
                }
            }
            default:
                break;
        }
    }

    @Override
    public void onLogout() {
        // Login and logout only rebind cells; the nearby list is not reloaded.
        postAdapter.refreshItems();
    }

    @Override
    public void onLogin() {
        postAdapter.refreshItems();
    }


    private void handleLocation(Location location) {
        // oldLocation keeps the previous flag so the guide is updated only on the first fix.
        boolean oldLocation = hasLocation;
        if (location != null) {
            hasLocation = true;

            longitude = location.getLongitude();
            latitude = location.getLatitude();

            // The binder gets each fix before refreshIfEmpty may start a load with the new
            // coordinates.
            postSource.onLocationChanged(location);

            refreshIfEmpty();
            if (!oldLocation && hasLocation) {
                updateGpsGuide();
            }

            // Once a fix is known the tracker is stopped and dropped, while LocationManager
            // updates keep running.
            releaseLocationHelper();
        }
    }

    private void openLocationSettings(View view) {
        // A failure to open the location settings screen is only logged.
        try {
            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Nullable
    @Override
    public View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.createContentView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.fragment_home_nearby, container, false);
    }

    private void onGuideClick(View view) {
        startLocationUpdates();
    }

    public static NearbyPostsFragment newInstance(int sectionNumber, String type) {
        return new NearbyPostsFragment();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // permissionDenied ends false if any grant result is granted; an empty result array leaves
        // it true.
        if (REQUEST_LOCATION_PERMISSION == requestCode) {
            permissionDenied = true;
            for (int result : grantResults) {
                if (result == PackageManager.PERMISSION_GRANTED) {
                    permissionDenied = false;
                }
            }
            // Location starts before the guide update so a new grant and any cached fix show up in
            // the guide.
            startLocationUpdates();

            updateGpsGuide();
        }
    }

    @Override
    public void initView(View view, @Nullable Bundle savedInstanceState) {
        super.initView(view, savedInstanceState);
        emptyView = view.findViewById(R.id.empty_view);
        recyclerView = view.findViewById(R.id.mnrecycler_wrapperview);
        // Each refresh sends the stored coordinates to the loader, so the list follows the latest
        // fix; results and errors reach onResult through the observer.
        recyclerView.setRefreshHandler(() ->
                nearbyRepository.updateLocation(longitude, latitude)
                        .subscribe(createObserver(PostPageObserver.REFRESH))
        );
        // Load-more continues from the same loader the refresh updated.
        recyclerView.setFooterLoadCallback(() ->
                nearbyRepository.loadMore()
                        .subscribe(createObserver(PostPageObserver.LOAD_MORE))
        );

        // The adapter is kept across view recreation; the block predicate below treats each cell
        // as a Post and matches it by postId.
        if (postAdapter == null) {
            postAdapter = new PostListAdapter<>(R.layout.cell_post_with_follow);
        }

        //绑定block事件
        postAdapter
                .setBlockReceiverEnabled(getContext(), true,
                        (cell, postId) -> ((Post)cell).postId == postId);
        postAdapter.setGlideRes(UrlImageView.GlideConfig.forFragment(this));
        postAdapter.setInflater(getLayoutInflater());
        //绑定点击事件
        postAdapter.setItemClickListener(this);
        //viewTypeBinder 设置一个PostCellBinder.
        postAdapter.setCellBinder(
                PostCellBinders.createHandler(PostCellBinders.ALL_FLAGS), postSource);
        //这里view会绑定一个adapter
        recyclerView.setAdapter(postAdapter);

        scrollListener = new PostRecyViewScrollListener(postSource, this);
        recyclerView.getInternalRecyclerView().addOnScrollListener(scrollListener);

            // Tapping the guide itself retries location; its button gets its own handler in
            // updateGpsGuide.
            View.OnClickListener guideListener = this::onGuideClick;
            getView().findViewById(R.id.gps_guide).setOnClickListener(guideListener);
    }


    /**
     * Clears both fields, then tries fine and then coarse accuracy on one Criteria object, keeping
     * the first non-empty enabled provider; if only the coarse attempt finds one, criteria is left
     * with ACCURACY_COARSE.
     */
    private void pickBestProvider(@NonNull LocationManager locationManager) {
        bestProvider = null;
        criteria = null;
        Criteria tryCriteria = createCriteria();

        int[] accuracies = new int[]{
                Criteria.ACCURACY_FINE,
                Criteria.ACCURACY_COARSE,
        };

        for (int i = 0; i < accuracies.length; i++) {
            tryCriteria.setAccuracy(accuracies[i]);

            String provider = locationManager.getBestProvider(tryCriteria, true);
            if (!TextUtils.isEmpty(provider)) {
                bestProvider = provider;
                criteria = tryCriteria;
                break;
            }
        }
    }

    @Override
    public void onResult(Page<Post> pagedList, Throwable error, PostPageObserver observer) {

        // An error arrives as a null page, which counts as hasMore, so the footer stays on a
        // non-empty list.
        boolean hasMore = pagedList == null || pagedList.hasMore;

        boolean hasContents = false;
        List<Post> result = pagedList == null ? null : pagedList.items;

        hasContents = result != null && result.size() > 0;
        if (hasContents) {
            // The adapter's own list is changed in place and then notified: a refresh replaces all
            // items, a load-more appends, e.g. 20 items plus 10 new notifies positions 20 to 29.
            ArrayList<PostContent> items = postAdapter.getItems();
            if (observer.isRefresh()) {
                items.clear();
                items.addAll(result);
                postAdapter.notifyDataSetChanged();
                // An open preview receives the whole refreshed list.
                if(previewPager!= null && !previewPager.isFinished()) {
                    previewPager.addPosts(items);
                }
            } else {
                int startPos = items.size();
                items.addAll(result);
                postAdapter.notifyItemRangeInserted(startPos, result.size());
            }

            scrollListener.scheduleSettle(recyclerView.getInternalRecyclerView(), true);

        } else {
            // An empty or failed page keeps the items and rebinds them.
            postAdapter.refreshItems();
        }
        // The footer stays only for a non-empty list with more pages expected.
        boolean noFooter = true;
        if (postAdapter.getItemCount() != 0 && hasMore) {
            noFooter = false;
        }
        recyclerView.setState(noFooter
                ? FooterCreator.FooterState.STATE_NO_FOOTER : FooterCreator.FooterState.STATE_LOAD_MORE);

        if (observer.isRefresh()) {
            recyclerView.setRefreshing(false);
        }

        if (error != null && observer.showErrors) {
            ToastUtil.showToast(getActivity(), error.getMessage());
        }
        // The empty view follows the final item count.
        emptyView.setVisibility(postAdapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
    }



    @Override
    public void onItemClickAt(List<PostContent> contents, int position, PostContent item, int viewType) {
        //初始化post详情
        if(previewPager!=null){
            previewPager.release();
        }
        // The preview starts from the clicked list and position.
        previewPager = new NearbyPreviewPager(getContext(), contents, position, item, viewType);
        previewPager.setListener(new PostListLoader.EmptyPostListener() {
            @Override
            public void onPostSelected(PostContent post, PostListLoader.PostListSnapshot snapshot) {
                // On a selection in the preview, blocked posts are removed, the adapter is reset
                // only if the snapshot changed, the footer follows snapshot.suspended, and the
                // list scrolls to the anchor when it lies within the item count.
                snapshot.applyDeletions(postAdapter.blockedPostIds,post);

                if(snapshot.changed) {
                    postAdapter.setItems(snapshot.getVisiblePosts());
                }
                recyclerView.setState(snapshot.suspended
                        ? FooterCreator.FooterState.STATE_NO_FOOTER : FooterCreator.FooterState.STATE_LOAD_MORE);

                if(postAdapter.getItemCount()>snapshot.getAnchorIndex()) {
                    recyclerView.scrollToPosition(snapshot.getAnchorIndex());
                }
            }
        });
        previewPager.openBrowser(17);

    }

    @Override
    public void onItemClick(List<PostContent> contents, int position, PostContent item) {
        onItemClickAt(contents, position, item, 0);
    }


    /**
     * Preview pager sharing nearbyRepository with the list's footer, so its pages advance the same
     * loader; the constructor passes whether the footer still allows more pages.
     */
    private class NearbyPreviewPager extends PostListLoader {

        public NearbyPreviewPager(Context context, List<? extends PostContent> results, int startIndex,
                                  PostContent clickedItem, int anchorIndex) {
            super(context, results, startIndex, clickedItem, anchorIndex, hasFooter());
        }



        @Override
        protected void loadNextPage(int pageIndex) {
            if (nearbyRepository != null) {
                // A hidden footer means the last page was reached, so the request is answered at
                // once as a final, empty page.
                if(!hasFooter()) {
                    onPageLoaded(pageIndex, true, Collections.emptyList());
                    return;
                }
                nearbyRepository.loadMore().as(autoDisposeUntilDestroy())
                        .subscribe(page -> {
                            // The last-page flag is the inverse of hasMore; errors pass their
                            // localized message to onPageError.
                            onPageLoaded(pageIndex, !page.hasMore, page.items);
                        }, error -> {
                            onPageError(pageIndex, error.getLocalizedMessage());
                        });


            }

        }
    }

}
