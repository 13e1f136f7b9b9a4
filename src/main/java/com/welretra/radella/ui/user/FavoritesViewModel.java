/*
 * Reuses the paging, appending and deletion flow of UserPostListViewModel but overrides both
 * network hooks. Pages come from fetchMyPosts, and deleting a row unfavourites the post rather
 * than deleting it.
 */
package com.welretra.radella.ui.user;

import android.app.Application;

import androidx.annotation.NonNull;

import app.network.api.ApiSchedulers;

import com.sytavik.welretra.model.MResponse;
import com.sytavik.welretra.protocol.model.PageData;
import com.sytavik.welretra.protocol.model.PageParam;
import com.sytavik.welretra.protocol.model.Post;
import com.welretra.radella.common.FavoriteActions;

import io.reactivex.Observable;

public class FavoritesViewModel extends UserPostListViewModel {
    public FavoritesViewModel(@NonNull Application application) {
        super(application);
    }

    @Override
    protected Observable<MResponse<PageData<Post>>> requestPosts(long userId, int pageIndex, int pageSize) {
        // The userId argument is not sent; the request carries only page index and size.
        PageParam param = new PageParam();
        param.pageindex = pageIndex;
        param.pagesize = pageSize;
        return getRemoteService().fetchMyPosts(param);
    }

    @Override
    protected Observable<MResponse<ApiSchedulers>> requestDelete(long postId, long posterUserId) {
        // When this unfavourite call succeeds, the base class's deletePost still removes the post
        // from its list.
        return FavoriteActions.unfavorite(getContext(), postId, posterUserId);
    }
}
