/*
 * Sends favorite and unfavorite requests for a post; the two public methods share one private
 * method and differ only in the type value, 1 or -1. When the server answers with code 0, a
 * FavoritesChangedEvent goes to the default EventBus and a follow-up post event is sent to the
 * server. Whatever happens to that follow-up call, the item emitted is the favorite response
 * itself, while an error from the favorite call still propagates. Subscription happens on the IO
 * scheduler, and callers choose the observing thread.
 */
package com.welretra.radella.common;

import android.content.Context;

import core.infra.app.AppComponent;
import app.event.FavoritesChangedEvent;
import app.network.api.ApiSchedulers;
import app.network.api.ApiService;

import com.sytavik.welretra.model.MResponse;
import com.sytavik.welretra.protocol.model.FavoritesPostParam;
import com.sytavik.welretra.protocol.model.PostEventParam;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import org.greenrobot.eventbus.EventBus;

public class FavoriteActions{

    private FavoriteActions(){

    }

    /**
     * The application must be an AppComponent, or the cast throws.
     */
    private static ApiService getApiService(Context context){
        return (((AppComponent) (context.getApplicationContext()))).apiService();
    }

    /**
     * Nothing is sent until the returned Observable is subscribed.
     */
    public static Observable<MResponse<ApiSchedulers>> favorite(Context ctx, long postId, long userId) {
        return sendFavoriteRequest(ctx, postId, userId, 1);

    }

    public static Observable<MResponse<ApiSchedulers>> unfavorite(Context ctx, long postId, long userId) {
        return sendFavoriteRequest(ctx, postId, userId, -1);

    }

    /**
     * Values other than 1 and -1 post no bus event but still send event type 37, because the
     * ternary below only tests for 1.
     */
    private static Observable<MResponse<ApiSchedulers>> sendFavoriteRequest(Context ctx, long postId, long userId, int favorite) {
        final FavoritesPostParam favoritesPostParam = new FavoritesPostParam();
        favoritesPostParam.posteruserid = userId;
        favoritesPostParam.postid = postId;
        favoritesPostParam.type = favorite;
        // The closure below captures this application context rather than ctx.
        Context context = ctx.getApplicationContext();

        Observable<MResponse<ApiSchedulers>> res = getApiService(context).favoritePost(favoritesPostParam);
        return res.flatMap(new Function<MResponse<ApiSchedulers>, ObservableSource<? extends MResponse<ApiSchedulers>>>() {
            @Override
            public ObservableSource<? extends MResponse<ApiSchedulers>> apply(final MResponse<ApiSchedulers> favoriteResponse) {
                // Code 0 means success; any other code skips the bus event and the follow-up call
                // and passes the response through unchanged.
                if (favoriteResponse.getCode() == 0) {
                    if(favorite==1) {
                        // The bus event is posted before the follow-up call starts, so subscribers
                        // hear of the change even if that call fails.
                        EventBus.getDefault().post(new FavoritesChangedEvent(1, null));
                    }else if(favorite==-1) {
                        EventBus.getDefault().post(new FavoritesChangedEvent(16, null));
                    }

                    PostEventParam eventParam = new PostEventParam();
                    // Worked example: favorite (1) gives 36, and unfavorite (-1) or any other
                    // value gives 37.
                    eventParam.eventtype = (favorite == 1 ? 36 : 37);
                    eventParam.targetpostid = postId;
                    eventParam.targetuserid = userId;
                    // The follow-up call's result is dropped. Success maps to favoriteResponse and an
                    // error also returns favoriteResponse, so callers always get the favorite response.
                    return getApiService(context).sendPostEvent(eventParam).map(new ResponseMerger(favoriteResponse)).onErrorReturnItem(favoriteResponse);
                } else {
                    return Observable.just(favoriteResponse);
                }
            }
        }).subscribeOn(Schedulers.io());
    }

}
