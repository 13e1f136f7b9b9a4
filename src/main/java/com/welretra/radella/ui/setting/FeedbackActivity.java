/*
 * Collects a feedback message, an optional contact email and at most one picked image, then posts
 * them to the feedback service. Tapping the image slot opens the picture selector, whose result
 * comes back through onActivityResult under request code 188 and is drawn by refreshImage. On
 * commit, validateAndSend checks the inputs, and sendFeedback chains an image upload in front of
 * the feedback request when the picked image has no uploaded address yet. selectedMedia and
 * uploadedImageUrl are the shared state: clearing the address forces a fresh upload, and reset
 * clears both after a successful send.
 */
package com.welretra.radella.ui.setting;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import core.infra.app.AppComponent;
import app.network.api.ApiClient;
import app.network.api.ApiSchedulers;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;
import com.sytavik.welretra.protocol.model.FeedbackParam;
import com.sytavik.welretra.repository.UserSessionManager;
import com.welretra.radella.WelretraPictureSelector.PictureSelectorLauncher;
import com.welretra.radella.R;
import com.welretra.radella.common.RxCompose;
import com.welretra.radella.drawable.DrawableFactory;
import com.welretra.radella.ui.base.ToolbarActivity;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FeedbackActivity extends ToolbarActivity {

	private EditText contentEdit, emailEdit;
	private ImageView addImageView, deleteImageView;
	private TextView commitButton;

	/**
	 * Server address of the uploaded image; null means that selectedMedia, if set, still has to be
	 * uploaded. The address survives a failed feedback request, so a retry skips the upload.
	 */
	private String uploadedImageUrl;
	private LocalMedia selectedMedia;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.feedback);
		setContentView(R.layout.activity_feedback);
		setupToolbar(findViewById(R.id.toolbar));
		setupViews();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled selector returns a result code other than RESULT_OK, which leaves the
		// current image untouched.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				// request code used when opening the picture selector
				case 188:
					List<LocalMedia> images = PictureSelector.obtainMultipleResult(data);
					// Only the first selected item is kept, and clearing the stored address makes
					// the next send upload this new image rather than reuse the old address.
					if (images != null && images.size() > 0) {
						selectedMedia = images.get(0);
						uploadedImageUrl = null;
						refreshImage();
					}
					break;
			}
		}
	}

	void removeImage() {
	    selectedMedia = null;
	    uploadedImageUrl = null;
	    refreshImage();
	}


	void pickImage() {
		PictureSelector.create(this).b(1)
				.i(R.style.picture_white_style)
				.h(1).
				b(true)
				.l(false)
				.f(100);

        // The request code 188 must match the case in onActivityResult, or the picked image is
        // ignored.
        PictureSelectorLauncher.openPictureSelector(this, 188);
	}

	private void refreshImage() {
		// With no image, the delete button is made INVISIBLE so it keeps its layout space, and the
		// slot shows the add icon again.
		if (selectedMedia == null) {
			deleteImageView.setVisibility(View.INVISIBLE);
			addImageView.setImageResource(R.mipmap.addimg_1x);
		} else {
			deleteImageView.setVisibility(View.VISIBLE);
			RequestOptions options =
					new RequestOptions()
							.centerCrop()
							.placeholder(R.color.color_f6)
							.diskCacheStrategy(DiskCacheStrategy.ALL);
			Glide.with(this)
					.load(selectedMedia.g())
					.apply(options)
					.into(addImageView);
		}
	}

	private void validateAndSend() {
		String text = contentEdit.getText().toString();
		// The check only guards the trim; a message made only of spaces trims to empty and is
		// rejected below.
		if (text != null) {
			text = text.trim();
		}
		if (TextUtils.isEmpty(text)) {
			showToast(getString(R.string.feedback_content_cannot_be_null));
			return;
		}
		String email = emailEdit.getText().toString();
		if (email != null) {
			email = email.trim();
		}
		// A user id above zero counts as logged in: id 0 means a guest, who must give an email,
		// while a logged-in user may leave the email blank.
		boolean isLogin = UserSessionManager.getInstance(this).getCurrentUserId() > 0;
		if (!isLogin && TextUtils.isEmpty(email)) {
			showToast(getString(R.string.feedback_email_cannot_be_null));
			return;
		}

		sendFeedback(text, email);
	}

	private Observable<ApiSchedulers> createFeedbackObservable(String text, String email, String imgUrl) {
		FeedbackParam param = new FeedbackParam();
        param.content = text;
        param.email = email;
		// A null or empty address sends the request with no image list at all.
		if (imgUrl != null && imgUrl.length() != 0) {
			FeedbackParam.FeedbackImage fImage = new FeedbackParam.FeedbackImage();
			fImage.url = imgUrl;
			List<FeedbackParam.FeedbackImage> imglist = new ArrayList<>();
			imglist.add(fImage);
            param.imgurllist = imglist;
		}
		return ApiClient.getService().sendFeedback(param).compose(RxCompose.unwrapFileResponse());
	}

	private void sendFeedback(String text, String email) {
		Observable<ApiSchedulers> observable;
		// upload the picked image first when it has not been uploaded yet
		if (selectedMedia != null && uploadedImageUrl == null) {
			// The map in uploadImage stores the address in uploadedImageUrl before flatMap runs,
			// so the feedback request reads the new address from the field; if the upload fails,
			// the feedback request is never made.
			observable = uploadImage().flatMap(imgUrl ->
					createFeedbackObservable(text, email, uploadedImageUrl));
		} else {
			observable = createFeedbackObservable(text, email, uploadedImageUrl);
		}

		observable
				.as(this.autoDisposeUntilDestroy())
				.subscribe(new Observer<ApiSchedulers>() {
					@Override
					public void onSubscribe(Disposable d) {
						showProgress();
					}

					@Override
					public void onNext(ApiSchedulers apiSchedulers) {
						// The first emitted value is taken as success, and the form is then
						// cleared for another entry.
						hideProgress();
						showToast(getString(R.string.commit_feedback_success));
						reset();
					}

					@Override
					public void onError(Throwable e) {
						hideProgress();
						showToast(e.getLocalizedMessage());
					}

					@Override
					public void onComplete() {

					}
				});
	}

	private Observable<String> uploadImage() {
		// Must only run while selectedMedia is set; sendFeedback checks this before calling.
		File file = new File(selectedMedia.g());
		return ((AppComponent) getApplication())
				.mediaUploader()
				.upload(file)
				.compose(RxCompose.unwrapResponse(true))
				.map(result -> {
					// Stored as a side effect so that sendFeedback's flatMap and any later retry
					// can read it from the field.
					uploadedImageUrl = result.imagepath;
					return uploadedImageUrl;
				});
	}

	private void reset() {
		selectedMedia = null;
		uploadedImageUrl = null;
		deleteImageView.setVisibility(View.GONE);
		emailEdit.setText("");
		contentEdit.setText("");
		refreshImage();
	}

	public void setupViews() {
		contentEdit = findViewById(R.id.textView);
		emailEdit = findViewById(R.id.email);
		findViewById(R.id.email_tip).setVisibility(View.VISIBLE);
		addImageView = findViewById(R.id.imageView);
		deleteImageView = findViewById(R.id.delete);
		commitButton = findViewById(R.id.btn_commit);

		int color = getResources().getColor(R.color.line_divider_light_white);
		// Replaces the content box's layout background with a gradient drawable built from white
		// and the light divider colour.
		contentEdit.setBackground(DrawableFactory.createGradientDrawable(4, Color.WHITE, color, 2));

		// All three actions are wired here, so onCreate must call setupViews after setContentView
		// and before any image or send logic touches these views.
		deleteImageView.setOnClickListener(view -> removeImage());
		addImageView.setOnClickListener(view ->  pickImage());
		commitButton.setOnClickListener(view -> validateAndSend());
	}
}
