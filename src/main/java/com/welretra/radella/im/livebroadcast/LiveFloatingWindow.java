/*
 * Shows a small floating avatar panel over the app while a voice live session runs, and ends that
 * session on request. show() stores the room, the host and the activity, builds the window and
 * view on first use, and registers for EventBus events. The panel is added only when a resumed
 * activity whose class name contains "WelretraActivity" appears while VoiceLiveState reports a
 * started live. It is removed when the live-room activity resumes. Tapping the avatar brings the
 * live task forward, and the close button or either event handler calls exitLiveRoom, which closes
 * locally and then sends the exit request.
 */
package com.welretra.radella.im.livebroadcast;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;

import core.infra.app.AppComponent;
import app.network.api.ApiSchedulers;

import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.request.RequestOptions;
import com.sytavik.welretra.lib.GlideHelper;
import com.sytavik.welretra.lib.event.NetStateEvent;
import com.sytavik.welretra.lib.lifecycle.ActivityTracker;
import com.sytavik.welretra.model.MResponse;
import com.sytavik.welretra.protocol.model.ExitLiveRoomParam;
import com.sytavik.welretra.repository.UserSessionManager;
import com.welretra.radella.im.ContactsManager;
import com.welretra.radella.im.ImResources;
import com.welretra.radella.im.livebroadcast.model.IntHolder;
import com.welretra.radella.im.livebroadcast.model.VoiceLiveState;
import com.welretra.radella.im.utils.ScreenUtils;
import com.welretra.uikit.UrlImageView;
import com.welretra.uikit.UserPortraitView;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 正在直播中的悬浮窗
 * 同时只对一个直播间有效
 */
public class LiveFloatingWindow {
    /**
     * Created lazily by getInstance(); the static exitLiveRoom also reaches the panel through it.
     */
    private static LiveFloatingWindow instance;

    /**
     * Activity from the latest show(). Null means the panel is inactive, which turns
     * requestExitLiveRoom into a no-op; removeFloatingView sets it back to null.
     */
    private FragmentActivity activity;
    /**
     * 悬浮窗是否正在显示
     */
    private boolean shown;
    /**
     * Taken from the first bound activity in initWindow and reused for later shows.
     */
    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;
    private View floatingView;
    private UserPortraitView portraitView;
    private ImageView closeButton;
    /**
     * Registered with ActivityTracker only once, guarded by the null check, and never removed
     * here, so resumes keep being observed after the panel is gone.
     */
    private ActivityTracker.ActivityListener activityListener;
    /**
     * 当前活跃的直播间的主播用户ID
     */
    private long hostUserId;
    /**
     * 当前活跃的直播间标题
     */
    private String roomTitle;
    /**
     * Room id that exitLiveRoom sends. A value of 0 or less means no room, in which case
     * exitLiveRoom only closes locally; stop() resets it to 0.
     */
    public static long liveRoomId;


    private LiveFloatingWindow(){

    }


    /**
     * Only a bind while activity is null builds the window parameters and view. Later binds just
     * retarget the activity and rebind the avatar to the new hostUserId, so fields must be
     * assigned before this call.
     */
    private void bindActivity(FragmentActivity activity){
        if(this.activity == null){
            initWindow(activity);
        }

        this.activity = activity;
        portraitView.bindUser(hostUserId, null);
        portraitView.useDefaultOrnamentStyle();
        portraitView.setDisableOrnament(true);
        // Image loading is configured from the application context rather than from the activity
        // being bound.
        portraitView.glideConfig = UrlImageView.GlideConfig.forContext(activity.getApplicationContext());
    }


    private void createFloatingView(Context applicationContext) {
        // Inflated with the application context and no parent; it is attached later by
        // windowManager.addView in onActivityStateChanged.
        floatingView = LayoutInflater.from(applicationContext).inflate(ImResources.LayoutResources.live_floating_view, null);

        ImageView giftImage = floatingView.findViewById(ImResources.IdResources.gift_image);
        portraitView = floatingView.findViewById(ImResources.IdResources.iv_userhead);
        closeButton = floatingView.findViewById(ImResources.IdResources.close);

        closeButton.setOnClickListener(v -> requestExitLiveRoom());

        portraitView.setOnClickListener(v -> bringVoiceLiveToFront(applicationContext));

        // The cast to Integer selects Glide's resource-id load rather than another overload.
        GlideHelper.getRequestManager(applicationContext).load((Integer)ImResources.DrawableResources.im_live_room_online).apply(new RequestOptions().format(DecodeFormat.PREFER_ARGB_8888)).into(giftImage);

        //监听进入、退出直播间页面的动作
        if(activityListener == null){
            // Only resumes are acted on; pauses are ignored.
            activityListener = new ActivityTracker.ActivityListener() {
                @Override
                public void onActivityResumed(Activity activity) {
                    onActivityStateChanged(activity);
                }

                @Override
                public void onActivityPaused(Activity activity) {

                }
            };
            ActivityTracker.getInstance().addListener(activityListener);
        }
    }


    /**
     * activity is cleared before anything else, so the panel counts as inactive even when the
     * window was never built. If removeView throws, for example for a view that was never added,
     * the exception is printed and shown and the EventBus registration stay as they were.
     */
    private void removeFloatingView(){
        try{
            activity = null;
            if(windowManager == null){
                return;
            }
            windowManager.removeView(floatingView);
            shown = false;
            EventBus.getDefault().unregister(this);
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }


    private boolean isSelfHost(){
        return hostUserId == UserSessionManager.getInstance(floatingView.getContext()).getUserId();
    }

    /**
     * Runs on the main thread; a non-null event whose connected flag is true requests leaving the
     * room.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onIMOffline(NetStateEvent event){
        if(event != null){
            if(event.connected){
                requestExitLiveRoom();
            }
        }
    }

    /**
     * A value of 1 ends the session, but only while the panel is on screen; every other value is
     * ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLiveRoomEvent(IntHolder value){
        if(value == null){
            return;
        }
        if(shown){
            //悬浮窗已显示
            if(value.value == 1){
                requestExitLiveRoom();
            }
        }
    }

    /**
     * TYPE_APPLICATION_PANEL needs a parent window token, which onActivityStateChanged fills in
     * just before addView.
     */
    private void initWindow(FragmentActivity activity){
        windowManager = activity.getWindowManager();

        layoutParams = new WindowManager.LayoutParams();

        layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;

        WindowManager.LayoutParams paramsT = layoutParams;
        paramsT.format = PixelFormat.RGBA_8888;
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.gravity = Gravity.RIGHT;

        ScreenUtils.getScreenHeight(activity);
        // Vertical offset of 180 dp, converted to pixels for this activity's display.
        layoutParams.y = (int)ScreenUtils.dpToPx(activity, 180);
        // NOT_FOCUSABLE leaves key input with the activity underneath, and LAYOUT_NO_LIMITS lets
        // the panel extend past the screen bounds.
        layoutParams.flags = (WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

        createFloatingView(activity.getApplicationContext());
    }


    /**
     * 先在这里请求退出直播房间，请求结果无论成功与否，都会关闭直播页面
     */
    public static Observable<MResponse<ApiSchedulers>> exitLiveRoom(Context applicationContext){
        // With no room id, no request is sent, but the live activity is still finished and the
        // panel removed.
        if(liveRoomId <= 0){
            //直播间id未初始化时不发请求
            LiveFloatingWindow.getInstance().finishAndClose();
            return Observable.just(MResponse.ofMessage(null, null));
        }

        // The id is copied into the request before finishAndClose, whose stop() resets liveRoomId
        // to 0, so the server still receives the room id.
        ExitLiveRoomParam req = new ExitLiveRoomParam();
        req.liveid = liveRoomId;
        req.userid = ContactsManager.getInstance().getCurrentUserIdFromSession();

        LiveFloatingWindow.getInstance().finishAndClose();
        // The context's application context must implement AppComponent. flatMap passes the
        // response through unchanged and only clears liveRoomId again when the code is 0.
        return ((AppComponent)applicationContext.getApplicationContext()).apiService().exitLiveRoom(req)
                .flatMap(new Function<MResponse<ApiSchedulers>, ObservableSource<MResponse<ApiSchedulers>>>() {
                    @Override
                    public ObservableSource<MResponse<ApiSchedulers>> apply(MResponse<ApiSchedulers> objectMResponse) throws Exception {
                        if(objectMResponse.getCode() == 0){
                            //退出直播间成功
                            liveRoomId = 0;
                        }
                        return Observable.just(objectMResponse);
                    }
                });
    }


    /**
     * 关闭直播间界面，并移除悬浮窗
     */
    private void finishAndClose(){
        // Finishes the bound activity if there is one, then stop() clears the room id and takes
        // the panel down.
        if(activity != null){
            activity.finish();
        }
        stop();
    }


    public void show(FragmentActivity activity, long roomId, long hostUserId, String roomTitle) {
        try{
            // Room, host and title are stored before bindActivity so the avatar binds to the new
            // host. Any exception from binding or from EventBus registration is printed, and the
            // fields already assigned stay set.
            liveRoomId = roomId;
            this.hostUserId = hostUserId;
            this.roomTitle = roomTitle;
            bindActivity(activity);
            EventBus.getDefault().register(this);
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }


    public void stop(){
        liveRoomId = 0;
        removeFloatingView();
    }


    private void onActivityStateChanged(Activity activity){
        // Class names are matched by substring, so any activity whose name contains the text is
        // treated the same way.
        String className = activity.getComponentName().getClassName();

        if(className.contains("WelretraActivity")){
            boolean liveStarted = VoiceLiveState.isStarted();

            if(!shown && liveStarted){
                //开始直播流程了，并且悬浮窗还没有显示
                layoutParams.token = activity.getWindow().getDecorView().getWindowToken();
                windowManager.addView(floatingView, layoutParams);
                shown = true;
            }else if(shown && !liveStarted){
                // The live has ended while the panel is still on screen, so the room is left as
                // well.
                requestExitLiveRoom();
            }
        }
        else if(className.contains("VoiceLiveActivity")){
            if(shown){
                // Returning to the live-room screen takes the panel down, which also clears
                // activity and unregisters from EventBus.
                removeFloatingView();
            }
        }
    }


    private void requestExitLiveRoom(){
        if(activity == null){
            //悬浮窗未激活
            return;
        }
        // exitLiveRoom runs synchronously here, so the activity is finished and the panel removed
        // before the request starts. The request itself runs on the IO scheduler, and both its
        // response and any error are discarded.
        exitLiveRoom(activity)
                .toFlowable(BackpressureStrategy.LATEST)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(new Consumer<MResponse<ApiSchedulers>>() {
                    @Override
                    public void accept(MResponse<ApiSchedulers> objectMResponse) throws Exception {
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                    }
                });

    }


    public static LiveFloatingWindow getInstance(){
        if(instance == null){
            instance = new LiveFloatingWindow();
        }
        return instance;
    }

    /**
     * Scans the running tasks for one whose base activity's short name contains
     * "VoiceLiveActivity" and moves the first match to the front with MOVE_TASK_WITH_HOME. Returns
     * true only in that case, and false when nothing matches or any exception is thrown.
     */
    public boolean bringVoiceLiveToFront(Context mContext) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                ActivityManager activityManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
                List<ActivityManager.RunningTaskInfo> recentTasks = activityManager.getRunningTasks(Integer.MAX_VALUE);
                for (int i = 0; i < recentTasks.size(); i++) {
                    ActivityManager.RunningTaskInfo runningTaskInfo = recentTasks.get(i);
                    if (runningTaskInfo.baseActivity.toShortString().contains("VoiceLiveActivity")) {
                        activityManager.moveTaskToFront(runningTaskInfo.id, ActivityManager.MOVE_TASK_WITH_HOME);
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }


    public boolean isShowing(){
        return shown;
    }

}
