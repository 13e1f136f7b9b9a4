/*
 * Application-wide Glide module that Glide applies when it builds its singleton. It sets
 * error-only logging and default decode options for every request.
 */
package com.sytavik.welretra.lib;

import android.content.Context;

import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.module.AppGlideModule;
import com.bumptech.glide.request.RequestOptions;

@GlideModule
public class GlideLib extends AppGlideModule {

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {

        // 6 == android.util.Log.ERROR
        builder.setLogLevel(6);


        // RGB_565 takes 2 bytes per pixel instead of 4 and has no alpha; disallowing hardware
        // bitmaps keeps decoded pixels in ordinary memory.
        RequestOptions requestOptions = new RequestOptions()
                .format(DecodeFormat.PREFER_RGB_565)//设定解析模式
                .disallowHardwareConfig();
        builder.setDefaultRequestOptions(requestOptions);
    }

    @Override
    public boolean isManifestParsingEnabled() {
        // false stops Glide from scanning the manifest for further modules, so only this annotated
        // module applies.
        return false;
    }


}
