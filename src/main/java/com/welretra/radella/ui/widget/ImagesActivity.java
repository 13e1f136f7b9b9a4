/*
 * Shows a swipeable, full-screen gallery of image URLs and lets the user save the image on screen
 * to shared storage. Callers use launch or launchWithImage. These pass the image info through
 * Intent extras and hand thumbnail drawables and a page-index holder through static fields, which
 * onCreate takes and clears. With a shared-element transition, the start thumbnail shows first and
 * the pager is built after a delay. On back, the current page's image is copied into that
 * transition view, and its index is written into the shared holder so the caller's exit callback
 * maps the return animation to the matching thumbnail. A long press downloads the file through
 * Glide, asks for write permission if needed, copies it to a timestamped file and asks the media
 * scanner to index it.
 */
package com.welretra.radella.ui.widget;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.app.SharedElementCallback;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.locale.LocaleManager2;
import app.locale.ToastUtil;

import com.sytavik.welretra.protocol.model.UrlImgInfo;
import com.welretra.radella.R;
import com.welretra.radella.widget.BasePopupWindow;
import com.welretra.radella.widget.ScaleableImageView;
import com.welretra.uikit.UrlImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class ImagesActivity extends AppCompatActivity implements View.OnClickListener, View.OnLongClickListener {
    /**
     * Intent extra keys: launch writes them, and onCreate and setupPager read them.
     */
    private static String imgInfoListKey = "ImgInfoListKey";
    private static String imgIndexKey = "ImgIndexKey";
    private static String useSharedElementKey = "UseSharedElementKey";

    /**
     * Set by launch just before the activity starts, then moved into exitPageHolder by onCreate;
     * the caller's exit callback keeps the same object, so writes made here reach it.
     */
    private static PageIndexHolder enterPageHolder;

    private static final int writePermissionRequestCode = 13103;

    /**
     * Thumbnail copies handed from launch to the next onCreate, in the same order as the image
     * list; onCreate clears the field so a later launch cannot reuse them.
     */
    private static ArrayList<Drawable> pendingDrawables;

    private static String sharedElementNameKey = "SharedElementNameKey";

    /**
     * Receives the current page index on back, so the caller can choose which thumbnail the return
     * animation targets.
     */
    private PageIndexHolder exitPageHolder = null;

    private static class PageIndexHolder {
        int index;
        PageIndexHolder(int index) {
            this.index = index;
        }
    }

    /**
     * True only when the intent asked for a shared element and also supplied a non-empty
     * transition name.
     */
    private boolean useSharedElement = false;

    /**
     * Twice the longer screen side; for example, a 1080 by 2340 screen gives 4680.
     */
    private int maxImageDimension = 0;

    private static boolean isLollipopOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    /**
     * Created on first use, then reused by every page view and by the save download.
     */
    private UrlImageView.GlideConfig imageLoader = null;

    private UrlImageView.GlideConfig getImageLoader() {
        if (imageLoader == null) {
            imageLoader = UrlImageView.GlideConfig.forActivity(this);
        }
        return imageLoader;
    }

    /**
     * Page data in pager order; loadStatusByUrl maps a URL to true once its page is instantiated
     * and to false after its load fails.
     */
    protected ArrayList<UrlImgInfo> imgInfos = new ArrayList<UrlImgInfo>(9);
    protected HashMap<String, Boolean> loadStatusByUrl = new HashMap<String, Boolean>(9);

    /**
     * Views removed by destroyItem wait here for the next instantiateItem.
     */
    protected ArrayList<UrlImageView> recycledViews = new ArrayList<UrlImageView>(2);

    protected PagerAdapter pagerAdapter = new PagerAdapter() {
        @Override
        public int getCount() {
            return imgInfos.size();
        }

        @Override
        public boolean isViewFromObject( View view,  Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem( ViewGroup container, int position) {
            // Reuses a destroyed page view when one is available, otherwise creates a new one.
            UrlImageView viewToAdd = pollRecycledView();
            if (viewToAdd == null) {
                viewToAdd = createImageView(container);
            }

            UrlImgInfo imgInfo = imgInfos.get(position);
            // Marks the page as loading, so the spinner shows until a failure sets the entry to
            // false.
            loadStatusByUrl.put(imgInfo.stringUrl, true);

            // Passes the thumbnail at this position along with the URL; a position outside the
            // handed-off list gets null.
            viewToAdd.setStringUrlWithDrawable(imgInfo.stringUrl, getDrawableAt(transitionDrawables, position));
            container.addView(viewToAdd);
            // Each page gets the base id plus its position, so onBackPressed can find the current
            // page view with findViewById.
            viewToAdd.setId(getViewIdForPosition(position));
            updateLoadingIndicator();
            return viewToAdd;
        }

        @Override
        public void destroyItem( ViewGroup container, int position,  Object object) {
            UrlImageView oldView = (UrlImageView) object;
            // Clearing the URL and drawable before recycling keeps a reused view from showing the
            // previous page's image.
            oldView.setStringUrl("");

            container.removeView(oldView);
            oldView.setImageDrawable(null);
            recycledViews.add(oldView);
        }
    };

    private ProgressBar progressBar;

    /**
     * Shows the spinner only while the current page's URL maps to true; a URL with no entry counts
     * as not loading. Requires a non-empty imgInfos, since it indexes the current item.
     */
    private void updateLoadingIndicator() {
        int position = viewPager.getCurrentItem();
        UrlImgInfo imgInfo = imgInfos.get(position);

        Boolean loading = loadStatusByUrl.get(imgInfo.stringUrl);
        boolean showIndicator = false;
        if (loading != null) {
            showIndicator = loading.booleanValue();
        }
        progressBar.setVisibility(showIndicator ? View.VISIBLE : View.GONE);
    }

    /**
     * Takes from the end of the list, so the most recently recycled view is reused first.
     */
    protected UrlImageView pollRecycledView() {
        if (recycledViews.isEmpty()) {
            return null;
        }
        int index = recycledViews.size() - 1;
        UrlImageView imgView = recycledViews.get(index);
        recycledViews.remove(index);
        return imgView;
    }

    /**
     * For example, with a base of 40, the page at position 3 gets id 43.
     */
    private static int getViewIdForPosition(int position) {
        return pageViewIdBase + position;
    }

    protected ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.SimpleOnPageChangeListener() {

        @Override
        public void onPageSelected(int position) {
            onPageChanged(position);

            updateLoadingIndicator();
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            super.onPageScrolled(position, positionOffset, positionOffsetPixels);
            // Hides the enter-transition overlay as soon as the pager moves, which reveals the
            // real page view beneath it.
            if (transitionImageView != null && transitionImageView.getVisibility() == View.VISIBLE) {
                transitionImageView.setVisibility(View.INVISIBLE);
            }
        }
    };

    protected TextView pageLabel;
    /**
     * Shows a one-based "position/count" label, so position 2 of 5 gives "3/5"; a single image
     * gets an empty label.
     */
    protected void updatePageLabel(int position, int count) {
        if (pageLabel != null) {
            String label = "";
            if (count > 1) {
                label = (position + 1) + "/" + count;
            }
            pageLabel.setText(label);
        }
    }

    protected void onPageChanged(int position) {
        updatePageLabel(position, imgInfos.size());
    }

    @Override
    public void onBackPressed() {
        boolean noTransitionNeeded = true;
        try {
            // The activity follows the sensor while open and is set back to portrait before it
            // finishes.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            // With a shared element, the overlay becomes visible and gets a copy of the current
            // page's image, scale type and matrix, so the return animation starts from what is on
            // screen.
            if (useSharedElement && transitionImageView != null) {
                int index = viewPager.getCurrentItem();
                // Writing into the shared holder lets the caller's onMapSharedElements send the
                // return animation to the thumbnail of the page now shown.
                if (exitPageHolder != null) {
                    exitPageHolder.index = index;
                }
                ImageView transitionView = transitionImageView;
                transitionView.setVisibility(View.VISIBLE);
                ImageView view = viewPager.findViewById(getViewIdForPosition(index));
                if (view != null) {
                    Drawable sourceDrawable = view.getDrawable();
                    if (sourceDrawable != null) {
                        // An animated GIF is stopped, and its first frame is used as a still
                        // bitmap for the overlay.
                        if (sourceDrawable instanceof com.bumptech.glide.load.resource.gif.GifDrawable) {
                            com.bumptech.glide.load.resource.gif.GifDrawable rawDrawable = (com.bumptech.glide.load.resource.gif.GifDrawable) sourceDrawable;
                            rawDrawable.stop();
                            Drawable destDrawable = new android.graphics.drawable.BitmapDrawable(getResources(), rawDrawable.getFirstFrame());
                            transitionView.setImageDrawable(destDrawable);
                        } else {
                            Drawable drawable = copyDrawable(sourceDrawable);
                            transitionView.setImageDrawable(drawable);
                        }

                        ImageView.ScaleType scaleType = view.getScaleType();
                        transitionView.setScaleType(scaleType);
                        Matrix srcMatrix = view.getImageMatrix();
                        transitionView.setImageMatrix(srcMatrix);
                        noTransitionNeeded = false;
                    }
                }
            }
            // Without a shared element or a usable page drawable, back uses a fade instead.
            if (noTransitionNeeded) {
                applyFadeTransition(this);
            }
        } catch (Exception e) {
            // Any failure while preparing the transition is logged, and back handling still goes
            // ahead.
            e.printStackTrace();
        }
        super.onBackPressed();
    }

    private static void applyFadeTransition(Activity activity) {
        activity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    @Override
    protected void onCreate( Bundle savedInstanceState) {
        LocaleManager2.getInstance().applyLocale(this);
        // Window features and flags are set before super.onCreate and setContentView, because
        // requestWindowFeature must come before content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_images);

        DisplayMetrics dm = getResources().getDisplayMetrics();
        maxImageDimension = Math.max(dm.heightPixels, dm.widthPixels) * 2;

        // Takes the static handoff from launch and clears it, so these objects belong to this
        // instance alone.
        transitionDrawables = pendingDrawables;
        pendingDrawables = null;
        exitPageHolder = enterPageHolder;
        enterPageHolder = null;

        this.viewPager = findViewById(R.id.viewPager);
        this.transitionImageView = findViewById(R.id.transitionImgView);
        this.pageLabel = findViewById(R.id.pageLabel);
        progressBar = findViewById(R.id.progress_bar);
        progressBar.getIndeterminateDrawable().setColorFilter(0xfff4f4f4, PorterDuff.Mode.MULTIPLY);

        Intent intent = getIntent();
        if (intent != null) {
            int imgIndex = intent.getIntExtra(ImagesActivity.imgIndexKey, 0);
            useSharedElement = intent.getBooleanExtra(useSharedElementKey, false);
            String sharedElementName = intent.getStringExtra(sharedElementNameKey);
            // A shared element needs both the flag and a non-empty transition name; if either is
            // missing, the activity falls back to a fade.
            useSharedElement = useSharedElement && sharedElementName != null && !sharedElementName.isEmpty();

            if (useSharedElement) {
                transitionImageView.setTransitionName(sharedElementName);
                Drawable transitionDrawable = getDrawableAt(transitionDrawables, imgIndex);
                transitionImageView.setImageDrawable(transitionDrawable);
                // The overlay shows the start thumbnail at once, and the pager is built 300 ms
                // later.
                pageLabel.postDelayed(() -> setupPager(intent), 300);
            } else {
                applyFadeTransition(this);
                setupPager(intent);
                transitionImageView.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Returns null for a null or empty list, which makes launch skip the shared-element path. A
     * view without a drawable keeps a null entry, so indexes still match the image views.
     */
    private static ArrayList<Drawable> copyDrawables(List<ImageView> imageViews) {
        if (imageViews == null || imageViews.isEmpty()) {
            return null;
        }
        ArrayList<Drawable> result = new ArrayList<>(imageViews.size());
        for (ImageView view : imageViews) {
            Drawable drawable = view.getDrawable();
            if (drawable != null) {
                drawable = copyDrawable(drawable);
            }
            result.add(drawable);
        }
        return result;
    }

    /**
     * Builds a new drawable from the ConstantState when the drawable has one; otherwise it uses
     * the mutated drawable itself.
     */
    private static Drawable copyDrawable(Drawable drawable) {
        Drawable.ConstantState state = drawable.getConstantState();
        return state != null ? state.newDrawable() : drawable.mutate();
    }

    /**
     * Returns null instead of throwing for a null list or an out-of-range position.
     */
    private static Drawable getDrawableAt(List<Drawable> drawables, int pos) {
        if (drawables == null || pos < 0 || pos >= drawables.size()) {
            return null;
        }
        return drawables.get(pos);
    }

    protected void setupPager(Intent intent) {
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(pageChangeListener);
        viewPager.setOnClickListener(this);
        // Replaces the image list only when the extra holds at least one entry; otherwise the
        // existing list stays.
        Parcelable[] imgInfoParcels = intent.getParcelableArrayExtra(ImagesActivity.imgInfoListKey);
        if (imgInfoParcels != null && imgInfoParcels.length > 0) {
            imgInfos.clear();
            for (Parcelable parcelable : imgInfoParcels) {
                imgInfos.add((UrlImgInfo)parcelable);
            }
            pagerAdapter.notifyDataSetChanged();
        }
        int imgIndex = intent.getIntExtra(ImagesActivity.imgIndexKey, 0);
        if (!imgInfos.isEmpty()) {
            // Clamps the start index to the list: 7 with three images gives 2, and -1 gives 0.
            imgIndex = Math.max(0, Math.min(imgIndex, imgInfos.size() - 1));
            // The label is updated directly because setting the item that is already current, such
            // as 0 on a fresh pager, does not fire onPageSelected.
            onPageChanged(imgIndex);
            viewPager.setCurrentItem(imgIndex);
        }
    }

    /**
     * Generated once per process; every page id is an offset from it.
     */
    private static final int pageViewIdBase = View.generateViewId();

    /**
     * Thumbnail copies for this instance, indexed by page position; null when none were handed
     * off.
     */
    private List<Drawable> transitionDrawables;

    private ViewPager viewPager;
    private ImageView transitionImageView;

    /**
     * Opens a one-image gallery; on Lollipop or later, a view without a transition name is given
     * one so it can serve as the shared element.
     */
    public static void launchWithImage(Context context, ImageView view, String strUrl) {
        UrlImgInfo imgInfo = new UrlImgInfo();
        imgInfo.stringUrl = strUrl;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP &&
                TextUtils.isEmpty(view.getTransitionName())) {
            view.setTransitionName("transition_portrait");
        }
        launch(new UrlImgInfo[] { imgInfo }, context, 0, Arrays.asList(new ImageView[] { view }));
    }

    /**
     * On the shared-element path, imgIndex must be a valid index into imageViews, because that
     * view becomes the shared element.
     */
    public static void launch(
            UrlImgInfo[] imgInfos,
            Context context,
            int imgIndex,
            List<ImageView> imageViews) {
        pendingDrawables = copyDrawables(imageViews);
        // A shared element is used only when there are thumbnails, the caller is an
        // AppCompatActivity and the device runs Lollipop or later; otherwise the activity starts
        // plainly.
        boolean useSharedElement = pendingDrawables != null && context instanceof AppCompatActivity &&
                isLollipopOrLater();

        Intent intent = new Intent();
        intent.setClass(context, ImagesActivity.class);
        intent.putExtra(ImagesActivity.imgInfoListKey, imgInfos);
        intent.putExtra(ImagesActivity.imgIndexKey, imgIndex);
        intent.putExtra(useSharedElementKey, useSharedElement);

        if (!useSharedElement) {
            context.startActivity(intent);
        } else {
            // Created before the activity starts, so its onCreate can pick it up.
            enterPageHolder = new PageIndexHolder(imgIndex);
            AppCompatActivity activity = (AppCompatActivity) context;
            ImageView currentImg = imageViews.get(imgIndex);
            final String transitionName = currentImg.getTransitionName();
            intent.putExtra(sharedElementNameKey, transitionName);
            ActivityOptions optionsCompat = ActivityOptions.makeSceneTransitionAnimation(activity, currentImg, transitionName);
            ContextCompat.startActivity(
                    activity,
                    intent,
                    optionsCompat.toBundle()
            );
            activity.setExitSharedElementCallback(new SharedElementCallback() {
                // The callback keeps its own reference because onCreate clears the static field;
                // the opened activity writes the shown page into this same object on back.
                PageIndexHolder holder = enterPageHolder;
                @Override
                public void onMapSharedElements( List<String> names,  Map<String, View> sharedElements) {
                    View sharedElement = null;
                    // If the user returns on the start page, or on a page with no thumbnail, the
                    // default mapping to the original view stays; otherwise the thumbnail of the
                    // shown page takes over the transition name.
                    if (holder.index == imgIndex ||
                            holder.index >= imageViews.size()) {
                        sharedElement = null;
                    } else {
                        sharedElement = imageViews.get(holder.index);
                    }
                    if (sharedElement != null) {
                        sharedElements.put(transitionName, sharedElement);
                    }
                    super.onMapSharedElements(names, sharedElements);
                }

                @Override
                public void onSharedElementsArrived( List<String> sharedElementNames,
                                  List<View> sharedElements,
                                  SharedElementCallback.OnSharedElementsReadyListener listener) {
                    super.onSharedElementsArrived(sharedElementNames, sharedElements, listener);
                    // Removes itself once the return transition's elements arrive, so the caller's
                    // later transitions are not remapped.
                    if (holder.index >= 0) {
                        activity.setExitSharedElementCallback((SharedElementCallback) null);
                    }
                }
            });
        }

    }

    /**
     * Returns the text from the last dot when that text is shorter than eight characters, so
     * "pic.png" gives ".png"; no dot, or a dot too far from the end as in "a.b/path/file", gives
     * ".jpg".
     */
    private static String getFileExtension(String url) {
        int index = url == null ? -1 : url.lastIndexOf((int)'.');
        return (index >= 0 && index < url.length() && url.length() - index < 8) ?
                url.substring(index) :
                ".jpg";
    }

    protected UrlImageView createImageView(ViewGroup container) {
        // A load failure records false for the URL and refreshes the spinner, so a failed current
        // page stops showing it.
        ScaleableImageView imgView = new ScaleableImageView(container.getContext()) {
            @Override
            protected void notifyLoadFailed(Exception e,
                                            String description,
                                            String fullUrl) {
                loadStatusByUrl.put(fullUrl, false);
                updateLoadingIndicator();
            }
        };
        imgView.glideConfig = getImageLoader();
        imgView.setOnClickListener(this);
        imgView.setOnLongClickListener(this);
        return imgView;
    }

    @Override
    public void onClick(View v) {
        // A tap on any page or on the pager closes the gallery the same way back does.
        onBackPressed();
    }

    @Override
    public boolean onLongClick(View v) {
        UrlImageView imgView = (UrlImageView) v;
        // The URL is read now and captured for the save button.
        final String url = imgView.getFullStringUrl();

        BasePopupWindow popupWindow = new BasePopupWindow(this) {
            @Override
            protected View createContentView() {
                LayoutInflater inflater = LayoutInflater.from(getActivity());
                View contentView = inflater.inflate(R.layout.saveimg_alert, null);

                contentView.findViewById(R.id.saveimg)
                        .setOnClickListener((v) -> {
                            saveImage(url);
                            dismiss();
                        });
                contentView.findViewById(R.id.cancel)
                        .setOnClickListener((v) -> {
                            dismiss();
                        });

                return contentView;
            }
        };
        popupWindow.show();

        // Returning true consumes the long press, so no click follows to close the gallery.
        return true;
    }

    private File pendingSaveFile;
    private String pendingSaveName;

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // The pending save runs only when every requested permission was granted; a denial returns
        // without saving and leaves the pending values in place. An empty result array passes the
        // loop and runs the save.
        if (writePermissionRequestCode == requestCode) {
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
            }

            saveToGallery(pendingSaveFile, pendingSaveName);
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Creates missing parent directories, replaces any existing destination file, then copies the
     * whole source with transferTo. The caller must close the channels collected in fileChannels,
     * whether or not this throws.
     */
    private static void copyFile(@NonNull File srcFile,
                                 @NonNull String destPath,
                                 @NonNull ArrayList<FileChannel> fileChannels) throws IOException {
        File destFile = new File(destPath);
        File destFileParentDir = destFile.getParentFile();
        if (destFileParentDir.exists() && destFileParentDir.isDirectory()) {
        } else {
            destFileParentDir.mkdirs();
        }

        if (destFile.exists()) {
            destFile.delete();
        }
        destFile.createNewFile();

        fileChannels.ensureCapacity(2);

        // Channels are collected so the caller can close them even if the copy fails
        FileChannel input = new FileInputStream(srcFile).getChannel();
        fileChannels.add(input);
        FileChannel output = new FileOutputStream(destFile).getChannel();
        fileChannels.add(output);

        input.transferTo(0, input.size(), output);
    }

    /**
     * Closes each channel on its own, so a failure on one still lets the rest close.
     */
    private static void closeChannels(ArrayList<FileChannel> channels) {
        for (FileChannel channel : channels) {
            try {
                channel.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds the name from year, month and day, an underscore, hour, minute and second, another
     * underscore, then milliseconds, zero-padded to 4, 2 and 3 digits. Calendar months start at 0,
     * hence the +1, and Locale.ENGLISH keeps the digits ASCII.
     */
    private static String createTimestampFileName() {
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int min = calendar.get(Calendar.MINUTE);
        int sec = calendar.get(Calendar.SECOND);
        int millis = calendar.get(Calendar.MILLISECOND);
        String fileName =
                String.format(Locale.ENGLISH, "%04d%02d%02d_%02d%02d%02d_%03d",
                        year, month, day,
                        hour, min, sec, millis);
        return fileName;
    }

    /**
     * Puts exactly one slash between the parts, so "/a" or "/a/" with "b" both give "/a/b"; an
     * empty or null part returns the base unchanged.
     */
    private static String joinPath(String basePath, String pathComponent) {
        if (TextUtils.isEmpty(pathComponent)) {
            return basePath;
        } else {
            return basePath + (basePath.endsWith("/") ? "" : "/") +
                    pathComponent;
        }
    }

    /**
     * Writes into a fixed subfolder of the parent of the public DCIM directory, using a
     * timestamped name and the URL's extension. Without write permission, it stores its arguments,
     * requests the permission and returns; onRequestPermissionsResult calls it again.
     */
    private void saveToGallery(File srcFile, String remoteUrl) {
        File rootDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        String rootPath = rootDir.getParent();
        if (TextUtils.isEmpty(rootPath)) {
            ToastUtil.showToastRes(this, R.string.save_photo_failed);
            return;
        }

        boolean hasWritePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) ==
                PackageManager.PERMISSION_GRANTED;
        if (!hasWritePermission) {
            // Retried from onRequestPermissionsResult once the permission is granted
            this.pendingSaveFile = srcFile;
            this.pendingSaveName = remoteUrl;
            ActivityCompat.requestPermissions(
                    this,
                    new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
                    writePermissionRequestCode
            );
            return;
        }

        String localFilePath = rootPath;
        localFilePath = joinPath(localFilePath, "menamobile");
        localFilePath = joinPath(localFilePath, createTimestampFileName() + getFileExtension(remoteUrl));

        // The channels are closed after the try whether or not the copy succeeded.
        boolean fileCopied = true;
        ArrayList<FileChannel> channels = new ArrayList<>(2);
        try {
            copyFile(
                    srcFile,
                    localFilePath,
                    channels
            );
        } catch (Exception e) {
            e.printStackTrace();
            fileCopied = false;
        }
        closeChannels(channels);

        if (fileCopied) {
            // Only a successful copy is announced to the media scanner, so gallery apps can list
            // it.
            Uri file = Uri.fromFile(new File(localFilePath));
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                    file));
        }

        ToastUtil.showToastRes(this, fileCopied ? R.string.save_photo_successed : R.string.save_photo_failed);

        pendingSaveFile = null;
        pendingSaveName = null;
    }

    /**
     * Downloads the URL into a local file through the shared Glide request manager and saves it
     * when ready; a failure shows the failure toast.
     */
    private void saveImage(String url) {
        getImageLoader().requestManager
                .asFile()
                .load(url)
                .into(new com.bumptech.glide.request.target.BaseTarget<File>() {
                    // Left empty because getSize answers at once and never holds a pending
                    // callback.
                    @Override
                    public void removeCallback(@NonNull com.bumptech.glide.request.target.SizeReadyCallback cb) {
                    }

                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                        ToastUtil.showToastRes(ImagesActivity.this, R.string.save_photo_failed);
                    }

                    @Override
                    public void onResourceReady(@NonNull File resource, @Nullable com.bumptech.glide.request.transition.Transition<? super File> transition) {
                        saveToGallery(resource, url);
                    }

                    @Override
                    public void getSize(@NonNull com.bumptech.glide.request.target.SizeReadyCallback cb) {
                        // Request the original image size
                        cb.onSizeReady(Integer.MIN_VALUE, Integer.MIN_VALUE);
                    }
                });
    }
}
