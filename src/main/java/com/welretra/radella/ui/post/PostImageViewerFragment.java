/*
 * Shows a post's images in a swipeable pager, one child fragment per image, and lets the user save
 * an image by long-pressing it. showPost stores the post and the start page, and setupViewPager
 * runs both then and from onActivityCreated; it does work only once both the post and the view
 * pager exist, so whichever of the two calls comes last builds the pager. ImagePagerAdapter
 * creates one PostImagePageFragment per index and hands it that index's thumbnail and source info.
 * Each page loads both images into stacked views and uses the load callbacks to pick which one
 * stays visible. The selected index is kept in currentPage and reported, 1-based, to an optional
 * PageChangeListener.
 */
package com.welretra.radella.ui.post;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import app.locale.FragmentScopedValue;
import app.locale.ToastUtil;
import app.locale.UrlHelper;

import com.bumptech.glide.request.target.SimpleTarget;
import com.sytavik.welretra.lib.util.PermissionRequester;
import com.sytavik.welretra.protocol.model.Post;
import com.sytavik.welretra.protocol.model.UrlImgInfo;
import com.welretra.radella.R;
import com.welretra.radella.widget.BasePopupWindow;
import com.welretra.radella.widget.ScaleableImageView;
import com.welretra.uikit.UrlImageView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.internal.functions.Functions;
import io.reactivex.Observable;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import okio.BufferedSink;
import okio.BufferedSource;
import okio.Okio;

public class PostImageViewerFragment extends Fragment {
    /**
     * Wraps the pager created in onCreateView; setupViewPager reads it through getValue and treats
     * null as not ready.
     */
    private FragmentScopedValue<ViewPager> viewPagerRef;

    private Post post;
    /**
     * Index of the page to show or last shown: set by showPost, then updated by the page listener
     * on every selection.
     */
    private int currentPage = 0;

    public int getCurrentPage() {
        return currentPage;
    }

    public void setPageListener(PageChangeListener pageListener) {
        this.pageListener = pageListener;
    }

    /**
     * Optional callback fed from the adapter's setPrimaryItem with a 1-based position and the page
     * count.
     */
    private PageChangeListener pageListener;
    /**
     * Kept so a later setupViewPager call can remove the previous listener before adding a new
     * one, which keeps it from registering twice.
     */
    private ViewPager.OnPageChangeListener pageChangeListener;

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.vp_view_pager, container, false);
        ViewPager viewPager = view.findViewById(R.id.viewpager);

        viewPagerRef = new FragmentScopedValue<>(this, viewPager);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The pager view exists by now, so if showPost already ran, the pager gets built here.
        setupViewPager();
    }

    private void setupViewPager() {
        if (post == null) {
            return;
        }
        if (viewPagerRef == null || viewPagerRef.getValue() == null) {
            return;
        }
        // A fresh adapter on each call, so a new post replaces all pages.
        viewPagerRef.getValue().setAdapter(new ImagePagerAdapter(getChildFragmentManager()));

        // Keeps about half the pages alive on each side, at least one: 7 images give 7/2 = 3, and
        // a null source list gives 1/2 = 0, raised to 1.
        int limitOffside = (post.sourceimgurllist != null ? post.sourceimgurllist.size() : 1) / 2;
        if (limitOffside < 1) {
            limitOffside = 1;
        }
        viewPagerRef.getValue().setOffscreenPageLimit(limitOffside);

        viewPagerRef.getValue().removeOnPageChangeListener(pageChangeListener);
        pageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                currentPage = position;
            }
        };
        viewPagerRef.getValue().addOnPageChangeListener(pageChangeListener);

        // A negative start page is clamped to 0, and it is applied only when it falls inside the
        // count the adapter reports. For example, page 4 with 3 images leaves the pager on its
        // default page.
        int page = currentPage < 0 ? 0 : currentPage;
        int pageCount = post.sourceimgurllist == null || post.thumbimgurllist == null
                ? 0 : Math.min(post.sourceimgurllist.size(), post.thumbimgurllist.size());
        if (page < pageCount) {
            viewPagerRef.getValue().setCurrentItem(page, false);
        }
    }

    /**
     * Can be called before or after the view exists; currentPage here is a 0-based index into the
     * image lists.
     */
    public void showPost(Post post, int currentPage) {
        this.post = post;
        this.currentPage = currentPage;
        setupViewPager();
    }

    /**
     * Shows one image: a thumbnail view and a full-size detail view are both loaded, and the load
     * callbacks switch visibility to the best result. setImageInfos must be called before
     * onActivityCreated, because applyImages reads those fields.
     */
    public static class PostImagePageFragment extends Fragment implements
            View.OnLongClickListener, UrlImageView.UrlImageViewErrorListener, View.OnClickListener {
        private FragmentScopedValue<ScaleableImageView> imageViewRef;
        private FragmentScopedValue<ScaleableImageView> detailImageViewRef;
        private FragmentScopedValue<ImageView> placeHolderRef;
        private FragmentScopedValue<ProgressBar> progressBarRef;

        private UrlImgInfo sourceInfo;
        private UrlImgInfo thumbInfo;
        /**
         * Created lazily by getImageLoader and shared by both image views and by the download used
         * for saving.
         */
        private UrlImageView.GlideConfig imageLoader = null;

        // load results: index 0 for the thumbnail, index 1 for the source image; null while still loading
        private FragmentScopedValue<List<Boolean>> loadedFlags;

        /**
         * Resets the flags to [null, null] so results from a previous load can't leak through,
         * then starts both loads. Both entries must exist before any callback calls set(0) or
         * set(1). The source size is read second, so its ratio wins: thumb 200x150 and source
         * 1200x900 give "1200:900".
         */
        private void applyImages() {
            loadedFlags.getValue().clear();
            loadedFlags.getValue().add(null);
            boolean hasImage = false;
            String aspetRatioText = "";
            if (thumbInfo != null && imageViewRef != null && imageViewRef.getValue() != null) {
                if (thumbInfo.width > 0 && thumbInfo.height > 0) {
                    aspetRatioText = thumbInfo.width + ":" + thumbInfo.height;
                }
                imageViewRef.getValue().setStringUrl(thumbInfo.stringUrl);
                hasImage = true;
            }

            loadedFlags.getValue().add(null);
            if (sourceInfo != null && detailImageViewRef != null && detailImageViewRef.getValue() != null) {
                if (sourceInfo.width > 0 && sourceInfo.height > 0) {
                    aspetRatioText = sourceInfo.width + ":" + sourceInfo.height;
                }
                detailImageViewRef.getValue().setStringUrl(sourceInfo.stringUrl);
                hasImage = true;
            }

            if (hasImage) {
                if (!TextUtils.isEmpty(aspetRatioText)) {
                    // The placeholder is sized to the image's ratio and shown only when a positive
                    // width and height were known.
                    ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) placeHolderRef.getValue().getLayoutParams();
                    lp.dimensionRatio = aspetRatioText;
                    placeHolderRef.getValue().setVisibility(View.VISIBLE);
                }
                // The spinner runs whenever any load started; onLoadFailed hides it once the
                // outcome is decided.
                setProgressVisible(true);
            }
        }

        /**
         * Copies a downloaded file into a folder named "exampleapp", placed beside the public DCIM
         * directory. Without storage permission it asks for it and, if granted, calls itself again
         * with the same arguments, so the whole check repeats.
         */
        private void saveImage(@NonNull final File sourceFile, final @NonNull String url) {
            FragmentActivity activity = getActivity();
            if (activity == null) {
                return;
            }
            String savePhotoFolder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getParent();
            if (TextUtils.isEmpty(savePhotoFolder)) {
                ToastUtil.showToastRes(activity, R.string.save_photo_failed);
                return;
            }
            // check the permission
            if (androidx.core.content.ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                new PermissionRequester(activity)
                        .requestAll(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        .subscribe(practically -> {
                            // request the permission done
                            if (practically != null && practically) {
                                // user allow the permission
                                saveImage(sourceFile, url);
                            }
                        }, io.reactivex.internal.functions.Functions.emptyConsumer());
                return;
            }
            // The name is a timestamp plus an extension taken from the URL.
            String appPhotoFolder = joinPath(savePhotoFolder, "exampleapp");
            String oriFileFullPath = joinPath(appPhotoFolder, generateFileName() + getFileExtension(url));
            // The copy runs on the IO scheduler and the result is handled on the main thread,
            // where toasts and broadcasts are made. Errors reaching the subscriber are ignored.
            Observable.fromCallable(() -> copyFile(sourceFile, oriFileFullPath))
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(result -> {
                        boolean successed = result != null && result;
                        if (successed) {
                            // The media scan broadcast makes the new file visible to gallery apps;
                            // a toast reports the result either way.
                            Uri contentUri = Uri.fromFile(new File(oriFileFullPath));
                            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, contentUri);
                            activity.sendBroadcast(mediaScanIntent);
                        }
                        ToastUtil.showToastRes(activity, successed ? R.string.save_photo_successed : R.string.save_photo_failed);
                    }, io.reactivex.internal.functions.Functions.emptyConsumer());
        }

        /**
         * Adds a slash only if the folder lacks one: "dir/" or "dir" with "a.jpg" both give
         * "dir/a.jpg". An empty or null name returns the folder unchanged.
         */
        private static String joinPath(@NonNull String folder, @Nullable String fileName) {
            if (TextUtils.isEmpty(fileName)) {
                return folder;
            }
            return folder + (folder.endsWith("/") ? "" : "/") + fileName;
        }

        // generate file name with date/time
        private static String generateFileName() {
            // MONTH is zero-based, hence the +1. The pattern gives year, month and day, then hour,
            // minute and second, then milliseconds, zero-padded. Locale.ENGLISH keeps the digits
            // ASCII. Two saves in the same millisecond get the same name, and copyFile replaces
            // the earlier file.
            Calendar calendar = Calendar.getInstance();
            return String.format(
                    Locale.ENGLISH, "%04d%02d%02d_%02d%02d%02d_%03d",
                    calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DATE),
                    calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), calendar.get(Calendar.SECOND),
                    calendar.get(Calendar.MILLISECOND));
        }

        /**
         * Uses the text from the last dot when it is under 8 characters: "x.png" gives ".png". A
         * tail such as ".site/imagefile" (15 characters), a missing dot or a null URL falls back
         * to ".jpg".
         */
        private static String getFileExtension(@Nullable String url) {
            int index = url == null ? -1 : url.lastIndexOf('.');
            return index < 0 || index >= url.length() || url.length() - index >= 8 ? ".jpg"
                    : url.substring(index);
        }

        /**
         * Prefers the source image and falls back to the thumbnail; an empty result tells
         * onLongClick to offer nothing.
         */
        private String getImageUrl() {
            if (sourceInfo != null && !TextUtils.isEmpty(sourceInfo.stringUrl)) {
                return UrlHelper.resolveUrl(sourceInfo.stringUrl);
            } else if (thumbInfo != null && !TextUtils.isEmpty(thumbInfo.stringUrl)) {
                return UrlHelper.resolveUrl(thumbInfo.stringUrl);
            }
            return "";
        }

        /**
         * Creates missing parent folders and deletes any file already at the target, then streams
         * the bytes across with Okio. Try-with-resources closes both streams. Any exception is
         * printed and turned into false.
         */
        private static boolean copyFile(@NonNull File from, @NonNull String to) {
            File toFile = new File(to);
            File folder = toFile.getParentFile();
            if (!folder.exists() || !folder.isDirectory()) {
                folder.mkdirs();
            }
            // remove the old file with same name
            if (toFile.exists()) {
                toFile.delete();
            }
            try {
                toFile.createNewFile();
                try (BufferedSource oldFile = Okio.buffer(Okio.source(from));
                     BufferedSink newFile = Okio.buffer(Okio.sink(toFile))) {
                    newFile.writeAll(oldFile);
                }
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }

        /**
         * Glide fetches the URL as a file, not a decoded bitmap, so the saved bytes are the
         * downloaded image itself.
         */
        private void downloadAndSave(@NonNull final String url) {
            Activity activity = getActivity();
            if (activity == null) {
                return;
            }
            getImageLoader().requestManager.asFile().load(url)
                    .into(new com.bumptech.glide.request.target.BaseTarget<File>() {
                        @Override
                        public void removeCallback(@NonNull com.bumptech.glide.request.target.SizeReadyCallback cb) {
                        }

                        @Override
                        public void getSize(@NonNull com.bumptech.glide.request.target.SizeReadyCallback cb) {
                            // Integer.MIN_VALUE is Glide's original-size marker, so no resize is
                            // requested. Because the size is given at once, removeCallback has
                            // nothing to cancel.
                            cb.onSizeReady(Integer.MIN_VALUE, Integer.MIN_VALUE);
                        }

                        @Override
                        public void onResourceReady(@NonNull File source, @Nullable com.bumptech.glide.request.transition.Transition<? super File> tran) {
                            saveImage(source, url);
                        }

                        @Override
                        public void onLoadFailed(@Nullable Drawable errorDrawable) {
                            // The fragment may have been detached while the download ran, so the
                            // toast is skipped then.
                            Activity ac = getActivity();
                            if (ac == null) {
                                return;
                            }
                            ToastUtil.showToastRes(getActivity(), R.string.save_photo_failed);
                        }
                    });
        }

        /**
         * Builds the config on first use, which can be inside onCreateView, so the image views and
         * downloadAndSave all share one instance.
         */
        private UrlImageView.GlideConfig getImageLoader() {
            if (imageLoader == null) {
                imageLoader = UrlImageView.GlideConfig.forFragment(this);
            }
            return imageLoader;
        }

        /**
         * Either argument may be null; applyImages then skips that view, and getImageUrl falls
         * back to the other.
         */
        public void setImageInfos(UrlImgInfo thumbInfo, UrlImgInfo sourceInfo) {
            this.sourceInfo = sourceInfo;
            this.thumbInfo = thumbInfo;
        }

        @Override
        public void onActivityCreated(@Nullable Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            applyImages();
        }

        @Override
        @Nullable
        public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            ViewGroup view = (ViewGroup) inflater.inflate(R.layout.vp_scale_image_view, container, false);
            // layout
            loadedFlags = new FragmentScopedValue<>(this, new ArrayList<>(2));

            placeHolderRef = new FragmentScopedValue<>(this, view.findViewById(R.id.place_holder));
            ScaleableImageView imageView = view.findViewById(R.id.imageview);
            imageView.setDisablePlaceHolder(true);
            // Registering this as delegate routes both views' load results into onLoadFailed,
            // where the URL tells them apart.
            imageView.setDelegate(this);
            imageView.setOnClickListener(this);
            imageView.setOnLongClickListener(this);
            imageView.glideConfig = getImageLoader();
            imageViewRef = new FragmentScopedValue<>(this, imageView);
            // detail image view
            ScaleableImageView detailView = view.findViewById(R.id.detail_imageview);
            detailView.setDisablePlaceHolder(true);
            detailView.setDelegate(this);
            detailView.setOnLongClickListener(this);
            detailView.setOnClickListener(this);
            detailView.glideConfig = getImageLoader();
            detailImageViewRef = new FragmentScopedValue<>(this, detailView);

            ProgressBar progressBar = view.findViewById(R.id.progress_bar);
            progressBar.getIndeterminateDrawable().setColorFilter(-723724, PorterDuff.Mode.MULTIPLY);
            // Raised so the spinner draws above the two stacked image views.
            progressBar.bringToFront();
            progressBarRef = new FragmentScopedValue<>(this, progressBar);
            return view;
        }

        @Override
        public void onClick(View v) {
            Activity activity = getActivity();
            if (activity == null) {
                return;
            }
            ((PostBrowserState) activity).toggleChrome();
        }

        @Override
        public boolean onLongClick(View v) {
            FragmentActivity activity = getActivity();
            if (activity == null) {
                return false;
            }
            final String url = getImageUrl();
            // Returning false leaves the long press unconsumed when there is nothing to save.
            if (TextUtils.isEmpty(url)) {
                return false;
            }
            // A small popup: "save" starts the download then closes, and "cancel" just closes. The
            // URL is captured now, so it stays the same even if the infos change later.
            BasePopupWindow window = new BasePopupWindow(activity) {
                @Override
                protected View createContentView() {
                    View alert = LayoutInflater.from(getActivity()).inflate(R.layout.saveimg_alert, null);
                    alert.findViewById(R.id.saveimg).setOnClickListener(v1 -> {
                        downloadAndSave(url);
                        dismiss();
                    });
                    alert.findViewById(R.id.cancel).setOnClickListener(v1 -> dismiss());
                    return alert;
                }
            };
            window.show();
            return true;
        }

        /**
         * Hides with GONE, so the spinner takes no layout space.
         */
        public void setProgressVisible(boolean visible) {
            if (progressBarRef != null && progressBarRef.getValue() != null) {
                progressBarRef.getValue().setVisibility(visible ? View.VISIBLE : View.GONE);
            }
        }

        // called when an image load finishes; ex is null when the load succeeded
        @Override
        public void onLoadFailed(Exception ex, String errMsg, String url) {
            if (loadedFlags != null && loadedFlags.getValue() != null) {
                // Matching is by the unresolved URL string, so if both infos share one URL, a
                // single callback fills both slots.
                if (url != null && thumbInfo != null && url.equals(thumbInfo.stringUrl)) {
                    if (ex == null) {
                        loadedFlags.getValue().set(0, true);
                    } else {
                        loadedFlags.getValue().set(0, false);
                    }
                }
                if (url != null && sourceInfo != null && url.equals(sourceInfo.stringUrl)) {
                    if (ex == null) {
                        loadedFlags.getValue().set(1, true);
                    } else {
                        loadedFlags.getValue().set(1, false);
                    }
                }
                // A successful source load always wins, even if the thumbnail is still loading or
                // failed.
                if (loadedFlags.getValue().get(1) != null && loadedFlags.getValue().get(1)) {
                    // detail image view show good
                    detailImageViewRef.getValue().setVisibility(View.VISIBLE);
                    imageViewRef.getValue().setVisibility(View.GONE);
                    placeHolderRef.getValue().setVisibility(View.GONE);
                    setProgressVisible(false);
                    return;
                }
                // Reached only when the source is not a success. With a non-null slot 1 that means
                // it failed, so a good thumbnail is shown instead. If the thumbnail succeeded but
                // the source is still pending, nothing changes and the spinner keeps running.
                if (loadedFlags.getValue().get(0) != null && loadedFlags.getValue().get(0) && loadedFlags.getValue().get(1) != null) {
                    // detail image view load failed but the main image load success
                    detailImageViewRef.getValue().setVisibility(View.GONE);
                    imageViewRef.getValue().setVisibility(View.VISIBLE);
                    placeHolderRef.getValue().setVisibility(View.GONE);
                    setProgressVisible(false);
                    return;
                }
                // Both loads finished without any view being picked, which means both failed here.
                // Only the spinner is stopped, and the placeholder stays.
                if (loadedFlags.getValue().get(0) != null && loadedFlags.getValue().get(1) != null) {
                    setProgressVisible(false);
                }
            }
        }
    }

    /**
     * Pages come from the shared post field, so post must be non-null by the time the pager asks
     * for its count or items; setupViewPager sets the adapter only after checking that.
     */
    private class ImagePagerAdapter extends androidx.fragment.app.FragmentPagerAdapter {

        public ImagePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            super.setPrimaryItem(container, position, object);
            if (pageListener != null) {
                // Converts to a 1-based position, so the second of five pages reports (2, 5).
                pageListener.onPageChanged(position + 1, getCount());
            }
        }

        @Override
        public int getCount() {
            // Only indexes present in both lists become pages: 5 thumbnails and 3 sources give 3
            // pages.
            return Math.min(post.thumbimgurllist != null ? post.thumbimgurllist.size() : 0,
                    post.sourceimgurllist != null ? post.sourceimgurllist.size() : 0);
        }

        @Override
        public Fragment getItem(int position) {
            PostImagePageFragment pageFragment = new PostImagePageFragment();
            UrlImgInfo sourceInfo = null;
            // Each list is bounds-checked separately, so a short list yields null info for that
            // page instead of an exception.
            if (post.sourceimgurllist != null && position < post.sourceimgurllist.size()) {
                sourceInfo = post.sourceimgurllist.get(position);
            }
            UrlImgInfo thumbInfo = null;
            if (post.thumbimgurllist != null && position < post.thumbimgurllist.size()) {
                thumbInfo = post.thumbimgurllist.get(position);
            }
            pageFragment.setImageInfos(thumbInfo, sourceInfo);
            return pageFragment;
        }
    }

    public interface PageChangeListener {
        /**
         * currentPageIndex starts at 1, and totalCount is the adapter's count.
         */
        void onPageChanged(int currentPageIndex, int totalCount);
    }
}
