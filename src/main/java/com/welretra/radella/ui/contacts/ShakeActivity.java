/*
 * Lists users returned by the server's shake lookup for the current position, after a shake plays
 * a split animation of two panels. Shake detection starts only after the vibrate permission is
 * confirmed and pauses with the activity. It is also stopped while the animation runs, so one
 * shake leads to one lookup. The four animators are chained through their listeners: both outward
 * moves start together, each inward move starts when its outward move ends, and the end of the
 * upper inward move calls loadNearbyUsers.
 */
package com.welretra.radella.ui.contacts;

import android.Manifest;
import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.pm.PackageManager;
import android.databinding.DataBindingUtil;
import android.location.Location;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.RelativeLayout;

import com.sytavik.welretra.repository.UserSessionManager;
import com.welretra.radella.R;
import com.welretra.radella.base.BaseActivity;
import com.welretra.radella.model.ApiCallback;
import com.welretra.radella.model.api.ApiService2;
import com.welretra.radella.model.bean.ShakeUserBean;
import com.welretra.radella.ui.home.HomeIntentKeys;
import com.welretra.radella.utils.LocationHelper;
import com.welretra.radella.utils.ShakeDetector;
import com.welretra.radella.widget.NpaLineLayoutManager;

import java.util.ArrayList;

public class ShakeActivity extends BaseActivity {

    protected androidx.recyclerview.widget.RecyclerView.Adapter adapter;
    private RecyclerView recyclerView;
    private ArrayList<ShakeUserBean> shakeUsers;
    private RelativeLayout upPanel, downPanel;
    private View upLine, downLine;
    private ObjectAnimator upOutAnimator, upInAnimator;
    private ObjectAnimator downOutAnimator, downInAnimator;
    /**
     * Must match the case label in onRequestPermissionsResult, which compares against the literal
     * 100.
     */
    private final int requestCode = 100;
    /**
     * Null until the permission check passes; onResume and onPause skip it while it is null.
     */
    private ShakeDetector shakeDetector = null;
    private String source;

    @Override
    public void inflateLayout() {
        // The layout is inflated into the base class's content container and attached there.
        DataBindingUtil.inflate(getLayoutInflater(), R.layout.activity_shake, contentContainer, true);
    }

    @Override
    public void initViews() {
        source = getIntent().getStringExtra(HomeIntentKeys.EXTRA_SOURCE);

        setTitle(getString(R.string.shake));
        upPanel = findViewById(R.id.rl_up);
        downPanel = findViewById(R.id.rl_down);
        upLine = findViewById(R.id.line_up);
        downLine = findViewById(R.id.line_down);

        recyclerView = findViewById(R.id.my_recycler_view);

        recyclerView.setLayoutManager(new NpaLineLayoutManager(this));

        shakeUsers = new ArrayList<>();
        // The adapter keeps this list, so later results are copied into it rather than replacing
        // it.
        adapter = new ShakeUserAdapter(shakeUsers);
        recyclerView.setAdapter(adapter);

        checkVibratePermission();

        initAnimators();
    }

    private void checkVibratePermission() {
        // If the permission is already held, detection starts at once.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.VIBRATE)
                != PackageManager.PERMISSION_GRANTED) {
            // Request the permission only when no explanation is needed.
            if (!ActivityCompat
                    .shouldShowRequestPermissionRationale(this,
                            Manifest.permission.VIBRATE)) {
                // When a rationale should be shown, no request is made and detection does not
                // start.
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.VIBRATE},
                        requestCode);
            }
        } else {
            startShakeDetection();
        }
    }

    private void startShakeDetection() {
        shakeDetector = new ShakeDetector(this);
        shakeDetector.setOnShakeListener(new ShakeDetector.ShakeListener() {
            @Override
            public void onShake() {
                // Both panels move at the same time; the upper animator's start listener blocks
                // further shakes.
                upOutAnimator.start();
                downOutAnimator.start();
            }
        });
        shakeDetector.start();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 100: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // permission was granted
                    startShakeDetection();
                } else {
                    // permission denied
                    finish();
                }
            }
        }
    }

    /**
     * Each move lasts 300 ms, so a full open-and-close takes about 600 ms.
     */
    private int animDuration = 300;
    private void initAnimators() {
        upOutAnimator =
                ObjectAnimator.ofFloat(upPanel, "translationY", 0f, -300);
        upOutAnimator.setDuration(animDuration);
        upOutAnimator.setInterpolator(new DecelerateInterpolator());
        upOutAnimator.setRepeatCount(0);
        upOutAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Stopping detection keeps a second shake from restarting the animators mid-run.
                // shakeDetector is non-null here because only a shake starts this animator.
                shakeDetector.stop();
                upLine.setVisibility(View.VISIBLE);
                downLine.setVisibility(View.VISIBLE);
                // Previous results stay hidden until the next lookup succeeds.
                recyclerView.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Closing starts as soon as opening ends; the lower panel runs its own chain in
                // parallel.
                upInAnimator.start();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        upInAnimator =
                ObjectAnimator.ofFloat(upPanel, "translationY", -300, 0f);
        upInAnimator.setDuration(animDuration);
        upInAnimator.setInterpolator(new AccelerateInterpolator());
        upInAnimator.setRepeatCount(0);
        upInAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Detection resumes before the lookup is sent, so a new shake can start while a
                // request is still in flight.
                shakeDetector.start();
                upLine.setVisibility(View.GONE);
                downLine.setVisibility(View.GONE);
                loadNearbyUsers();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        downOutAnimator =
                ObjectAnimator.ofFloat(downPanel, "translationY", 0f, 300);
        downOutAnimator.setDuration(animDuration);
        downOutAnimator.setInterpolator(new DecelerateInterpolator());
        downOutAnimator.setRepeatCount(0);
        downOutAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                downInAnimator.start();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        downInAnimator =
                ObjectAnimator.ofFloat(downPanel, "translationY", 300, 0f);
        downInAnimator.setDuration(animDuration);
        downInAnimator.setInterpolator(new AccelerateInterpolator());
        downInAnimator.setRepeatCount(0);
        downInAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restarts detection on return, but only if it was created after the permission check.
        if (shakeDetector != null) {
            shakeDetector.start();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (shakeDetector != null) {
            shakeDetector.stop();
        }
    }

    public void loadNearbyUsers() {
        LocationHelper locationHelper = new LocationHelper();
        locationHelper.init(this);
        // A new LocationHelper is set up for each lookup. With no position, no request is made and
        // the list stays hidden from the last animation.
        Location location = locationHelper.getLocation(this);
        if (location != null) {
            ApiService2.getInstance().getShakeUsers(
                    String.valueOf(UserSessionManager.getInstance(ShakeActivity.this).getUserId()),
                    location.getLongitude(),
                    location.getLatitude()
            ).enqueue(new ApiCallback<ArrayList<ShakeUserBean>>() {
                @Override
                public void onSuccess(ArrayList<ShakeUserBean> result) {
                    // Each response replaces the previous results instead of adding to them.
                    shakeUsers.clear();
                    shakeUsers.addAll(result);
                    adapter.notifyDataSetChanged();
                    recyclerView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onFailure(String error) {
                    // On failure only a toast appears, and the list stays hidden.
                    showToast(error);
                }
            });
        }
    }
}
