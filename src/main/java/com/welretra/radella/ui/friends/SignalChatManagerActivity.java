/*
 * Shows chat details for one other user, named by the "roleId" extra, where the signed-in user can
 * block or unblock them and clear the local chat history. On start it fetches the relationship
 * between the signed-in user and that role and sets the block switch to match. Toggling the switch
 * sends the new blocked value to the server. The blocked field holds the last state the server
 * confirmed, and the switch listener compares against it so that switch changes made by code send
 * no request. Clearing history asks for confirmation first, then deletes the stored messages for
 * the role.
 */
package com.welretra.radella.ui.friends;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import androidx.appcompat.widget.SwitchCompat;
import android.view.View;
import android.widget.CompoundButton;

import com.sytavik.welretra.repository.UserSessionManager;
import com.welretra.radella.R;
import com.welretra.radella.base.BaseActivity2;
import com.welretra.radella.model.ApiCallback;
import com.welretra.radella.model.api.ApiService2;
import com.welretra.radella.model.bean.UserInfoOtherBean;
import com.welretra.radella.cache.BlockManager;
import com.welretra.radella.model.db.AppInitializer;

public class SignalChatManagerActivity extends BaseActivity2 {
    private String roleId;
    /**
     * Last blocked state confirmed by the server; it stays false until the relationship fetch says
     * otherwise.
     */
    private boolean blocked = false;

    @Override
    public void inflateBinding() {
        DataBindingUtil.inflate(getLayoutInflater(), R.layout.activity_signal_chat_manager, container, true);
    }

    @Override
    public void initData() {
        // chat details
        setTitle(getString(R.string.chat_details));

        // read the role id
        roleId = getIntent().getStringExtra("roleId");

        final SwitchCompat switchBlock = findViewById(R.id.switch_block);
        // The reply arrives after bindBlockSwitch has attached the listener, so the setChecked
        // below passes through that listener.
        ApiService2.getInstance().getRelationship(String.valueOf(UserSessionManager.getInstance(this).getUserId()), roleId).enqueue(new ApiCallback<UserInfoOtherBean>() {
            @Override
            public void onSuccess(UserInfoOtherBean result) {
                // A null result or a null blocked flag counts as not blocked and leaves the switch
                // as it is.
                if (result != null && result.getBlocked() != null && result.getBlocked()) {
                    // blocked is set before setChecked so the listener sees isChecked equal to
                    // blocked and sends no update.
                    blocked = true;
                    switchBlock.setChecked(blocked);
                }
            }

            @Override
            public void onFailure(String message) {

            }
        });

        // bind the block switch
        bindBlockSwitch(switchBlock);
    }

    /**
     * Bind block switch
     *
     * @param switchBlock the switch
     */
    public void bindBlockSwitch(SwitchCompat switchBlock) {
        if (switchBlock != null) {
            switchBlock.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
                    // Only changes that differ from the confirmed state reach the server; resets
                    // made by code match it and stop here.
                    if (isChecked != blocked) {
                        UserInfoOtherBean requestBean = new UserInfoOtherBean();
                        requestBean.setBlocked(isChecked);

                        ApiService2.getInstance().updateRelationship(String.valueOf(UserSessionManager.getInstance(SignalChatManagerActivity.this).getUserId()), roleId, requestBean).enqueue(new ApiCallback<UserInfoOtherBean>() {
                            @Override
                            public void onSuccess(UserInfoOtherBean result) {
                                blocked = isChecked;
                                // Updates the local block cache, keyed by the returned identity's
                                // account id and the role id.
                                BlockManager.setBlocked(result.getIdentity().getAccountId(), roleId, blocked);
                            }

                            @Override
                            public void onFailure(String message) {
                                SignalChatManagerActivity.this.showMessage(message);
                                // Reverts the switch to the confirmed state; the listener then
                                // sees no difference, so no second request follows.
                                switchBlock.setChecked(blocked);
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * Start the chat manager activity
     *
     * @param context the context
     * @param roleId  the role id
     */
    public static void start(Context context, String roleId) {
        Intent intent = new Intent();
        // This key must match the one initData reads.
        intent.putExtra("roleId", roleId);
        intent.setClass(context, SignalChatManagerActivity.class);
        context.startActivity(intent);
    }

    /**
     * Click handler for clean history
     *
     * @param v the view
     */
    public void clickCleanHistory(View v) {
        // clean history
        new AlertDialog.Builder(SignalChatManagerActivity.this)
                .setTitle(R.string.chat_history)
                .setMessage(R.string.clear_chat_history)
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            // Any exception thrown by the deletion is shown as a failure message.
                            AppInitializer.deleteChatHistory(roleId);
                            showMessage(getString(R.string.delete_chat_his));
                        } catch (Exception e) {
                            showMessage(getString(R.string.fail_delete_chat_history));
                        }
                    }
                })
                .show();
    }
}
