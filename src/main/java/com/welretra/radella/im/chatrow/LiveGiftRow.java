/*
 * Renders a live-stream gift notice showing the sender's avatar, the sender and receiver names,
 * the gift image and the count. It uses one layout for both directions. bindView reads
 * LiveGiftData from the message through ImMessageHelper and fills the views. A click on the avatar
 * is forwarded to the optional ItemEventListener given through setListener. loadRewardImage
 * fetches the gift image off the main thread and posts it back to the view.
 */
package com.welretra.radella.im.chatrow;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.request.RequestOptions;
import com.hyphenate.chat.EMMessage;
import com.sytavik.welretra.lib.GlideHelper;
import com.welretra.radella.im.ImResources;
import com.welretra.radella.im.chat.recyclerholder.ChatRowViewHolder;
import com.welretra.radella.im.message.ImMessageHelper;
import com.welretra.uikit.UrlImageView;
import com.welretra.uikit.UserPortraitView;

import app.im.message.extension.model.LiveGiftData;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

public class LiveGiftRow implements ChatRowProvider {


    private Context context;
    /**
     * It stays null until setListener is called, and avatar clicks do nothing while it is null.
     */
    protected ChatRowViewHolder.ItemEventListener listener;

    public LiveGiftRow(Context context) {
        this.context = context;
    }

    @Override
    public View createView(EMMessage.Direct direct) {
        // Direction is ignored, so sent and received gifts look the same.
        return LayoutInflater.from(context).inflate(ImResources.LayoutResources.im_new_chat_row_live_gift, null);
    }

    @Override
    public void bindView(EMMessage message, View view) {
        LiveGiftData data = ImMessageHelper.getLiveGift(message);
        UserPortraitView header = view.findViewById(ImResources.IdResources.header);
        // The header is bound by the numeric user id alone, with null as its second argument.
        header.bindUser(data.userId, null);
        header.glideConfig = UrlImageView.GlideConfig.forContext(context);
        // A plain click on the avatar is reported through onUserLongClick, with the user id as a
        // string and the sender's name.
        header.setOnClickListener(v -> {
            if (listener != null) {
                listener.onUserLongClick(header, String.valueOf(data.userId), data.senderName);
            }
        });
        TextView senderTV = view.findViewById(ImResources.IdResources.sender);
        senderTV.setText(data.senderName);
        TextView receiverTV = view.findViewById(ImResources.IdResources.receiver);
        receiverTV.setText(data.receiverName);
        ImageView rewardImageView = view.findViewById(ImResources.IdResources.reward_image);
        loadRewardImage(rewardImageView, data.rewardImageUrl);
        TextView countTV = view.findViewById(ImResources.IdResources.count);
        // A count of 0 is shown as 1. The change is written back into the data object returned by
        // ImMessageHelper, not only into the text.
        if (data.count == 0) {
            data.count = 1;
        }
        countTV.setText(String.valueOf(data.count));
    }

    private void loadRewardImage(ImageView imageView, String rewardImageUrl) {
        // Fetches the drawable with a blocking get inside the observable, using the row's context
        // rather than the view's. It is set only when non-null and still current for the view, and a
        // failed load is only printed, leaving the view cleared.
        Object token = new Object();
        // A new token is made on each call and compared by identity in the subscriber. Binding the
        // same view again replaces the tag, so the earlier request's result fails the check.
        imageView.setTag(token);
        // The view is cleared first so that the previous gift does not show while the new one
        // loads.
        imageView.setImageDrawable(null);
        // subscribeOn puts the blocking Glide get on the io scheduler, and observeOn delivers the
        // result on the main thread, where the view may be changed.
        Observable.create((ObservableOnSubscribe<Drawable>) emitter -> {
            Drawable drawable = GlideHelper.getRequestManager(context)
                    .load(rewardImageUrl)
                    .apply(new RequestOptions().format(DecodeFormat.PREFER_ARGB_8888))
                    .submit()
                    .get();
            emitter.onNext(drawable);
            emitter.onComplete();
        }).observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe((Consumer<Drawable>) result -> {
                    if (result != null && imageView.getTag() == token) {
                        imageView.setImageDrawable(result);
                    }
                }, error -> {
                    error.printStackTrace();
                });
    }

    /**
     * This replaces any earlier listener, and only clicks made after the call are forwarded.
     */
    public void setListener(ChatRowViewHolder.ItemEventListener listener) {
        this.listener = listener;
    }

    @Override
    public void onDetached(EMMessage message) {

    }
}
