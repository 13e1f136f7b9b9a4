/*
 * Runs the same nickname editing flow as the nickname-only screen and adds changing the avatar.
 * Tapping the avatar attaches an image picker that uploads the chosen image. On success,
 * uploadAvatar sends a modify-user request with the uploaded URLs, then updates the user info
 * cache, the loaded Role, the shown image and the cached contact in that order. Unlike the
 * nickname-only screen, the Save menu is always offered and the startup flag defaults to true.
 */
package com.welretra.radella.ui.user;

import core.infra.app.AppComponent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.ViewModelProviders;

import app.network.api.ApiClient;
import app.network.api.ApiSchedulers;
import app.network.api.MediaUploader;
import app.userinfo.UserInfoCache;
import app.locale.ToastUtil;
import app.locale.UrlHelper;

import com.sytavik.welretra.analytics.AnalyticsLogger;
import com.sytavik.welretra.lib.GlideHelper;
import com.welretra.radella.im.ContactsManager;
import com.sytavik.welretra.lib.ui.BaseEventFragment;
import com.sytavik.welretra.lib.ui.LoginGuardActivity;
import com.sytavik.welretra.lib.util.SystemBarUtil;
import com.sytavik.welretra.model.Status;
import com.sytavik.welretra.model.RoleResult;
import com.sytavik.welretra.protocol.model.ModifyUserParam;
import com.sytavik.welretra.protocol.model.WelretraContactUser;
import com.sytavik.welretra.protocol.model.Role;
import com.sytavik.welretra.repository.UserSessionManager;
import com.welretra.radella.R;
import com.welretra.radella.common.RxCompose;
import com.welretra.radella.share2.BaseImagePicker;
import com.welretra.radella.ui.widget.ImagesActivity;
import com.welretra.radella.widget.CircleImageView;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.Locale;

public class SetNicknamePlusAvatarFragment extends BaseEventFragment {
	/**
	 * Request code handed to BaseImagePicker when the avatar is tapped.
	 */
	private static final int AVATAR_REQUEST_CODE = 0x1234;
    private static final String PREFIX_MOMENT = "moment_";
    private static final String PREFIX_MEELAN = "meelan_";
    private EditText nicknameInput;
    private RoleResult userInfo;
    private Toolbar toolbar;
    private NicknameViewModel viewModel;
    private Button saveButton;
    private boolean useInStartup;
    private CircleImageView avatarView;

    private Bitmap decodeBitmap(String path) {
        // Decodes the local file at full size; BitmapFactory.decodeFile returns null when the file
        // cannot be decoded.
        return BitmapFactory.decodeFile(path);
    }

	private void openImagePicker(int requestCode) {
		// The application object is cast to AppComponent to get the shared MediaUploader.
		MediaUploader uploader = ((AppComponent) getContext().getApplicationContext()).mediaUploader();
		BaseImagePicker imagePicker = new BaseImagePicker(requestCode, uploader) {
			// Progress shown here stays up across both the image upload and the later modify-user
			// request. It is hidden in onUploadError, or in uploadAvatar's onNext or onError.
			@Override
			protected void onUploadStart(String imagePath) {
				((LoginGuardActivity) getActivity()).showProgress();
			}

			@Override
			protected void onUploadError(String error) {
				((LoginGuardActivity) getActivity()).hideProgress();
				ToastUtil.showToast(getActivity(), error);
			}

			@Override
			protected void onUploadSuccess(String url, String originUrl) {
				// The picker itself is passed along so uploadAvatar can read its local image path
				// and delete its files later. The upload's url goes in as uploadAvatar's path, and
				// originUrl as its url.
				uploadAvatar(this,url,originUrl);
			}
		};
		// The local file is kept after upload so onNext can still decode it for display. The files
		// are deleted only in onComplete.
		imagePicker.setDeleteCacheAfterUpload(false);
		imagePicker.setAvatarMode();
		// The host activity is cast to LoginGuardActivity to attach the picker.
		imagePicker.attach((LoginGuardActivity) getActivity());
	}


	private Role getRole() {
		// Only reached after bindUser has set userInfo, since the avatar tap that leads here is
		// wired in bindUser.
		return userInfo.role;
	}

    private void closeScreen() {
        getActivity().finish();
    }

    private void setupActionBar() {
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        SystemBarUtil.setStatusBarMargin(getContext(), toolbar);

        activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        activity.getSupportActionBar().setTitle(R.string.setting_personal);
        activity.getSupportActionBar().setDisplayShowHomeEnabled(true);
    }

    private void submitNickname() {
        if (userInfo == null) {
            return;
        }
        String nickname = nicknameInput.getText().toString().trim();
        if (TextUtils.isEmpty(nickname)) {
            ToastUtil.showToastRes(getActivity(), R.string.please_input_nickname);
            return;
        }
        if (!TextUtils.isEmpty(PREFIX_MOMENT)) {
            if (nickname.toLowerCase(Locale.US).startsWith(PREFIX_MOMENT)) {
                ToastUtil.showToastRes(getActivity(), R.string.please_input_nickname_format);
                return;
            }
        }
        if (useInStartup) {
			AnalyticsLogger.logEvent(getContext(), "昵称", "引导设置", "完成", 1L);
		}
        viewModel.submitNickname(nickname);
    }

    public static SetNicknamePlusAvatarFragment newInstance(boolean useInStartup) {
        SetNicknamePlusAvatarFragment fragment = new SetNicknamePlusAvatarFragment();
        Bundle args = new Bundle();
		// This literal key must match the one read in onCreate.
		args.putBoolean("useInStartup", useInStartup);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    	return inflater.inflate(R.layout.set_nickname_plus_avatar, container,false);
    }

    @Override
    public void onVisibilityChanged(boolean isVisibleToUser) {
        super.onVisibilityChanged(isVisibleToUser);
        if (isVisibleToUser) {
            setupActionBar();
        }
    }

    @Override
    protected void initView(View view, @Nullable Bundle savedInstanceState) {
        super.initView(view, savedInstanceState);
        toolbar = view.findViewById(R.id.toolbar);
        nicknameInput = view.findViewById(R.id.et_nickname);
		avatarView = view.findViewById(R.id.avatar);
        saveButton = view.findViewById(R.id.ok);
        saveButton.setVisibility(View.GONE);
    }

	private void updateCachedAvatar(final String avatarUrl) {
		// If the signed-in user is in the contact cache, its avatar is changed in place; otherwise
		// nothing is updated.
		WelretraContactUser currentUser = ContactsManager.getInstance()
			.getContact(UserSessionManager.getInstance(getContext()).getUserId());
		if (currentUser != null) {
			currentUser.setAvatar(avatarUrl);
		}
	}


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Unlike the nickname-only screen, a missing flag counts as the startup flow here.
        useInStartup = getArguments().getBoolean("useInStartup", true);
        // A nonzero response code closes the activity. A thrown error only shows a toast and
        // leaves userInfo null, so Save and the avatar tap stay unavailable.
        UserSessionManager
                .getInstance(getContext())
                .loadUserInfo(getContext(), false)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe((v) -> {
                    ((LoginGuardActivity) getActivity()).setProgressVisible(false);
                })
                .as(autoDisposeUntilDestroy())
                .subscribe((response -> {
                    ((LoginGuardActivity)getActivity()).hideProgress();
                    if (response.getCode() == 0) {
                        bindUser(response.getData());
                    } else {
                        ToastUtil.showToast(getActivity(), response.getMessage());
                        getActivity().finish();
                    }
                }), e -> {
                    ((LoginGuardActivity) getActivity()).hideProgress();
                    ToastUtil.showToast(getActivity(), e.getLocalizedMessage());
                });
    }

    private void bindUser(RoleResult result) {
        // The displayed nickname and avatar come from the session's current user; result is kept
        // for submitNickname and getRole.
        userInfo = result;
        RoleResult user = UserSessionManager.getInstance(getContext()).getCurrentUser();
        String nickname = user.role.nickname;
        if (!TextUtils.isEmpty(nickname)) {
            // A nickname starting with the prefix becomes a hint over an empty field. For example,
            // "moment_123" is shown only as a hint.
            if (nickname.startsWith(PREFIX_MOMENT) && !TextUtils.isEmpty(PREFIX_MOMENT)) {
                nicknameInput.setHint(nickname);
                nicknameInput.setSelection(0);
            } else {
                nicknameInput.setText(nickname);
                nicknameInput.setSelection(nickname.length());
            }
        } else {
            nicknameInput.setSelection(0);
        }

        viewModel = ViewModelProviders.of(this).get(NicknameViewModel.class);
        // LOADING shows progress. ERROR shows the message and logs a failure, and any other status
        // logs success and closes the screen.
        viewModel.getResult().observe(this, (result1) -> {
            if (result1.status == Status.LOADING) {
                ((LoginGuardActivity)getActivity()).showProgress();
            } else {
				((LoginGuardActivity)getActivity()).hideProgress();
                if (result1.status == Status.ERROR) {
                    ToastUtil.showToast(getActivity(), result1.message);
					AnalyticsLogger.logEvent(this.getContext(), "昵称", "设置", "失败", 0L);
                } else {
                    AnalyticsLogger.logEvent(this.getContext(), "昵称", "设置", "成功", 1L);
                    closeScreen();
                }
            }
        });

		// The Save menu is always offered here; editing is not checked against iseditnickname as
		// on the nickname-only screen.
		setHasOptionsMenu(true);
		// The current avatar URL is resolved and loaded, with the default portrait shown until it
		// arrives.
		GlideHelper.with(this)
			.load(UrlHelper.resolveUrl(user.role.avatarurl))
			.placeholder(R.drawable.welretra_user_default_portrait)
			.into(avatarView);

		// This first listener opens the picker. After a successful upload it is replaced by one
		// that opens the image viewer, so picking again means reopening the screen.
		avatarView.setOnClickListener((v) -> {
			this.openImagePicker(AVATAR_REQUEST_CODE);
		});
    }


    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
		MenuItem item = menu.findItem(R.id.save);
		if(item == null){
			return;
		}

		SpannableString s = new SpannableString(item.getTitle());
		s.setSpan(new ForegroundColorSpan(0xFF00BA5F), 0, s.length(), 0);
		item.setTitle(s);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menu){
		if(menu.getItemId() == R.id.save){
			submitNickname();
			return true;
		}

		return super.onOptionsItemSelected(menu);
	}

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_setnickname_mine, menu);
    }

	private void uploadAvatar(final BaseImagePicker picker, final String path, String url) {
		// With no loaded role no request is sent.
		Role role = getRole();
		if (role == null) {
			return;
		}
		// The request targets this role's id and carries both URLs from the upload. Its avatarurl
		// and thumbavatarurl are copied onto the role after success.
		final ModifyUserParam modifyParam = ModifyUserParam.who(role.id);
		modifyParam.modifyIcon(path,url);
		ApiClient.getService()
			.modifyUser(modifyParam)
			.compose(RxCompose.unwrapFileResponse())
			.as(autoDisposeUntilDestroy())
			.subscribe(new Observer<ApiSchedulers>() {
				@Override
				public void onSubscribe(Disposable d) {

				}

				@Override
				public void onNext(ApiSchedulers uploadFileResult) {
					((LoginGuardActivity) getActivity()).hideProgress();
					// The cache, the in-memory Role and the contact entry all take their avatar
					// URL from the same modifyParam, so they stay in agreement.
					UserInfoCache.getInstance().applyModifyParam(modifyParam);
					Role theRole = getRole();
					if (theRole == null) {
						return;
					}
					theRole.avatarurl = modifyParam.avatarurl;
					theRole.thumbavatarurl = modifyParam.thumbavatarurl;
					// The new avatar is shown from the local picked file rather than downloaded.
					// This works because the picker keeps its files until onComplete, which runs
					// after onNext.
					avatarView.setImageBitmap(decodeBitmap(picker.getImagePath()));
					avatarView.setOnClickListener((v) -> {
						// From now on, tapping the avatar opens the new avatar full screen instead
						// of the picker.
						ImagesActivity.launchWithImage(getActivity(), avatarView, theRole.avatarurl);
					});
					updateCachedAvatar(modifyParam.avatarurl);
				}

				@Override
				public void onError(Throwable e) {
					((LoginGuardActivity) getActivity()).hideProgress();
					// After an error onComplete is not called, so the picker's files stay on disk.
					ToastUtil.showToast(getActivity(), e.getLocalizedMessage());
				}

				@Override
				public void onComplete() {
					// onComplete never follows onError, so the picker's cached files are deleted only
					// after a successful response.
					picker.deleteCachedFiles();
				}
			});
	}
}
