/*
 * Builds and shows a popup with share options for one special topic, given at construction:
 * Facebook, WhatsApp, Messenger, copy link and cancel. WhatsApp and Messenger first build a share
 * URI on the io scheduler, with the activity's progress indicator shown until the result or error
 * comes back on the main thread. Facebook and copy-link hand the topic directly to other share
 * helpers. Each option dismisses the popup right after starting its action. The activity must be a
 * LoginGuardActivity, because the progress and copy-link paths cast it.
 */
package com.welretra.radella.ui.topic;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.sytavik.welretra.lib.ui.LoginGuardActivity;
import com.sytavik.welretra.protocol.model.SpecialTopic;
import com.welretra.radella.R;
import com.welretra.radella.share.FacebookShareActivity;
import com.welretra.radella.share.ShareLink;
import com.welretra.radella.share.ShareLinkKt;
import com.welretra.radella.share.ShareUtils;
import com.welretra.radella.widget.BasePopupWindow;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class ShareDialogPresenter {
    private SpecialTopic topic;
    private Activity activity;

    public ShareDialogPresenter(Activity activity, SpecialTopic topic) {
        this.activity = activity;
        this.topic = topic;
    }

    private void shareToMessenger(Activity activity, SpecialTopic topic) {
        ((LoginGuardActivity) this.activity).showProgress();
        // The URI is built off the main thread and delivered on it, and progress is hidden on both
        // success and failure so the indicator never stays up.
        ShareLink.createShareUri(activity,topic).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(uri -> {
            ((LoginGuardActivity) this.activity).hideProgress();
            ShareUtils.shareToMessenger(activity,uri);
        }, e -> {
            // On failure, the user sees the share_fail toast, and no Messenger share is attempted.
            e.printStackTrace();
            Toast.makeText(this.activity, R.string.share_fail, Toast.LENGTH_SHORT).show();
            ((LoginGuardActivity) this.activity).hideProgress();
        });
    }

    private void shareToWhatsApp(Activity activity, SpecialTopic topic) {
        ((LoginGuardActivity) this.activity).showProgress();
        // Same flow as the Messenger share, ending in the WhatsApp target instead.
        ShareLink.createShareUri(activity, topic).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(uri -> {
            ((LoginGuardActivity) this.activity).hideProgress();
            ShareUtils.shareToWhatsApp(activity, uri);
        }, e -> {
            e.printStackTrace();
            Toast.makeText(this.activity, R.string.share_fail, Toast.LENGTH_SHORT).show();
            ((LoginGuardActivity) this.activity).hideProgress();
        });
    }

    private void shareToFacebook(Activity activity, SpecialTopic topic) {
        // No progress is shown here; the topic goes straight to the Facebook share helper.
        FacebookShareActivity.shareSpecialTopic(topic);
    }

    public BasePopupWindow createShareDialog() {
        // The window is shown before it is returned, so callers get a popup that is already
        // visible.
        BasePopupWindow shareMenu = new BasePopupWindow(activity) {
            // Each option is a sub-view holding icon_imgview and content_txtview; setItem fills
            // both from resource ids.
            private void setItem(View root, int rootId, int iconId, int contentId) {
                View item = root.findViewById(rootId);
                ImageView iconImgView = item.findViewById(R.id.icon_imgview);
                TextView contentTxtView = item.findViewById(R.id.content_txtview);
                iconImgView.setImageResource(iconId);
                contentTxtView.setText(contentId);
            }

            @Override
            protected View createContentView() {
                // Inflating with a null parent means the root's layout params from XML are not
                // applied.
                View root = LayoutInflater.from(getActivity()).inflate(R.layout.special_topic_share_alert, null);

                setItem(root, R.id.fb_item, R.mipmap.post_share_fb, R.string.share_to_fb);
                setItem(root, R.id.ws_item, R.mipmap.post_share_ws, R.string.share_to_ws);
                setItem(root, R.id.fb_msger_item, R.mipmap.post_share_fb_msger, R.string.share_to_fb_messenger);

                root.findViewById(R.id.more_layout).setVisibility(View.VISIBLE);
                // The favorite_item slot is made visible and reused as the copy-link option.
                root.findViewById(R.id.favorite_item).setVisibility(View.VISIBLE);
                setItem(root, R.id.favorite_item, R.mipmap.share_copy_link, R.string.special_topic_share_copy);

                root.findViewById(R.id.favorite_item).setOnClickListener(v -> {
                    copyLink(activity, topic);
                    dismiss();
                });
                root.findViewById(R.id.fb_item).setOnClickListener(v -> {
                    shareToFacebook(activity, topic);
                    dismiss();
                });
                root.findViewById(R.id.ws_item).setOnClickListener(v -> {
                    shareToWhatsApp(activity, topic);
                    dismiss();
                });
                root.findViewById(R.id.fb_msger_item).setOnClickListener(v -> {
                    shareToMessenger(activity, topic);
                    dismiss();
                });
                root.findViewById(R.id.cancel_btn).setOnClickListener(v -> dismiss());

                return root;
            }
        };
        shareMenu.show();
        return shareMenu;
    }

    private void copyLink(Activity activity, SpecialTopic topic) {
        // Copy-link needs a LoginGuardActivity, so the cast throws ClassCastException for any
        // other activity.
        ShareLinkKt.shareLink(topic, (LoginGuardActivity) activity);
    }
}
