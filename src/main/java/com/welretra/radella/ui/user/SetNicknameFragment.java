/*
 * Lets the user view and change their nickname. onCreate reads the startup flag and loads the user
 * info. When that arrives, bindUser fills the input, shows the last change time, subscribes to the
 * NicknameViewModel result, and either enables editing with a Save menu item or locks the field.
 * Saving validates the trimmed text and hands it to the view model. Its LOADING, ERROR and success
 * states then drive the progress display, a toast, analytics and closing the screen. The host
 * activity is cast to both AppCompatActivity and LoginGuardActivity.
 */
package com.welretra.radella.ui.user;

import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.ViewModelProviders;

import app.locale.ToastUtil;

import com.sytavik.welretra.analytics.AnalyticsLogger;
import com.sytavik.welretra.lib.ui.BaseEventFragment;
import com.sytavik.welretra.lib.ui.LoginGuardActivity;
import com.sytavik.welretra.lib.util.SystemBarUtil;
import com.sytavik.welretra.model.Status;
import com.sytavik.welretra.model.RoleResult;
import com.sytavik.welretra.repository.UserSessionManager;
import com.welretra.radella.R;
import com.welretra.radella.util.DateUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.Locale;

public class SetNicknameFragment  extends BaseEventFragment {
    /**
     * Argument key written by newInstance and read in onCreate, where a missing value means false.
     */
    private static final String ARG_USE_IN_STARTUP = "useInStartup";
    /**
     * Nicknames starting with this prefix are rejected on submit, whatever their case, and an
     * existing nickname with it is shown only as a hint.
     */
    private static final String PREFIX_MOMENT = "moment_";
    private static final String PREFIX_MEELAN = "meelan_";
    private EditText nicknameInput;
    /**
     * Set by bindUser. While it is null, submitNickname returns at once, so a save tapped before
     * the user info loads is ignored.
     */
    private RoleResult userInfo;
    private Toolbar toolbar;
    /**
     * Created in bindUser together with userInfo, so the userInfo check in submitNickname also
     * guarantees this is set.
     */
    private NicknameViewModel viewModel;
    private Button saveButton;
    private boolean useInStartup;
    private TextView updateTimeView;

    private void showKeyboard(View view) {
        InputMethodManager imm =
            (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // SHOW_IMPLICIT asks for the soft keyboard without forcing it.
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    private void closeScreen() {
        // Finishes the whole host activity, not just this fragment.
        getActivity().finish();
    }

    private void setupActionBar() {
        // getSupportActionBar is read only after the toolbar has been installed as the action bar
        // on the next line.
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        SystemBarUtil.setStatusBarMargin(getContext(), toolbar);

        activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        activity.getSupportActionBar().setTitle(R.string.setting_nickname);
        activity.getSupportActionBar().setDisplayShowHomeEnabled(true);
    }

    private void submitNickname() {
        if (userInfo == null) {
            return;
        }
        // Input is trimmed first: "  Bob " becomes "Bob", and input of only spaces becomes empty
        // and gets the please-input toast.
        String nickname = nicknameInput.getText().toString().trim();
        if (TextUtils.isEmpty(nickname)) {
            ToastUtil.showToastRes(getActivity(), R.string.please_input_nickname);
            return;
        }
        if (!TextUtils.isEmpty(PREFIX_MOMENT)) {
            // Lowercasing with Locale.US keeps the check independent of the device language. For
            // example, "Moment_Abc" becomes "moment_abc" and is rejected.
            if (nickname.toLowerCase(Locale.US).startsWith(PREFIX_MOMENT)) {
                ToastUtil.showToastRes(getActivity(), R.string.please_input_nickname_format);
                return;
            }
        }
        if (useInStartup) {
			// The startup-flow completion event is logged only after validation passes.
			AnalyticsLogger.logEvent(getContext(), "昵称", "引导设置", "完成", 1L);
		}
        // The outcome comes back through the result LiveData observed in bindUser.
        viewModel.submitNickname(nickname);
    }

    /**
     * The flag travels in the fragment arguments, so it is still there when the fragment is
     * recreated.
     */
    public static SetNicknameFragment newInstance(boolean useInStartup) {
        SetNicknameFragment fragment = new SetNicknameFragment();
        Bundle args = new Bundle();
        args.putBoolean(ARG_USE_IN_STARTUP, useInStartup);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    	return inflater.inflate(R.layout.set_nickname, container,false);
    }

    @Override
    protected void initView(View view, @Nullable Bundle savedInstanceState) {
        super.initView(view, savedInstanceState);
        toolbar = view.findViewById(R.id.toolbar);
        nicknameInput = view.findViewById(R.id.et_nickname);
		updateTimeView = view.findViewById(R.id.et_updatetime);
        saveButton = view.findViewById(R.id.ok);
        // The layout's button stays hidden; saving goes through the Save menu item instead.
        saveButton.setVisibility(View.GONE);
    }

    @Override
    public void onVisibilityChanged(boolean isVisibleToUser) {
        super.onVisibilityChanged(isVisibleToUser);
        // The toolbar is installed as the action bar again each time the fragment becomes visible.
        if (isVisibleToUser) {
            setupActionBar();
        }
    }

    private void bindUser(RoleResult result) {
        // The input is filled from the session's current user rather than from result. Here result
        // is kept only so that submitNickname can go ahead.
        userInfo = result;
        RoleResult user = UserSessionManager.getInstance(getContext()).getCurrentUser();
        String nickname = user.role.nickname;
        if (!TextUtils.isEmpty(nickname)) {
            // A nickname with the prefix, checked case-sensitively here, becomes a hint over an
            // empty field. For example, "moment_123" shows as a hint, so saving without typing
            // fails the empty check.
            if (nickname.startsWith(PREFIX_MOMENT) && !TextUtils.isEmpty(PREFIX_MOMENT)) {
                nicknameInput.setHint(nickname);
                nicknameInput.setSelection(0);
            } else {
                nicknameInput.setText(nickname);
                // For a regular nickname the cursor goes to the end so the user can keep typing.
                nicknameInput.setSelection(nickname.length());
            }
        } else {
            nicknameInput.setSelection(0);
        }

        // The last change time is shown only when it is positive; otherwise the view keeps the
        // visibility set in the layout.
        if(user.role.nicknameupdatetime > 0){
			String timeString = DateUtils.formatDate(getContext(), Long.valueOf(user.role.nicknameupdatetime));
			updateTimeView.setText(getString(R.string.nickname_update_time, timeString));
			updateTimeView.setVisibility(View.VISIBLE);
		}

        // The view model is scoped to this fragment, and the observer is tied to the fragment's
        // lifecycle.
        viewModel = ViewModelProviders.of(this).get(NicknameViewModel.class);
        viewModel.getResult().observe(this, (result1) -> {
            // LOADING shows progress. Any other status hides it. ERROR shows the message and logs
            // a failure, and every other status counts as success, logs it and closes the screen.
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

        // When editing is allowed, the Save menu is shown and the field is focused. Otherwise
        // there is no menu, and the field is disabled with TYPE_NULL input.
        if (user.role.iseditnickname) {
            setHasOptionsMenu(true);
            // Focus and the keyboard request are posted to run 30 ms later on the view's queue
            // rather than at once.
            nicknameInput.postDelayed(() -> {
                nicknameInput.requestFocus();
                showKeyboard(nicknameInput);
            }, 30);
        } else {
            setHasOptionsMenu(false);
            nicknameInput.setEnabled(false);
            nicknameInput.setInputType(InputType.TYPE_NULL);
        }
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // newInstance always sets the arguments; the flag defaults to false when absent.
        useInStartup = getArguments().getBoolean(ARG_USE_IN_STARTUP, false);

        // Callbacks run on the main thread because they touch views, and autoDisposeUntilDestroy
        // ends the subscription when the fragment is destroyed. A nonzero response code shows the
        // message and closes the activity. A thrown error only shows a toast and leaves the screen
        // open with userInfo null, so Save then does nothing.
        UserSessionManager.getInstance(getContext())
                .loadUserInfo(getContext(), false)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe((v) -> {
                    ((LoginGuardActivity)getActivity()).setProgressVisible(false);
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

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
		MenuItem item = menu.findItem(R.id.save);
		if(item == null){
			return;
		}

		// The Save title is wrapped in a span over its whole length to draw it in opaque green.
		SpannableString s = new SpannableString(item.getTitle());
		s.setSpan(new ForegroundColorSpan(0xFF00BA5F), 0, s.length(), 0);
		item.setTitle(s);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menu){
		// Only Save is handled here; any other item, such as home/up, goes to the base class.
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
}
