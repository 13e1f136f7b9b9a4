/*
 * Fetches coin counts from the API service reached through the application context, which must
 * implement AppComponent. getUserCoin asks for the signed-in user and maps the list reply through
 * UserCoinMapper to that user's givecoin. getPostCoin asks for one post's details, writes its
 * rewardcoincount back into the given Post and the post cache, and returns that count. Both pass
 * any nonzero server code through with its message and use Int.MIN_VALUE as their own failure
 * code.
 */
package com.welretra.radella.cache

import android.content.Context
import com.sytavik.welretra.model.MResponse
import com.sytavik.welretra.protocol.model.Post
import com.sytavik.welretra.protocol.model.PostDetailParam
import com.sytavik.welretra.protocol.model.User
import com.sytavik.welretra.protocol.model.UserParam
import com.sytavik.welretra.repository.UserSessionManager
import core.infra.app.AppComponent
import io.reactivex.Observable
import io.reactivex.functions.Function

fun getUserCoin(ctx: Context): Observable<MResponse<Long>> {
    val app = ctx.applicationContext
    val svc = (app as AppComponent).apiService()
    val params = UserParam()
    params.userId = UserSessionManager.getInstance(app).userId.toString()

    return svc.fetchUsers(params).map(UserCoinMapper)
}

fun getPostCoin(ctx: Context, post: Post): Observable<MResponse<Long>> {
    val app = ctx.applicationContext
    val svc = (app as AppComponent).apiService()
    val params = PostDetailParam().apply {
        this.postid = post.postId
        posteruserid = post.posterUserId
    }

    return svc.fetchPostDetail(params).map { postDetail ->
        val data = postDetail.data
        when {
            postDetail.code != 0 -> MResponse.of(postDetail.code, postDetail.message)

            data == null -> MResponse.of(Int.MIN_VALUE, "error:get post info fail")

            else -> {
                post.rewardcoincount = data.rewardcoincount
                // This runs inside map, so the post is changed and cached on whichever thread
                // emits the detail reply.
                PostRepository.mergePostWithCache(post, false)
                MResponse.ofMessage(postDetail.message, data.rewardcoincount)
            }
        }
    }
}

private object UserCoinMapper : Function<MResponse<MutableList<User>>, MResponse<Long>> {
    override fun apply(userResp: MResponse<MutableList<User>>): MResponse<Long> {
        val users = userResp.data
        return when {
            userResp.code != 0 -> MResponse.of(userResp.code, userResp.message)

            // Exactly one user must come back; null data, an empty list or several users all fall
            // to the failure branch.
            users != null && users.size == 1 -> MResponse.ofMessage(
                userResp.message,
                users[0].givecoin
            )

            else -> MResponse.of(Int.MIN_VALUE, "get user info fail, server error")
        }
    }
}
