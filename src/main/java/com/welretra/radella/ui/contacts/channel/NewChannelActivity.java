/*
 * First step of creating a channel: a radio group chooses public or private, and the next menu
 * item opens NewChannelInformationActivity with that choice and the groupId extra. The activity
 * registers with EventBus in initViews and unregisters in onDestroy. That way the
 * NewChannelCompleteEvent posted after creation closes this step as well.
 */
package com.welretra.radella.ui.contacts.channel;

import android.content.Context;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.RadioGroup;

import com.welretra.radella.R;
import com.welretra.radella.base.BaseActivity2;
import com.welretra.radella.model.event.NewChannelCompleteEvent;
import com.welretra.radella.utils.AppUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class NewChannelActivity extends BaseActivity2 {

  private String groupId;
  /**
   * Starts as public and changes only through the radio group listener.
   */
  private boolean isPrivate = false;

  @Override
  public void inflateBinding() {
    // The binding is not kept; the radio group is looked up by id in initViews.
    DataBindingUtil.inflate(getLayoutInflater(), R.layout.activity_new_channel, container, true);
  }

  @Override
  public void initViews() {
    setTitle(R.string.new_channel);
    groupId = getIntent().getStringExtra("groupId");
    RadioGroup rg_channel_type = findViewById(R.id.rg_channel_type);
    rg_channel_type.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
      @Override public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Reads the checked id from the group rather than the checkedId argument; any other id
        // leaves isPrivate unchanged.
        switch (group.getCheckedRadioButtonId()) {
          case R.id.rb_public:
            isPrivate = false;
            break;
          case R.id.rb_private:
            isPrivate = true;
            break;
          default:
            break;
        }
      }
    });
    // Without this registration the @Subscribe method below would get no events; onDestroy undoes
    // it.
    EventBus.getDefault().register(this);
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.menu_next, menu);
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    if (item.getItemId() == R.id.next) {
      // The click is consumed whether or not AppUtils.isFastClick(500) lets the launch through.
      if (!AppUtils.isFastClick(500)) {
        NewChannelInformationActivity.start(this, isPrivate, groupId);
      }
      return true;
    } else {
      return super.onOptionsItemSelected(item);
    }
  }

  public static void start(Context context, String chatGroupId) {
    Intent intent = new Intent();
    intent.setClass(context, NewChannelActivity.class);
    intent.putExtra("groupId", chatGroupId);
    context.startActivity(intent);
  }

  @Override protected void onDestroy() {
    EventBus.getDefault().unregister(this);
    super.onDestroy();
  }

  @Subscribe
  public void onEvent(NewChannelCompleteEvent event) {
    // Finishing here means the user cannot go back to this step once the channel exists.
    finish();
  }
}
