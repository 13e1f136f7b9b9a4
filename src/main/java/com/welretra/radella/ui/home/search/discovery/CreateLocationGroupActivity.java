/*
 * First step of location group creation. The user picks a place with the Play Services place
 * picker, and its coordinates and address are stored in a new LocationGroupBean that is handed to
 * the group type screen. The binding's locationPicked flag switches the layout once a place is
 * chosen. The activity listens for NewGroupEvent on the default EventBus and closes itself when
 * one arrives, so this step is dismissed once a group is created.
 */
package com.welretra.radella.ui.home.search.discovery;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.view.View;

import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.ui.PlacePicker;
import com.welretra.radella.R;
import com.welretra.radella.base.BaseActivity2;
import com.welretra.radella.databinding.ActivityLocationGroupBinding;
import com.welretra.radella.model.bean.LocationGroupBean;
import com.welretra.radella.model.event.NewGroupEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class CreateLocationGroupActivity extends BaseActivity2 {

  private ActivityLocationGroupBinding binding;
  private LocationGroupBean locationGroup;

  /**
   * Request code for the place picker. onActivityResult compares against it through
   * this.requestCode because its parameter has the same name.
   */
  protected final int requestCode = 100;

  @Override public void inflateBinding() {
    binding = DataBindingUtil.inflate(getLayoutInflater(), R.layout.activity_location_group, container, true);
  }

  @Override public void initViews() {
    setTitle(getString(R.string.create_location_group));

    binding.setLocationPicked(false);

    EventBus.getDefault().register(this);
  }

  public void onPickButtonClick(View view) {
    Intent intent = new PlacePicker.IntentBuilder().build(this);
    startActivityForResult(intent, requestCode);
  }

  public void clickNext(View view) {
    // Passes locationGroup, which stays null until a place picker result has been accepted.
    GroupTypeActivity.start(view.getContext(), locationGroup);
  }

  @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    if (requestCode == this.requestCode && resultCode == Activity.RESULT_OK) {

      // A new bean is made for each accepted pick, so choosing another place replaces the earlier
      // coordinates and address instead of merging with them.
      locationGroup = new LocationGroupBean();

      Place place = PlacePicker.getPlace(this, data);
      CharSequence address = place.getAddress();
      // A place without an address is stored and shown as an empty string instead of null.
      String location = address != null ? address.toString() : "";

      locationGroup.setLatitude(place.getLatLng().latitude);
      locationGroup.setLongitude(place.getLatLng().longitude);
      locationGroup.setLocation(location);

      binding.setLocationPicked(true);
      binding.setLocation(location);
    } else {
      // Results for other request codes, or a cancelled picker, go to the superclass and leave the
      // current bean unchanged.
      super.onActivityResult(requestCode, resultCode, data);
    }
  }

  public static void start(Context context) {
    Intent starter = new Intent();
    starter.setClass(context, CreateLocationGroupActivity.class);

    context.startActivity(starter);
  }

  @Override protected void onDestroy() {
    // Paired with the registration in initViews, so the bus keeps no reference to the destroyed
    // activity.
    EventBus.getDefault().unregister(this);
    super.onDestroy();
  }

  @Subscribe
  public void onEvent(NewGroupEvent event) {
    finish();
  }
}
