/*
 * Callbacks the input menu uses to hand text, command messages and big-expression picks to the
 * host, and to read the conversation id for gifts.
 */
package com.welretra.radella.im.easeui.menu;

import android.view.MotionEvent;
import android.view.View;

import com.hyphenate.chat.EMMessage;
import com.welretra.radella.im.emojicon.EaseEmojicon;

public interface OnInputMenuActionListener {

	void onSendMessage(String content);
	
	void onBigExpressionClicked(EaseEmojicon emojicon);

    boolean onPressToSpeakBtnTouch(View v, MotionEvent event);


	void onSendMessage(EMMessage message);

	long getConversationId();

}
