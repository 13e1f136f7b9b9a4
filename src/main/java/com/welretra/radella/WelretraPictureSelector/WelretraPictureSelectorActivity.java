/*
 * Customizes the library's PictureSelectorActivity with its own layout and theme, an Arabic or
 * English locale, and camera capture routed to CameraActivity. It also filters selected videos by
 * type, count and size, and returns results that carry an extra music-duration value. The
 * library's I() and K() hooks post capture requests to a Handler, which starts CameraActivity with
 * cameraRequestCode. onActivityResult copies what CameraActivity sends back into inherited state
 * before deferring to the superclass. e() then builds the final result intent.
 */
package com.welretra.radella.WelretraPictureSelector;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import app.locale.ArabicCheck;
import app.locale.LocaleManager;

import com.alibaba.android.arouter.facade.annotation.Route;

import com.luck.picture.lib.PictureSelectorActivity;
import com.luck.picture.lib.k.a_2;
import com.luck.picture.lib.k.b_2;
import com.luck.picture.lib.rxbus2.RxBus;
import com.luck.picture.lib.rxbus2.Subscribe;
import com.luck.picture.lib.rxbus2.ThreadMode;
import com.welretra.radella.R;
import com.welretra.radella.face.camera.CameraActivity;
import com.welretra.radella.util.DensityUtils;

import java.io.File;
import java.util.List;

@Route(path = "/camera/pictureselector")
public class WelretraPictureSelectorActivity extends PictureSelectorActivity {
	private static final int MSG_IMAGE_CAPTURE = 0x01;
	private static final int MSG_VIDEO_CAPTURE = 0x02;
	/**
	 * Posting to this main-thread Handler defers the capture start to a later loop turn instead of
	 * running it inside the library callback.
	 */
	private Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_IMAGE_CAPTURE:
				startImageCapture();
				break;

			case MSG_VIDEO_CAPTURE:
				startVideoCapture();
				break;
			}
		}
	};

	public static final String EXTRA_IS_CAMERA = "is_camera";

	public static final String EXTRA_CAMERA_PATH = "cameraPath";
	public static final String EXTRA_MIME_TYPE = "mimeType";
	public static final String EXTRA_WITH_MUSIC = "with_music";
	public static final String EXTRA_MAX_VIDEO_SIZE = "MaxVideoSize";

	/**
	 * Limit in megabytes, replaced in onCreate when the launch intent carries
	 * EXTRA_MAX_VIDEO_SIZE.
	 */
	private static final int DEFAULT_MAX_VIDEO_SIZE = 100; //MB

	private int columnCount = 3;
	private int spacing = 8;
	private int itemSize = 160;
	/**
	 * Set from EXTRA_WITH_MUSIC on a CameraActivity result and copied into the result intent in
	 * e(); any other result resets it to 0.
	 */
	private long withMusicDuration;
	private int maxVideoSize = DEFAULT_MAX_VIDEO_SIZE;
	private int cropRequestCode = 0x45;
	private int cameraRequestCode = 909;

	private void startImageCapture() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// resolveActivity only checks that some installed app handles ACTION_IMAGE_CAPTURE; the
		// capture itself runs in CameraActivity, and nothing starts if no such app exists.
		if (intent.resolveActivity(getPackageManager()) != null) {
			CameraActivity.startPhotoCapture(this, cameraRequestCode);
		}
	}

	private void startVideoCapture() {
		Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
		if (intent.resolveActivity(getPackageManager()) != null) {
			CameraActivity.startVideoCapture(this, cameraRequestCode);
		}
	}

	private boolean isImageMimeType(String mimeType) {
		return mimeType.startsWith("image/")
				|| mimeType.startsWith("imagex-");
	}

	@Override
	public void I() {
		messageHandler.sendEmptyMessage(MSG_IMAGE_CAPTURE);
	}

	@Override
	public void K() {
		messageHandler.sendEmptyMessage(MSG_VIDEO_CAPTURE);
	}

	@Override
	protected void attachBaseContext(Context newBase) {
		String localeString;
		// Only two locales result: ar when ArabicCheck reports Arabic, en for everything else. The
		// localized context must be passed to super.attachBaseContext so resources load in that
		// locale.
		if (ArabicCheck.isArabic(newBase)) {
			localeString = "ar";
		} else {
			localeString = "en";
		}
		Context context = LocaleManager.createLocalizedContext(localeString, newBase);
		super.attachBaseContext(context);
	}

	public boolean isVideoMimeType(String mimeType) {
		return mimeType.startsWith("video/");
	}


	/**
	 * Re-declared here with the Subscribe annotation on the main thread; the event handling itself
	 * is entirely the superclass's.
	 */
	@Override
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void eventBus(a_2 msg) {
		super.eventBus(msg);
	}
	/**
	 * Case-insensitive exact match, so VIDEO/MP4 passes while video/3gpp or video/webm is
	 * rejected.
	 */
	public boolean isSupportedVideoMimeType(String videoMimeType) {
		String mimeTypeToLower = videoMimeType.toLowerCase();
		return mimeTypeToLower.equals("video/mp4")
				|| mimeTypeToLower.equals("video/quicktime");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The ISFromCameraActivity extra marks a CameraActivity result. Its values replace b.a and
		// L3 only when present (mime type at least 0, non-empty path), while b.b is always
		// overwritten.
		if (data != null
				&& data.getBooleanExtra("ISFromCameraActivity", false)) {
			int mimeType = data.getIntExtra(EXTRA_MIME_TYPE, -1);
			if (mimeType >= 0) {
				b.a = mimeType;
			}
			boolean isCamera = data.getBooleanExtra(EXTRA_IS_CAMERA, false);
			b.b = isCamera;
			String cameraPath = data.getStringExtra(EXTRA_CAMERA_PATH);
			if (!TextUtils.isEmpty(cameraPath)) {
				L3 = cameraPath;
			}
			withMusicDuration = data.getLongExtra(EXTRA_WITH_MUSIC, 0);

			// A CameraActivity result with neither a mime type nor a path is handed back unchanged
			// with RESULT_OK, A() is called, and the superclass never sees it.
			if(mimeType == -1 && TextUtils.isEmpty(cameraPath)){
				//没有拍摄内容时直接把结果返回
				setResult(RESULT_OK, data);
				A();
				return;
			}
		} else {
			withMusicDuration = 0;
		}

		// On cancel, non-null data returns at once, and a cancelled camera request with b.b false
		// also returns. Other cancellations call A() and then still reach super.onActivityResult.
		if (resultCode == RESULT_CANCELED){
			if (data != null)
				return;
			if (requestCode == cameraRequestCode && !b.b)
				return;
			A();
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Replaces the 160 default with a size DensityUtils derives for 3 columns and spacing 8.
		itemSize = DensityUtils.calcItemSize(this, columnCount, spacing);
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		if(intent.hasExtra(EXTRA_MAX_VIDEO_SIZE))
			maxVideoSize = intent.getIntExtra(EXTRA_MAX_VIDEO_SIZE, DEFAULT_MAX_VIDEO_SIZE);

		// The null check covers layouts that have no picture_right view.
		View rightView = findViewById(R.id.picture_right);
		if(rightView != null)
			rightView.setVisibility(View.GONE);
	}

	@Override
	protected void onDestroy() {
		RxBus.getDefault().unregister(this);

		super.onDestroy();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Unregistering first keeps a repeated onStart from registering this activity twice;
		// onDestroy removes the registration.
		RxBus.getDefault().unregister(this);
		RxBus.getDefault().register(this);
	}

	@Override
	public void setContentView(int layoutId) {
		// Only the library's picture_selector layout is swapped for the app's layout, with the
		// white theme set just before inflation; any other layout id passes through unchanged.
		if (layoutId == R.layout.picture_selector) {
			layoutId = R.layout.layout_welretra_picture_selector;
			setTheme(R.style.picture_white_style);
		}
		super.setContentView(layoutId);
	}

	@Override
	public void a(List<b_2> medias) {

		// The do-while(false) lets break jump to super.f for an empty list or a non-video first
		// item, while the rejection branches return without calling it. Only the first item's mime
		// type is checked.
		do {
			if (medias == null || medias.size() <= 0)
				break;
			b_2 media = medias.get(0);
			String mimeType = media.h();
			if (mimeType == null || !isVideoMimeType(mimeType))
				break;

			if (!isSupportedVideoMimeType(mimeType)) {
				Toast.makeText(
						this,
						getResources().getString(R.string.post_video_type_not_support),
						Toast.LENGTH_LONG).show();
				medias.clear();
				return;
			} else if (medias.size() > 1) {
				Toast.makeText(
						this,
						R.string.post_video_max_select_tips,
						Toast.LENGTH_LONG).show();
				medias.clear();
				medias.add(media);
				return;
			} else {
				File file = new File(media.g());
				// maxVideoSize is in megabytes: with the default 100 the limit is 100 * 1024 *
				// 1024 = 104857600 bytes. An oversized file empties the list, which still reaches
				// super.f.
				if (file.length() > maxVideoSize * 1024 * 1024) {
					Toast.makeText(
							this,
							getResources().getString(
									R.string.post_video_too_large, maxVideoSize),
							Toast.LENGTH_LONG).show();
					medias.clear();
				}
			}
		} while (false);

		super.f(medias);
	}

	@Override
	protected void e(List<b_2> images) {
		B();
		// When b.b is true, b.M3 equals 2 and Q3 is set, Q3's entries go before the last image.
		// With three images they are inserted at index 2; with an empty list, at index 0.
		if(b.b
				&& b.M3 == 2
				&& Q3 != null){
			int pos = images.size() > 0 ? images.size() - 1 : 0;
			images.addAll(pos, Q3);
		}

		// The intent built by com.luck.picture.lib.d_2.a from the images gets the music duration
		// added before it becomes the result.
		Intent data = com.luck.picture.lib.d_2.a(images);
		data.putExtra(EXTRA_WITH_MUSIC, withMusicDuration);
		setResult(RESULT_OK, data);
		A();
	}
}
