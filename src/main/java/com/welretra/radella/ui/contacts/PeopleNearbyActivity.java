/*
 * Shows a list of nearby users based on the device's position, after making sure the user agrees
 * to share location. onCreate builds and connects a Google API client and asks for location
 * permission, then either calls checkLocationSettings directly or first asks through a dialog.
 * checkLocationSettings looks for a position; if none is found and GPS is off, it sends the user
 * to system settings and watches provider changes with ProvidersReceiver. Once sharing is on,
 * enableLocationSharing informs the server, and the server's reply triggers getPage(0), which
 * sends lastLocation to the nearby-users call.
 */
package com.welretra.radella.ui.contacts;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.appcompat.app.AlertDialog;
import android.view.View;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.sytavik.welretra.repository.UserSessionManager;
import com.welretra.radella.R;
import com.welretra.radella.databinding.PeopleNearbyItemBinding;
import com.welretra.radella.model.ApiCallback;
import com.welretra.radella.model.api.ApiService2;
import com.welretra.radella.model.bean.NearbyUserBean;
import com.welretra.radella.model.bean.UserInfoBean;
import com.welretra.radella.model.contact.ContactAdder;
import com.welretra.radella.model.event.ModifyUserInfo;
import com.welretra.radella.ui.common.SimpleFakePagerEndlessAdapter;
import com.welretra.radella.ui.common.SimpleListActivity;
import com.welretra.radella.utils.LocationHelper;
import com.welretra.radella.utils.PrefUtils;
import com.welretra.radella.utils.log.LogUtils;
import com.welretra.radella.widget.DialogBuilder;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class PeopleNearbyActivity extends SimpleListActivity<NearbyUserBean, PeopleNearbyActivity.PeopleNearbyViewHolder>
        implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    /**
     * Most recent position found, written by both checkLocationSettings and getPage and read by
     * getPage for the request; null means no usable position.
     */
    private Location lastLocation;

    /**
     * Fused location client created in onCreate, reconnected in onStart and disconnected in
     * onStop; positions are read from it only while it reports connected.
     */
    private GoogleApiClient googleApiClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle(R.string.people_nearby);

        // 用户是否正选择不分享位置信息
        final UserInfoBean userInfo = PrefUtils.getUserInfo();
        // True only when user info exists and the stored preference says not to ask again. In that
        // case the location check runs directly, whatever sharing choice was stored; a null user
        // info always leads to the dialog.
        boolean sharingLocation = userInfo != null && !PrefUtils.shouldAskLocationSharing(userInfo);
        // The client must exist before checkLocationSettings reads from it. It only starts
        // connecting here, so a check made before the connection completes falls back to
        // LocationHelper.
        buildGoogleApiClient();
        //判断是否有定位权限，没有请求定位权限
        requestLocationPermission();

        if (sharingLocation) {
            checkLocationSettings();
        } else {
            AlertDialog.Builder dialogBuilder = DialogBuilder.newBuilder(this);
            dialogBuilder.setMessage(R.string.share_location_information);
            dialogBuilder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Declining records that the question was asked and that sharing is off, then
                    // closes the screen, so no nearby request is made.
                    PrefUtils.markLocationAsked(userInfo);
                    PrefUtils.setLocationSharing(userInfo, false);
                    finish();
                }
            });
            dialogBuilder.setPositiveButton(R.string.share, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Agreeing stores nothing here; enableLocationSharing stores the choice once a
                    // position is found or GPS is on.
                    checkLocationSettings();
                }
            });
            dialogBuilder.show();
        }
    }

    /**
     * 判断是否有定位权限
     */
    private boolean hasLocationPermission() {
        // Only coarse location is checked, though fine location is requested alongside it, so a
        // grant of coarse alone counts as permission.
        return ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    private void requestLocationPermission() {
        LogUtils.debug("location-->>" + "判断是否有定位权限");
        if (!hasLocationPermission()) {
            LogUtils.debug("location-->>" + "没有有定位权限");
            // Request code 0 is the one handled in onRequestPermissionsResult. This runs from
            // onCreate and from every getPage, so the request is issued again on each page load
            // while permission is missing.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, 0);

        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 0:
                // The grant arrays are not read; the current permission state decides. On a grant
                // the location check runs again, and it may now use the fused provider.
                if (hasLocationPermission()) {
                    LogUtils.debug("location-->>" + "授权了定位权限");
                    checkLocationSettings();
                }else{
                    LogUtils.debug("location-->>" + "拒绝了定位权限");
                }
                break;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    private void shareLocation() {
        Map<String, String> map = new HashMap<>();
        // Only the sharing flag is sent, and the server replies with the updated user info.
        map.put("sharingLocation", String.valueOf(true));
        String identityId = String.valueOf(UserSessionManager.getInstance(PeopleNearbyActivity.this).getUserId());

        ApiService2.getInstance().updateUserInfo(identityId, map).enqueue(new ApiCallback<UserInfoBean>() {
            @Override
            public void onSuccess(UserInfoBean response) {
                ModifyUserInfo event = new ModifyUserInfo();
                event.setEvent(response);
                // The first page loads only after the server accepts sharing, so the nearby
                // request follows the update. The posted event carries the new user info to any
                // subscribers.
                getPage(0);
                EventBus.getDefault().post(event);
            }

            @Override
            public void onFailure(String error) {
                // On failure no page is loaded; only the empty view with a connection message is
                // shown.
                showEmptyView(R.string.your_internet_connection_is_unstable);
            }
        });

    }

    @Override
    public SimpleFakePagerEndlessAdapter<NearbyUserBean, PeopleNearbyViewHolder> getAdapter() {
        // Integer.MAX_VALUE and 0 are passed as the adapter's max and initial counts;
        // PeopleNearbyAdapter adds nothing to the base adapter.
        return new PeopleNearbyAdapter(Integer.MAX_VALUE, 0,
                R.layout.item_people_nearby);
    }

    @Override
    protected void getPage(int pageOffset) {
        //程序执行获取数据，首先判断有没有定位权限
        requestLocationPermission();

        // A fresh position is looked up only for the first page; later pages reuse lastLocation.
        if (pageOffset == 0) {
            if (googleApiClient != null && googleApiClient.isConnected()
                    && hasLocationPermission()) {
                //尝试先获取最后维护的位置
                lastLocation = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);
                if (lastLocation == null) {
                    fetchLocation();
                }
            } else {
                fetchLocation();
            }
        }
        // Positions older than 86400000 ms (24 hours) are dropped. For example, a fix taken 25
        // hours ago leads to the location-failed empty view instead of a request.
        if (lastLocation != null
                && System.currentTimeMillis() - lastLocation.getTime() > 86400000) {
            lastLocation = null;
        }
        if (lastLocation != null) {
            String identityId = String.valueOf(UserSessionManager.getInstance(PeopleNearbyActivity.this).getUserId());
            // The server call takes longitude before latitude.
            ApiService2.getInstance().getNearbyUsers(
                    identityId,
                    lastLocation.getLongitude(),
                    lastLocation.getLatitude()).enqueue(new ApiCallback<ArrayList<NearbyUserBean>>() {
                @Override
                public void onSuccess(ArrayList<NearbyUserBean> result) {
                    // Every page is appended with 0 as the second argument.
                    appendData(result, 0);
                }

                @Override
                public void onFailure(String error) {
                    onGetDataError();
                }
            });
        } else {
            showEmptyView(getString(R.string.location_failed));
        }
    }

    /**
     * 获取当前地理位置
     */
    private void fetchLocation() {
        // Throwable is caught, so any failure inside LocationHelper is only logged and leaves
        // lastLocation as it was before this call.
        try {
            LocationHelper locationHelper = new LocationHelper();
            locationHelper.init(this);
            lastLocation = locationHelper.getLocation(this);
        } catch (Throwable e) {
            LogUtils.error(e);
        }
    }

    @Override
    protected void refreshInternal() {
        // Do nothing.
    }

    @Override
    protected void onStart() {
        // Skips connect while a connection is pending or open, since onCreate has already started
        // one.
        if (googleApiClient != null && !googleApiClient.isConnecting() && !googleApiClient.isConnected()) {
            googleApiClient.connect();
        }
        super.onStart();
    }

    @Override
    protected void onStop() {
        if (googleApiClient != null) {
            // Pairs with the connect in onStart; while disconnected, location lookups fall back to
            // LocationHelper.
            googleApiClient.disconnect();
        }
        super.onStop();
    }

    @Override
    public void onConnected(Bundle bundle) {
        // Runs the base list refresh through super, bypassing this class's empty override, now
        // that getLastLocation can be used.
        super.refreshInternal();
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    private void buildGoogleApiClient() {
        // Registers this activity for both connection callbacks and adds only the location
        // services API.
        googleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
        googleApiClient.connect();
    }

    /**
     * Binds one nearby user into the item layout. Tapping the row passes the signed-in user's id
     * and the tapped user's id to ContactAdder.
     */
    public static class PeopleNearbyViewHolder extends SimpleFakePagerEndlessAdapter.BaseBindingViewHolder<NearbyUserBean, PeopleNearbyItemBinding> {
        public PeopleNearbyViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void onBind(final NearbyUserBean entity) {
            getBinding().setUser(entity);
            // Executes the binding at once, so a recycled row shows the new user before it is
            // drawn.
            getBinding().executePendingBindings();

            getBinding().getRoot().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String identityId = String.valueOf(UserSessionManager.getInstance(v.getContext()).getUserId());
                    ContactAdder.add(v.getContext(), identityId, entity.id);
                }
            });
        }
    }

    public class PeopleNearbyAdapter extends SimpleFakePagerEndlessAdapter<NearbyUserBean, PeopleNearbyViewHolder> {

        protected PeopleNearbyAdapter(int maxCount, int initialCount, int layoutId) {
            super(maxCount, initialCount, layoutId);
        }
    }

    /**
     * 校验设置地理位置是否开启
     */
    private void checkLocationSettings() {
        // Uses the same lookup order as getPage: the fused provider first when it is connected and
        // permitted, then LocationHelper.
        LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        //尝试先获取最后维护的位置信息
        if (googleApiClient != null && googleApiClient.isConnected()
                && hasLocationPermission()) {
            lastLocation = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);
            if (lastLocation == null) {
                fetchLocation();
            }
        } else {
            fetchLocation();
        }
        //如果定位结果失败且GPS未开启，提示跳转到设置界面
        if (lastLocation == null && !locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(R.string.open_location_people);
            builder.setPositiveButton(getString(R.string.menu_setting), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        // The receiver is registered before the settings screen opens, so turning
                        // GPS on there enables sharing. A registration failure is only printed,
                        // and settings still open.
                        registerProvidersReceiver();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    Intent intent = new Intent(
                            Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    startActivityForResult(intent, 0);
                }
            });
            builder.setNeutralButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Cancelling closes the screen, since no position is available.
                    finish();
                }
            });
            builder.show();
        } else {
            // Reached when a position was found or GPS is on.
            enableLocationSharing();
        }
    }

    private boolean isGpsEnabled(Context context) {
        LocationManager locationManager
                = (LocationManager) context.getSystemService(LOCATION_SERVICE);
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    private class ProvidersReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Other actions are ignored and leave the receiver registered.
            if (intent.getAction().equals(LocationManager.PROVIDERS_CHANGED_ACTION)) {
                boolean enabled = isGpsEnabled(context);
                if (enabled) {
                    enableLocationSharing();
                }
                // The receiver unregisters after the first provider change even when GPS is still
                // off, so a later change no longer enables sharing.
                unregisterReceiver(providerReceiver);
                providersReceiverRegistered = false;
            }
        }
    }

    private ProvidersReceiver providerReceiver = new ProvidersReceiver();

    /**
     * Guards both unregister paths and repeated registration, since unregistering a receiver that
     * is not registered throws IllegalArgumentException.
     */
    private boolean providersReceiverRegistered;

    public void registerProvidersReceiver() throws Exception {
        if (providersReceiverRegistered) {
            return;
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction(LocationManager.PROVIDERS_CHANGED_ACTION);
        registerReceiver(providerReceiver, filter);
        providersReceiverRegistered = true;
    }

    @Override
    protected void onDestroy() {
        // Covers leaving the screen while the receiver is still waiting for a provider change.
        if (providersReceiverRegistered) {
            unregisterReceiver(providerReceiver);
            providersReceiverRegistered = false;
        }
        super.onDestroy();
    }

    private void enableLocationSharing() {
        // The server call is only started here; the preference is written right away, whether or
        // not that call later succeeds.
        shareLocation();
        UserInfoBean userInfo = PrefUtils.getUserInfo();
        PrefUtils.markLocationAsked(userInfo);
        PrefUtils.setLocationSharing(userInfo, true);
    }
}
