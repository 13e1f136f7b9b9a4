/*
 * Screen that exists only to show a share popup for a web game passed under DATA_KEY. onCreate
 * reads the game and shows the popup after a 50 ms delay. The popup offers sharing to friends,
 * which registers a chat receiver picker built from the game's share item, and it has a cancel
 * button. Any dismissal clears the field and finishes the activity, and an incoming activity
 * result dismisses the popup, so the screen closes once a share flow returns.
 */
package com.welretra.radella.ui.share;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.sytavik.welretra.lib.ui.BaseActivity;
import com.sytavik.welretra.protocol.model.WebGame;
import com.welretra.radella.R;
import com.welretra.radella.common.DelayedRunner;
import com.welretra.radella.share2.ChatReceiverPicker;
import com.welretra.radella.share2.ShareDialogs;
import com.welretra.radella.share2.ShareItem;
import com.welretra.radella.widget.BasePopupWindow;

public class ShareChannelActivity extends BaseActivity {
    public static final String DATA_KEY = "DataKey";
    private WebGame webGame;
    BasePopupWindow shareDialog;

    private void showShareDialog()  {
        // Keeps a second call from stacking another popup while one is still open.
        if (shareDialog != null) {
            return;
        }

        shareDialog = new BasePopupWindow(this) {
            private void bindItem(View parent, int id, int icon, int label) {
                View v = parent.findViewById(id);
                ImageView iv = v.findViewById(R.id.icon_imgview);
                TextView tv = v.findViewById(R.id.content_txtview);
                iv.setImageResource(icon);
                tv.setText(label);
            }
            @Override
            protected View createContentView() {
                View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.post_share_alert, null);
                bindItem(contentView, R.id.friends_item, R.mipmap.post_share_friends, R.string.share_friends);
                bindItem(contentView, R.id.followers_item, R.mipmap.post_share_followers, R.string.share_followers);
                contentView.findViewById(R.id.friends_item).setOnClickListener(buttonsView -> {
                    ShareItem shareItem = ShareDialogs.createGameShareItem(ShareChannelActivity.this.webGame);
                    ShareChannelActivity.this.registerActivityResultHandler(ChatReceiverPicker.create(shareItem));
                });
                // The followers row is hidden, so friends is the only share channel offered.
                contentView.findViewById(R.id.followers_item).setVisibility(View.GONE);
                contentView.findViewById(R.id.cancel_btn).setOnClickListener(v1 -> dismiss());
                return contentView;
            }
        };

        // Clearing the field makes onActivityResult skip a second dismiss, and finish closes this
        // screen together with the popup.
        shareDialog.setDismissAction(new Runnable() {
            @Override public void run() {
                shareDialog = null;
                finish();
            }
        });
        shareDialog.show();
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The field is null once the popup is gone; dismissing it here runs the dismiss action,
        // which finishes the activity.
        if (shareDialog != null) {
            shareDialog.dismiss();
        }
    }

    @Override protected void onCreate(@Nullable Bundle savedInstanceState) {
        rtlThemeEnabled = false;
        applyPortraitOrientation();
        super.onCreate(savedInstanceState);
        webGame = getIntent().getParcelableExtra(DATA_KEY);
        DelayedRunner.runDelayed(50, new Runnable() {
            @Override public void run() {
                showShareDialog();
            }
        });
    }
}
