/*
 * Converts images between InputStream, byte array, Bitmap and Drawable through one shared
 * instance. Most methods chain two steps: bytesToDrawable decodes the bytes to a Bitmap, then
 * wraps it in a BitmapDrawable. Encodings differ by path: drawableToStream writes JPEG at quality
 * 100, while drawableToBytes and bitmapToBytes write PNG.
 */
package com.welretra.radella.im.utils;

import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public class ImageConverter {

	private static ImageConverter INSTANCE = new ImageConverter();
	
	public static ImageConverter getInstance(){
		if(INSTANCE == null){
			INSTANCE = new ImageConverter();
		}
		return INSTANCE;
		
	}

	/**
	 * Copies the stream in 1024-byte chunks until read returns -1; an IO failure prints and
	 * returns null. The stream is left open for the caller.
	 */
	public byte[] readStreamToBytes(InputStream is) {
		byte[] byteData = new byte[1024];
		ByteArrayOutputStream contentStream = new ByteArrayOutputStream();
		try {
			int count;
			while((count = is.read(byteData, 0, byteData.length)) != -1) {
			    contentStream.write(byteData, 0, count);
			}
			return contentStream.toByteArray();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	
	}
	
	public Drawable streamToDrawable(InputStream is){
		return bitmapToDrawable(streamToBitmap(is));
	}
	
	public Drawable bytesToDrawable(byte[] rawBytes){
		return bitmapToDrawable(bytesToBitmap(rawBytes));
	}
	

	public InputStream bytesToStream(byte[] rawBytes){
		return new ByteArrayInputStream(rawBytes);
	}
	
	/**
	 * PNG is lossless, so Bitmap.compress ignores compressRate here.
	 */
	public InputStream bitmapToPngStream(Bitmap bitmap, int compressRate){
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bitmap.compress(CompressFormat.PNG, compressRate, baos);
		
		return new ByteArrayInputStream(baos.toByteArray());
	}
	
	public InputStream bitmapToJpegStream(Bitmap bitmap){
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bitmap.compress(CompressFormat.JPEG, 100, baos);
		
		return new ByteArrayInputStream(baos.toByteArray());
	}
	
	
	/** 
     * Drawable转换成Bitmap 
     */  
    public Bitmap drawableToBitmap(Drawable drawable) {  
        // A drawable that is not opaque gets ARGB_8888 to keep alpha; an opaque one gets RGB_565,
        // half the bytes per pixel. A drawable with no intrinsic size reports -1, and createBitmap
        // rejects that.
        final Bitmap bitmap = Bitmap.createBitmap(  
                        drawable.getIntrinsicWidth(),  
                        drawable.getIntrinsicHeight(),  
                        drawable.getOpacity() != PixelFormat.OPAQUE ? Config.ARGB_8888 : Config.RGB_565);  
        Canvas canvas = new Canvas(bitmap);  
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),  
                        drawable.getIntrinsicHeight());  
        drawable.draw(canvas);  
        return bitmap;  
    }
    
    //Stream转换为Bitmap
    public Bitmap streamToBitmap(InputStream is){
        return BitmapFactory.decodeStream(is);
    }
    
    //Drawable转换为Stream
    public InputStream drawableToStream(Drawable drawable){
    	return bitmapToJpegStream(drawableToBitmap(drawable));
    	
    }
    
    //Drawable转换为Byte数组
    public byte[] drawableToBytes(Drawable drawable){
    	return bitmapToBytes(drawableToBitmap(drawable));
    	
    }
    
    //Bytes to Bitmap
    
    public Bitmap bytesToBitmap(byte[] data){
    	// An empty array gives null without decoding; bytes that don't decode also give null from
    	// BitmapFactory.
    	if(data.length != 0){
            return BitmapFactory.decodeByteArray(data, 0, data.length);
        }else{
            return null;
        }
    }
    
    public byte[] bitmapToBytes(Bitmap bitmap){
    	ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bitmap.compress(CompressFormat.PNG, 100, baos);
		return baos.toByteArray();
    }
      
    //转换一个Bitmap到一个Drawable。   
    public Drawable bitmapToDrawable(Bitmap bmp){
    	// Built without Resources, so the drawable uses the default density rather than the
    	// screen's.
    	return (Drawable) new BitmapDrawable(bmp);
    }
}
