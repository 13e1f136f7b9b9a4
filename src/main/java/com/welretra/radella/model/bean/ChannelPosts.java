/*
 * Wraps a list of PostBeanResult in a nested _embedded object, reached through
 * get_embedded().getPosts().
 */
package com.welretra.radella.model.bean;

import java.util.List;

public class ChannelPosts  {

    private _embedded _embedded;

    public _embedded get_embedded() {
        return _embedded ;
    }

    public void set_embedded(_embedded _embedded) {
        this._embedded = _embedded;
    }

    public  class _embedded {
        private List<PostBeanResult> posts;

        public List<PostBeanResult> getPosts() {
            return posts;
        }

        public void setPosts(List<PostBeanResult> posts) {
            this.posts = posts;
        }
    }
}
