/*
 * A Glide decoder that accepts every input stream and ignores the requested width, height and
 * options, returning whatever bounds BitmapFactory reports.
 */
package com.welretra.radella.ui.common;

import android.graphics.BitmapFactory;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.ResourceDecoder;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.resource.SimpleResource;

import java.io.InputStream;

/**
 * Reads only the size of an image (BitmapFactory.Options with outWidth/outHeight) from its stream,
 * without decoding its pixels.
 */
public class BitmapSizeDecoder implements ResourceDecoder<InputStream, BitmapFactory.Options> {
    @Override
    public boolean handles(@NonNull InputStream source, @NonNull Options options) {
        return true;
    }

    @Override
    public Resource<BitmapFactory.Options> decode(@NonNull InputStream source, int width, int height, @NonNull Options options) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        // With inJustDecodeBounds set, decodeStream returns null and only fills outWidth,
        // outHeight and outMimeType; if the stream can't be decoded, outWidth and outHeight are
        // -1.
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(source, null, bounds);
        return new SimpleResource<>(bounds);
    }
}
