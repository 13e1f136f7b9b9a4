/*
 * Draws a touch overlay for a card video, made of a play icon, a tip text, and a fast-forward or
 * back icon with a seek preview. The host sets the playback state through updatePlayState or
 * showReplayTip, which choose the icons and texts, and setState arms a three-second timer that
 * hides all children while playing. Touches go through dispatchTouch. A horizontal move past the
 * touch slop while playing becomes a drag that previews a target time and, on release, asks the
 * delegate to seek by percent. A release without a drag acts as a tap through onClick, and taps on
 * the play icon report the state code to the delegate.
 */
package com.welretra.radella.player;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.core.view.ViewCompat;

import com.welretra.radella.R;

public class CardPlayerGuideView extends ConstraintLayout implements View.OnClickListener {
    /**
     * Public codes passed to updatePlayState; STATE_REPLAY is set only inside this class, by
     * showReplayTip.
     */
    public static final int STATE_STOP = 0;
    public static final int STATE_PLAYING = 1;
    public static final int STATE_PAUSE = 2;
    private static final int STATE_REPLAY = 3;

    /**
     * Receives play actions and seek requests; while its isValid returns true, taps and drags on
     * the overlay are ignored.
     */
    private PlayerGuideView.GuideDelegate delegate;

    private boolean landscapeMode = false;
    /**
     * Starts at -1, which matches no code, so nothing counts as playing until a state is set.
     */
    private int state = -1;

    private long duration = 0;
    private long position = 0;
    private long bufferedPosition = 0;

    /**
     * Keeps hideTipRunnable from being posted twice; it is cleared both when the runnable runs and
     * when it is cancelled.
     */
    private boolean tipScheduled = false;
    private Runnable hideTipRunnable = () -> {
        tipScheduled = false;
        setChildrenVisible(false);
    };

    /**
     * Read here and read again in onFinishInflate; a horizontal move shorter than this is not a
     * drag.
     */
    private int touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    private boolean dragging = false;
    /**
     * A drag across the whole view width maps to the full duration.
     */
    private int getDragMaxWidth() {
        return getWidth();
    }

    /**
     * With animation the hide timer is restarted, and it only arms while playing; without
     * animation every child is hidden at once.
     */
    private void setState(int state, boolean animation) {
        this.state = state;
        if (animation) {
            cancelHideTip();
            scheduleHideTip();
        } else {
            cancelHideTip();
            hideTipRunnable.run();
        }
    }
    /**
     * Switches to the seek overlay and picks the forward or backward image from the drag
     * direction.
     */
    private void setForwardBackIcon(boolean isForward){
        showForwardBackOverlay();
        if(isForward){
            ((ImageView)findViewById(R.id.play_forward_back)).setImageResource(R.drawable.fast_forward);
        }else{
            ((ImageView)findViewById(R.id.play_forward_back)).setImageResource(R.drawable.fast_backward);
        }
    }
    private void setOverlayVisible(boolean tipOverlay) {
        findViewById(R.id.play_forward_back).setVisibility(INVISIBLE);
        findViewById(R.id.tip_forward_back).setVisibility(INVISIBLE);
        findViewById(R.id.play_icon).setVisibility(VISIBLE);
        if (tipOverlay) {
            findViewById(R.id.tip_txtview).setVisibility(VISIBLE);
        } else {
            findViewById(R.id.tip_txtview).setVisibility(INVISIBLE);
        }
    }

    private CardPlayerGuideView applyOverlayVisible(boolean tipOverlay) {
        setOverlayVisible(tipOverlay);
        return this;
    }

    private CardPlayerGuideView setTipText(int tipTxtRes) {
        TextView tip_txtview = findViewById(R.id.tip_txtview);
        // A resource id of 0 or less hides the tip with GONE and keeps its old text; a later
        // applyOverlayVisible(true) makes that old text visible again.
        tip_txtview.setVisibility(tipTxtRes > 0 ? VISIBLE : GONE);
        if (tipTxtRes > 0) {
            tip_txtview.setText(tipTxtRes);
        }
        return this;
    }

    private void scheduleHideTip() {
        if (STATE_PLAYING == state && !tipScheduled) {
            tipScheduled = true;
            postDelayed(hideTipRunnable, 3000);
        }
    }

    private void cancelHideTip() {
        if (tipScheduled) {
            removeCallbacks(hideTipRunnable);
            tipScheduled = false;
        }
    }

    /**
     * Maps the state to the code sent to onGuideAction; STATE_PAUSE and the initial -1 both fall
     * through to 2.
     */
    private int getStateCode() {
        switch (state) {
            case STATE_STOP:
                return 0;
            case STATE_PLAYING:
                return 1;
            case STATE_REPLAY:
                return 3;
        }
        return 2;
    }

    protected boolean isRtl() {
        return ViewCompat.getLayoutDirection(this) == View.LAYOUT_DIRECTION_RTL;
    }

    private void showForwardBackOverlay(){
        findViewById(R.id.play_forward_back).setVisibility(VISIBLE);
        findViewById(R.id.tip_forward_back).setVisibility(VISIBLE);
        findViewById(R.id.play_icon).setVisibility(INVISIBLE);
        findViewById(R.id.tip_txtview).setVisibility(INVISIBLE);
    }
    private void showTipOverlay(){
        setOverlayVisible(true);
    }

    /**
     * Unknown values keep the current state but still go through setState, so the hide timer is
     * restarted or the children are hidden.
     */
    public CardPlayerGuideView updatePlayState(int statusValue, boolean animation) {
        int effectiveState = statusValue;
        switch (statusValue) {
            case STATE_PLAYING:
                // setTipText(0) hides the tip and applyOverlayVisible(true) shows it again, so the
                // tip keeps whatever text it last had.
                setTipText(0).setPlayIconRes(R.mipmap.play_pause).applyOverlayVisible(true);
                break;
            case STATE_PAUSE:
                setTipText(0).setPlayIconRes(R.mipmap.play_play).applyOverlayVisible(true);
                break;
            case STATE_STOP:
                setTipText(0).setPlayIconRes(R.mipmap.play_play).applyOverlayVisible(false);
                // When stopped, the play icon shows only on a mobile network, overriding the
                // visible icon set just above.
                if (CardVideoView.isNotMobileNetwork(getContext())) {
                    findViewById(R.id.play_icon).setVisibility(INVISIBLE);
                } else {
                    findViewById(R.id.play_icon).setVisibility(VISIBLE);
                }
                break;
            default:
                effectiveState = state;
                break;
        }

        setState(effectiveState, animation);
        return this;
    }

    @Override
    public boolean canScrollVertically(int direction) {
        // In landscape the view reports vertical scrollability for either direction.
        if (isLandscapeMode()) {
            return true;
        }
        return super.canScrollVertically(direction);
    }

    public boolean isLandscapeMode() {
        return landscapeMode;
    }

    @Override
    public void onClick(View v) {
        // A tap on the overlay itself comes from dispatchTouch and only toggles the tip while
        // playing with the delegate not valid. A visible tip is hidden at once, and a hidden one
        // is shown with the timer restarted.
        if (v == this) {

                if (dragging) {
                    return;
                }
                if (state != STATE_PLAYING || delegate.isValid()) {
                    return;
                }
                if (findViewById(R.id.tip_txtview).getVisibility() == View.VISIBLE) {
                    cancelHideTip();
                    hideTipRunnable.run();
                } else {
                    cancelHideTip();
                    showTipOverlay();
                    scheduleHideTip();
                }


        } else if (delegate != null) {
            // Clicks on the play icon forward the state code unless a drag is in progress or the
            // delegate is valid.
            if (!dragging && !delegate.isValid()) {
                delegate.onGuideAction(getStateCode());
            }
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // All touch handling goes through dispatchTouch; super.onTouchEvent is not called.
        return dispatchTouch(event);
    }

    public void setDelegate(PlayerGuideView.GuideDelegate delegate) {
        this.delegate = delegate;
        // Only the play icon gets a click listener here; taps on the overlay itself arrive through
        // dispatchTouch.
        findViewById(R.id.play_icon).setOnClickListener(this);
    }

    public void setLandscapeMode(boolean landscapeMode) {
        this.landscapeMode = landscapeMode;
    }

    private CardPlayerGuideView setPlayIconRes(int res) {
        ImageView play_icon = findViewById(R.id.play_icon);
        play_icon.setImageResource(res);
        return this;
    }

    public void setPlayStateAnimated(int statusValue) {
        updatePlayState(statusValue, true);
    }

     public CardPlayerGuideView setPlayStateVisible(int statusValue) {
        return updatePlayState(statusValue, true);
    }

    public void refreshProgress() {
        setProgress(position, bufferedPosition);
    }

    public void setProgress(long played, long secondProgress) {
        // Negative inputs clamp to 0, and the buffered position is kept for refreshProgress.
        this.position = played < 0 ? 0 : played;
        this.bufferedPosition = secondProgress < 0 ? 0 : secondProgress;
        updateTipText(this.position, R.id.played_txtview);
    }

    /**
     * 设置播放总时长，毫秒
     *
     * @param total
     */
    public void setDuration(long total) {
        this.duration = total < 0 ? 0 : total;
        updateTipText(this.duration, R.id.duration_txtview);
    }

    private String formatProgress(long pos, long dur) {
        return formatTime(pos) + "/" + formatTime(dur);
    }

    /**
     * 设置播放总时长与当前时长
     *
     * @param played
     * @param secondProgress
     * @param duration
     */
    public void setProgressWithBuffer(long played, long secondProgress, long duration) {
        this.duration = duration < 0 ? 0 : duration;
        this.position = played < 0 ? 0 : played;
        this.bufferedPosition = secondProgress < 0 ? 0 : secondProgress;
        updateTipText(this.position, R.id.played_txtview);
    }

    /**
     * Rewrites the tip as position/duration from the fields, but only while playing with the tip
     * visible, so a hidden or replay tip keeps its text.
     */
    private void updateTipText(long newPosition, int sourceId) {
        if (state == STATE_PLAYING && findViewById(R.id.tip_txtview).getVisibility() == View.VISIBLE) {
            ((TextView)findViewById(R.id.tip_txtview)).setText(formatProgress(position, duration));
        }
    }

    /**
     * 3725000 ms gives 3725 s, 5 s left over, 62 min, 2 min left over and 1 hour, so "1:02:05";
     * 125000 ms gives "2:05". The leading field is never zero-padded.
     */
    private String formatTime(long timeMs) {
        long sec = timeMs / 1000;
        long left_sec = sec % 60;
        long min = sec / 60;
        long left_min = min % 60;
        long hour = min / 60;

        if (hour > 0) {
            return String.format("%d:%02d:%02d", hour, left_min, left_sec);
        } else {
            return String.format("%d:%02d", left_min, left_sec);
        }
    }

    private void setChildrenVisible(boolean visible) {
        for (int i = 0; i < getChildCount(); i++) {
            View v = getChildAt(i);
            v.setVisibility(visible ? VISIBLE : INVISIBLE);
        }
    }

    private void onDragProgress(float change, boolean commit){
        // Nothing happens for a zero duration, which also keeps the percent below from dividing by
        // zero.
        if(duration > 0){
            long adjustedDuration = duration;
            if(adjustedDuration - 3000 > 0){
                adjustedDuration = adjustedDuration - 3000;//末尾3秒不让用户拖动
            }
            // With position 10000, a 200 px drag, duration 60000 and width 1000, the target is
            // 10000 + 200 * 60000 / 1000 = 22000. That is under the 57000 cap, and the committed
            // percent is 22000 * 100 / 60000, truncated to 36.
            long toDuration = (long)( position + change * duration / getDragMaxWidth());
            toDuration = toDuration> adjustedDuration? adjustedDuration:toDuration;
            toDuration = toDuration<0? 0 : toDuration;
            ((TextView)findViewById(R.id.tip_forward_back)).setText(formatProgress(toDuration, duration));
            // Only the release commits a seek; moves just update the preview text.
            if(commit) {
                if(delegate != null) {
                    delegate.onSeekToPercent( (int)(toDuration * 100 * 1.0f / duration));
                }
            }
        }
    }

    /**
     * The first move fixes the icon direction for the whole drag, and every move keeps the parent
     * from intercepting.
     */
    private boolean onHorizontalDrag(float horizontalChange){
        if(!dragging){
            dragging =true;
            setForwardBackIcon(horizontalChange > 0);
        }
        onDragProgress(horizontalChange,false);
        getParent().requestDisallowInterceptTouchEvent(true);
        return true;
    }

    /**
     * A value of -1 means no down point is recorded; a move without one is treated as a new down.
     */
    float downX = -1;
    float downY = -1;
    private boolean dispatchTouch(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                cancelHideTip();
                return onTouchDown(ev);

            case MotionEvent.ACTION_MOVE:
                if (downX == -1 || downY == -1) {
                    return onTouchDown(ev);
                } else {
                    float currentX = ev.getX();
                    float currentY = ev.getY();
                    float eventX = currentX - downX;
                    // Vertical motion beyond the slop, or horizontal motion under it, hands the
                    // gesture back to the parent without dragging.
                    if (Math.abs(currentY - downY) > touchSlop
                            || Math.abs(eventX) < touchSlop) {
                        //不处理
                        cancelHideTip();
                        getParent().requestDisallowInterceptTouchEvent(false);
                        return false;
                    }

                    if(state == STATE_PLAYING){
                        return onHorizontalDrag(eventX);
                    }
                }
                return false;

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // Cancel is handled like up, so a cancelled gesture without a drag still reaches
                // onClick.
                scheduleHideTip();
                boolean handled = onTouchUp(ev);
                if (!handled) {
                    onClick(this);
                }
                return handled;
        }
        return false;
    }

    private boolean onTouchDown(MotionEvent event) {
        boolean handled = false;
        downX = event.getX();
        downY = event.getY();
        // A drag left over from an unfinished gesture is ended and the normal tip overlay
        // restored.
        if(dragging) {
            dragging = false;
            showTipOverlay();
            getParent().requestDisallowInterceptTouchEvent(false);
        } else if (!delegate.isValid() && state == STATE_PLAYING) {
            // The gesture is claimed only while playing with the delegate not valid. By Android
            // touch rules, returning false on a down means the rest of the gesture, including the
            // tap on release, does not reach this view.
            getParent().requestDisallowInterceptTouchEvent(true);
            handled = true;
        }
        return handled;
    }

    private boolean onTouchUp(MotionEvent event) {
        if (dragging && downX != -1) {
            // Commits the seek from the total horizontal distance since the down.
            onDragProgress(event.getX() - downX, true);
        }
        boolean wasDragged = dragging;
        dragging = false;
        downX = -1;
        downY = -1;
        getParent().requestDisallowInterceptTouchEvent(false);
        // After a drag the overlay hides at once; a plain release returns false so dispatchTouch
        // treats it as a tap.
        if (wasDragged) {
            cancelHideTip();
            hideTipRunnable.run();
        }
        return wasDragged;
    }

    public CardPlayerGuideView(Context context) {
        super(context);
    }

    public CardPlayerGuideView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CardPlayerGuideView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
    public void setPlayState(int state,boolean animation){
        updatePlayState(state,animation);
    }

    /**
     * The hide timer does not arm because the state is not playing, so the replay tip stays until
     * the state changes.
     */
    public CardPlayerGuideView showReplayTip(int error_res) {
        setTipText(error_res).setPlayIconRes(R.mipmap.play_replay);
        setState(STATE_REPLAY, true);
        showTipOverlay();
        return this;
    }
}
