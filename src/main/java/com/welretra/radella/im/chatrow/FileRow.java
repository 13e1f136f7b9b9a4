/*
 * Renders a file message row with the file name and a human-readable size. For received messages
 * it also shows whether the file is already on the device. The layout is chosen by direction, and
 * every value is read from the normal-file message body.
 */
package com.welretra.radella.im.chatrow;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMNormalFileMessageBody;
import com.hyphenate.util.TextFormater;
import com.welretra.radella.im.ImResources;

import java.io.File;

public class FileRow implements ChatRowProvider {


    private Context context;

    public FileRow(Context context) {
        this.context = context;
    }

    @Override
    public View createView(EMMessage.Direct direct) {
        if (direct == EMMessage.Direct.RECEIVE) {
            return LayoutInflater.from(context).inflate(ImResources.LayoutResources.im_new_chat_row_received_file, null);
        } else {
            return LayoutInflater.from(context).inflate(ImResources.LayoutResources.im_new_chat_row_send_file, null);
        }
    }

    @Override
    public void bindView(EMMessage message, View view) {
        // The message body must be a normal-file body, or this cast fails.
        EMNormalFileMessageBody fileMessageBody = (EMNormalFileMessageBody) message.getBody();
        TextView tvFileName = view.findViewById(ImResources.IdResources.tv_file_name);
        TextView tvFileSize = view.findViewById(ImResources.IdResources.tv_file_size);
        TextView tvFileState = view.findViewById(ImResources.IdResources.tv_file_state);

        // The local path is used only by the received branch below, to check for a downloaded
        // copy.
        String filePath = fileMessageBody.getLocalUrl();

        tvFileName.setText(fileMessageBody.getFileName());
        // TextFormater.getDataSize turns the raw byte count into a display string.
        tvFileSize.setText(TextFormater.getDataSize(fileMessageBody.getFileSize()));

        // For sent messages the state text is not set here, so it keeps whatever the layout or an
        // earlier bind put in it.
        if (message.direct() == EMMessage.Direct.RECEIVE) {
            // 本地文件存在即视为已下载。
            if (new File(filePath).exists()) {
                tvFileState.setText(ImResources.StringResources.Have_downloaded);
            } else {
                tvFileState.setText(ImResources.StringResources.Did_not_download);
            }
        }
    }


    @Override
    public void onDetached(EMMessage message) {

    }
}
