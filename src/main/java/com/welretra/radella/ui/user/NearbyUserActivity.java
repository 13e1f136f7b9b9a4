package com.welretra.radella.ui.user;

import android.os.Bundle;

import com.welretra.radella.R;
import com.welretra.radella.ui.base.ToolbarActivity;

@c.a.a.a.c.b.d_2(path = "/friend/nearby")
public class NearbyUserActivity extends ToolbarActivity {
    /**
     * Navigates by the same path as the route annotation on this class, so change both together.
     */
    public static void observeImOffline() {
        c.a.a.a.d.a_2.f().a("/friend/nearby").t();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        c.a.a.a.d.a_2.f().a(this);

        setContentView(R.layout.activity_toolbar_with_placeholder);
        setTitle(R.string.title_nearby);
        setupToolbar(findViewById(R.id.toolbar));

        // Hosts NearbyUserFragment, the same fragment class used for the nearby tab of
        // PeopleMessageActivity.
        NearbyUserFragment nearbyUserFragment = new NearbyUserFragment();
        getSupportFragmentManager().a()
                .b(R.id.place_holder, nearbyUserFragment)
                .e();
    }

}
