/*
 * Reuses the friend chooser to pick friends for a post. It opens in add mode for the current user,
 * and when the complete menu item is pressed it returns the checked users to the caller under
 * result_friends instead of running the parent's handling. Any other menu item falls through to
 * the parent.
 */
package com.welretra.radella.ui.home;

import android.app.Activity;
import android.content.Intent;
import android.view.MenuItem;

import com.sytavik.welretra.repository.UserSessionManager;
import com.welretra.radella.R;
import com.welretra.radella.model.bean.UserInfoOtherBean;
import com.welretra.radella.ui.friends.ChooseFriendsActivity;

import java.util.ArrayList;

public class PostChooseFriendActivity extends ChooseFriendsActivity {

    /**
     * @see ChooseFriendsActivity#onOptionsItemSelected(MenuItem)
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_complete) {
            // The adapter must implement SelectedFriendsHolder, or this cast throws.
            ArrayList<UserInfoOtherBean> checkedUsers = ((SelectedFriendsHolder) adapter).getCheckedUsers();
            setResult(Activity.RESULT_OK, new Intent().putExtra("result_friends", checkedUsers));
            finish();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    public static void startChooseFriends(Activity activity) {
        Intent intent = new Intent(activity, PostChooseFriendActivity.class);
        intent.putExtra(ChooseFriendsActivity.credentialIdExtra, String.valueOf(UserSessionManager.getInstance(activity).getUserId()));
        intent.putExtra(ChooseFriendsActivity.isAddExtra, true);
        // Request code 1 is the code the caller's onActivityResult must match to read
        // result_friends.
        activity.startActivityForResult(intent, 1);
    }
}
