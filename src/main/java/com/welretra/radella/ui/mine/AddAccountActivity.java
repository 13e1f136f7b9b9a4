/*
 * Builds a new identity by reusing ModifyUserInfoActivity's form in add mode. setupListeners swaps
 * in its own image callback and shows the sharing switches. The "next" item checks the username
 * and hands userInfo plus the caller's chosenColor list to AddAccountNextActivity. An
 * AddAccountEvent closes the screen once that step succeeds, and three inherited handlers are
 * overridden with empty bodies so the parent's code for them does not run here.
 */
package com.welretra.radella.ui.mine;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.bumptech.glide.Glide;
import com.d.a.g.a_2;
import com.welretra.radella.R;
import com.welretra.radella.model.bean.ImageBean;
import com.welretra.radella.model.event.AddAccountEvent;
import com.welretra.radella.model.event.ChooseBgEvent;
import com.welretra.radella.model.event.ModifyUserInfo;
import com.welretra.radella.utils.log.LogUtils;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;

/**
 * Add-account variant of the profile editor: the picker fills the new identity's avatar or
 * background, and "next" passes userInfo to AddAccountNextActivity.
 */
public class AddAccountActivity extends ModifyUserInfoActivity {

    @Override
    public void setupListeners() {
        // Runs the parent's wiring first, so the callback and switch settings below replace what
        // it set up.
        super.setupListeners();
        // The new identity starts with the account's phone number, which the server adds.
        binding.setAddMode(true);
        // The replacement callback only records the path in userInfo and in the path fields;
        // nothing is uploaded here, because AddAccountNextActivity uploads these paths when the
        // user saves.
        imagePicker.a(new a_2() {
            @Override
            public void a(String path) {
                // A path goes to the background when uploadingAvatar is false and to the avatar
                // otherwise, and only the avatar branch draws a preview.
                if (!uploadingAvatar) {
                    ImageBean backgroundImageBean = new ImageBean();
                    backgroundImageBean.setUrl(path);
                    userInfo.setBackgroundImage(backgroundImageBean);
                    backgroundImagePath = path;
                } else {
                    avatarImagePath = path;
                    ImageBean avatarImageBean = new ImageBean();
                    avatarImageBean.setUrl(avatarImagePath);
                    userInfo.setAvatar(avatarImageBean);
                    // Skips the Glide load once the activity is destroyed, since Glide.with throws
                    // for a destroyed activity.
                    if (isDestroyed()) {
                        return;
                    }
                    // The avatar is already set on userInfo, so a preview that runs out of
                    // memory only loses the thumbnail.
                    try {
                        Glide.with(AddAccountActivity.this).load(path).centerCrop().into(binding.avatarView);
                    } catch (OutOfMemoryError e) {
                        LogUtils.e(e);
                    }
                }
            }

            @Override
            public void a() {

            }
        });
        binding.switchSharePhone.setVisibility(View.VISIBLE);
        // Clears any listener attached before this point, so toggling a switch here runs no
        // listener code and only changes its checked state.
        binding.switchSharePhone.setOnCheckedChangeListener(null);
        binding.switchShareEmail.setVisibility(View.VISIBLE);
        binding.switchShareEmail.setOnCheckedChangeListener(null);
        binding.layoutSharing.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_next, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        switch (item.getItemId()) {
            case R.id.next:
                // Runs before the username check, which reads userInfo.
                collectUserInfo();
                if (!TextUtils.isEmpty(userInfo.getUsername())) {
                    // chosenColor is passed on unchanged from this activity's own start() extra,
                    // so the next screen can leave out colors that are already taken.
                    AddAccountNextActivity.start(this, getIntent().getStringArrayListExtra("chosenColor"), userInfo);
                } else {
                    showErrorMessage(getString(R.string.username_cannot_null));
                }
                handled = true;
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    /**
     * AddAccountNextActivity posts this event after the server accepts the identity, so both
     * screens of the flow close together.
     */
    @Subscribe
    public void onEvent(AddAccountEvent event) {
        finish();
    }

    /**
     * Empty override, so the parent's implementation never runs from this screen.
     */
    @Override
    public void showSharePhoneDialog() {

    }

    /**
     * Empty override, so profile-change events do not run the parent's handling while a new
     * identity is being built.
     */
    @Override
    @Subscribe
    public void onEvent(ModifyUserInfo info) {

    }

    @Override
    @Subscribe
    public void onEvent(ChooseBgEvent event) {
        // The chosen background image replaces the background set by the picker.
        userInfo.setBackgroundImage(event.getBackgroundImage());
    }

    /**
     * chosenColor travels as the same extra through both screens and is read in
     * AddAccountNextActivity.initViews.
     */
    public static void start(Context context, ArrayList<String> chosenColor) {
        Intent intent = new Intent();
        intent.setClass(context, AddAccountActivity.class);
        intent.putStringArrayListExtra("chosenColor", chosenColor);
        context.startActivity(intent);
    }
}
