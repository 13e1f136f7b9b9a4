/*
 * Builds and shows a bottom popup for sharing a card. The popup inflates the share layout; the
 * friends item hands the card to the UI provider's shareToFriends and dismisses, and cancel only
 * dismisses.
 */
package com.welretra.radella.im.livebroadcast;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import core.common.app.model.im.ShareCard;

import com.sytavik.welretra.lib.ui.LoginGuardActivity;
import com.welretra.radella.im.IMManager;
import com.welretra.radella.im.ImResources;
import com.welretra.radella.im.widget.IMBottomPop;

public class ShareDialogHelper {

    public static void showShareDialog(LoginGuardActivity activity, ShareCard shareInfo) {
        IMBottomPop pop = new IMBottomPop(activity) {
            @Override
            protected View onCreateView() {
                View view = LayoutInflater.from(getActivity())
                        .inflate(ImResources.LayoutResources.im_share, null);
                TextView contentText = view.findViewById(ImResources.IdResources.content_txtview);
                contentText.setText(ImResources.StringResources.im_friends);
                // Inside onCreateView, this is the anonymous IMBottomPop, so the callback wraps
                // the popup itself; the static method has no helper instance to pass.
                view.findViewById(ImResources.IdResources.friends_item).setOnClickListener(view1 -> {
                    IMManager.getInstance().getUiProvider().shareToFriends(activity, shareInfo,
                            new ShareCallbackRunnable(this));
                    dismiss();
                });
                view.findViewById(ImResources.IdResources.cancel_btn).setOnClickListener(view1 -> {
                    dismiss();
                });
                return view;
            }
        };
        // Set after pop is assigned, so the runnable calls dismiss on the same popup the helper
        // shows.
        pop.setOnDismissRunnable(new Runnable() {
            @Override
            public void run() {
                pop.dismiss();
            }
        });
        pop.show();
    }
}
