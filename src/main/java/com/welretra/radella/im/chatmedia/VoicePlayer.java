/*
 * Wraps one reused MediaPlayer in a lazily created singleton so voice messages play one at a time.
 * play() first stops whatever is running, which hands the previous caller's completion listener
 * its callback through stopPlayback. It then records the new message id and listener, resets the
 * player, prepares it synchronously and starts it. Rows read getCurrentMessageId and isPlaying to
 * decide which row shows the playing animation.
 */
package com.welretra.radella.im.chatmedia;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;

import com.hyphenate.chat.EMFileMessageBody;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMVoiceMessageBody;

import java.io.IOException;

/**
 * Shared player for voice messages; plays one message at a time.
 */
public class VoicePlayer {

	private static final String TAG = "ConcurrentMediaPlayer";

	private static VoicePlayer     instance;
	private AudioManager           audioManager;
	private MediaPlayer mediaPlayer;
	private String      currentMessageId;
	private MediaPlayer.OnCompletionListener completionListener;


	/**
	 * Private, so instances come only from getInstance; the Context is not stored, only the
	 * AudioManager obtained through its application context.
	 */
	private VoicePlayer(Context context) {
		audioManager = (AudioManager) context.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
		mediaPlayer = new MediaPlayer();
	}

	//TODO not used yet
	private void updateAudioRoute() {
		if(audioManager.isWiredHeadsetOn()) {
			//headphone
			audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
			audioManager.setSpeakerphoneOn(false);
		} else {
			//speaker
			audioManager.setMode(AudioManager.MODE_NORMAL);
			audioManager.setSpeakerphoneOn(true);
		}
	}

	public MediaPlayer getMediaPlayer() {
		return mediaPlayer;
	}

	public boolean isPlaying() {
		return mediaPlayer.isPlaying();
	}

	/**
	 * Stop then reset returns the player to idle so the next play can call setDataSource. The
	 * stored listener is then called directly, because stopping does not make MediaPlayer fire
	 * completion. currentMessageId is left unchanged here.
	 */
	public void stopPlayback() {
		mediaPlayer.stop();
		mediaPlayer.reset();
		if (completionListener != null) {
			completionListener.onCompletion(mediaPlayer);
		}
	}

	/**
	 * Only the first call's context is used; later calls return the same instance whatever context
	 * they pass.
	 */
	public static VoicePlayer getInstance(Context context) {
		if (instance == null) {
			synchronized (VoicePlayer.class) {
				if (instance == null) {
					instance = new VoicePlayer(context);
				}
			}
		}
		return instance;
	}

	public String getCurrentMessageId() {
		return currentMessageId;
	}

	public void play(EMMessage message, MediaPlayer.OnCompletionListener listener) {
		if (!(message.getBody() instanceof EMVoiceMessageBody)) {
			return;
		}

		// Stop current player first
		if (mediaPlayer.isPlaying()) {
			// Stopping here gives the old listener its completion before it is replaced below.
			stopPlayback();
		}

		currentMessageId = message.getMsgId();
		completionListener = listener;

		try {
			final EMFileMessageBody voiceBody = (EMVoiceMessageBody) message.getBody();

			// Set current player
			if (mediaPlayer.isPlaying()) {
				mediaPlayer.stop();
			}
			mediaPlayer.reset();
			mediaPlayer.setDataSource(voiceBody.getLocalUrl());
			mediaPlayer.prepare();

			// Returning true marks the error as handled, so MediaPlayer does not follow it with an
			// onCompletion call.
			mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					return true;
				}
			});
			// At the natural end the caller's listener runs through stopPlayback first, and only
			// then are the id and listener cleared.
			mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					stopPlayback();
					currentMessageId = null;
					completionListener = null;
				}
			});

			mediaPlayer.start();

		} catch (IOException e) {
			// If the path is bad or prepare fails, the exception is only printed, and
			// currentMessageId and the listener stay set.
			e.printStackTrace();
		}
	}
}
