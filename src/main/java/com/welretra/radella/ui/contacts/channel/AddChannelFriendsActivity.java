/*
 * Lets the user pick friends to add to a channel, reusing the friend-choosing screen it extends.
 * launch packs the credential id, channel id, add flag and a list of user ids into the Intent.
 * When the complete menu item is chosen, the checked users are sent as a plain-text list of
 * identity URLs to the channel-members API. The screen closes on success or shows the error
 * message on failure.
 */
package com.welretra.radella.ui.contacts.channel;

import android.content.Context;
import android.content.Intent;
import android.view.MenuItem;

import com.welretra.radella.R;
import com.welretra.radella.model.ApiCallback;
import com.welretra.radella.model.bean.UserInfoOtherBean;
import com.welretra.radella.model.api.ApiService2;
import com.welretra.radella.ui.friends.ChooseFriendsActivity;
import com.welretra.radella.ui.home.SelectedFriendsHolder;

import java.util.ArrayList;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class AddChannelFriendsActivity extends ChooseFriendsActivity {

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_complete) {
            // The inherited adapter is cast to SelectedFriendsHolder, so it must implement that
            // type, and each checked entry is later cast to UserInfoOtherBean.
            ArrayList result = ((SelectedFriendsHolder) adapter).getCheckedUsers();
            boolean groupAdd = getIntent().getBooleanExtra(isAddExtra, false);
            // Without the add flag, the complete item is still consumed by returning true, but
            // nothing is sent and the screen stays open.
            if (groupAdd) {
                String webUrl;
                StringBuffer sb = new StringBuffer();
                // One identity URL per line
                for (int i = 0; i < result.size(); i++) {
                    // For checked users with identity ids 7 and 9, the body becomes
                    // BASE_URL/identities/7 and BASE_URL/identities/9, each followed by a newline;
                    // with nothing checked, an empty body is still sent.
                    webUrl = ApiService2.BASE_URL + "/identities/" + ((UserInfoOtherBean) result.get(i)).getIdentity().getId() + "\n";
                    sb.append(webUrl);
                }
                RequestBody body = RequestBody.create(
                        MediaType.parse("text/plain"), sb.toString());
                // The call runs asynchronously, so the activity finishes only once the server
                // reports success and stays open after an error.
                ApiService2.getInstance().addChannelMembers(groupId, body)
                        .enqueue(new ApiCallback<Void>() {
                            @Override
                            public void onSuccess(Void model) {
                                AddChannelFriendsActivity.this.finish();
                            }

                            @Override
                            public void onFailure(String msg) {
                                AddChannelFriendsActivity.this.showError(msg);
                            }
                        });
            }
            return true;
        }
        // Any other menu item falls back to the friend-choosing screen's own handling.
        return super.onOptionsItemSelected(item);
    }

    /**
     * isAdd must be true for the complete item to send anything; addList is stored under the
     * literal userInGroup key rather than an inherited constant.
     */
    public static void launch(Context context, String credentialId, String channelId,
                              ArrayList<String> addList, boolean isAdd) {
        Intent intent = new Intent();
        intent.setClass(context,AddChannelFriendsActivity.class);
        intent.putExtra(credentialIdExtra, credentialId);
        intent.putExtra(groupIdExtra, channelId);
        intent.putExtra(isAddExtra, isAdd);
        intent.putStringArrayListExtra("userInGroup", addList);
        context.startActivity(intent);
    }
}
