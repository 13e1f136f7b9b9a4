/*
 * Renders voice message rows and drives playback through the shared VoicePlayer. bindView fills in
 * the duration and picks an animated or static icon depending on whether the player is playing
 * this message id. It also shows the unread marker and wires up clicks. A click checks audio
 * storage permissions, then playVoice stops playback, plays the local file, or starts a background
 * download. bindView stores the icon views in fields for the animation methods to use later, and
 * stopVoiceAnimation runs as the player's completion callback.
 */
package com.welretra.radella.im.chatrow;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMFileMessageBody;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMVoiceMessageBody;
import com.hyphenate.util.EMLog;
import com.welretra.radella.im.R;
import com.welretra.radella.im.chatmedia.VoicePlayer;
import com.welretra.radella.im.utils.ImagePermissions;

import java.io.File;

/**
 * Voice ChatRow.
 */
public class VoiceChatRow implements ChatRowProvider {

	private Context       context;
	private VoicePlayer   player;
	/**
	 * voiceIcon and unreadIcon are reassigned on every bindView, so the animation methods act on
	 * the views of the row bound last.
	 */
	private ImageView     voiceIcon;
	private ImageView     unreadIcon;
	private AnimationDrawable voiceAnimation;

	public VoiceChatRow(Context context) {
		this.context = context;
		// All row providers share the one VoicePlayer, so the playing state checked in bindView
		// covers every row.
		player = VoicePlayer.getInstance(context);
	}

	@Override
	public View createView(EMMessage.Direct direct) {
		if (direct == EMMessage.Direct.RECEIVE) {
			return LayoutInflater.from(context).inflate(R.layout.im_new_chat_row_received_voice, null);
		} else {
			return LayoutInflater.from(context).inflate(R.layout.im_new_chat_row_send_voice, null);
		}
	}

	@Override
	public void bindView(EMMessage message, View view) {
		voiceIcon = view.findViewById(R.id.iv_voice);
		TextView timeLength = view.findViewById(R.id.tv_length);

		EMVoiceMessageBody voiceBody = (EMVoiceMessageBody) message.getBody();
		// The length is shown as whole seconds followed by a double quote; for example, 7 shows as
		// 7". A zero length hides the label but keeps its space.
		int seconds = voiceBody.getLength();

		// Time length of the recorded voice
		if (seconds > 0) {
			timeLength.setText(seconds + "\"");
			timeLength.setVisibility(View.VISIBLE);
		} else {
			timeLength.setVisibility(View.INVISIBLE);
		}

		// Change the animation of play button by player.
		if (player.getCurrentMessageId() != null
				&& player.getCurrentMessageId().equals(message.getMsgId())
				&& player.isPlaying()) {
			if (message.direct() == EMMessage.Direct.RECEIVE) {
				voiceIcon.setImageResource(R.drawable.voice_from_icon);
			} else {
				voiceIcon.setImageResource(R.drawable.voice_to_icon);
			}
			AnimationDrawable voiceAnimation = (AnimationDrawable) voiceIcon.getDrawable();
			voiceAnimation.start();

		} else {
			if (message.direct() == EMMessage.Direct.RECEIVE) {
				voiceIcon.setImageResource(R.drawable.ease_chatfrom_voice_playing);
			} else {
				voiceIcon.setImageResource(R.drawable.ease_chatto_voice_playing);
			}
		}

		// show the unread marker for received voices not listened to yet.
		unreadIcon = view.findViewById(R.id.iv_unread_voice);
		// Only received messages show or hide the marker, and startVoiceAnimation likewise touches
		// it only for them.
		if (message.direct() == EMMessage.Direct.RECEIVE) {
			if (message.isListened()) {
				unreadIcon.setVisibility(View.INVISIBLE);
			} else {
				unreadIcon.setVisibility(View.VISIBLE);
			}
		}
		setClickHandlers(voiceIcon, message);

		// A long press on the icon is passed on to the row's parent view; returning false leaves
		// the event unconsumed.
		voiceIcon.setOnLongClickListener(v -> {
			ViewParent parent = view.getParent();
			if (parent != null && parent instanceof View) {
				((View) parent).performLongClick();
			}
			return false;
		});
	}

	private void setClickHandlers(final View clickable, final EMMessage message) {
		clickable.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Without the audio storage permissions, the click only requests them, and the
				// user must click again after granting them.
				if (ImagePermissions.hasPermissions(context, ImagePermissions.getAudioStoragePermissions())) {
					playVoice(message);
				} else {
					ImagePermissions.requestPermissionFromView(clickable, ImagePermissions.getAudioStoragePermissions());
				}
			}
		});

		// Forward clicks on the parent view to the voice icon
		ViewParent parent = clickable.getParent();
		if (parent != null && parent instanceof View) {
			View parentView = (View) parent;
			parentView.setOnClickListener(v -> clickable.callOnClick());
		}
	}

	private void downloadVoice(EMMessage message) {
		// The attachment download runs on a background thread. Nothing starts playback when it
		// finishes, so a later click finds the downloaded file.
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				EMClient.getInstance().chatManager().downloadAttachment(message);
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
			}
		}.execute();
	}

	/**
	 * Play local voice file first; otherwise, download it from server
	 */
	private void playVoice(EMMessage message) {
		String messageId = message.getMsgId();

		// Stop the voice that is playing; clicking the same message again only stops it
		if (player.isPlaying()) {
			// stopPlayback fires the old listener, which resets the previously playing row's icon,
			// while currentMessageId still holds the old id. For example, while A plays, clicking
			// A only stops it, and clicking B stops A and then goes on to play B.
			player.stopPlayback();
			stopVoiceAnimation(message);
			if (messageId.equals(player.getCurrentMessageId())) {
				return;
			}
		}

		// For a sent message, the recording is played from disk when present and downloaded
		// instead when the file is gone.
		if (message.direct() == EMMessage.Direct.SEND) {
			String localPath = ((EMVoiceMessageBody) message.getBody()).getLocalUrl();
			File file = new File(localPath);

			if (file.exists() && file.isFile()) {
				startPlayback(message);
				startVoiceAnimation(message);

			} else {
				downloadVoice(message);
			}

		} else { // message received

			String toastMessage = context.getString(R.string.Is_download_voice_click_later);

			if (message.status() == EMMessage.Status.SUCCESS) {
				// If thumbnail are automatically downloaded
				if (EMClient.getInstance().getOptions().getAutodownloadThumbnail()) {
					playLocalVoice(message);
				} else {
					// Otherwise, check the download status of the voice, download it from the server if needed
					EMFileMessageBody fileMessageBody = (EMVoiceMessageBody) message.getBody();
					// PENDING and FAILED start a download, DOWNLOADING only shows the wait
					// message, and SUCCESSED plays the file. This switch is reached only when
					// automatic thumbnail download is off.
					switch (fileMessageBody.downloadStatus()) {
						case PENDING:
						case FAILED:
							downloadVoice(message);
							break;
						case DOWNLOADING:
							Toast.makeText(context, toastMessage, Toast.LENGTH_SHORT).show();
							break;
						case SUCCESSED:
							playLocalVoice(message);
							break;
					}
				}

			} else if (message.status() == EMMessage.Status.INPROGRESS) {
				// In-progress and failed messages show the wait message, and a failed one also
				// retries the download. Any other status does nothing.
				Toast.makeText(context, toastMessage, Toast.LENGTH_SHORT).show();

			} else if (message.status() == EMMessage.Status.FAIL) {
				Toast.makeText(context, toastMessage, Toast.LENGTH_SHORT).show();
				downloadVoice(message);
			}
		}
	}

	private void playLocalVoice(EMMessage message) {
		String localPath = ((EMVoiceMessageBody) message.getBody()).getLocalUrl();
		File file = new File(localPath);

		if (file.exists() && file.isFile()) {
			// The message is marked listened before playback starts, and startVoiceAnimation then
			// hides its unread marker.
			if (!message.isListened()) {
				// Mark as listened
				EMClient.getInstance().chatManager().setVoiceMessageListened(message);
			}
			startPlayback(message);
			startVoiceAnimation(message);

		} else {
			// A missing file is only logged, so the click has no visible effect.
			EMLog.e("Voice file", "file not exist");
		}
	}

	private void startPlayback(EMMessage message) {
		// This callback resets the icon when playback ends or when a later click or play() call
		// stops it.
		player.play(message, new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mediaPlayer) {
				stopVoiceAnimation(message);
			}
		});
	}

	public void startVoiceAnimation(EMMessage message) {
		if (message.direct() == EMMessage.Direct.RECEIVE) {
			voiceIcon.setImageResource(R.drawable.voice_from_icon);
		} else {
			voiceIcon.setImageResource(R.drawable.voice_to_icon);
		}
		voiceAnimation = (AnimationDrawable) voiceIcon.getDrawable();
		voiceAnimation.start();

		if (message.direct() == EMMessage.Direct.RECEIVE) {
			unreadIcon.setVisibility(View.INVISIBLE);
		}
	}

	public void stopVoiceAnimation(EMMessage message) {
		// voiceAnimation is null until startVoiceAnimation has run once; the icon is reset to the
		// static drawable either way.
		if (voiceAnimation != null) {
			voiceAnimation.stop();
		}
		if (message.direct() == EMMessage.Direct.RECEIVE) {
			voiceIcon.setImageResource(R.drawable.ease_chatfrom_voice_playing);
		} else {
			voiceIcon.setImageResource(R.drawable.ease_chatto_voice_playing);
		}
	}

	@Override
	public void onDetached(EMMessage message) {

	}
}
