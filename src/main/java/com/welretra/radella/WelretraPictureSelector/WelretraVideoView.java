/*
 * VideoView that reports play state to one optional listener and fixes its surface to the full
 * screen size on every start. After start, pause and stopPlayback, the listener receives the
 * isPlaying() value read once the superclass call has run. resume sends no notification.
 */
package com.welretra.radella.WelretraPictureSelector;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

import com.welretra.radella.util.DensityUtils;

public class WelretraVideoView extends VideoView {
	public interface OnPlayStatusListener {
		void onPlayStatusChanged(boolean isPlaying);
	}

	private OnPlayStatusListener playStatusListener;

	public WelretraVideoView(Context context) {
		super(context);
	}

	public WelretraVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public WelretraVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	/**
	 * With no listener set, the notification is skipped.
	 */
	private void notifyPlayStatus() {
		if(playStatusListener != null) {
			playStatusListener.onPlayStatusChanged(isPlaying());
		}
	}

	@Override
	public void pause() {
		super.pause();
		notifyPlayStatus();
	}

	@Override
	public void resume() {
		super.resume();
	}

	public void setOnPlayStatusListener(OnPlayStatusListener listener) {
		playStatusListener = listener;
	}

	@Override
	public void start() {
		super.start();
		notifyPlayStatus();

		int width = DensityUtils.getScreenWidth(getContext());
		int height = DensityUtils.getScreenHeight(getContext());
		// Each start fixes the surface buffer to the screen's width and height, then requestLayout
		// asks for a new layout pass with that size.
		getHolder().setFixedSize(width, height);
		requestLayout();
	}

	@Override
	public void stopPlayback() {
		super.stopPlayback();
		notifyPlayStatus();
	}
}
