/*
 * Static helpers that start other screens from any Context: most build an explicit intent for
 * their target activity and add at most one extra, while the last two delegate to start methods on
 * CommentListActivity and RecordActivity.
 */
package com.welretra.radella.ui.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.welretra.radella.ui.contacts.ContactsActivity;
import com.welretra.radella.ui.contacts.PeopleNearbyActivity;
import com.welretra.radella.ui.friends.hot.HeatActivity;
import com.welretra.radella.ui.home.CommentListActivity;
import com.welretra.radella.ui.home.HotListActivity;
import com.welretra.radella.ui.post.RecordActivity;

public class Router {

    public static void startHeatActivity(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, HeatActivity.class);
        context.startActivity(intent);
    }

    /**
     * The extra key postId must match the key HotListActivity reads.
     */
    public static void startHotActivity(Context context, String postId) {
        Intent intent = new Intent();
        intent.setClass(context, HotListActivity.class);
        intent.putExtra("postId", postId);
        context.startActivity(intent);
    }

    public static void startPeopleNearbyActivity(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, PeopleNearbyActivity.class);
        context.startActivity(intent);
    }

    /**
     * keyIndex travels under the key page_index, which must match what ContactsActivity reads.
     */
    public static void startNewFriendsActivity(Context context, int keyIndex) {
        Intent intent = new Intent(context, ContactsActivity.class);
        intent.putExtra("page_index", keyIndex);
        context.startActivity(intent);
    }

    public static void startPostDetailsActivity(Context context, String postId) {
        CommentListActivity.start(context, postId);
    }

    public static void startCreateNewPost(Activity activity, String postId) {
        // A null or empty postId starts a plain recording; any other value starts one for that
        // channel.
        if (TextUtils.isEmpty(postId)) {
            RecordActivity.startRecording(activity);
        } else {
            RecordActivity.startRecordingForChannel(activity, postId);
        }
    }

}
