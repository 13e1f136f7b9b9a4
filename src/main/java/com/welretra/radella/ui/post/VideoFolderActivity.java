/*
 * Shows a three-column grid of videos from the device media store, from which the user picks one
 * to publish. createAdapter fills videoPaths through loadVideoPaths before building the
 * VideoThumbAdapter, and the adapter reports a choice back through onVideoPicked, which opens the
 * publish screen with that path. Registering on EventBus in initViews and unregistering in
 * onDestroy lets a PostSuccessEvent close this screen.
 */
package com.welretra.radella.ui.post;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.provider.MediaStore;
import androidx.recyclerview.widget.RecyclerView;

import com.welretra.radella.base.BaseRecyclerActivity;
import com.welretra.radella.model.event.PostSuccessEvent;
import com.welretra.radella.ui.post.publishpost.PublishPostActivity;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class VideoFolderActivity extends BaseRecyclerActivity implements VideoThumbAdapter.OnVideoClickListener{

    private List<String> videoPaths = null;

    @Override
    public void initViews() {
        super.initViews();
        // The base activity's action button stays disabled; choices come in through onVideoPicked
        // instead.
        actionButton.setEnabled(false);
        EventBus.getDefault().register(this);
    }

    @Override
    protected RecyclerView.Adapter createAdapter() {
        // The list is created before loading because loadVideoPaths adds to this field; a second
        // call would start again from an empty list.
        videoPaths = new ArrayList<>();
        loadVideoPaths();
        return new VideoThumbAdapter(videoPaths, this);
    }

    @Override
    protected void onItemSelected(int position) {

    }

    @Override
    protected void setupGrid() {
        setSpanCount(3);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe
    public void onEvent(PostSuccessEvent postSuccessEvent) {
        finish();
    }

    public static void startFolder(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, VideoFolderActivity.class);
        context.startActivity(intent);
    }

    public static void startFolderForChannel(Context context, String channelId) {
        Intent intent = new Intent();
        intent.setClass(context, VideoFolderActivity.class);
        intent.putExtra("channelId", channelId);
        context.startActivity(intent);
    }

    @Override
    public void onVideoPicked(String path) {
        String channelId = getIntent().getStringExtra("channelId");
        if (channelId == null) {
            PublishPostActivity.startVideo(this, path);
        }else {
            PublishPostActivity.startVideo(this, path);
        }
    }

    /**
     * Only the file path column is read, for mp4, 3gp and wmv files, with the most recently
     * modified first. A null cursor leaves the list empty.
     */
    private void loadVideoPaths() {
        String[] mProjection = {
                MediaStore.Video.Media.DATA,
        };
        Cursor cursor = this.getContentResolver().query(
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI, // Uri
                mProjection, //Projection
                MediaStore.Video.Media.MIME_TYPE + "=? or " + MediaStore.Video.Media.MIME_TYPE + "=? or " + MediaStore.Video.Media.MIME_TYPE + "=?",
                new String[] {"video/mp4", "video/3gp", "video/wmv"},
                MediaStore.Video.Media.DATE_MODIFIED + " desc");
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    do {
                        // getColumnIndexOrThrow throws IllegalArgumentException if the column is
                        // missing, and the finally block still closes the cursor.
                        String filePath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
                        videoPaths.add(filePath);
                    } while (cursor.moveToNext());
                }
            } finally {
                cursor.close();
            }
        }
    }
}
