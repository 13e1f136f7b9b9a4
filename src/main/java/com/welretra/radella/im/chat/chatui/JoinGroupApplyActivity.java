package com.welretra.radella.im.chat.chatui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.Observer;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import androidx.lifecycle.ViewModelProviders;

import com.hyphenate.chat.EMConversation;
import com.sytavik.welretra.lib.ui.LoginGuardActivity;
import com.sytavik.welretra.model.MResponse;
import com.sytavik.welretra.protocol.model.Qun.QunAdmission;
import com.welretra.radella.im.ImHelper;
import com.welretra.radella.im.ImResources;
import com.welretra.radella.im.permission.QunAdmissionViewModel;
import com.welretra.radella.im.utils.ScreenUtils;

/**
 * Opened through start(), which sends the group id as "id" and the name as "name".
 */
@Route(path = "/im/joingroupapply")
public class JoinGroupApplyActivity extends LoginGuardActivity{

    // extra

    @Autowired
    public String groupName;

    @Autowired
    public long groupId;


    private EditText contentEditText;

    private QunAdmissionViewModel viewModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ImResources.LayoutResources.activity_join_group_apply);

        ARouter.getInstance().inject(this);

        viewModel = ViewModelProviders.of(this).get(QunAdmissionViewModel.class);

        // Sets up the toolbar and title; it does nothing else.
        setupToolbar();

        // Prefills the request text with the group name and wires the submit button. groupName
        // must already be filled from the extras here.
        setupApplyForm();

        observeAdmissionResult();

    }

    private void setupToolbar(){
        Toolbar toolbar = findViewById(ImResources.IdResources.toolbar);
        setSupportActionBar(toolbar);
        ScreenUtils.setStatusBarMargin(this, toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        getSupportActionBar().setTitle(getString(ImResources.StringResources.im_chat_group_authentication));
    }

    private void setupApplyForm() {
        contentEditText = findViewById(ImResources.IdResources.et);
        contentEditText.setText(getString(ImResources.StringResources.im_chat_group_authentication_format, groupName));
        findViewById(ImResources.IdResources.save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String content = contentEditText.getText().toString();
                // Empty text is rejected locally and nothing is sent.
                if (TextUtils.isEmpty(content)) {
                    Toast.makeText(getBaseContext(), ImResources.StringResources.im_joingroup_content_null_tips,
                        Toast.LENGTH_SHORT).show();
                    return;
                }

                // The progress is hidden again by the result observer, whatever the result.
                showProgress();
                viewModel.submitAdmission(groupId, content);
            }
        });
    }

    /**
     * Registers the observer for the submit result. Submission can only succeed after this has
     * run.
     */
    private void observeAdmissionResult() {
        viewModel.getAdmissionResult().observe(this, new Observer<MResponse<QunAdmission>>() {
            @Override
            public void onChanged(@Nullable MResponse<QunAdmission> result) {
                hideProgress();
                // A null result only hides the progress.
                if (result == null) return;
                String error = getString(ImResources.StringResources.im_msgs_error_inner);
                switch (result.getCode()) {
                    // 32006 opens the group chat and closes this screen. 32002 shows the server
                    // message, if any, and closes. Any other code shows the server message or a
                    // generic error and stays open for a retry.
                    case 32006:
                        ImHelper.preloadGroup(groupId);
                        ChatActivity.start(groupId, EMConversation.EMConversationType.GroupChat);
                        finish();
                        break;
                    case 32002:
                        if (!TextUtils.isEmpty(result.getMessage())) {
                            Toast.makeText(getBaseContext(), result.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                        finish();
                        break;
                    default:
                        if (!TextUtils.isEmpty(result.getMessage())) {
                            error = result.getMessage();
                        }
                        Toast.makeText(getBaseContext(), error, Toast.LENGTH_SHORT).show();
                        break;
                }
            }
        });
    }


    public static void start(long groupId, String groupName) {
        ARouter.getInstance().build("/im/joingroupapply")
            .withLong("id", groupId)
            .withString("name", groupName)
            .navigation();
    }
}
