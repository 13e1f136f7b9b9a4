/*
 * Declares the contract for a post list cell bound to a raw entry of type T. A DataBindStrategy
 * fills a UIPostCell from that entry. A CellEventListener receives the cell's user actions along
 * with the same entry, so the handler can derive the post itself. The interface also holds shared
 * constants, including the local broadcast action and extra key that the block menu sends when a
 * post is hidden.
 */
package com.welretra.radella.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

import androidx.annotation.Nullable;

import com.sytavik.welretra.protocol.model.QuoteInfo;
import com.welretra.uikit.UrlImageView;

import java.util.List;

public interface PostCell<T> {

    int DEFAULT_MODE = 0;
    int ALT_MODE = 1;
    /**
     * PostMenuFactory.blockPost sends an Intent with this action and puts the blocked post's id
     * under BLOCK_POST_ID_KEY.
     */
    String BLOCK_POST_ACTION = "BlockPostAction";
    String BLOCK_POST_ID_KEY = "BlockPostIDKey";

    interface DataBindStrategy<T2> {
        void onBind(T2 rawEntry, UIPostCell cell);
        /**
         * Variant of onBind that also receives the adapter position of the cell being bound.
         */
        void onBindWithPosition(T2 rawEntry, UIPostCell cell, int position);

        void onAttachContext(@Nullable Context context);
    }

    interface CellEventListener<T1> {
        void onCellRecycled(UIPostCell v, T1 rawEntry);
        void onCellCopy(UIPostCell v, T1 rawEntry);
        void onPosterClick(UIPostCell v, T1 rawEntry);
        void onLikersClick(UIPostCell v, T1 rawEntry);
        void onCommentClick(UIPostCell v, T1 rawEntry);
        void onLikeClick(UIPostCell v, View target, T1 rawEntry);
        /**
         * idxItemView is the index of the tapped image within the list, and PostCellHandler passes
         * it on as the start index for the image viewer.
         */
        void onImageClick(UIPostCell v, T1 item, List list, int idxItemView);
        void onMenuClick(UIPostCell v, T1 item);
        void onShowAlert(UIPostCell v, T1 item);
        void onUserIdClick(UIPostCell v, long userId);
        void onQuoteClick(UIPostCell v, QuoteInfo info);
        void onThumbnailLoaded(UIPostCell v, T1 item, long timeMillis, Bitmap bitmap);
    }

    interface ImageListener<T> {
        void onItemClick(UIPostCell rootView, T item);
        void onImageClick(final UIPostCell rootView, final T item, List imageContainer, final int idx);
    }

    void setListeners(CellEventListener<T> listener, ImageListener<T> imageListener);

    boolean canToggle(boolean toggle);

    void setLikeEnabled(boolean enabled);



    void setPostType(int featureAfter);

    void reset();

    void setDataBindStrategy(DataBindStrategy<T> strategy);

    void setDelegate(CellEventListener<T> postCellHandler);

    void setGlideRes(UrlImageView.GlideConfig config);

    void setUserInfo(T postAdapter);
}
