// Stand-in for the Banner 1.4 library's image loader (com.youth.banner:banner 1.4.x is not served):
// the app supplies displayImage; the banner creates one ImageView per page and hands it over.
package com.youth.banner.loader;

import android.content.Context;
import android.widget.ImageView;

public abstract class ImageLoader {
    public abstract void displayImage(Context context, Object path, ImageView imageView);

    public ImageView createImageView(Context context) {
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return imageView;
    }
}
