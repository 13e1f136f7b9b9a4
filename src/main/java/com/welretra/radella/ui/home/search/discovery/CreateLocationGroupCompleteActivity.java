/*
 * Last step of location group creation. The user chooses an avatar image and enters a name and
 * synopsis, then the avatar is uploaded and the group is created on the server. The
 * LocationGroupBean from the intent arrives with location and label already set, and this screen
 * fills in avatar, host, members, name and synopsis. The ImagePicker needs the activity result,
 * permission result and saved-state callbacks forwarded to it. After a successful creation the new
 * group's chat opens and NewGroupEvent is posted so the earlier screens of the flow close.
 */
package com.welretra.radella.ui.home.search.discovery;

import android.content.Context;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;

import com.image.picker.ImagePicker;
import com.welretra.radella.R;
import com.sytavik.welretra.repository.UserSessionManager;
import com.welretra.radella.base.BaseActivity2;
import com.welretra.radella.databinding.ActivityLocationGroupCompleteBinding;
import com.welretra.radella.model.api.ApiService2;
import com.welretra.radella.model.api.FileApi;
import com.welretra.radella.model.bean.ImageBean;
import com.welretra.radella.model.bean.LocationGroupBean;
import com.welretra.radella.model.bean.LocationGroupResultBean;
import com.welretra.radella.model.event.NewGroupEvent;
import com.welretra.radella.ui.friends.ChatActivity;
import com.welretra.radella.utils.AppUtils;

import org.greenrobot.eventbus.EventBus;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.MultipartBody;
import okhttp3.ResponseBody;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class CreateLocationGroupCompleteActivity extends BaseActivity2 {
    private ActivityLocationGroupCompleteBinding binding;
    private LocationGroupBean locationGroup;
    /**
     * Path of the picked image. It stays null until the picker callback fires, which keeps
     * isInputComplete false.
     */
    private String avatarPath;
    private ImagePicker imagePicker;
    /**
     * Held so onDestroy can cancel an upload or creation that is still running. Each click on
     * complete replaces it, so only the latest chain is cancelled there.
     */
    private Subscription completeSubscription;

    @Override
    public void inflateBinding() {
        binding = DataBindingUtil.inflate(getLayoutInflater(), R.layout
                .activity_location_group_complete, container, true);
        // Starts disabled, and every later change goes through isInputComplete.
        binding.setCompleteEnabled(false);
    }

    @Override
    public void initViews() {
        setTitle(getString(R.string.create_location_group));

        locationGroup = (LocationGroupBean) getIntent().getSerializableExtra("bean");

        imagePicker = new ImagePicker(this);
        imagePicker.setOutputDirectory(Environment.getExternalStorageDirectory() + "/welretra/");
        // Picked images are limited to 800x600 at quality 80 and written under the "welretra" folder
        // of external storage.
        imagePicker.setMaxSize(800, 600);
        imagePicker.setQuality(80);
        // Each successful pick replaces the stored path and re-evaluates the button, so picking an
        // image after both texts are filled enables it.
        imagePicker.setCallback(new ImagePicker.Callback() {
            @Override
            public void onImageSelected(String imageFilePath) {
                avatarPath = imageFilePath;
                binding.setAvatarPath(imageFilePath);
                binding.setCompleteEnabled(isInputComplete());
            }

            @Override
            public void onFailure() {
                showToast("选择图片失败");
            }
        });

        binding.etName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Recomputed after every edit, so clearing the name disables the button again.
                binding.setCompleteEnabled(isInputComplete());
            }
        });
        binding.etSynopsis.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                binding.setCompleteEnabled(isInputComplete());
            }
        });
    }

    /**
     * All three inputs are required. With an image picked, the name "Park" and an empty synopsis,
     * the result is false.
     */
    public boolean isInputComplete() {
        return avatarPath != null && !TextUtils.isEmpty(binding.etName.getText()
                .toString()) && !TextUtils.isEmpty(binding.etSynopsis
                .getText().toString());
    }

    public void clickAvatar(View view) {
        imagePicker.pick(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The picker receives every result, for all request codes, after the superclass has
        // handled it.
        imagePicker.onActivityResult(requestCode, resultCode, data);
    }

    public void clickComplete(View v) {
        // The image part is built here on the calling thread. Only the subscribed chain below
        // moves to the io scheduler.
        MultipartBody.Part avatar = AppUtils.toImagePart(avatarPath);

        // Upload the avatar first, then create the group with its URL
        completeSubscription = ApiService2.rx(FileApi.getInstance().uploadImage(avatar))
                .flatMap(new Func1() {
                    @Override
                    public Object call(Object data) {
                        return createGroup((ResponseBody) data);
                    }

                    public Observable<LocationGroupResultBean> createGroup(ResponseBody data) {
                        try {
                            // The upload response body is read as UTF-8 text and used as the
                            // avatar URL.
                            String path = new String(data.bytes(), "UTF-8");
                            ImageBean image = new ImageBean();
                            image.setUrl(path);
                            locationGroup.setAvatar(image);
                        } catch (IOException e) {
                            // If reading fails, the avatar stays unset unless the bean already
                            // carried one, and then the branch below emits an error instead of
                            // creating the group.
                            e.printStackTrace();
                        }

                        Observable<LocationGroupResultBean> observable = null;

                        // This checks only that the bean has an avatar, so one set by an earlier
                        // successful attempt also lets a later attempt continue.
                        if (locationGroup.getAvatar() != null) {
                            // The host and the only initial member are the same identity URL,
                            // built from the base URL and the signed-in user's id.
                            String host = ApiService2.BASE_URL + "/identities/" + UserSessionManager
                                    .getInstance(CreateLocationGroupCompleteActivity.this).getUserId();
                            ArrayList<String> members = new ArrayList<>();
                            members.add(host);
                            locationGroup.setType("1");
                            locationGroup.setMembers(members);
                            locationGroup.setHost(host);
                            // Name and synopsis are read from the fields just before the request,
                            // so the texts sent are the ones showing at that moment.
                            locationGroup.setName(binding.etName.getText().toString());
                            locationGroup.setSynopsis(binding.etSynopsis.getText().toString());

                            observable = ApiService2.rx(ApiService2.getInstance().createLocationGroup(locationGroup));
                        } else {
                            // Emits one error, whose message onError shows as a toast, and nothing
                            // is created on the server.
                            observable = Observable.create(new Observable.OnSubscribe() {
                                @Override
                                public void call(Object o) {
                                    failUpload((Subscriber) o);
                                }

                                public void failUpload(Subscriber<? super LocationGroupResultBean> subscriber) {
                                    subscriber.onError(new Throwable("fail to upload image"));
                                }
                            });
                        }

                        return observable;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<LocationGroupResultBean>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        showToast(e.getMessage());
                    }

                    @Override
                    public void onNext(LocationGroupResultBean result) {
                        // Opens the chat for the new group with its id, name and avatar URL, plus
                        // the current user's id and VIP level from the session.
                        ChatActivity.startChat(CreateLocationGroupCompleteActivity.this, result
                                .getId(), "", true, result.getName(), result.getAvatar().getUrl(),
                                String.valueOf(UserSessionManager.getInstance(CreateLocationGroupCompleteActivity.this).getUserId()), UserSessionManager
                                        .getInstance(CreateLocationGroupCompleteActivity.this).getCurrentUser().role.viplevel);

                        // The flow's activities registered for NewGroupEvent finish when they
                        // receive it, and this one finishes itself right after.
                        EventBus.getDefault().post(new NewGroupEvent(true));
                        finish();
                    }
                });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Forwarded so the picker can store its own state and read it back when the activity is
        // recreated.
        imagePicker.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        imagePicker.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        if (completeSubscription != null && !completeSubscription.isUnsubscribed()) {
            // Cancelling here keeps onNext from starting the chat or finishing after this activity
            // is destroyed.
            completeSubscription.unsubscribe();
        }
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[]
            grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Forwarded so the picker also receives permission results.
        imagePicker.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public static void start(Context context, LocationGroupBean bean) {
        Intent starter = new Intent();
        starter.setClass(context, CreateLocationGroupCompleteActivity.class);

        // Stores the bean under the "bean" key that initViews reads back.
        starter.putExtra("bean", bean);

        context.startActivity(starter);
    }
}
