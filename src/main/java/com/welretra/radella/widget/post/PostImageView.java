/*
 * Lays out a post's images as stacked ImageRow children, one inflated image view per picture, each
 * filled by Glide. setImagePath(String[]) reads each local file's dimensions into imageSizes and
 * picks a fixed row split by image count. setImagePath(ArrayList<ImageBean>) instead groups beans
 * into rows by their position value and uses their stored width and height. In both, a row's
 * height is the smallest height any of its images reaches when scaled to an equal share of the row
 * width. getPaths turns the rows back into beans, reading sizes from the map the String[] form
 * filled.
 */
package com.welretra.radella.widget.post;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.welretra.radella.R;
import com.welretra.radella.model.bean.ImageBean;
import com.welretra.radella.utils.AppUtils;
import com.welretra.radella.utils.log.LogUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

/**
 * 打造朋友圈布局控件
 */
public class PostImageView extends LinearLayout {
    /**
     * View tag key under which each image view stores its path string (String[] form) or its index
     * in the sorted list (bean form).
     */
    public static int postViewTagKey = R.id.post_view_tag;
    /**
     * Path to oriented pixel size, replaced on every setImagePath(String[]) call; getPaths,
     * getMinRowHeight(String[]...) and loadThumbnail read it, so they need that call first.
     */
    private HashMap<String, ImageSize> imageSizes;
    private ImageBean.ImageBeanComparator comparator;
    /**
     * Read only when addImageToRow runs, so setOnclickImage must be called before
     * setImagePath(ArrayList) for the listener to reach the views.
     */
    private View.OnClickListener onClickListener;

    public PostImageView(Context context) {
        super(context);
    }

    public PostImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PostImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The four-argument LinearLayout constructor exists only from API 21.
     */
    @TargetApi(21)
    public PostImageView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }


    /**
     * Keeps the image's aspect ratio at the given width, e.g. width 1000 for a 400x300 image gives
     * 1000*300/400 = 750; a missing size or zero width falls back to a fixed 100dp.
     */
    private int scaleHeight(int witdh, ImageSize imageSize) {
        if (imageSize != null && imageSize.width > 0) {
            return (int) ((float) witdh * imageSize.height / imageSize.width);
        } else {
            return AppUtils.dip2px(getContext(), 100.0F);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    public HashMap<String, ImageSize> getImageSizeHashMap() {
        return imageSizes;
    }

    /**
     * Returns null when the file yields no dimensions; otherwise the size as displayed, e.g. a
     * 4000x3000 file at 90 degrees gives 90/90%2 = 1, so 3000x4000, while 180 gives 2 and keeps
     * 4000x3000.
     */
    private ImageSize readImageSize(String path) {
        int degree = AppUtils.readPictureDegree(path);
        BitmapFactory.Options options = AppUtils.getBitmapOptions(path);

        if (options.outWidth == 0 || options.outHeight == 0)
            return null;
        else {
            // Swap width and height for images rotated by 90 or 270 degrees
            if (degree / 90 % 2 == 0)
                return new ImageSize(options.outWidth, options.outHeight);
            else
                return new ImageSize(options.outHeight, options.outWidth);
        }

    }

    /**
     * 第一步：确定每张图片的大小
     * 第二步：统计出这一行的最小高度
     * 第三步：确定这一行的布局
     */

    public int getMinRowHeight(String[] paths, int from, int to) {
        // Inclusive range, so from 0 to 1 covers two images; to below from gives count 0, itemW
        // stays 0 and the loop is skipped, so the result is 0.
        int count = to - from + 1;
        int mininumHeight = 0;

        int itemW = 0;

        if (count > 0) {
            // Row width is the screen width less 16dp, split evenly, e.g. 1032px over 2 images
            // gives 516 per image.
            itemW = (AppUtils.getScreenWidth(getContext()) - AppUtils.dip2px(getContext(), 16.0F)) / count;
        }


        // Keeps the smallest scaled height, so no image in the row is taller than the row; at
        // itemW 516, a 400x300 and a 300x400 image give 387 and 688, so 387.
        for (int i = from; i <= to; i++) {
            if (mininumHeight == 0) {
                mininumHeight = scaleHeight(itemW, imageSizes.get(paths[i]));
            } else {
                if (mininumHeight > scaleHeight(itemW, imageSizes.get(paths[i]))) {
                    mininumHeight = scaleHeight(itemW, imageSizes.get(paths[i]));
                }
            }
        }

        return mininumHeight;
    }


    /**
     * The row spans the parent width and takes the minimum height of paths[from..to]; its children
     * are added by the caller.
     */
    public ImageRow createRow(String[] paths, int from, int to) {
        ImageRow row = new ImageRow(getContext());
        int minimumHeight = getMinRowHeight(paths, from, to);
        row.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, minimumHeight));
        return row;
    }

    private void loadThumbnail(ImageView imageView, String path) {
        int w;
        int h;

        // Uses the full row width, not the per-image share, so the requested size is for one image
        // filling the whole row.
        int rowW = AppUtils.getScreenWidth(getContext()) - AppUtils.dip2px(getContext(), 16.0F);
        int rowH = scaleHeight(rowW, imageSizes.get(path));

        // Caps the longer side at 2048 and keeps the ratio, e.g. 3000x1500 becomes 2048x1024; if
        // neither side exceeds 2048 the size is used as is.
        if (rowW > rowH && rowW > 2048) {
            w = 2048;
            h = (int) (rowH / (float) rowW * 2048);
        } else {
            if (rowH > rowW && rowH > 2048) {
                h = 2048;
                w = (int) (rowW / (float) rowH * 2048);
            } else {
                w = rowW;
                h = rowH;
            }
        }

        // Integer.MIN_VALUE requests the original size
        if (w <= 0 || h <= 0) {
            w = Integer.MIN_VALUE;
            h = Integer.MIN_VALUE;
        }


        // The size and the placeholder resource go to Glide and the result into imageView; an
        // OutOfMemoryError while starting the request is logged rather than thrown.
        try {
            Glide.with(imageView.getContext()).load(path).a(w, h).
                    a(R.drawable.image_place_holder).
                    b(R.drawable.image_place_holder).
                    a().
                    into(imageView);
        } catch (OutOfMemoryError outOfMemoryError) {
            LogUtils.logError(outOfMemoryError);
        }
    }

    /**
     * Rows are appended to whatever children the layout already holds; splits are 1–2 images in
     * one row, then 2+rest, 2+middle+2 and 3+middle+3 for up to 9 images.
     */
    public void setImagePath(String[] paths) {
        // Sizes are rebuilt on every call. Unreadable paths are dropped from paths[], so pathCount
        // below matches the paths the rows index by position from 0.
        imageSizes = new HashMap<>();
        ArrayList<String> readablePaths = new ArrayList<>();
        for (int i = 0; i < paths.length; i++) {
            // readImageSize runs twice per readable path, once as the test and once for the stored
            // value.
            if (readImageSize(paths[i]) != null) {
                ImageSize imageSize = readImageSize(paths[i]);
                imageSizes.put(paths[i], imageSize);
                readablePaths.add(paths[i]);
            }
        }
        // Reassigning the parameter means every index below refers to readable paths only, so tags
        // and sizes line up.
        paths = readablePaths.toArray(new String[0]);


        int rowW = AppUtils.getScreenWidth(getContext()) - AppUtils.dip2px(getContext(), 16.0F);

        int pathCount = paths.length;

        // Also taken for zero readable paths: createRow(paths, 0, -1) gives a 0-height row and the
        // loop adds no images.
        if (pathCount <= 2) {
            ImageRow row = createRow(paths, 0, pathCount - 1);
            for (int i = 0; i < pathCount; i++) {
                // Each inflate must add exactly one ImageView to the row, since getChildAt(i) is
                // cast to ImageView right after.
                LayoutInflater.from(getContext()).inflate(R.layout.layout_item_signal, row);
                loadThumbnail((ImageView) row.getChildAt(i), paths[i]);
                row.getChildAt(i).setTag(postViewTagKey, paths[i]);
            }
            row.arrangeChildren();

            addView(row);

        } else {
            // For 3 images: row1 holds paths 0–1 and row2 holds path 2; for 4, row2 holds paths
            // 2–3.
            if (pathCount <= 4) {
                ImageRow row1 = createRow(paths, 0, 1);
                for (int i = 0; i < 2; i++) {
                    LayoutInflater.from(getContext()).inflate(R.layout.layout_item_signal, row1);
                    loadThumbnail((ImageView) row1.getChildAt(i), paths[i]);
                    row1.getChildAt(i).setTag(postViewTagKey, paths[i]);
                }
                row1.arrangeChildren();

                ImageRow row2 = createRow(paths, 2, pathCount - 1);
                for (int i = 0; i < pathCount - 2; i++) {
                    LayoutInflater.from(getContext()).inflate(R.layout.layout_item_signal, row2);
                    loadThumbnail((ImageView) row2.getChildAt(i), paths[i + 2]);
                    row2.getChildAt(i).setTag(postViewTagKey, paths[i + 2]);
                }
                row2.arrangeChildren();


                addView(row1);
                addView(row2);
            } else {
                // First and last rows hold two images each and the middle the rest, e.g. 5 gives
                // 2+1+2 and 7 gives 2+3+2.
                if (pathCount <= 7) {
                    ImageRow row1 = createRow(paths, 0, 1);
                    for (int i = 0; i < 2; i++) {
                        LayoutInflater.from(getContext()).inflate(R.layout.layout_item_signal, row1);
                        loadThumbnail((ImageView) row1.getChildAt(i), paths[i]);
                        row1.getChildAt(i).setTag(postViewTagKey, paths[i]);
                    }
                    row1.arrangeChildren();

                    ImageRow row2 = createRow(paths, 2, pathCount - 2 - 1);
                    for (int i = 0; i < pathCount - 2 - 2; i++) {
                        LayoutInflater.from(getContext()).inflate(R.layout.layout_item_signal, row2);
                        loadThumbnail((ImageView) row2.getChildAt(i), paths[i + 2]);
                        row2.getChildAt(i).setTag(postViewTagKey, paths[i + 2]);
                    }
                    row2.arrangeChildren();

                    ImageRow row3 = createRow(paths, pathCount - 2, pathCount - 1);
                    for (int i = 0; i < 2; i++) {
                        LayoutInflater.from(getContext()).inflate(R.layout.layout_item_signal, row3);
                        loadThumbnail((ImageView) row3.getChildAt(i), paths[pathCount - 2 + i]);
                        row3.getChildAt(i).setTag(postViewTagKey, paths[pathCount - 2 + i]);
                    }
                    row3.arrangeChildren();


                    addView(row1);
                    addView(row2);
                    addView(row3);

                } else {
                    // 8 gives 3+2+3 and 9 gives 3+3+3; more than 9 readable paths match no branch
                    // and add no rows.
                    if (pathCount <= 9) {
                        ImageRow row1 = createRow(paths, 0, 2);
                        for (int i = 0; i < 3; i++) {
                            LayoutInflater.from(getContext()).inflate(R.layout.layout_item_signal, row1);
                            loadThumbnail((ImageView) row1.getChildAt(i), paths[i]);
                            row1.getChildAt(i).setTag(postViewTagKey, paths[i]);
                        }
                        row1.arrangeChildren();

                        ImageRow row2 = createRow(paths, 3, pathCount - 3 - 1);
                        for (int i = 0; i < pathCount - 3 - 3; i++) {
                            LayoutInflater.from(getContext()).inflate(R.layout.layout_item_signal, row2);
                            loadThumbnail((ImageView) row2.getChildAt(i), paths[i + 3]);
                            row2.getChildAt(i).setTag(postViewTagKey, paths[i + 3]);
                        }
                        row2.arrangeChildren();

                        ImageRow row3 = createRow(paths, pathCount - 3, pathCount - 1);
                        for (int i = 0; i < 3; i++) {
                            LayoutInflater.from(getContext()).inflate(R.layout.layout_item_signal, row3);
                            loadThumbnail((ImageView) row3.getChildAt(i), paths[pathCount - 3 + i]);
                            row3.getChildAt(i).setTag(postViewTagKey, paths[pathCount - 3 + i]);
                        }
                        row3.arrangeChildren();


                        addView(row1);
                        addView(row2);
                        addView(row3);
                    }
                }
            }
        }
    }

    /**
     * Clears the layout, then rebuilds it from beans whose position encodes row as position/10, as
     * getPaths writes it.
     */
    public void setImagePath(ArrayList<ImageBean> images) {
        comparator = new ImageBean.ImageBeanComparator();
        // Collections.sort reorders the caller's list in place, and the indices later stored as
        // tags refer to this sorted order.
        Collections.sort(images, comparator);

        this.removeAllViews();

        if (images.size() > 0) {
            //1.排序
            //2.遍历集合
            //3.计算高度

            int max = 1;
            // Finds the highest row number, at least 1, e.g. positions 10, 11 and 23 give max 2.
            for (int i = 0; i < images.size(); i++) {
                if (max > images.get(i).getPosition() / 10)
                    max = max;
                else {
                    max = images.get(i).getPosition() / 10;
                }
            }

            // Row j+1 collects beans with position/10 equal to j+1, so positions 0–9 fall in no
            // row and empty row numbers add no row.
            for (int j = 0; j < max; j++) {
                ArrayList<ImageBean> imageBeanRow = new ArrayList<>();
                for (int k = 0; k < images.size(); k++) {
                    if (images.get(k).getPosition() / 10 == j + 1) {
                        imageBeanRow.add(images.get(k));
                    }
                }

                if (imageBeanRow.size() > 0) {
                    // Per-image width is the row width split evenly, while getMinRowHeight also
                    // subtracts 2px before splitting, so the height comes from a slightly narrower
                    // width.
                    int imageW = (AppUtils.getScreenWidth(getContext()) - AppUtils.dip2px(getContext(), 16.0F)) / imageBeanRow.size();
                    int imageH = getMinRowHeight(imageBeanRow);


                    ImageRow row = new ImageRow(getContext());
                    row.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, imageH));


                    // The row is added before its images, and each image's width and height are
                    // set directly from imageW and imageH.
                    this.addView(row);

                    for (int l = 0; l < imageBeanRow.size(); l++) {
                        // The tag is the bean's index in the sorted list, found by indexOf, so an
                        // equal bean earlier in the list would give that earlier index.
                        addImageToRow(row, imageBeanRow.get(l), imageW, imageH, images.indexOf(imageBeanRow.get(l)));
                    }

                    int childCount = row.getChildCount();

                    // Zeroes the outer margins of the first and last image so the row sits flush
                    // at both edges while gaps between images remain.
                    LinearLayout.LayoutParams firstP = (LinearLayout.LayoutParams) row.getChildAt(0).getLayoutParams();
                    firstP.setMarginStart(0);

                    LinearLayout.LayoutParams lastP = (LinearLayout.LayoutParams) row.getChildAt(childCount - 1).getLayoutParams();
                    lastP.setMarginEnd(0);
                }
            }

            requestLayout();
        }


    }

    /**
     * rowImage must be non-empty, as an empty list divides by zero; beans with zero width fall
     * back to the 100dp height.
     */
    public int getMinRowHeight(ArrayList<ImageBean> rowImage) {
        int itemW = (AppUtils.getScreenWidth(getContext()) - AppUtils.dip2px(getContext(), 16.0F) - 2) / rowImage.size();
        int minHeight = 0;
        for (int i = 0; i < rowImage.size(); i++) {
            ImageSize imageSize = new ImageSize(rowImage.get(i).getWidth(), rowImage.get(i).getHeight());
            if (minHeight == 0)
                minHeight = scaleHeight(itemW, imageSize);
            else {
                int itemH = scaleHeight(itemW, imageSize);

                if (minHeight > itemH)
                    minHeight = itemH;
            }
        }

        return minHeight;
    }

    /**
     * Inflates one image view into the row, sizes it, starts its load and tags it with position.
     */
    private void addImageToRow(ImageRow row, ImageBean image, int itemW, int itemH, int position) {
        int outWidth, outHeight;

        // With attachToRoot true the inflated view is added to the row, so the newest child is the
        // last one.
        LayoutInflater.from(getContext()).inflate(R.layout.layout_item_signal, row, true);
        ImageView imageView = (ImageView) row.getChildAt(row.getChildCount() - 1);
        imageView.getLayoutParams().height = itemH;
        imageView.getLayoutParams().width = itemW;

        // Integer.MIN_VALUE requests the original size
        if (itemW <= 0 || itemH <= 0) {
            outWidth = Integer.MIN_VALUE;
            outHeight = Integer.MIN_VALUE;
        } else {
            // Only oversized cells get an explicit size, e.g. 3000x1000 becomes 2048 by
            // (int)(1000/3000f*2048) = 682.
            if (itemW > itemH && itemW > 2048) {
                outWidth = 2048;
                outHeight = (int) (itemH / (float) itemW * 2048);
            } else if (itemH > itemW && itemH > 2048) {
                outHeight = 2048;
                outWidth = (int) (itemW / (float) itemH * 2048);
            } else {
                // Cells within 2048 on both sides, and square cells over 2048, request the
                // original size.
                outWidth = Integer.MIN_VALUE;
                outHeight = Integer.MIN_VALUE;
            }
        }

        try {
            Glide.with(getContext()).load(image.getUrl()).
                    a(R.drawable.image_place_holder).
                    b(R.drawable.image_place_holder).
                    a(outWidth, outHeight).
                    a().
                    into(imageView);
        } catch (OutOfMemoryError outOfMemoryError) {
            LogUtils.logError(outOfMemoryError);
        }
        // The listener is attached only if one was set before this call; views made earlier keep
        // none.
        imageView.setTag(postViewTagKey, position);
        if (onClickListener != null)
            imageView.setOnClickListener(onClickListener);
    }

    /**
     * Each image view's tag must be the path string set by setImagePath(String[]), and that path
     * must be in imageSizes, since its size is read without a null check.
     */
    public ArrayList<ImageBean> getPaths() {
        ArrayList<ImageBean> imageBeans = new ArrayList<>();
        int rowCount = this.getChildCount();
        for (int i = 0; i < rowCount; i++) {
            ViewGroup row = (ViewGroup) getChildAt(i);
            int imageCount = row.getChildCount();
            for (int j = 0; j < imageCount; j++) {
                ImageBean bean = new ImageBean();
                bean.setUrl((String) row.getChildAt(j).getTag(postViewTagKey));
                // Row and column map to position (row+1)*10+column, e.g. the third image in the
                // second row gives 22, which setImagePath(ArrayList) reads back as row 2.
                bean.setPosition((i + 1) * 10 + j);

                ImageSize imageSize = imageSizes.get(bean.getUrl());

                bean.setWidth(imageSize.width);
                bean.setHeight(imageSize.height);

                imageBeans.add(bean);
            }
        }

        return imageBeans;
    }

    public void setOnclickImage(View.OnClickListener onclickImage) {
        onClickListener = onclickImage;
    }


    /**
     * Width and height in pixels, swapped for rotated files when read from disk, or copied from a
     * bean.
     */
    public class ImageSize {
        public int width;
        public int height;

        public ImageSize(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }


}
