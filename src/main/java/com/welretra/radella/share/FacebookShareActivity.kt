/*
 * Shows the Facebook share dialog for a Post, SpecialTopic or UChatRoom received through the
 * ARouter route, and closes itself once sharing ends. The companion methods route the item in
 * under the "data" extra, and onCreate injects it and swaps a Post for its cached copy. It then
 * asks ShareLink for the link asynchronously; only when that link arrives are the dialog and a
 * CallbackManager created. Results return through onActivityResult into that manager, which calls
 * onSuccess, onCancel or onError, and each of these finishes the activity.
 */
package com.welretra.radella.share

import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import androidx.lifecycle.Lifecycle
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.FacebookSdk
import com.facebook.share.Sharer
import com.facebook.share.model.ShareHashtag
import com.facebook.share.model.ShareLinkContent
import com.facebook.share.widget.ShareDialog
import com.sytavik.welretra.lib.ui.BaseActivity
import com.sytavik.welretra.protocol.model.Post
import com.sytavik.welretra.protocol.model.SpecialTopic
import com.welretra.radella.R
import com.welretra.radella.cache.PostCache
import com.welretra.radella.cache.PostRepository
import com.welretra.radella.cache.PostShareHelper
import com.welretra.radella.ui.home.UChatRoom
import app.locale.ToastUtil
import io.reactivex.android.schedulers.AndroidSchedulers

@Route(path = "/share/facebook")
class FacebookShareActivity : BaseActivity(), FacebookCallback<Sharer.Result> {

    /**
     * Both helpers put the item under the same extra name that ARouter later injects into data, so
     * DATA_KEY must stay equal to that field's name.
     */
    companion object {
        private const val DATA_KEY = "data"
        private const val REQUEST_CODE_SHARE = 1001

        @JvmStatic
        fun sharePost(post: Post) {
            ARouter.getInstance().build("/share/facebook")
                .withParcelable(DATA_KEY, post).navigation()
        }

        @JvmStatic
        fun shareSpecialTopic(specialTopic: SpecialTopic) {
            ARouter.getInstance().build("/share/facebook")
                .withParcelable(DATA_KEY, specialTopic).navigation()
        }
    }

    /**
     * Filled by ARouter.inject in onCreate; a null value or any type other than Post, SpecialTopic
     * or UChatRoom ends the activity with a toast.
     */
    @Autowired
    @JvmField
    var data: Parcelable? = null

    /**
     * True when data was replaced by the PostCache copy; onSuccess then skips merging the post
     * back into the repository.
     */
    private var postFromCached = false
    private var callbackManager: CallbackManager? = null


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the request code registered with the dialog is forwarded; callbackManager stays
        // null until the link has loaded, hence the safe call.
        if (requestCode == REQUEST_CODE_SHARE) {
            callbackManager?.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onCancel() {
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        rtlThemeEnabled = false
        applyPortraitOrientation()
        super.onCreate(savedInstanceState)
        ARouter.getInstance().inject(this)

        when (data) {
            is Post -> {
                // Prefer the cached copy of the post when there is one
                val postId: Long = (data as Post).postId
                val cachedPost = PostCache.getInstance().getPost(postId)
                if (cachedPost != null) {
                    data = cachedPost
                    postFromCached = true
                }
            }
            is SpecialTopic, is UChatRoom -> {
            }

            else -> {
                // Also reached when data is null, so an empty launch returns before the SDK is
                // initialised or a link is requested.
                ToastUtil.showToast(this, "share fail: share data null.")
                finish()
                return
            }
        }

        if (!FacebookSdk.isInitialized()) {
            FacebookSdk.sdkInitialize(applicationContext)
        }

        val builder = ShareLinkContent.Builder()
        builder.setShareHashtag(ShareHashtag.Builder().setHashtag(getString(R.string.share_tag)).build())
        // The link needs the remote config, so it arrives later; delivery is on the main thread
        // for the dialog, and the subscription ends at ON_DESTROY.
        ShareLink.createShareUri(this, data!!).observeOn(AndroidSchedulers.mainThread())
            .`as`(autoDisposeUntil(Lifecycle.Event.ON_DESTROY)).subscribe({ uri ->
            builder.setContentUrl(uri)
            val content = builder.build()
            val shareDialog = ShareDialog(this)
            shareDialog.setShouldFailOnDataError(true)

            // Use the native dialog when it is available
            var mode = ShareDialog.Mode.AUTOMATIC
            if (shareDialog.canShow(content, ShareDialog.Mode.NATIVE)) {
                mode = ShareDialog.Mode.NATIVE
            }

            // If neither NATIVE nor AUTOMATIC can show the content, the activity closes with a
            // toast instead of staying open empty.
            if (shareDialog.canShow(content, mode)) {
                // The manager exists only from here on, so results that reach onActivityResult
                // before a dialog is shown are dropped.
                callbackManager = CallbackManager.Factory.create()
                shareDialog.registerCallback(callbackManager, this, REQUEST_CODE_SHARE)
                shareDialog.show(content, mode)
            } else {
                ToastUtil.showToast(this, "share dialog can't show.")
                finish()
            }
        }, { throwable ->
            ToastUtil.showToast(this, throwable.message)
            finish()
        })
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Only a Post is written back under the same key; a SpecialTopic or UChatRoom is not saved
        // here.
        if (data is Post) {
            outState.putParcelable(DATA_KEY, data)
        }
    }

    override fun onSuccess(result: Sharer.Result?) {
        ToastUtil.showToastRes(this, R.string.cell_report_success)
        if (data is Post) {
            val post = data as Post
            // Sharing is recorded only for posts; a post taken from the cache is already there, so
            // only a freshly routed one is merged.
            PostShareHelper.markShared(post, 38)
            if (!postFromCached) {
                PostRepository.mergePostWithCache(post, false)
            }
        }
        finish()
    }

    override fun onError(error: FacebookException?) {
        ToastUtil.showToast(this, error?.message)
        finish()
    }
}
