/*
 * Renders video message rows with a direction-specific layout, a thumbnail, the duration and the
 * file size. The thumbnail comes from the local thumb file when it exists on mounted storage,
 * using a file Uri or a FileProvider content Uri. Otherwise it comes from the remote thumbnail
 * URL. loadThumbnail falls back to a bundled drawable when Glide fails.
 */
package com.welretra.radella.im.chatrow;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMVideoMessageBody;
import com.hyphenate.util.TextFormater;
import com.sytavik.welretra.lib.GlideHelper;
import com.welretra.radella.im.R;
import com.welretra.radella.im.chatmedia.ChatFileUtils;
import com.welretra.radella.im.utils.TimeUtils;

import java.io.File;

public class VideoChatRow implements ChatRowProvider {

	private Context context;

	public VideoChatRow(Context context) {
		this.context = context;
	}

	@Override
	public View createView(EMMessage.Direct direct) {
		if (direct == EMMessage.Direct.RECEIVE) {
			return LayoutInflater.from(context).inflate(R.layout.im_new_chat_row_received_video, null);
		} else {
			return LayoutInflater.from(context).inflate(R.layout.im_new_chat_row_send_video, null);
		}
	}

	@Override
	public void bindView(EMMessage message, View view) {
		ImageView imageView = view.findViewById(R.id.chatting_content_iv);
		TextView  sizeView  = view.findViewById(R.id.chatting_size_iv);
		TextView  timeView  = view.findViewById(R.id.chatting_length_iv);

		// The cast assumes this provider only receives messages with a video body; any other body
		// throws ClassCastException.
		EMVideoMessageBody videoBody = (EMVideoMessageBody) message.getBody();
		String localThumb = videoBody.getLocalThumb();
		// No thumbnail is requested at all when the body has no local thumb path, even if a remote
		// URL exists.
		if (localThumb != null) {
			// findExistingFile returns null both when storage is not mounted and when the file is
			// missing, so either case falls through to the remote URL.
			File file = ChatFileUtils.findExistingFile(localThumb);

			// If the file exists, load it from disk
			if (file != null) {
				Uri uri = ChatFileUtils.getFileUri(imageView.getContext(), file);
				loadThumbnail(uri, imageView);

			} else { // else load it from the thumbnail url
				Uri uri = Uri.parse(videoBody.getThumbnailUrl());
				loadThumbnail(uri, imageView);
			}
		}

		// display video duration
		if (videoBody.getDuration() > 0){
			// A zero or negative duration skips this and leaves the time view unchanged.
			String time = TimeUtils.formatMillis(videoBody.getDuration());
			timeView.setText(time);
		}

		// Received rows show the length recorded in the message body. Sent rows measure the local
		// file on disk and leave the size unchanged when the path is null or the file is missing.
		if (message.direct() == EMMessage.Direct.RECEIVE) {
			if (videoBody.getVideoFileLength() > 0) {
				String size = TextFormater.getDataSize(videoBody.getVideoFileLength());
				sizeView.setText(size);
			}
		} else {
			if (videoBody.getLocalUrl() != null && new File(videoBody.getLocalUrl()).exists()) {
				String size = TextFormater.getDataSize(new File(videoBody.getLocalUrl()).length());
				sizeView.setText(size);
			}
		}
	}

	private void loadThumbnail(Uri uri, ImageView view) {
		// ARGB_8888 asks Glide for full-colour decoding, and dontAnimate turns off its transition
		// so the thumbnail appears at once.
		RequestOptions options = new RequestOptions().format(DecodeFormat.PREFER_ARGB_8888);
		GlideHelper.getRequestManager(view.getContext())
				.load(uri)
				.apply(options)
				.dontAnimate()
				.listener(new RequestListener<Drawable>() {
					@Override
					public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target,
					                 boolean isFirstResource) {
						// Returning true stops Glide from putting its own failure drawable over the
						// default image set here.
						showDefaultThumbnail(view);
						return true;
					}

					@Override
					public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target,
					                 DataSource dataSource, boolean isFirstResource) {
						// Returning false lets Glide put the loaded drawable into the view as
						// usual.
						return false;
					}
				})
				.into(view);
	}

	private void showDefaultThumbnail(ImageView view) {
		// Decodes the bundled drawable into a bitmap on the calling thread each time a load fails.
		view.setImageBitmap(BitmapFactory.decodeResource(view.getResources(), R.drawable.im_default_portrait));
	}

	@Override
	public void onDetached(EMMessage message) {

	}
}
