/*
 * Reuses the new-group contact picker to choose users to relate to a post. When the complete item
 * is tapped, it returns the parent's checkedUsers list as result_friends and closes.
 */
package com.welretra.radella.ui.home;

import android.app.Activity;
import android.content.Intent;
import android.view.MenuItem;

import com.welretra.radella.R;
import com.welretra.radella.model.bean.UserInfoOtherBean;
import com.welretra.radella.ui.contacts.NewChatGroupActivity;

import java.util.ArrayList;

public class RelateChooseUserActivity extends NewChatGroupActivity {
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_complete) {
            setResult(Activity.RESULT_OK, new Intent().putExtra("result_friends", checkedUsers));
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * isAll, maxLength and userInGroup go in as extras for the picker to read, and the result
     * comes back under request code 1 with the key result_friends.
     */
    public static void startChooseUser(Activity activity, boolean isAll, ArrayList<UserInfoOtherBean> userInGroup, int maxLength) {
        Intent intent = new Intent();
        intent.setClass(activity, RelateChooseUserActivity.class);
        intent.putExtra("isAll", isAll);
        intent.putExtra("maxLength", maxLength);
        intent.putExtra("userInGroup", userInGroup);
        activity.startActivityForResult(intent, 1);
    }
}
