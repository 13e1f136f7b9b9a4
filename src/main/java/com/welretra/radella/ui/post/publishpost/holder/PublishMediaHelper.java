/*
 * Manages the media chosen for a new post. It builds the grid layout manager and the
 * PublishFilterImageAdapter, launches the picker through PictureSelectorLauncher with request code
 * 188, and takes results back through applyIntentResult or handleIntentResult. selectedMedia is
 * shared state: the adapter shows it, it goes into the picker builder, and results replace it.
 * Results are trimmed so that every item shares the last item's PictureMimeType.h value. A music
 * id from the result intent is remembered with its list for getMusicOffset. Analytics events
 * report entering, leaving and publishing, using the first item's type and the item count.
 */
package com.welretra.radella.ui.post.publishpost.holder;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Pair;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.luck.picture.lib.PictureSelectionModel;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.sytavik.welretra.analytics.AnalyticsLogger;
import com.welretra.radella.WelretraPictureSelector.PictureSelectorLauncher;
import com.welretra.radella.R;
import com.welretra.radella.face.style.PictureUiConfig;
import com.welretra.radella.ui.post.publishpost.adapter.PublishFilterImageAdapter;
import com.welretra.radella.util.DensityUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PublishMediaHelper {
    private PublishFilterImageAdapter mediaAdapter;
    private Activity activity;
    public final static int MAX_COUNT = 8;
    public final static int SPAN_COUNT = 3;

    /**
     * This is the limit handed to the adapter. openPicker and both selectors reset it to 9 or 1
     * before each launch, and refreshAdapter pushes the new value to the adapter.
     */
    private int maxSelectCount = 9;
    /**
     * 160 is only an initial value; the constructor replaces it with the grid cell size from
     * DensityUtils.
     */
    private int thumbSize = 160;
    private List<LocalMedia> selectedMedia = new ArrayList<>();
    /**
     * Set on the first tap of the add button and never cleared here.
     */
    private boolean selectionChanged;
    /**
     * Makes reportEnterAnalytics fire at most once per helper.
     */
    private boolean analyticsPending = true;
    /**
     * Pairs a music id with the result list it arrived with.
     */
    private Pair<Long, List<LocalMedia>> musicExtra = null;

    public PublishMediaHelper(Activity activity) {
        this.activity = activity;
        thumbSize = DensityUtils.getGridItemSize(activity, SPAN_COUNT, MAX_COUNT);
    }

    public FullyGridLayoutManager createLayoutManager() {
        FullyGridLayoutManager manager = new FullyGridLayoutManager(activity, SPAN_COUNT,
                FullyGridLayoutManager.VERTICAL, false);
        manager.a(true);
        return manager;
    }

    public PublishFilterImageAdapter createAdapter() {
        mediaAdapter = new PublishFilterImageAdapter(activity, thumbSize,
                new PublishFilterImageAdapter.OnAddClickListener() {
                    @Override
                    public void onAddClick() {
                        // With nothing selected, the picker opens with type 0. Otherwise the first
                        // item's PictureMimeType.h value picks the picker type. A value of 2 shows
                        // the post_video_max_select_tips toast instead of opening the picker.
                        selectionChanged = true;
                        if (selectedMedia == null || selectedMedia.isEmpty()) {
                            openPicker(0);
                            return;
                        } else {
                            LocalMedia image = selectedMedia.get(0);
                            int mimeType = 0;
                            if (image != null) {
                                mimeType = PictureMimeType.h(image.h());
                            }
                            if (mimeType == 2) {
                                Toast.makeText(activity, R.string.post_video_max_select_tips, Toast.LENGTH_LONG).show();
                            } else {
                                openPicker(mimeType);
                            }
                        }
                    }
                });
        mediaAdapter.setList(selectedMedia);
        mediaAdapter.setSelectMax(maxSelectCount);
        mediaAdapter.setOnItemClickListener(new PublishFilterImageAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, View v) {
                // The size check guards only an empty list; position is used as given.
                // PictureMimeType.j of the item chooses between two PictureSelector calls, and any
                // other value does nothing.
                if (selectedMedia.size() > 0) {
                    LocalMedia media = selectedMedia.get(position);
                    int mimeType = PictureMimeType.j(media.h());
                    switch (mimeType) {
                        case 2:
                            PictureSelector.create(activity).b(media.g());
                            break;
                        case 1:
                            PictureSelector.create(activity).a(position, selectedMedia);
                            break;
                    }
                }
            }
        });
        return mediaAdapter;
    }

    public List<LocalMedia> getSelectedMedia() {
        return selectedMedia;
    }

    public boolean isSelectionChanged() {
        return selectionChanged;
    }

    public void reportEnterAnalytics() {
        // Returns without clearing analyticsPending when nothing is selected, so a later call
        // after media arrives can still log.
        if (selectedMedia == null || selectedMedia.isEmpty() || !analyticsPending) {
            return;
        }
        analyticsPending = false;
        LocalMedia image = selectedMedia.get(0);
        if (image == null) {
            return;
        }
        if (PictureMimeType.h(image.h()) == PictureMimeType.d()) {
            AnalyticsLogger.logEvent(activity, "发帖", "进入", "视频", selectedMedia.size());
        } else if (PictureMimeType.h(image.h()) == PictureMimeType.c()) {
            AnalyticsLogger.logEvent(activity, "发帖", "进入", "图片", selectedMedia.size());
        }
    }

    public void reportExitAnalytics() {
        if (selectedMedia == null || selectedMedia.isEmpty()) {
            // Leaving with no selection logs count 0 with an empty label. A null first item logs
            // nothing.
            AnalyticsLogger.logEvent(activity, "发帖", "退出", "", 0);
            return;
        }
        LocalMedia image = selectedMedia.get(0);
        if (image == null) {
            return;
        }
        if (PictureMimeType.h(image.h()) == PictureMimeType.d()) {
            AnalyticsLogger.logEvent(activity, "发帖", "退出", "视频", selectedMedia.size());
        } else if (PictureMimeType.h(image.h()) == PictureMimeType.c()) {
            AnalyticsLogger.logEvent(activity, "发帖", "退出", "图片", selectedMedia.size());
        }
    }

    public void reportPublishAnalytics() {
        if (selectedMedia == null || selectedMedia.isEmpty()) {
            return;
        }
        LocalMedia image = selectedMedia.get(0);
        if (image == null) {
            return;
        }
        if (PictureMimeType.h(image.h()) == PictureMimeType.d()) {
            AnalyticsLogger.logEvent(activity, "发帖", "发帖", "视频", selectedMedia.size());
        } else if (PictureMimeType.h(image.h()) == PictureMimeType.c()) {
            AnalyticsLogger.logEvent(activity, "发帖", "发帖", "图片", selectedMedia.size());
        }
    }

    /**
     * 打开系统的播放器
     */
    private void playVideo(String videoPath, Activity context) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri uri = Uri.fromFile(new File(videoPath));
        intent.setDataAndType(uri, "video/mp4");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    private String getMimeType(File file) {
        String name = file.getName();
        // The suffix is everything after the last dot, lowercased: "photo.JPG" looks up "jpg". A
        // name with no dot gives lastIndexOf -1, so the whole name is used: "clip" looks up
        // "clip".
        String suffix = name.substring(name.lastIndexOf(".") + 1, name.length()).toLowerCase();
        MimeTypeMap mime = MimeTypeMap.getSingleton();//得到MimeTypeMap的实例
        String type = mime.getMimeTypeFromExtension(suffix);//得到文件类型
        return type;
    }

    public void launchPreview(Context context) {
        PictureSelectorLauncher.launch(context);
    }

    private void openPicker(int mimeType) {
        int mode;
        // Types 0 and 1 allow 9 items with mode 2; any other type allows 1 with mode 1. The
        // builder is configured through its chained setters, and the launch goes through
        // PictureSelectorLauncher with request code 188.
        maxSelectCount = 9;
        if (1 == mimeType || 0 == mimeType) {
            mode = 2;
            maxSelectCount = 9;
        } else {
            maxSelectCount = 1;
            mode = 1;
        }

        PictureSelectionModel config = PictureSelector.create(activity).b(mimeType)
                .i(R.style.picture_white_style).d(maxSelectCount)
                .e(1).l(false).m(false).c(3)
                .h(mode).d(true).g(true).i(true)
                .c(PictureUiConfig.DEFAULT).r(true);
        config.b(thumbSize, thumbSize).h(true).a(selectedMedia).f(100).k(3);
        PictureSelectorLauncher.launchForResult(activity, 188);
    }

    private void openVideoSelector() {
        // Sets the limit to 1 and launches with a fixed configuration; openPickerFromIntent uses
        // this for GALLERY_TYPE 2.
        maxSelectCount = 1;
        PictureSelectionModel config = PictureSelector.create(activity)
                .a(2).i(R.style.picture_white_style)
                .d(maxSelectCount).e(1).c(3)
                .h(1).c(PictureUiConfig.DEFAULT).g(true).i(false).c(false)
                .r(true);
        config.b(thumbSize, thumbSize).h(false).a(selectedMedia).f(100).k(3);
        PictureSelectorLauncher.launchForResult(activity, 188);
    }

    private void openImageSelector() {
        // Sets the limit to 9 and launches with a fixed configuration; openPickerFromIntent uses
        // this for GALLERY_TYPE 1.
        maxSelectCount = 9;
        PictureSelectionModel config = PictureSelector.create(activity)
                .a(1).i(R.style.picture_white_style)
                .d(maxSelectCount).e(1).c(3)
                .h(2).d(true).c(PictureUiConfig.DEFAULT).g(true)
                .i(true).c(false).r(true);
        config.b(thumbSize, thumbSize).h(true).a(selectedMedia).f(100);
        PictureSelectorLauncher.launchForResult(activity, 188);
    }

    public void applyIntentResult(Intent data) {
        // Unlike handleIntentResult, this replaces the selection and refreshes the adapter even
        // when the result is empty or null.
        selectedMedia = PictureSelector.obtainMultipleResult(data);
        readMusicExtra(data, selectedMedia);
        refreshAdapter();
    }

    public boolean handleIntentResult(Intent data) {
        selectedMedia = PictureSelector.obtainMultipleResult(data);
        // An empty result returns false and leaves the adapter untouched, but selectedMedia has
        // already been replaced by then.
        if (selectedMedia != null && !selectedMedia.isEmpty()) {
            readMusicExtra(data, selectedMedia);
            refreshAdapter();
            return true;
        } else {
            return false;
        }
    }

    public long getMusicOffset() {
        // Returns the stored music id when any current item's g() equals that of an item stored
        // with it, and 0 otherwise. Stored [A, B] and current [B, C] match on B and return the id.
        if (musicExtra == null || musicExtra.second == null || musicExtra.second.isEmpty()
                || selectedMedia == null || selectedMedia.isEmpty()) {
            return 0;
        }
        for (LocalMedia srcContent : selectedMedia) {
            for (LocalMedia musicContent : musicExtra.second) {
                // 判断字符串是否相等
                if (musicContent.g().equals(srcContent.g())) {
                    return musicExtra.first;
                }
            }
        }
        return 0;
    }

    private void keepSameTypeAsLast(List<LocalMedia> selectedImages) {
        if (selectedImages == null || selectedImages.size() <= 1) {
            return;
        }
        final LocalMedia tail = selectedImages.get(selectedImages.size() - 1);
        // Walks backwards from the second-to-last item so that removals do not shift indices still
        // to be visited. Types [a, b, a, b] become [b, b].
        for (int i = selectedImages.size() - 2; i >= 0; i--) {
            LocalMedia item = selectedImages.get(i);
            if (PictureMimeType.h(item.h()) != PictureMimeType.h(tail.h())) {
                selectedImages.remove(item);
            }
        }
    }

    private void readMusicExtra(Intent data, List<LocalMedia> selectedResult) {
        if (selectedResult == null || selectedResult.isEmpty()) {
            return;
        }
        // A missing or non-positive with_music extra keeps any earlier musicExtra rather than
        // clearing it.
        long musicId = data.getLongExtra("with_music", 0);
        if (musicId > 0) {
            musicExtra = new Pair<>(musicId, selectedResult);
        }
    }

    private void refreshAdapter() {
        // Analytics reads the list before trimming, so its count includes items that
        // keepSameTypeAsLast then removes. createAdapter must have run first, because mediaAdapter
        // is only set there.
        reportEnterAnalytics();
        keepSameTypeAsLast(selectedMedia);
        mediaAdapter.setList(selectedMedia);
        mediaAdapter.setSelectMax(maxSelectCount);
        mediaAdapter.notifyDataSetChanged();
    }

    public void openPickerFromIntent() {
        // A missing GALLERY_TYPE extra (-1) or an unknown value falls back to openPicker(0), the
        // same as 0.
        int galleryType = activity.getIntent().getIntExtra("GALLERY_TYPE", -1);
        switch (galleryType) {
            case 0:
                openPicker(0);
                break;
            case 1:
                openImageSelector();
                break;
            case 2:
                openVideoSelector();
                break;
            default:
                openPicker(0);
                break;
        }
    }

    public void hideKeyboard() {
        // Uses the decor view's window token, so the keyboard is hidden whichever view holds
        // focus.
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(), 0);
    }
}
