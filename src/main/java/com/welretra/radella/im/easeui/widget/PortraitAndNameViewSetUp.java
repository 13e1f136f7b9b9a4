/*
 * Shows a user's avatar, VIP level and nickname in views, or posts the nickname to a LiveData, for
 * a given user id. Each public method first asks UserInfoCache for a cached BriefUserInfo and
 * applies it at once. On a miss it registers a BriefUserInfoListener with the cache, and the data
 * is applied when that listener is called. A view's tag, stored under the view's own id as key,
 * records which user id the view is meant to show. Listeners compare that tag with the reply's id,
 * so a reply for a user the view no longer shows is dropped; they hold views and LiveData only
 * through weak references.
 */
package com.welretra.radella.im.easeui.widget;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.lifecycle.MutableLiveData;

import app.userinfo.BriefUserInfoListener;
import app.userinfo.UserInfoCache;

import com.sytavik.welretra.lib.GlideHelper;
import com.sytavik.welretra.protocol.model.BriefUserInfo;
import com.welretra.radella.im.ImHelper;
import com.welretra.radella.im.R;

import java.lang.ref.WeakReference;

public class PortraitAndNameViewSetUp {

    /**
     * Returns the user id kept in the view's tag, parsed from its text form, so a Long 42 gives
     * 42; a missing tag gives 0, and so does a tag whose text is not a whole number, after its
     * exception is logged.
     */
    private static long getTagFromImageVIew(View view){
        try {
            Object tag = view.getTag(view.getId());
            if(tag==null) return 0;
            return Long.valueOf(tag.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Stores the id as a boxed Long under a key equal to the view's own id, which is the key
     * getTagFromImageVIew and the listeners read back; text views are tagged the same way.
     */
    private static void setTagInImageVIew(long userId, View view){
        view.setTag(view.getId(), userId);
    }

    /** 获取当前viewid的用户数据 */
    public static void setObserveEaseImageView(long userId, EaseImageView imageView, TextView textView, boolean isTextViewShow) {
        // On a cache hit the avatar, VIP level and name are applied immediately; on a miss a
        // WeakObserver is registered so they are applied when the cache delivers the user.
        // textView must not be null, since both branches of the hit path use it.
        UserInfoCache userInfoCache = UserInfoCache.getInstance();
        BriefUserInfo userinfo = userInfoCache.getUserInfo(userId);
        // The hit path still retags the view, so a listener still pending for an earlier user of
        // this view sees a different id and leaves the view alone.
        if (userinfo != null) {
            // 使用本地缓存
            setTagInImageVIew(userId, imageView);
            GlideHelper.getRequestManager(imageView.getContext())
                    .load(ImHelper.resolveUrl(userinfo.avatarurl))
                    .placeholder(R.drawable.im_default_portrait)
                    .into(imageView);
            imageView.setViplevel(userinfo.viplevel);
            if (isTextViewShow) {
                textView.setVisibility(View.VISIBLE);
                textView.setText(userinfo.nickname);
            } else {
                textView.setVisibility(View.GONE);
            }
        } else {
            // The observer's constructor already writes the incoming userId into the view's tag.
            WeakObserver viewObserver = new WeakObserver(imageView, textView, userId, isTextViewShow);

            // Negative ids are treated as 0, and 0 never gets a listener, so nothing is loaded for
            // them.
            if(userId<0) userId = 0;

            // view的tag记录当前对应的用户id
            long oeldid = getTagFromImageVIew(imageView);
            // When the tag holds a different id, the view is retagged, a positive earlier id has
            // this listener removed from the cache, and a positive new id gets it added.
            if( oeldid != userId){
                setTagInImageVIew(userId, imageView);

                if(oeldid>0) {
                    userInfoCache.removeListener(viewObserver, oeldid);
                }
                if(userId>0) {
                    userInfoCache.addListener(viewObserver, userId);
                }
            }else{
                // With the same id, a new observer instance is still passed to addListener on
                // every call with an uncached positive id.
                if(userId>0) {
                    userInfoCache.addListener(viewObserver, userId);
                }
            }
        }
    }

    /**
     * Nickname-only form of setObserveEaseImageView, with the same tag bookkeeping on the
     * TextView. On a hit the view is made visible even for an empty cached nickname, whereas
     * NickNameWeakObserver hides it in that case.
     */
    public static void setObserveNickName(long userId, TextView textView) {
        UserInfoCache userInfoCache = UserInfoCache.getInstance();
        BriefUserInfo userinfo = userInfoCache.getUserInfo(userId);
        if (userinfo != null) {
            // 使用本地缓存
            setTagInImageVIew(userId, textView);
            textView.setVisibility(View.VISIBLE);
            textView.setText(userinfo.nickname);
        } else {
            NickNameWeakObserver viewObserver = new NickNameWeakObserver(textView, userId);

            if(userId<0) userId = 0;

            // view的tag记录当前对应的用户id
            long oeldid = getTagFromImageVIew(textView);
            if( oeldid != userId){
                setTagInImageVIew(userId, textView);

                if(oeldid>0) {
                    userInfoCache.removeListener(viewObserver, oeldid);
                }
                if(userId>0) {
                    userInfoCache.addListener(viewObserver, userId);
                }
            }else{
                if(userId>0) {
                    userInfoCache.addListener(viewObserver, userId);
                }
            }
        }
    }

    /**
     * Uses postValue, which may be called off the main thread. No view tag is involved: on a miss,
     * NickNameWeakObserverLiveData keeps the requested id itself and checks each reply against it.
     */
    public static void fetchNickName(final long userId, final MutableLiveData<String> liveData) {
        UserInfoCache uCache = UserInfoCache.getInstance();
        BriefUserInfo userinfo = uCache.getUserInfo(userId);
        if (userinfo != null) {
            // 使用本地缓存
            liveData.postValue(userinfo.nickname);
        } else {
            NickNameWeakObserverLiveData viewObserver = new NickNameWeakObserverLiveData(liveData, userId);
            uCache.addListener(viewObserver, userId);
        }
    }

    /**
     * 通知改变后返回接口元器件数据时对view进行验证，如果发生在view上的tag已改变，则不处理
     */
    private static class WeakObserver implements BriefUserInfoListener{
        private boolean isTextViewShow = false;
        WeakReference<EaseImageView> wUserImageView;
        WeakReference<TextView> wUserTextView;

        /**
         * Tagging here means the most recent observer built for a view decides which user's reply
         * may update it.
         */
        WeakObserver(EaseImageView usrimage, TextView userName, long userId,boolean isTextViewShow){
            super();
            setTagInImageVIew(userId, usrimage);
            wUserImageView = new WeakReference<EaseImageView>(usrimage);
            wUserTextView = new WeakReference<TextView>(userName);
            this.isTextViewShow = isTextViewShow;
        }

        @Override
        public void receiveBriefUserInfo(BriefUserInfo userinfo, int cseq) {
            // The try also covers the Long cast below: a view with no tag gives null, whose
            // unboxing throws, and the exception is caught and logged.
            try {
                EaseImageView usrimage = null;
                if(wUserImageView!=null) usrimage = wUserImageView.get();
                TextView userName = null;
                if(wUserTextView!=null) userName = wUserTextView.get();

                if (userinfo == null || usrimage == null){
                    return;
                }
                long oldid = userinfo.userid ;
                long newid = (Long) usrimage.getTag(usrimage.getId()) ;
                // The view now stands for another user, for example tag 7 and a reply for user 5,
                // so the stale reply is dropped.
                if(oldid!=newid){
                    return;
                }

                if (usrimage.getContext() != null) {
                    GlideHelper.getRequestManager(usrimage.getContext())
                            .load(ImHelper.resolveUrl(userinfo.avatarurl))
                            .placeholder(R.drawable.im_default_portrait)
                            .into(usrimage);
                    usrimage.setViplevel(userinfo.viplevel);
                }
                // The name view is held separately and may be gone while the avatar view remains;
                // the avatar has already been updated by this point.
                if (userName == null) {
                    return;
                }
                if (isTextViewShow) {
                    userName.setVisibility(View.VISIBLE);
                    userName.setText(userinfo.nickname);
                } else {
                    userName.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * 通知改变后返回接口元器件数据时对view进行验证，如果发生在view上的tag已改变，则不处理。
     */
    private static class NickNameWeakObserver implements BriefUserInfoListener{
        WeakReference<TextView> wUserTextView;

        /**
         * Writes the same tag key as setTagInImageVIew, so both share one record of the view's
         * user id.
         */
        NickNameWeakObserver(TextView userName, long userId){
            super();
            userName.setTag(userName.getId(), userId);
            wUserTextView = new WeakReference<TextView>(userName);
        }

        @Override
        public void receiveBriefUserInfo(BriefUserInfo userinfo, int cseq) {
            try {
                TextView userName = null;
                if(wUserTextView!=null) userName = wUserTextView.get();

                if (userinfo == null || userName == null){
                    return;
                }
                long oldid = userinfo.userid ;
                long newid = (Long) userName.getTag(userName.getId()) ;
                if(oldid!=newid){
                    return;
                }

                // A null or empty nickname hides the view instead of showing blank text.
                if (null != userinfo && !TextUtils.isEmpty(userinfo.nickname)) {
                    userName.setVisibility(View.VISIBLE);
                    userName.setText(userinfo.nickname);
                } else {
                    userName.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * 返回的用户数据与请求的用户id一致且昵称不为空时才更新数据。
     */
    private static class NickNameWeakObserverLiveData implements BriefUserInfoListener{
        /**
         * Held weakly, so a pending lookup alone does not keep the LiveData reachable.
         */
        WeakReference<MutableLiveData<String>> wUserTextView;
        long wUserId;

        NickNameWeakObserverLiveData(MutableLiveData<String> liveData, long wUserId){
            super();
            this.wUserId = wUserId;
            wUserTextView = new WeakReference<MutableLiveData<String>>(liveData);
        }

        @Override
        public void receiveBriefUserInfo(BriefUserInfo userinfo, int cseq) {
            try {
                MutableLiveData<String> liveData = null;
                if (wUserTextView != null) liveData = wUserTextView.get();

                // Posts only when the LiveData is still reachable, the requested id is positive
                // and equals the reply's id, and the nickname is non-empty; a request for id 0
                // never posts.
                if (userinfo != null && liveData != null && wUserId > 0 && userinfo.userid == wUserId
                        && !TextUtils.isEmpty(userinfo.nickname)) {
                    liveData.postValue(userinfo.nickname);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
