/*
 * Shows reward-gift notifications one at a time inside a RelativeLayout. addGift pushes a gift
 * info and drawable pair onto a stack and asks the inner GiftTipsQueue to schedule. scheduleNext
 * posts a message to a main-looper handler only while no tip is showing, and the handler's
 * showNext pops a pair, inflates a layout chosen by effect level and plays a scale animation on
 * its count badge. When that animation ends, removeAfterDelay clears the container after a
 * level-dependent delay, resets the isShowing flag and calls scheduleNext again, so the queue
 * drains one tip after another.
 */
package com.welretra.radella.im.livebroadcast;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.im.live.gift.model.RewardGiftInfo;
import app.locale.ArabicCheck;

import com.welretra.radella.im.BaseChatViewModel;
import com.welretra.radella.im.ImResources;
import com.welretra.radella.im.utils.ScreenUtils;
import com.welretra.radella.im.utils.UserNavigator;
import com.welretra.uikit.UrlImageView;
import com.welretra.uikit.UserPortraitView;

import io.reactivex.disposables.Disposable;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Stack;

public class GiftTipsManager {
    private static final long DISPLAY_SECONDS = 12;
    private RelativeLayout container;
    private BaseChatViewModel context;
    /**
     * Pending gifts in last-in, first-out order: if A and then B are pushed while a tip is
     * showing, the next pop shows B before A.
     */
    private Stack<Pair<RewardGiftInfo, Drawable>> giftQueue;

    private GiftTipsQueue tipsQueue;
    /**
     * Clear delay in milliseconds per effect level; removeAfterDelay falls back to the level 1
     * entry for any level not in the map.
     */
    private HashMap<Integer, Long> durations;

    public GiftTipsManager(BaseChatViewModel context, RelativeLayout container) {
        durations = new HashMap<>();
        this.context = context;
        this.container = container;
        giftQueue = new Stack<>();
        // The manager keeps strong references to the layout, view model and stack, which keeps the
        // queue's weak references reachable for as long as the manager is.
        tipsQueue = new GiftTipsQueue(giftQueue, container, context);
        initDurations();
    }

    /**
     * Delay before a finished tip is cleared, keyed by effectLevel: 1 is 3 s, 2 is 6 s and 3 is 10 s.
     */
    private void initDurations() {
        durations.put(1, 3000L);
        durations.put(2, 6000L);
        durations.put(3, 10 * 1000L);
    }

    public void addGift(Pair<RewardGiftInfo, Drawable> gift) {
        // A null pair, a null info or a null drawable is dropped before it reaches the stack.
        if (gift == null || gift.first == null || gift.second == null) return;
        giftQueue.push(gift);
        // If a tip is already showing, this only leaves the gift on the stack; removeAfterDelay
        // picks it up when the current tip is cleared.
        tipsQueue.scheduleNext();
    }

    /***
     * 礼物队列
     */
    private class GiftTipsQueue {
        private WeakReference<Stack<Pair<RewardGiftInfo, Drawable>>> queueRef;
        private WeakReference<RelativeLayout> layoutRef;
        private WeakReference<BaseChatViewModel> contextRef;
        private Handler handler;
        /**
         * Set by scheduleNext before posting and cleared only by removeAfterDelay, so a new show
         * message is posted only after the current tip has been removed.
         */
        private boolean isShowing;
        private int activeCount;
        private int MSG_SHOW_NEXT = 1101;
        private Disposable disposable;

        public GiftTipsQueue(Stack<Pair<RewardGiftInfo, Drawable>> queue, RelativeLayout layout, BaseChatViewModel context) {
            queueRef = new WeakReference<>(queue);
            layoutRef = new WeakReference<>(layout);
            contextRef = new WeakReference<>(context);
            initHandler();
        }

        /**
         * Synchronized so two callers on different threads cannot both see isShowing false and
         * post two messages; the flag is set before posting for the same reason.
         */
        private synchronized void scheduleNext() {
            Stack<Pair<RewardGiftInfo, Drawable>> queue = queueRef.get();
            if (queue != null && !queue.isEmpty() && !isShowing) {
                isShowing = true;
                handler.sendEmptyMessage(MSG_SHOW_NEXT);
            }
        }

        private void initHandler() {
            // The handler runs on the main looper, so showNext inflates and animates views on the
            // UI thread whichever thread called addGift. It ignores msg.what and treats every
            // message as a show request.
            handler = new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(final Message msg) {
                    super.handleMessage(msg);
                    showNext();
                }
            };
        }

        public void showNext() {
            if (queueRef == null || queueRef.get() == null ||
                    layoutRef == null || layoutRef.get() == null) return;
            Stack<Pair<RewardGiftInfo, Drawable>> queue = queueRef.get();
            RelativeLayout container = layoutRef.get();
            if (queueRef == null || layoutRef == null) return;
            if (queue != null && !queue.isEmpty() && container != null) {
                // Pops one gift per message; the next one waits for removeAfterDelay to call
                // scheduleNext.
                Pair<RewardGiftInfo, Drawable> pair = queue.pop();
                View view = createGiftView(container.getContext(), pair);
                if (view != null) animateScaleIn(view, container, pair.first);
            }
        }

        /***
         * 根据不同略舞类型，做不同的处理
         */
        private void removeAfterDelay(final RelativeLayout container, RewardGiftInfo info) {
            // Posted on the container, so the clear runs on the UI thread after the delay.
            // Example: effectLevel 2 waits 6000 ms, while effectLevel 5 has no entry and waits the
            // 3000 ms of level 1. Clearing isShowing before scheduleNext is what lets the next
            // stacked gift through.
            container.postDelayed(() -> {
                container.removeAllViews();
                container.setVisibility(View.GONE);
                isShowing = false;
                scheduleNext();
            },  durations.containsKey(info.effectLevel)
                    ? durations.get(info.effectLevel) : durations.get(1));
        }

        private void animateSlideIn(final View view, final RelativeLayout container) {
            final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.ALIGN_PARENT_END);
            container.addView(view, params);
            container.setVisibility(View.VISIBLE);
            final int offset = ScreenUtils.getScreenWidth(view.getContext()) / 2 + 200;
            TranslateAnimation animation = null;
            if (ArabicCheck.isArabic(view.getContext())) {
                animation = new TranslateAnimation(
                        -offset, ScreenUtils.getScreenWidth(view.getContext()) + offset, 0, 0);
            } else {
                animation = new TranslateAnimation(
                        offset, -ScreenUtils.getScreenWidth(view.getContext()) - offset, 0, 0);
            }
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    activeCount += 1;
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    final RelativeLayout targetContainer = layoutRef.get();
                    if (targetContainer == null) return;
                    targetContainer.removeView(view);
                    activeCount -= 1;
                    if (activeCount <= 0) {
                        targetContainer.removeAllViews();
                        targetContainer.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            animation.setDuration(DISPLAY_SECONDS * 1000);
            view.startAnimation(animation);
        }

        /**
         * Only the count badge is animated. Each 500 ms cycle scales it from 0 to full size around
         * a pivot at 150% of its own width and height, and the number of cycles equals the gift
         * count stored in the badge's tag. Example: count 3 gives repeatCount 2, three cycles over
         * 1.5 s, with the text going 1, 2, 3; a missing tag or 0 gives one cycle. When the last
         * cycle ends, the tip is handed to removeAfterDelay.
         */
        private void animateScaleIn(final View view, final RelativeLayout container, final RewardGiftInfo giftInfo) {
            final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.ALIGN_PARENT_START);
            container.addView(view, params);
            container.setVisibility(View.VISIBLE);
            final View giftCountLayout = view.findViewById(ImResources.IdResources.gitf_count_layout);
            final TextView countText = view.findViewById(ImResources.IdResources.count);
            ScaleAnimation animation = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f,
                    Animation.RELATIVE_TO_SELF, 1.5f, Animation.RELATIVE_TO_SELF, 1.5f);
            animation.setAnimationListener(new Animation.AnimationListener() {
                // Starts at 1 to match the text createGiftView sets, and each repeat shows the
                // next number.
                int count = 1;

                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    removeAfterDelay(container, giftInfo);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                    countText.postDelayed(() ->
                            countText.setText(String.valueOf(++count)), 10);
                }
            });
            final Object times = giftCountLayout.getTag(ImResources.IdResources.gitf_count_layout);
            int repeatCount = 1;
            if (times != null) repeatCount = (Integer) times;
            if (repeatCount == 0) repeatCount = 1;
            animation.setDuration(500L);
            animation.setFillAfter(true);
            animation.setRepeatCount(repeatCount - 1);
            giftCountLayout.startAnimation(animation);
        }

        /**
         * Builds the tip view and returns null if any step throws; showNext then adds nothing for
         * that gift.
         */
        private View createGiftView(Context context, Pair<RewardGiftInfo, Drawable> info) {
            try {
                // Effect levels other than 1, 2 and 3 use the first layout.
                int layoutId = ImResources.LayoutResources.im_reward_gift_tips1;
                switch (info.first.effectLevel) {
                    case 1:
                        layoutId = ImResources.LayoutResources.im_reward_gift_tips1;
                        break;
                    case 2:
                        layoutId = ImResources.LayoutResources.im_reward_gift_tips2;
                        break;
                    case 3:
                        layoutId = ImResources.LayoutResources.im_reward_gift_tips3;
                        break;
                    default:
                        break;
                }
                // Inflated with no parent, so animateScaleIn supplies the layout params when it
                // adds the view.
                View view = LayoutInflater.from(context).inflate(layoutId, null);
                UserPortraitView portrait = view.findViewById(ImResources.IdResources.header);
                portrait.bindUser(info.first.userId, null);
                portrait.glideConfig = UrlImageView.GlideConfig.forContext(context);
                // Tapping the portrait opens the sender's user card. If the view's activity is not
                // a VoiceLiveActivity, the cast throws and the exception is caught and printed
                // here.
                portrait.setOnClickListener(v -> {
                    try {
                        VoiceLiveActivity liveActivity =
                                (VoiceLiveActivity) UserNavigator.getActivity(view.getContext());
                        LiveRoomMenuHelper.showUserCardDialog(liveActivity,info.first.userId);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                });
                ((TextView) view.findViewById(ImResources.IdResources.reward_text)).setText(info.first.nickname);
                ((ImageView) view.findViewById(ImResources.IdResources.reward_image))
                        .setImageDrawable(info.second);
                ((TextView) view.findViewById(ImResources.IdResources.receiver))
                        .setText(info.first.nickName);
                ((TextView) view.findViewById(ImResources.IdResources.count))
                        .setText(String.valueOf(1));
                // The gift count travels to animateScaleIn as a tag keyed by the badge id, where
                // it sets the number of scale cycles.
                view.findViewById(ImResources.IdResources.gitf_count_layout).
                        setTag(ImResources.IdResources.gitf_count_layout, info.first.count);
                return view;
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return null;
        }
    }
}
