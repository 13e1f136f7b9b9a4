/*
 * Row provider for live-room messages. createView inflates a sent or received layout chosen by
 * message direction. bindView looks up the id, content and avatar views and fills them from the
 * LiveRoomInfo that ImMessageHelper extracts from the message.
 */
package com.welretra.radella.im.chatrow;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import common.im.data.liveroom.model.LiveRoomInfo;

import com.hyphenate.chat.EMMessage;
import com.sytavik.welretra.lib.GlideHelper;
import com.welretra.radella.im.ImHelper;
import com.welretra.radella.im.R;
import com.welretra.radella.im.message.ImMessageHelper;

/**
 * Row provider for live-room messages whose content comes from
 * ImMessageHelper.getLiveRoomInfo.
 */
public class LiveRoomChatRow implements ChatRowProvider {

	private Context context;

	public LiveRoomChatRow(Context context) {
		this.context = context;
	}

	@Override
	public View createView(EMMessage.Direct direct) {
		if (direct == EMMessage.Direct.RECEIVE) {
			return LayoutInflater.from(context).inflate(R.layout.im_new_chat_row_received_voice_liveroom, null);
		} else {
			return LayoutInflater.from(context).inflate(R.layout.im_new_chat_row_send_voice_liveroom, null);
		}
	}

	/**
	 * These fields are overwritten on each bindView, so they always point at the views of the row
	 * bound most recently.
	 */
	private TextView  idView;
	private TextView  contentView;
	private ImageView avatarView;

	@Override
	public void bindView(EMMessage message, View view) {
		idView = view.findViewById(R.id.tv_id);
		contentView = view.findViewById(R.id.tv_chatcontent);
		avatarView = view.findViewById(R.id.image);

		bindData(ImMessageHelper.getLiveRoomInfo(message));
	}

	private void bindData(LiveRoomInfo info){
		// When the message yields no info, the views keep whatever they showed before.
		if(info == null){
			return;
		}
		idView.setText(String.valueOf(info.id));
		contentView.setText(info.content);
		// The avatar field is passed through ImHelper.resolveUrl before loading, and the
		// placeholder shows while Glide loads it.
		GlideHelper.getRequestManager(avatarView.getContext())
				.load(ImHelper.resolveUrl(info.avatar))
				.placeholder(R.drawable.im_default_portrait)
				.into(avatarView);
	}

	@Override
	public void onDetached(EMMessage message) {

	}
}
