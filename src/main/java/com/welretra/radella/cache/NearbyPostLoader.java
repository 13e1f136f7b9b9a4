/*
 * Pages posts near a coordinate. The remote source asks the API for post identifiers at the
 * current latitude and longitude and drops blocked ones, and convert turns a page's identifiers
 * into the resolved posts. updateLocation replaces the coordinate and refetches from the remote.
 */
package com.welretra.radella.cache;

import app.network.api.ApiClient;

import com.sytavik.welretra.protocol.model.LocationParam;
import com.sytavik.welretra.protocol.model.Post;
import com.sytavik.welretra.protocol.model.PostIdentifier;
import com.welretra.radella.common.RxCompose;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class NearbyPostLoader extends PagedLoader<PostIdentifier, Post> {

    private double latitude;
    private double longitude;

    public NearbyPostLoader(double lat, double lng){
        latitude = lat;
        longitude = lng;
    }

    @Override
    public RemoteSource<List<PostIdentifier>> createRemoteSource() {
        // This runs inside the PagedLoader constructor, before the coordinate fields are assigned;
        // it still works because the fields are read only when fetch is called.
        return new RemoteSource<List<PostIdentifier>>() {
            @Override
            public Observable<List<PostIdentifier>> fetch() {
                // LocationParam takes longitude first and then latitude.
                return ApiClient.getService().fetchPostsByLocation(new LocationParam(longitude, latitude)).compose(RxCompose.unwrapResponse(false))
                        .flatMap(list->BlockManager.getInstance().filterBlockedPosts(list))
                        .doOnNext(new Consumer<List<PostIdentifier>>() {
                            @Override
                            public void accept(List<PostIdentifier> list) throws Exception {
                                checkEmpty(list);
                            }
                        });
            }
        };
    }

    private void checkEmpty(List<PostIdentifier> identifiers){
        pageList.setHasMore(identifiers.size() == 0);
    }

    /**
     * The new coordinate is read when refreshFromRemote builds the remote request.
     */
    public Observable<Page<Post>> updateLocation(double lat, double lng){
        latitude = lat;
        longitude = lng;
        return super.refreshFromRemote();
    }

    @Override
    public List<Post> convert(List<PostIdentifier> listData, Map<Long, Post> postMap) {
        // Keeps identifier order and skips unresolved posts and posts whose poster is blocked.
        List<Post> ret = new ArrayList<>();
        for(PostIdentifier item : listData){
            Post post = postMap.get(item.getPostId());
            if(post != null && !BlockManager.getInstance().isBlocked(post.getPosterId().longValue())){
                ret.add(post);
            }
        }
        return ret;
    }
}
