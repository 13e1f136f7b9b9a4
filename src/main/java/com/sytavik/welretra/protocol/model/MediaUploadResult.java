/*
 * Holds image, video and thumbnail paths, widths and heights for the media and its thumbnail, and
 * a long size.
 */
package com.sytavik.welretra.protocol.model;

public class MediaUploadResult {
    public String imagepath;
    public String videopath;
    public String thumbnailpath;
    public int width;
    public int height;
    public int thumbnailwidth;
    public int thumbnailheight;
    public long size;
}
