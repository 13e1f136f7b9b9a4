/*
 * Lets the user edit their description and save it to the server. onCreate loads user info, puts
 * the stored synopsis into the input with the cursor at the end and opens the keyboard. The save
 * button in the toolbar menu runs saveDescription, which builds the request from the input in
 * buildModifyParam, sends it with modifyUser and, on success, copies the text into role and closes
 * the screen.
 */
package com.welretra.radella.ui.setting;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import app.locale.ToastUtil;
import app.network.api.ApiClient;
import app.network.api.ApiSchedulers;

import com.sytavik.welretra.model.MResponse;
import com.sytavik.welretra.model.RoleResult;
import com.sytavik.welretra.protocol.model.ModifyUserParam;
import com.sytavik.welretra.protocol.model.Role;
import com.sytavik.welretra.repository.UserSessionManager;
import com.welretra.radella.R;
import com.welretra.radella.common.RxCompose;
import com.welretra.radella.ui.base.ToolbarActivity;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

public class UserDescriptionModifyActivity extends ToolbarActivity {
    /**
     * Compared with String.length, which counts UTF-16 units: 50 passes, and 51 fails with
     * description_length_error.
     */
    private final int maxLength = 50;

    private EditText descriptionInput;
    /**
     * Stays null until the load succeeds.
     */
    private Role role;

    private void showKeyboardDelayed() {
        // Opens the keyboard 30 ms later through the input's handler instead of at once.
        descriptionInput.postDelayed(() -> showKeyboard(descriptionInput), 30L);
    }

    private Role getRole() {
        return role;
    }

    private Observable<ModifyUserParam> buildModifyParam() {
        // Observable.create reads the input only on subscription, so the request uses the text
        // present at the moment of saving. A text that is too long ends in onError, and a missing
        // role emits nothing, so no request is sent.
        return Observable.create(new ObservableOnSubscribe<ModifyUserParam>() {
            @Override
            public void subscribe(ObservableEmitter<ModifyUserParam> emitter) throws Exception {
                final String description = descriptionInput.getText().toString();
                if (description.length() > maxLength) {
                    emitter.onError(new IllegalStateException(getString(R.string.description_length_error)));
                    return;
                }

                final Role role = getRole();
                if (role == null) {
                    return;
                }

                final ModifyUserParam param = ModifyUserParam.who(role.id).modifySynopsis(description);
                emitter.onNext(param);
                emitter.onComplete();
            }
        });
    }

    private void saveDescription() {
        buildModifyParam()
                .flatMap(param -> ApiClient.getService().modifyUser(param))
                .compose(RxCompose.unwrapFileResponse())
                .subscribe(new Observer<ApiSchedulers>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        showProgress();
                    }

                    @Override
                    public void onNext(ApiSchedulers r) {
                        hideProgress();
                        // Reads the input again, so role gets the text on screen at success time.
                        getRole().synopsis = descriptionInput.getText().toString();
                        showToast(getString(R.string.save_succeed));
                        // The screen closes only after the server accepts the change.
                        finish();
                    }

                    @Override
                    public void onError(Throwable e) {
                        hideProgress();
                        // Both the length error and request failures land here, and the screen
                        // stays open for another try.
                        ToastUtil.showToast(UserDescriptionModifyActivity.this, e.getLocalizedMessage());
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_description_modify);
        setTitle(R.string.setting_description);
        setupToolbar(findViewById(R.id.toolbar));
        descriptionInput = findViewById(R.id.textView);

        UserSessionManager.getInstance(this).loadUserInfo(this, false)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        setProgressVisible(false);
                    }
                }).as(autoDisposeUntilDestroy())
                .subscribe(new Consumer<MResponse<RoleResult>>() {
                    @Override
                    public void accept(MResponse<RoleResult> response) throws Exception {
                        hideProgress();
                        // Code 0 is success; any other code shows the message and closes the
                        // screen. A thrown error only shows a toast, leaving role null so that
                        // saving sends nothing.
                        if (response.getCode() == 0) {
                            role = response.getData().role;
                            descriptionInput.setText(getRole().synopsis);
                            // setSelection moves the cursor to the end; this is skipped for null
                            // or empty text.
                            if (!TextUtils.isEmpty(getRole().synopsis)) {
                                descriptionInput.setSelection(getRole().synopsis.length());
                            }
                            showKeyboardDelayed();
                        } else {
                            ToastUtil.showToast(UserDescriptionModifyActivity.this, response.getMessage());
                            finish();
                        }
                    }
                }, throwable -> {
                    hideProgress();
                    ToastUtil.showToast(UserDescriptionModifyActivity.this, throwable.getLocalizedMessage());
                });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.save_action_menu, menu);
        // The save item uses an action view, so the click is set on the button inside it rather
        // than through onOptionsItemSelected.
        menu.findItem(R.id.save).getActionView().findViewById(R.id.button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveDescription();
            }
        });
        return true;
    }

    private void showKeyboard(View view) {
        final InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // getSystemService can return null, and in that case no keyboard is shown.
        if (imm != null) {
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }
}
