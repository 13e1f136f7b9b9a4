/*
 * Adapts the view model's cache merge into an RxJava map function. It changes the response in
 * place and returns that same response, through one shared instance.
 */
package com.welretra.radella.ui.post.postdetail;

import com.sytavik.welretra.model.MResponse;
import com.sytavik.welretra.protocol.model.Post;

import io.reactivex.functions.Function;

public final class PostDetailMapper implements Function<MResponse<Post>, MResponse<Post>> {
    public static final PostDetailMapper INSTANCE = new PostDetailMapper();

    private PostDetailMapper() {
        // This is a singleton
    }

    @Override
    public final MResponse<Post> apply(MResponse<Post> mResponse) {
        PostDetailActivity.PostDetailViewModel.convertPostDetail(mResponse);
        return mResponse;
    }
}
