/*
 * Gets the user into a voice live room before opening it. onCreate reads conversationId from the
 * intent, registers one observer for join results, then checks the record-audio permission. Once
 * the permission is granted, either at once or in onRequestPermissionsResult, reopenOrJoinRoom
 * reopens the room LiveFloatingWindow already holds, or leaves it and joins the requested one. All
 * join outcomes come back through that single observer: success opens VoiceLiveActivity and
 * finishes, password errors open a dialog, and other errors show a toast and finish. The observer
 * must be registered before any join is sent so no result is missed.
 */
package com.welretra.radella.im.livebroadcast;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import app.network.api.ApiSchedulers;
import app.locale.ToastUtil;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.sytavik.welretra.lib.ui.LoginGuardActivity;
import com.sytavik.welretra.model.Resource;
import com.welretra.radella.im.ImResources;
import com.welretra.radella.im.livebroadcast.password.VerifyPasswordDialog;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;

import io.reactivex.BackpressureStrategy;
import io.reactivex.schedulers.Schedulers;

@Route(path = "/im/joinliveroom")
public class JoinLiveRoomActivity extends LoginGuardActivity {

    /**
     * Set by ARouter.inject in onCreate from the launch intent. It stays 0 if nothing was passed.
     */
    @Autowired
    public long conversationId;

    private static final String[] PERMISSIONS = {"android.permission.RECORD_AUDIO"};

    /**
     * Matched in onRequestPermissionsResult to recognise the answer to checkPermissions' request.
     */
    private static final int REQUEST_RECORD_AUDIO = 22;

    private VoiceLiveRoomViewModel viewModel;
    private Activity hostActivity;

    private void openLiveRoom() {
        VoiceLiveActivity.launch(conversationId);
    }

    private void observeJoinResult() {
        // Tied to this activity's lifecycle. LOADING is ignored so the progress stays up. A
        // password error returns without finishing so the dialog can stay open. Every other case,
        // including a null resource or an unhandled error, falls through to hide progress, show a
        // toast and finish.
        viewModel.getJoinResult().observe(this, new Observer<Resource<ApiSchedulers>>() {
            @Override
            public void onChanged(@Nullable Resource<ApiSchedulers> r) {
                String message = null;
                if (r != null) {
                    switch  (r.status) {
                        case LOADING:
                            return;
                        case SUCCESS:
                            openLiveRoom();
                            finish();
                            return;
                        case ERROR:
                            message = r.message;
                            if (handleJoinError(r.code, message)) {
                                return;
                            }
                            break;
                    }
                }
                // Here message is null unless an error carried one, so showJoinFailure falls back
                // to the generic failure text.
                hideProgress();
                showJoinFailure(message);
                finish();
            }//onChanged()
        });
    }

    private void leaveCurrentRoomThenJoin() {
        showProgress();
        // Leaves any current live room first; the join request is sent only after the exit
        // succeeds, and a failed exit goes to the join result's observer as an error. The
        // subscription is disposed on ON_DESTROY. The success path joins with an empty password,
        // and a protected room answers with 305006 or 305007.
        LiveFloatingWindow.exitLiveRoom(this)
                .toFlowable(BackpressureStrategy.LATEST)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this,
                        Lifecycle.Event.ON_DESTROY)))
                .subscribe(resp -> submitPassword(null),
                        throwable -> viewModel.getJoinResult().postValue(Resource.<ApiSchedulers>error(null, null)));
    }//leaveCurrentRoomThenJoin()

    /**
     * Example: if the floating window holds room 42 and conversationId is 42, the room reopens
     * without a new join. If it holds 0 or another id, the current room is left first and then the
     * join is sent.
     */
    private void reopenOrJoinRoom() {
        long liveRoomId = LiveFloatingWindow.liveRoomId;
        if (liveRoomId > 0 && liveRoomId == conversationId) {
            openLiveRoom();
            finish();
        } else {
            leaveCurrentRoomThenJoin();
        }
    }

    /**
     * Turns null or empty input into "" so the view model always gets a non-null password.
     * leaveCurrentRoomThenJoin passes null on the first attempt.
     */
    private void submitPassword(String password) {
        if (TextUtils.isEmpty(password)) {
            password = "";
        }
        viewModel.joinLiveRoom(conversationId, password);
    }




    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        rtlThemeEnabled = false;
        applyPortraitOrientation();
        super.onCreate(savedInstanceState);
        hostActivity = this;
        setContentView(ImResources.LayoutResources.activity_join_liveroom);
        // Must run before reopenOrJoinRoom, since that reads conversationId.
        ARouter.getInstance().inject(this);
        viewModel = ViewModelProviders.of(this).get(VoiceLiveRoomViewModel.class);

        observeJoinResult();
        // When this returns false, the system permission prompt is showing and the flow resumes in
        // onRequestPermissionsResult.
        if(checkPermissions(PERMISSIONS, REQUEST_RECORD_AUDIO)) {
            reopenOrJoinRoom();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // Any single denied permission shows a tip toast and closes the screen without joining.
        if (requestCode == REQUEST_RECORD_AUDIO){
            boolean hasPermission = true;
            if(grantResults != null && grantResults.length > 0) {
                for (int i=0; i < grantResults.length; i++){
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED){
                        hasPermission = false;
                        break;
                    }
                }
            }

            if (!hasPermission){
                ToastUtil.showToastRes(hostActivity, ImResources.StringResources.im_permission_tips);
                finish();
            }else{
                reopenOrJoinRoom();
            }
        }
    }

    /**
     * Falls back to the generic join-failure string when the server gave no message.
     */
    private void showJoinFailure(String message) {
        if (TextUtils.isEmpty(message)) {
            message = getString(ImResources.StringResources.im_join_fail);
        }
        ToastUtil.showToast(hostActivity, message);
    }

    /**
     * Navigates by route and carries conversationId as the extra that the injector reads in
     * onCreate.
     */
    public static void launch(long conversationId) {
        ARouter.getInstance().build("/im/joinliveroom")
                .withLong("conversationId", conversationId)
                .navigation();

    }

    //返回值为 true 已经有了权限，返回值为 false 还没有权限
    public boolean checkPermissions(String[] permissions, int requestCode){
        // If even one permission is missing, all listed permissions are requested together, and
        // the answer arrives in onRequestPermissionsResult with requestCode.
        boolean hasPermission = true;

        for (String permission : permissions){
            if(ContextCompat.checkSelfPermission(this,permission) != PackageManager.PERMISSION_GRANTED){
                hasPermission = false;
            }
        }

        if(!hasPermission){
            ActivityCompat.requestPermissions(this, permissions, requestCode);
            return false;
        } else {
            return true;
        }
    }


    // error codes 305006 and 305007 ask for the room password
    private boolean handleJoinError(int errorCode, String message) {
        // Returns true when the error is handed to the password dialog. Each submitted password
        // re-sends the join, and the result comes back through observeJoinResult's observer. 305007
        // also shows the server message first.
        if (errorCode != 305006 &&
                errorCode != 305007) {
            return false;
        }
        // Hides the progress so the password dialog can be used.
        hideProgress();
        if (errorCode == 305007 && !TextUtils.isEmpty(message)) {
            ToastUtil.showToast(this, message);
        }
        // A new dialog is created for every password error, so a join that again answers 305006 or
        // 305007 opens another one.
        VerifyPasswordDialog dialog = VerifyPasswordDialog.newInstance();
        dialog.getDataLiveData().observe(this, new Observer<String>() {
            @Override
            public void onChanged(String password) {
                submitPassword(password);
            }
        });
        // Closing the dialog finishes the activity directly, without the failure toast.
        dialog.getCloseLiveData().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean aBoolean) {
                finish();
            }
        });
        dialog.show(getSupportFragmentManager(), "verifypassword");
        return true;
    }
}
