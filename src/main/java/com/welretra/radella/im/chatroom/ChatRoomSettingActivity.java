/*
 * Settings screen for one chat room, opened by ARouter path with the room id as an extra. It
 * offers a notification switch, clearing the room's local messages and leaving the room. The
 * switch starts from ChatRoomManager.shouldNotify and then follows the view model's mute state.
 * Clicks and confirmed dialogs are forwarded to ChatRoomViewModel. The exit result hides progress,
 * shows its message and closes the screen, setting RESULT_CHAT_ROOM_EXITED only on success.
 */
package com.welretra.radella.im.chatroom;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import app.network.api.ApiSchedulers;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.sytavik.welretra.lib.ui.ConfirmDialog;
import com.sytavik.welretra.lib.ui.LoginGuardActivity;
import com.sytavik.welretra.model.Resource;
import com.sytavik.welretra.model.Status;
import com.welretra.radella.im.ImResources;
import com.welretra.radella.im.utils.ScreenUtils;

@Route(path = "/im/chatroomsetting")
public class ChatRoomSettingActivity extends LoginGuardActivity {
    /**
     * Filled by the generated injector from the "chatRoomId" extra, and stays 0 when the extra is
     * missing.
     */
    @Autowired
    public long chatRoomId;

    private ToggleButton noDisturbSwitch;
    private View cleanMessagesView;
    private View exitChatRoomView;
    private ChatRoomViewModel viewModel;

    /**
     * Result code set only after a successful exit, for callers that started this screen through
     * start with a request code.
     */
    public static final int RESULT_CHAT_ROOM_EXITED = 300125;

    /**
     * Binds the toolbar and the three controls. It must run after setContentView and before
     * showNotifySetting, which reads noDisturbSwitch.
     */
    protected void initViews() {
        Toolbar toolbar = findViewById(ImResources.IdResources.toolbar);
        setSupportActionBar(toolbar);
        ScreenUtils.setStatusBarMargin(this, toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(ImResources.StringResources.chat_room);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        noDisturbSwitch = findViewById(ImResources.IdResources.nodisturb_switch);
        noDisturbSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // By the time the click fires the switch has already toggled, so isChecked is the
                // new state.
                viewModel.setMuted(chatRoomId, noDisturbSwitch.isChecked());
            }
        });

        cleanMessagesView = findViewById(ImResources.IdResources.clean_messages);
        cleanMessagesView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCleanMessagesDialog();
            }
        });

        exitChatRoomView = findViewById(ImResources.IdResources.exit_chatroom);
        exitChatRoomView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showExitDialog();
            }
        });

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(ImResources.LayoutResources.activity_chatroom_setting);

        // Scoped to this activity, so the same view model instance survives configuration changes.
        viewModel = ViewModelProviders.of(this).get(ChatRoomViewModel.class);

        // Must come before showNotifySetting, which reads chatRoomId. Otherwise the switch would
        // show the setting for room 0.
        ARouter.getInstance().inject(this);

        initViews();

        showNotifySetting();
        observeExitResult();
        observeMuteState();
    }


    // Shows the room's current notification setting on the switch.
    private void showNotifySetting() {
        ChatRoomManager roomManager = ChatRoomManager.getInstance();
        // shouldNotify may also start a background cache reload when the session user changed. The
        // switch shows the value from the cache as it is now.
        noDisturbSwitch.setChecked(roomManager.shouldNotify(chatRoomId));
    }

    // Closes the screen once leaving the chat room has finished.
    private void observeExitResult() {
        viewModel.getExitResult().observe(this, new Observer<Resource<ApiSchedulers>>() {
            @Override
            public void onChanged(@Nullable Resource<ApiSchedulers> resource) {
                // LOADING is ignored and the progress stays visible. Success and error both hide
                // progress, toast the message and finish, but only success sets the result code,
                // so an error closes with the default result.
                if (resource == null || resource.status == Status.LOADING) {
                    return;
                }

                hideProgress();
                if (resource.status == Status.SUCCESS) {
                    setResult(RESULT_CHAT_ROOM_EXITED);
                }

                Toast.makeText(getBaseContext(), resource.message, Toast.LENGTH_LONG).show();
                finish();
            }
        });
    }

    // Keeps the switch in step with the notification setting held by the view model.
    private void observeMuteState() {
        viewModel.getMuteState().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(@Nullable Boolean mute) {
                // Overrides the value set by showNotifySetting whenever the view model emits a
                // mute state.
                noDisturbSwitch.setChecked(mute);
            }
        });
    }

    private void showCleanMessagesDialog() {
        FragmentManager fm = getSupportFragmentManager();
        // After the state is saved the dialog is not shown at all.
        if (fm != null && fm.isStateSaved()) {
            return;
        }

        ConfirmDialog dialog = ConfirmDialog.newInstance(getString(ImResources.StringResources.im_chatroom_clean_all_message_tips));
        dialog.getResultLiveData().observe(this, ok -> {
            if (!ok) {
                return;
            }

            // Clears only the local conversation's messages. If no conversation exists nothing is
            // cleared, but the toast is still shown.
            EMConversation conversation = EMClient.getInstance().chatManager().getConversation(String.valueOf(chatRoomId));
            if (conversation != null) {
                conversation.clearAllMessages();
            }

            Toast.makeText(this, ImResources.StringResources.im_clear_chatroom_msgs_tips, Toast.LENGTH_SHORT).show();
        });
        dialog.showUnlessStateSaved(fm, ConfirmDialog.class.getSimpleName());
    }

    private void showExitDialog() {
        FragmentManager fm = getSupportFragmentManager();
        // As with the clean dialog, a saved state means no dialog and no exit.
        if (fm != null && fm.isStateSaved()) {
            return;
        }

        ConfirmDialog dialog = ConfirmDialog.newInstance(getString(ImResources.StringResources.im_exit_chatroom));
        dialog.getResultLiveData().observe(this, ok -> {
            if (!ok) {
                return;
            }

            // The progress shown here is hidden by the exit-result observer in observeExitResult.
            showProgress();
            viewModel.exitChatRoom(chatRoomId);
        });
        dialog.showUnlessStateSaved(fm, ConfirmDialog.class.getSimpleName());
    }


    public static void start(Activity activity, long chatRoomId, int requestCode) {
        ARouter.getInstance().build("/im/chatroomsetting")
                .withLong("chatRoomId", chatRoomId)
                .navigation(activity, requestCode);
    }

}
