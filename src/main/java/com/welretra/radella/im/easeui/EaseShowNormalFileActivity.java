/*
 * Opens the file attached to the chat message passed as the msg extra. For a file body, a
 * FileDownloadCallback is set as the message's status callback before the download starts, and it
 * reports progress, success and error back through runnables on the UI thread. Any other body
 * shows a toast and closes the activity.
 */
package com.welretra.radella.im.easeui;

import android.os.Bundle;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMFileMessageBody;
import com.hyphenate.chat.EMMessage;
import com.sytavik.welretra.lib.ui.BaseActivity;
import com.welretra.radella.im.ImResources;

import java.io.File;

public class EaseShowNormalFileActivity extends BaseActivity {

    /**
     * Package-private so ProgressRunnable can update it.
     */
    ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ImResources.LayoutResources.ease_activity_show_file);
        progressBar = findViewById(ImResources.IdResources.progressBar);
        EMMessage message = getIntent().getParcelableExtra("msg");

        // check msg body
        if(message.getBody() instanceof EMFileMessageBody) {
            // download
            File file = new File(((EMFileMessageBody)message.getBody()).getLocalUrl());
            final FileDownloadCallback callback = new FileDownloadCallback(this, file, message);
            message.setMessageStatusCallback(callback);
            EMClient.getInstance().chatManager().downloadAttachment(message);
        }else {
            Toast.makeText(this, "Unsupported message body", Toast.LENGTH_SHORT).show();
            finish();
        }

    }

}
