/*
 * Handles the complete menu item for adding friends to a public channel, using the same steps as
 * AddChannelFriendsActivity: the checked users become newline-separated identity URLs posted as
 * plain text to the channel-members API. It differs only in which activity the callbacks finish or
 * report errors to. It defines no launch method of its own.
 */
package com.welretra.radella.ui.contacts.channel;

import android.view.MenuItem;

import com.welretra.radella.R;
import com.welretra.radella.model.ApiCallback;
import com.welretra.radella.model.bean.UserInfoOtherBean;
import com.welretra.radella.model.api.ApiService2;
import com.welretra.radella.ui.home.SelectedFriendsHolder;

import java.util.ArrayList;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class AddPublicChannelFriendsActivity extends AddChannelFriendsActivity {

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_complete) {
            ArrayList result = ((SelectedFriendsHolder) adapter).getCheckedUsers();
            // The add flag is read from this activity's own Intent; when it is false, the item is
            // consumed and nothing is sent.
            boolean groupAdd = getIntent().getBooleanExtra(isAddExtra, false);
            if (groupAdd) {
                String webUrl;
                StringBuffer sb = new StringBuffer();
                // One identity URL per line
                for (int i = 0; i < result.size(); i++) {
                    // Each checked entry must be a UserInfoOtherBean with an identity, or the cast
                    // or the getId call fails before any request is made.
                    webUrl = ApiService2.BASE_URL + "/identities/" + ((UserInfoOtherBean) result.get(i)).getIdentity().getId() + "\n";
                    sb.append(webUrl);
                }
                RequestBody body = RequestBody.create(
                        MediaType.parse("text/plain"), sb.toString());
                ApiService2.getInstance().addChannelMembers(groupId, body)
                        .enqueue(new ApiCallback<Void>() {
                            @Override
                            public void onSuccess(Void model) {
                                AddPublicChannelFriendsActivity.this.finish();
                            }

                            @Override
                            public void onFailure(String msg) {
                                AddPublicChannelFriendsActivity.this.showError(msg);
                            }
                        });
            }
            return true;
        }
        // Other items go to AddChannelFriendsActivity's handler, which passes anything but the
        // complete item on to the friend-choosing screen.
        return super.onOptionsItemSelected(item);
    }
}
