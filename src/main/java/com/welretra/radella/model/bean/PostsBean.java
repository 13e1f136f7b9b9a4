/*
 * Holds a list of feed items and turns them into feed view items, choosing the item class from
 * whether the post, or the original post for a forward, has videos, and from the type of the first
 * video.
 */
package com.welretra.radella.model.bean;

import com.welretra.radella.model.HomeModel.item.FeedItem;
import com.welretra.radella.model.HomeModel.item.ImageFeedItem;
import com.welretra.radella.model.HomeModel.item.ImageFeedItem2;
import com.welretra.radella.utils.log.LogUtils;
import com.waynell.videolist.a.b.a_2;

import java.util.ArrayList;

public class PostsBean {
    private ArrayList<Feeds.FeedsItem> posts;

    public ArrayList<Feeds.FeedsItem> getPosts() {
        return posts;
    }

    public void setPosts(ArrayList<Feeds.FeedsItem> posts) {
        this.posts = posts;
    }

    /**
     * Appends to the caller's list rather than replacing it, adding one item per post: first video
     * type "1" gives ImageFeedItem2, any other type gives ImageFeedItem, and no videos gives
     * FeedItem. It returns false only when posts is null or empty, and then leaves datas
     * untouched.
     */
    public boolean transferDate(ArrayList<a_2> datas) {
        ArrayList<ImageBean> videos = null;
        if (posts != null && posts.size() > 0) {
            for (int i = 0; i < posts.size(); i++) {
                LogUtils.log("feeds-->>" + posts.get(i));
                if (posts.get(i).getPost().getForwardedPost() == null) {
                    videos = posts.get(i).getPost().getVideos();
                } else {
                    videos = posts.get(i).getPost().getForwardedPost().getVideos();
                }
                if (videos != null && videos.size() > 0) {
                    if (!"1".equals(videos.get(0).getType())) {
                        datas.add(new ImageFeedItem(posts.get(i)));
                    } else {
                        datas.add(new ImageFeedItem2(posts.get(i)));
                    }
                } else {
                    datas.add(new FeedItem(posts.get(i)));
                }
            }
            return true;
        }
        return false;
    }
}
