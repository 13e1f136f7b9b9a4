/*
 * Shows a group's current icon and lets the user pick, upload and apply a new one. onCreate
 * injects groupId from the intent, then draws the icon from the cached group's head URL. Tapping
 * change builds an image picker whose callbacks run in order: upload start, upload success, then
 * submitIcon. submitIcon sends a portrait change through QunMemberCache and, on success, shows the
 * picked local file and sets iconChanged. Back and cancel both go through finishWithResult, so the
 * caller gets RESULT_OK only after a successful change.
 */
package com.welretra.radella.ui.chat;

import core.infra.app.AppComponent;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.View;

import app.locale.ToastUtil;
import app.qun.QunEntry;
import app.qun.QunMemberCache;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.sytavik.welretra.lib.ui.LoginGuardActivity;
import com.sytavik.welretra.protocol.model.Qun.QunModifiedInfo;
import com.welretra.radella.R;
import com.welretra.radella.common.SimpleObserver;
import com.welretra.radella.drawable.DrawableFactory;
import com.welretra.radella.share2.BaseImagePicker;
import com.welretra.uikit.UrlImageView;

import io.reactivex.android.schedulers.AndroidSchedulers;

@Route(path = "/chat/group_icon")
public class ChatGroupIconActivity extends LoginGuardActivity {

    @Autowired
    public long groupId;


    private UrlImageView iconView;
    /**
     * Set only in submitIcon's success callback, and read when finishing to choose the result
     * code.
     */
    private boolean iconChanged = false;

    private void finishWithResult() {
        if (iconChanged) {
            setResult(Activity.RESULT_OK);
        } else {
            setResult(Activity.RESULT_CANCELED);
        }
        finish();
    }


    @Override
    public void onBackPressed() {
        finishWithResult();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chag_group_icon);
        // Must run before groupId is read below; until then the field holds its default of 0.
        ARouter.getInstance().inject(this);
        iconView = findViewById(R.id.icon);
        View changeIconView = findViewById(R.id.changeIcon);
        changeIconView.setOnClickListener(v -> pickIcon());
        View cancelView = findViewById(R.id.cancel);
        cancelView.setOnClickListener(v -> finishWithResult());
        GradientDrawable drawable = DrawableFactory.createGradientDrawable(this, 2.0F, Color.WHITE, 0xffE2E2E2, 1.0F);
        changeIconView.setBackground(drawable);
        cancelView.setBackground(drawable);

        iconView.glideConfig = UrlImageView.GlideConfig.forActivity(this);
        showIcon(QunMemberCache.getInstance().getCachedGroup(groupId).groupheadurl);
    }

    private void pickIcon() {
        // The progress shown on upload start stays up through submitIcon. It is hidden only by an
        // upload error or by submitIcon's success or error callback.
        BaseImagePicker imagePicker = new BaseImagePicker(4660, ((AppComponent) getApplication()).mediaUploader()) {
            @Override
            protected void onUploadStart(String localReference) {
                showProgress();
            }

            @Override
            protected void onUploadError(String message) {
                hideProgress();
                showToast(message);
            }

            @Override
            protected void onUploadSuccess(String cdnUrl, String filetoken) {
                // The local selected path is passed along so the success handler can show the
                // chosen image without loading cdnUrl.
                submitIcon(getSelectedPath(), cdnUrl, filetoken);
            }
        };
        imagePicker.setAvatarMode();
        // The picker is registered to receive this activity's results.
        registerActivityResultHandler(imagePicker);
    }

    private void showToast(String msg) {
        ToastUtil.showToast(this, msg);
    }

    private void showIcon(String url) {
        iconView.setStringUrlWithResId(url, R.mipmap.default_group_icon_big);
    }

    /**
     * The caller gets RESULT_OK for requestCode when the icon was changed and RESULT_CANCELED
     * otherwise.
     */
    public static void startForResult(Activity activity, int requestCode, long groupId) {
        ARouter.getInstance().build("/chat/group_icon")
                .withLong("groupId", groupId)
                .navigation(activity, requestCode);
    }

    private void submitIcon(String selectedPath, String cdnUrl, String filetoken) {
        QunModifiedInfo modifiedInfo = new QunModifiedInfo();
        modifiedInfo.qunid = groupId;
        modifiedInfo.modifyPortrait(cdnUrl, filetoken);
        QunMemberCache.getInstance().modifyQun(modifiedInfo)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SimpleObserver<QunEntry>() {
                    @Override
                    public void onNext(QunEntry qunEntry) {
                        hideProgress();
                        iconChanged = true;
                        // Runs on the main thread because of observeOn, and shows the local file
                        // directly instead of reloading it from the server.
                        Bitmap bitmap = BitmapFactory.decodeFile(selectedPath);
                        iconView.setImageBitmap(bitmap);
                    }

                    @Override
                    public void onError(Throwable t) {
                        // A failure leaves iconChanged as it was, so finishing still reports
                        // whatever the last successful submit set.
                        hideProgress();
                        showToast(t.getLocalizedMessage());
                    }
                });
    }
}
