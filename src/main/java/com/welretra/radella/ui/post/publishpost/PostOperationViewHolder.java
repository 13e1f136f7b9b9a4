/*
 * Shows one queued post upload as a list row: preview thumbnail, item count, video mark, a colored
 * progress bar, status text, an error line and an upload speed label. bindWithPayload is the
 * central entry point. A null payload also restarts the Glide preview load, while a non-null
 * payload skips the preview and rebuilds everything else. updateBandwidth can run alone for
 * bitrate ticks and also runs inside every bind. The bound operation is kept in currentOperation
 * so that a tap posts it on the default EventBus.
 */
package com.welretra.radella.ui.post.publishpost;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.request.transition.Transition;
import com.bumptech.glide.request.target.CustomTarget;
import com.sytavik.welretra.lib.GlideHelper;
import com.welretra.radella.R;
import com.welretra.radella.background.PostOperation;
import com.welretra.radella.drawable.DrawableFactory;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

import org.greenrobot.eventbus.EventBus;

public class PostOperationViewHolder extends RecyclerView.ViewHolder {
    private ImageView previewImage;
    private TextView contentCountView;
    private View videoMarkView;
    private SmoothProgressBar progressBar;
    private TextView statusView;
    private TextView errorDescView;
    private TextView bandwidthView;
    /**
     * Set on every bind, including to null, so a recycled row never posts an earlier operation
     * when tapped.
     */
    private PostOperation currentOperation;
    /**
     * Glide target of the last preview load. It is kept so the next full bind can clear it before
     * starting another, which stops a late result for a previous operation from landing in this
     * recycled row.
     */
    private CustomTarget<Drawable> previewTarget;

    private PostOperationViewHolder(View itemView) {
        super(itemView);
        initViews();
    }

    private void initViews() {
        previewImage = itemView.findViewById(R.id.preview_image);
        contentCountView = itemView.findViewById(R.id.content_count);
        progressBar = itemView.findViewById(R.id.progress_bar);
        // The bar starts out indeterminate; updateProgressBar later only starts or stops its
        // progressive animation.
        progressBar.setIndeterminate(true);
        statusView = itemView.findViewById(R.id.status_view);
        bandwidthView = itemView.findViewById(R.id.bandwidth);
        videoMarkView = itemView.findViewById(R.id.video_mark);
        errorDescView = itemView.findViewById(R.id.error_desc);
        itemView.setOnClickListener(v -> onItemClicked());

        // Rounded background from DrawableFactory plus outline clipping, which needs API 21. Older
        // devices show the container unclipped.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            View imageContainer = itemView.findViewById(R.id.image_container);
            imageContainer.setBackground(DrawableFactory.createRoundRectDrawable(itemView.getContext(), 4, 0));
            imageContainer.setClipToOutline(true);
        }
    }

    private void onItemClicked() {
        if (currentOperation != null) {
            EventBus.getDefault().post(currentOperation);
        }
    }

    /**
     * The format receives a 1-based position: processing index 2 with 5 items gives the arguments
     * 3 and 5.
     */
    private String getUploadingText(PostOperation operation) {
        return String.format(itemView.getContext().getResources().
                getString(R.string.post_uploading_image), operation.getProcessingIndex() + 1, operation.getContentNumber());
    }

    /**
     * Runs the bar in red and picks a failure message from the sub-state. A sub-state not listed
     * here leaves whatever status text the row already had.
     */
    private void showFailState(PostOperation operation) {
        updateProgressBar(true, 0xffe60004);
        switch (operation.getProcessSubState()) {
            case 2:
                statusView.setText(R.string.post_compress_fail);
                break;
            case 1:
                statusView.setText(R.string.post_upload_fail);
                break;
            case 3:
                statusView.setText(R.string.post_file_not_exist);
                break;
            case 4:
                statusView.setText(R.string.post_param_publish_fail);
                break;
            case 99:
                statusView.setText(R.string.post_fail);
                break;
        }
    }

    /**
     * Returns early unless the process state is 1, the only state the caller uses it for. The bar
     * is green and stopped. Sub-states 1 and 2 differ only for videos; images show the counted
     * uploading text in both. Unlisted sub-states keep the previous text.
     */
    private void showProgressState(PostOperation operation) {
        if (operation.getProcessState() != 1) {
            return;
        }
        updateProgressBar(false, 0xff00b154);
        switch (operation.getProcessSubState()) {
            case 2:
                if (operation.isVideo()) {
                    statusView.setText(R.string.post_uploading_video);
                } else {
                    statusView.setText(getUploadingText(operation));
                }
                break;
            case 1:
                if (operation.isVideo()) {
                    statusView.setText(R.string.post_compressing_video);
                } else {
                    statusView.setText(getUploadingText(operation));
                }
                break;
            case 3:
                statusView.setText(R.string.post_param_publishing);
                break;
        }
    }

    public void updateBandwidth(PostOperation operation) {
        // Every branch that hides bandwidthView puts lp.matchConstraintPercentWidth back to 1.0, so a recycled holder does
        // not keep the last video's fraction.
        if (!operation.isVideo()) {
            bandwidthView.setVisibility(View.GONE);
            ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) progressBar.getLayoutParams();
            lp.matchConstraintPercentWidth = 1.0f;
            return;
        }
        // The label shows only for state 1 with sub-state 2, the same pair that showProgressState
        // treats as a video upload.
        if (operation.getProcessState() == 1 &&
                operation.getProcessSubState() == 2) {
            bandwidthView.setVisibility(View.VISIBLE);
            long bitrate = operation.uploadBitrate;
            if (bitrate <= 0) {
                bandwidthView.setText(R.string.bandwidth_init_fmt);
            } else {
                // 819200 gives 819200 / 8 = 102400, then / 1024 = 100.0 in the kb format.
                float kb = bitrate / 8 * 1.0f / 1024.0f;
                bandwidthView.setText(bandwidthView.getContext().getString(R.string.bandwidth_kb_fmt, kb));
            }
            ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) progressBar.getLayoutParams();
            // The bar width follows the upload percent: uploadPercent 40 gives 0.4 of the
            // constrained width.
            lp.matchConstraintPercentWidth = operation.uploadPercent * 1.0f / 100;
        } else {
            bandwidthView.setVisibility(View.GONE);
            ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) progressBar.getLayoutParams();
            lp.matchConstraintPercentWidth = 1.0f;
        }
    }

    /**
     * Inflates without attaching, because RecyclerView attaches item views itself.
     */
    public static PostOperationViewHolder create(ViewGroup parent) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_post_operation,
                parent, false);
        return new PostOperationViewHolder(itemView);
    }

    public void bind(PostOperation operation) {
        bindWithPayload(operation, null);
    }

    public void bindWithPayload(PostOperation operation, Object payload) {
        this.currentOperation = operation;
        if (operation == null) {
            return;
        }
        // Only a full bind touches the preview. It clears the old request, shows the centered
        // placeholder, then loads the first content. Payload binds leave a running load alone.
        if (payload == null) {
            if (previewTarget != null) {
                GlideHelper.getRequestManager(itemView.getContext()).clear(previewTarget);
            }
            previewImage.setImageResource(R.mipmap.post_box_default);
            previewImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            previewTarget = GlideHelper.getRequestManager(itemView.getContext()).load(operation.getFirstContent())
                    .into(new CustomTarget<Drawable>() {
                        // On clear or failure, the placeholder is restored so the row never keeps
                        // an image it no longer owns. Success switches to CENTER_CROP.
                        @Override
                        public void onLoadCleared(@Nullable Drawable placeholder) {
                            previewImage.setImageResource(R.mipmap.post_box_default);
                            previewImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                        }

                        @Override
                        public void onLoadFailed(@Nullable Drawable drawable) {
                            previewImage.setImageResource(R.mipmap.post_box_default);
                            previewImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                        }

                        @Override
                        public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                            previewImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                            previewImage.setImageDrawable(resource);
                        }
                    });
        }
        int contentCount = operation.getContentNumber();
        // The count label appears only for more than one item; 0 or 1 clears it.
        if (contentCount > 1) {
            contentCountView.setText(itemView.getContext().getString(R.string.post_image_count, contentCount));
        } else {
            contentCountView.setText("");
        }

        if (operation.isVideo()) {
            videoMarkView.setVisibility(View.VISIBLE);
        } else {
            videoMarkView.setVisibility(View.GONE);
        }
        // Runs on every bind so that the bandwidth visibility and bar width are reset for this
        // operation.
        updateBandwidth(currentOperation);
        // The grey default stays for every state except 2, which overrides it with red below.
        int statusColor = itemView.getContext().getResources().getColor(R.color.black_999999);
        // State 0 runs a grey bar, 3 stops a grey bar, and 4 stops a green bar. Any value not
        // listed leaves the bar and status text as they were.
        switch (operation.getProcessState()) {
            case 0:
                updateProgressBar(true, 0xffe7e7e7);
                statusView.setText(R.string.post_waiting);
                break;
            case 1:
                showProgressState(operation);
                break;
            case 2:
                showFailState(operation);
                statusColor = 0xffe60004;
                break;
            case 3:
                updateProgressBar(false, 0xffe7e7e7);
                statusView.setText(R.string.post_pause);
                break;
            case 4:
                updateProgressBar(false, 0xff00b154);
                statusView.setText(R.string.post_success);
                break;
            default:
                break;
        }
        statusView.setTextColor(statusColor);
        // The error line is visible only in state 2 and is emptied otherwise, so recycled rows do
        // not show a stale description.
        if (operation.getProcessState() == 2) {
            errorDescView.setText(operation.errorDescription);
            errorDescView.setVisibility(View.VISIBLE);
        } else {
            errorDescView.setText("");
            errorDescView.setVisibility(View.GONE);
        }
    }

    /**
     * The same color goes to the bar and its background drawable. true starts the progressive
     * animation and false stops it.
     */
    private void updateProgressBar(boolean indeterminate, int color) {
        progressBar.setSmoothProgressDrawableColor(color);
        progressBar.setSmoothProgressDrawableBackgroundDrawable(new ColorDrawable(color));
        if (indeterminate) {
            progressBar.progressiveStart();
        } else {
            progressBar.progressiveStop();
        }
    }
}
