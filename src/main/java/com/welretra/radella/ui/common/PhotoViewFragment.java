/*
 * Shows one image, given by URL or drawable resource id, in a zoomable PhotoView; a tap finishes
 * the host activity and a long press offers to save the image to storage. Loading takes two Glide
 * passes: onAttach registers a decoder that turns an InputStream into BitmapFactory.Options and
 * builds the size requests, then onViewCreated runs a size request whose result picks the override
 * dimensions passed to loadImage. The drawable that loadImage receives is kept in mDrawable, which
 * the save action writes as a PNG file and reports to the media scanner.
 */
package com.welretra.radella.ui.common;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Registry;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.sytavik.welretra.lib.ui.BaseFragment;
import com.welretra.radella.R;
import com.welretra.radella.base.ActionSheetPopup;
import com.welretra.radella.utils.AppUtils;
import com.welretra.radella.utils.OperateTypes;
import com.welretra.radella.utils.log.LogUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class PhotoViewFragment extends BaseFragment {

    private static final String TAG = PhotoViewFragment.class.getSimpleName();

    /**
     * Anchor view for the success and failure snackbars shown by saveToPhone.
     */
    private View mRootView;

    private PhotoView mPhotoView;
    private ProgressBar mProgressBar;

    private String imageUrl;
    private int imageId;
    private int imageError;

    /**
     * Last drawable delivered to a loadImage listener; it stays null until a full load succeeds,
     * and saving then reports failure.
     */
    private Drawable mDrawable;

    /**
     * Size-only Glide requests built in onAttach, one per source kind; they are null before
     * onAttach runs, so onViewCreated relies on the attach happening first.
     */
    RequestBuilder<BitmapFactory.Options> SIZE_REQUEST;
    RequestBuilder<BitmapFactory.Options> SIZE_REQUEST_ID;

    /** The Glide registry that BitmapSizeDecoder was added to (a new Glide needs it again). */
    private static Registry sizeDecoderRegistry;

    /**
     * The factory methods store their inputs under the argument keys that onViewCreated reads
     * back; an absent key reads as null for the URL and 0 for the ints.
     */
    public static PhotoViewFragment getFragment(String imageUrl) {
        Bundle args = new Bundle();
        args.putString("image_url", imageUrl);
        PhotoViewFragment fragment = new PhotoViewFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * errorId is a drawable resource that Glide hands to onLoadFailed when the size request for
     * the URL fails.
     */
    public static PhotoViewFragment getFragment(String imageUrl, int errorId) {
        Bundle args = new Bundle();
        args.putString("image_url", imageUrl);
        args.putInt("image_error_id", errorId);
        PhotoViewFragment fragment = new PhotoViewFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * No URL is stored, so onViewCreated takes the resource-id branch.
     */
    public static PhotoViewFragment getFragment(int imageId) {
        Bundle args = new Bundle();
        args.putInt("image_id", imageId);
        PhotoViewFragment fragment = new PhotoViewFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public  View onCreateView(LayoutInflater inflater, ViewGroup container,
                                      Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_photo_view, container,
                false);
    }

    /**
     * Built here because the loaders need a Context, and onViewCreated uses them.
     * DiskCacheStrategy.DATA caches the fetched source data, not a decoded result.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Glide keeps one registry per Glide instance; comparing by identity prepends the decoder
        // once per instance, and the class lock keeps two fragments attaching at once from both
        // adding it and racing on the shared static.
        Registry registry = Glide.get(context).getRegistry();
        synchronized (PhotoViewFragment.class) {
            if (sizeDecoderRegistry != registry) {
                registry.prepend(InputStream.class, BitmapFactory.Options.class, new BitmapSizeDecoder());
                sizeDecoderRegistry = registry;
            }
        }
        // Glide.with(this) ties both requests to this fragment's lifecycle; each builder is used
        // for a single load in onViewCreated.
        SIZE_REQUEST = Glide.with(this)
                .as(BitmapFactory.Options.class)
                .diskCacheStrategy(DiskCacheStrategy.DATA);
        SIZE_REQUEST_ID = Glide.with(this)
                .as(BitmapFactory.Options.class)
                .diskCacheStrategy(DiskCacheStrategy.DATA);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // getInt returns 0 for a missing key, so imageId is 0 for URL fragments and imageError is
        // 0 when no error drawable was given.
        imageUrl = getArguments().getString("image_url");
        imageId = getArguments().getInt("image_id");
        imageError = getArguments().getInt("image_error_id");
        LogUtils.log(TAG, "imageUrl: " + imageUrl);
        mRootView = view.findViewById(R.id.photo_root_rl);
        mPhotoView = view.findViewById(R.id.photo_drawee_view);
        mProgressBar = view.findViewById(R.id.progress_bar);
        setViewListener();
        // The spinner stays visible until a load listener or the size request's failure callback
        // hides it.
        mProgressBar.setVisibility(View.VISIBLE);

        // A non-null URL wins; only fragments built without one fall through to the resource id.
        if (imageUrl != null) {
            SIZE_REQUEST.load(Uri.parse(imageUrl)).error(imageError).into(new SimpleTarget<BitmapFactory.Options>() {
                @Override
                public void onResourceReady(BitmapFactory.Options options, Transition<? super BitmapFactory.Options> transition) {
                    int width, height;
                    int unitWidth = 2048, unitHeight = 2048;
                    if (options != null) {
                        LogUtils.log(TAG, "getsize width: " + options.outWidth + ", height: " + options.outHeight);
                    }
                    // Integer.MIN_VALUE is Glide's Target.SIZE_ORIGINAL, so each side larger than
                    // 2048 is capped at 2048 and any other side keeps its original size: a 3000 x
                    // 1500 image gives override(2048, Integer.MIN_VALUE).
                    width = options.outWidth > unitWidth ? unitWidth : Integer.MIN_VALUE;
                    height = options.outHeight > unitHeight ? unitHeight : Integer.MIN_VALUE;
                    loadImage(imageUrl, width, height);
                }

                @Override
                public void onLoadFailed(Drawable errorDrawable) {
                    // The size request failed, so the full load never starts; the spinner is
                    // hidden here and the configured error drawable, if any, is shown.
                    mProgressBar.setVisibility(View.GONE);
                    mPhotoView.setImageDrawable(errorDrawable);
                }
            });
        } else {
            SIZE_REQUEST_ID.load(imageId).into(new SimpleTarget<BitmapFactory.Options>() {
                @Override
                public void onResourceReady(BitmapFactory.Options options, Transition<? super BitmapFactory.Options> transition) {
                    int width, height;
                    int unitWidth = 2048, unitHeight = 2048;
                    if (options != null) {
                        LogUtils.log(TAG, "getsize width: " + options.outWidth + ", height: " + options.outHeight);
                    }
                    // Same 2048 cap as the URL branch, applied to the resource's decoded bounds.
                    width = options.outWidth > unitWidth ? unitWidth : Integer.MIN_VALUE;
                    height = options.outHeight > unitHeight ? unitHeight : Integer.MIN_VALUE;
                    loadImage(imageId, width, height);
                }
            });
        }
    }

    private void setViewListener() {
        mPhotoView.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
            @Override
            public void onViewTap(View view, float x, float y) {
                // getActivity returns null once the fragment is detached, and the tap is then
                // ignored.
                if (getActivity() != null) {
                    getActivity().finish();
                }
            }
        });
        mPhotoView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                ActionSheetPopup pop = new ActionSheetPopup(getActivity());
                pop.addItem(getString(R.string.save_to_phone), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        pop.dismiss();
                        // The file name is the URL's text after its last slash, so a/b/cat.jpg
                        // saves as cat.jpg.png; a URL with no slash leaves the name empty, and
                        // resource images are named by the current time in milliseconds.
                        String name = "";
                        if (imageUrl != null) {
                            int index = imageUrl.lastIndexOf("/");
                            if (index != -1) {
                                name = imageUrl.substring(index + 1, imageUrl.length());
                            }
                        } else {
                            name = "" + System.currentTimeMillis();
                        }
                        // mDrawable is read when the item is clicked, not when the sheet opens, so
                        // it reflects the latest finished load.
                        saveToPhone(mDrawable, name);
                    }
                });
                pop.show();
                return false;
            }
        });
    }

    /**
     * Draws the drawable at its intrinsic width and height onto a new ARGB_8888 bitmap, so the
     * saved file has the size the image was loaded at, which the 2048 override may have reduced.
     */
    private Bitmap convertDrawable2Bitmap(Drawable drawable) {
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    private void saveToPhone(Drawable drawable, String name) {
        if (drawable == null) {
            AppUtils.showSnackbar(mRootView, getString(R.string.save_fail));
            return;
        }
        Bitmap bitmap = convertDrawable2Bitmap(drawable);
        File appDir = new File(OperateTypes.SAVE_DIR);
        // If SAVE_DIR is missing and cannot be created, the file goes to the external storage root
        // instead.
        boolean isFolderExist = appDir.exists();
        if(!isFolderExist) {
            isFolderExist = appDir.mkdirs();
        }
        // Directory and name are concatenated with no separator added, so SAVE_DIR must end with
        // one.
        String filePath = OperateTypes.SAVE_DIR + name + ".png";
        if (isFolderExist == false){
            filePath = Environment.getExternalStorageDirectory() + File.separator + name + ".png";
        }

        try {
            FileOutputStream outputStream = new FileOutputStream(filePath);
            // The inner finally closes the stream even when compress throws; the outer catch then
            // turns any exception, including a path that cannot be opened, into the failure
            // snackbar.
            try {
                // PNG is lossless, so the quality value 100 has no effect on the output.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
            } finally {
                outputStream.close();
            }

            // success
            AppUtils.showSnackbar(mRootView, getString(R.string.save_success) + "   " + filePath);
            // tell gallery update file list
            scanPhotos(filePath, getActivity());

        } catch (Exception e) {
            e.printStackTrace();
            AppUtils.showSnackbar(mRootView, getString(R.string.save_fail));
        }
    }

    /** make the files be seen in the "gallery" */
    public void scanPhotos(String filePath, Context context) {
        Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri uri = Uri.fromFile(new File(filePath));
        scanIntent.setData(uri);
        context.sendBroadcast(scanIntent);
    }
    /**
     * The listener only hides the spinner and keeps the drawable; returning false lets Glide still
     * put the image or its error into mPhotoView. w and h come from the size pass.
     */
    private void loadImage(String url, int w, int h) {
        try {
            Glide.with(this).load(url).listener(new RequestListener<Drawable>() {
                @Override public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                    mProgressBar.setVisibility(View.GONE);
                    return false;
                }

                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    mProgressBar.setVisibility(View.GONE);
                    mDrawable = resource;
                    return false;
                }
            }).override(w, h).into(mPhotoView);
        } catch (OutOfMemoryError e) {
            LogUtils.logError(e);
        }
    }

    /**
     * Resource-id counterpart of the URL loader, with the same listener and override handling.
     */
    private void loadImage(int resId, int w, int h) {
        try {
            Glide.with(this).load(resId).listener(new RequestListener<Drawable>() {
                @Override public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                    mProgressBar.setVisibility(View.GONE);
                    return false;
                }

                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource,
                                               boolean isFirstResource) {
                    mProgressBar.setVisibility(View.GONE);
                    mDrawable = resource;
                    return false;
                }
            }).override(w, h).into(mPhotoView);
        } catch (OutOfMemoryError e) {
            LogUtils.logError(e);
        }
    }
}
