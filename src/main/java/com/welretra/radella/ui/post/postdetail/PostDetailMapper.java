package com.welretra.radella.ui.post.postdetail;

import com.sytavik.welretra.model.MResponse;

import io.reactivex.functions.Function;

public final class PostDetailMapper implements Function {
    public static final PostDetailMapper INSTANCE = new PostDetailMapper();

    private PostDetailMapper() {
        // This is a singleton
    }

    /**
     * convertPostDetail changes the response in place, so the input object itself is returned.
     */
    @Override
    public final Object apply(Object mResponse) {
        PostDetailActivity.PostDetailViewModel.convertPostDetail((MResponse)mResponse);
        return (MResponse)mResponse;
    }
}
