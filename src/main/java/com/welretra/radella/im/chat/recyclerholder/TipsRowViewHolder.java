/*
 * Binds a system-notice tips row. After the superclass binding, the tips layout shows the message
 * content only when ImMessageHelper marks the message as a system notice and its content is
 * non-empty. In every other case the layout is hidden.
 */
package com.welretra.radella.im.chat.recyclerholder;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.hyphenate.chat.EMMessage;
import com.welretra.radella.im.ImResources.IdResources;
import com.welretra.radella.im.message.ImMessageHelper;

public class TipsRowViewHolder extends ChatRowViewHolder2 {

    private TextView tipsContentView;// content of system notice messages
    private View tipsLayout;

    public TipsRowViewHolder(View itemView) {
        super(itemView);
        tipsContentView = itemView.findViewById(IdResources.tv_tips_content);
        tipsLayout = itemView.findViewById(IdResources.tv_tips_content_layout);
    }

    @Override
    public void bindMessage(EMMessage message, EMMessage prevMessage) {
        super.bindMessage(message, prevMessage);
        bindDirection(message);
    }

    /**
     * Both other cases hide the layout instead of clearing the text, so a recycled holder never
     * shows an earlier notice.
     */
    private void bindDirection(EMMessage message) {
            if (ImMessageHelper.isSysNotice(message)){
                String content = ImMessageHelper.getContent(message);
                  if (!TextUtils.isEmpty(content)){
                      tipsContentView.setText(content);
                      tipsLayout.setVisibility(View.VISIBLE);
                  }else {
                      tipsLayout.setVisibility(View.GONE);
                  }
            }else {
                tipsLayout.setVisibility(View.GONE);
            }
        }


}
