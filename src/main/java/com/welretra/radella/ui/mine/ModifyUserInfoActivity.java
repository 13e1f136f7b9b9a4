/*
 * Editable form of the user profile screen. It reuses UserInfoActivity's layout and state,
 * switches it to edit mode, hides the optional section and saves through a toolbar "complete"
 * action. Saving takes the username from the binding and rejects an empty one. It then uploads any
 * picked background and avatar images on an IO thread and hands the resulting URL beans to
 * saveUserInfo on the main thread. A background chosen in ModifyUserBgActivity arrives as a
 * ChooseBgEvent and is stored on userInfo. The isSubmitting flag keeps a second upload from
 * starting while one is running.
 */
package com.welretra.radella.ui.mine;

import android.os.Bundle;
import androidx.core.view.ViewCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import com.welretra.radella.R;
import com.welretra.radella.model.api.FileApi;
import com.welretra.radella.model.bean.ImageBean;
import com.welretra.radella.model.event.ChooseBgEvent;
import com.welretra.radella.model.event.ModifyUserInfo;
import com.welretra.radella.utils.AppUtils;
import com.welretra.radella.utils.ThemeUtils;

import java.io.IOException;
import java.util.HashMap;

import okhttp3.MultipartBody;
import okhttp3.ResponseBody;

import org.greenrobot.eventbus.Subscribe;

import retrofit2.Call;
import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class ModifyUserInfoActivity extends UserInfoActivity {

    private boolean isSubmitting = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This must come after super.onCreate, which sets up binding, and it turns the shared
        // layout into edit mode.
        binding.setEditable(true);
        ViewCompat.setElevation(binding.toolbar, 12);

        // 是否需要设置toolbar透明
        setTitleBarAlpha(ThemeUtils.getThemeColor(this));

    }

    @Override
    public void setupListeners() {
        super.setupListeners();

        binding.optionalView.setVisibility(View.GONE);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        // Inflate the menu; this adds items to the action bar if it is present.
        inflater.inflate(R.menu.menu_complete_userinfo, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean res = true;
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.menu_complete_userinfo:
                // Taps that AppUtils.isFastClick(500) reports as fast clicks are ignored, so a
                // double tap on the menu does not start two saves.
                if (!AppUtils.isFastClick(500)) {
                    clickComplete(null);
                }
                break;
            default:
                res = super.onOptionsItemSelected(item);
                break;
        }

        return res;
    }

    /**
     * Left empty so nothing is set up for the optional section here; setupListeners also hides
     * that section.
     */
    @Override
    public void setupOptionalViews() {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Subscribe
    public void onEvent(ChooseBgEvent event) {
        // Only the model changes here. Nothing is uploaded until clickComplete runs.
        userInfo.setBackgroundImage(event.getBackgroundImage());
    }

    /**
     * This override has an empty body and does not call super, so ModifyUserInfo events trigger no
     * handling on this screen.
     */
    @Override
    @Subscribe
    public void onEvent(ModifyUserInfo event) {}


    public void clickComplete(View view) {
        // The typed name is copied into userInfo first, so both the check below and the later save
        // use the edited value.
        userInfo.setUsername(binding.username().get());

        // An empty or null name shows an error and skips the upload entirely.
        if (!TextUtils.isEmpty(userInfo.getUsername())) {
            uploadImages();
        } else {
            showErrorMessage(getString(R.string.enter_a_nick_name));
        }
        Log.d("", "clickComplete: ");
    }

    public void uploadImages() {
        // A call made while a submission is still in flight does nothing. The flag is cleared in
        // onCompleted or onError.
        if (!isSubmitting) {
            isSubmitting = true;

            // The emitted path is passed to uploadImageToMap. That method, however, reads the
            // backgroundImagePath and avatarImagePath fields directly, so both fields are read on
            // the IO thread when the work runs.
            Observable.just(backgroundImagePath)
                    .map(new Func1() {
                        @Override
                        public Object call(Object o) {
                            return uploadImageToMap((String) o);
                        }

                        // Each non-null path is uploaded in turn with a blocking Retrofit execute.
                        // The response body is decoded as UTF-8 and used as the image URL, stored
                        // under "bg" or "icon". If neither path is set, the map comes back empty
                        // and saveUserInfo still receives it.
                        public HashMap<String, ImageBean> uploadImageToMap(String imagePath) {
                            HashMap<String, ImageBean> result = new HashMap<>();
                            if (backgroundImagePath != null) {

                                MultipartBody.Part part = AppUtils.toImagePart(backgroundImagePath);
                                // On an IOException the upload fails as a whole and the error is
                                // delivered to onError; nothing is saved.
                                try {
                                    ResponseBody res = FileApi.getInstance().uploadImage(part).execute().body();
                                    String path = new String(res.bytes(), "UTF-8");
                                    ImageBean imageBean = new ImageBean();
                                    imageBean.setUrl(path);
                                    result.put("bg", imageBean);
                                } catch (IOException e) {
                                    throw new RuntimeException(e);
                                }

                            }
                            // The avatar goes up only after the background upload succeeds. If the
                            // background upload throws, the avatar is never attempted.
                            if (avatarImagePath != null) {
                                MultipartBody.Part part = AppUtils.toImagePart(avatarImagePath);

                                Call<ResponseBody> uploadCall = FileApi.getInstance().uploadImage(part);

                                try {
                                    ResponseBody res = uploadCall.execute().body();
                                    String path = new String(res.bytes(), "UTF-8");
                                    ImageBean imageBean = new ImageBean();
                                    imageBean.setUrl(path);
                                    result.put("icon", imageBean);
                                } catch (IOException e) {
                                    throw new RuntimeException(e);
                                }
                            }
                            return result;
                        }
                    })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<HashMap<String, ImageBean>>() {
                        @Override
                        public void onCompleted() {
                            // onCompleted arrives after onNext has finished, so the flag is reset
                            // only after saveUserInfo has been called.
                            isSubmitting = false;
                        }

                        @Override
                        public void onError(Throwable error) {
                            error.printStackTrace();
                            // Resetting the flag lets the user press complete again to retry.
                            isSubmitting = false;
                            showErrorMessage(error.getMessage());
                        }

                        @Override
                        public void onNext(HashMap<String, ImageBean> beans) {
                            // uploadImageToMap always returns a map, so this check passes whenever
                            // onNext runs.
                            if (beans != null) {
                                saveUserInfo(beans);
                            }
                        }
                    });
        }
    }

    @Override
    public void showSharePhoneDialog() {}
}
