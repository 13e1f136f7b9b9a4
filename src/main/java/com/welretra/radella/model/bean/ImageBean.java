/*
 * Describes one media item: its URL, pixel size, position index, type, id and upload way, plus
 * four edge offsets given as fractions of the image. getRect turns the offsets into a RatioRect
 * only when at least one is a proper fraction, and ImageBeanComparator sorts items by position.
 * Only setUrl notifies data-binding observers.
 */
package com.welretra.radella.model.bean;

import java.io.Serializable;
import java.util.Comparator;

public class ImageBean extends BasicBean implements Serializable {
    private String url;
    private float  leftOffset;//left offset --0~1
    private float  topOffset; // top offset --0~1
    private float  rightOffset; //right offset --0~1
    private float  bottomOffset; //bottom offset --0~1
    /**
     * Sort key used by ImageBeanComparator to order items.
     */
    private int    position; //index
    private int    width;

    private int    height;
    private String type;
    private String id;
    private int    uploadWay = 0;
    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
        // Notifies bound views of the new URL; no other setter here does.
        notifyPropertyChanged(116);
    }

    /**
     * Returns null unless at least one offset lies strictly between 0 and 1. All zeros, or values
     * of exactly 0 or 1, give null; left 0.2 with the others 0 gives RatioRect(0.2, 0, 0, 0).
     */
    public RatioRect getRect() {
        return (leftOffset>0&&leftOffset<1)||(rightOffset>0&&rightOffset<1)||(topOffset>0&&topOffset<1)||(bottomOffset>0&&bottomOffset<1)?new RatioRect(leftOffset, topOffset, rightOffset, bottomOffset):null;
    }

    /**
     * Copies all four offsets from the rectangle without notifying observers; the argument must be
     * non-null.
     */
    public void setRect(RatioRect rect) {
        this.leftOffset = rect.getLeft();
        this.topOffset = rect.getTop();
        this.rightOffset = rect.getRight();
        this.bottomOffset = rect.getBottom();
    }

    public float getLeftOffset() {
        return leftOffset;
    }

    public void setLeftOffset(float leftOffset) {
        this.leftOffset = leftOffset;
    }

    public float getTopOffset() {
        return topOffset;
    }

    public void setTopOffset(float topOffset) {
        this.topOffset = topOffset;
    }

    public float getRightOffset() {
        return rightOffset;
    }

    public void setRightOffset(float rightOffset) {
        this.rightOffset = rightOffset;
    }

    public float getBottomOffset() {
        return bottomOffset;
    }

    public void setBottomOffset(float bottomOffset) {
        this.bottomOffset = bottomOffset;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getUploadWay() {
        return uploadWay;
    }

    public void setUploadWay(int uploadWay) {
        this.uploadWay = uploadWay;
    }

    public static class ImageBeanComparator implements Comparator<ImageBean> {
        @Override
        public int compare(ImageBean t1, ImageBean t2) {
            // Ascending by position: positions 3 and 1 give 2, so the item at 3 sorts after the
            // one at 1.
            return t1.getPosition()-t2.getPosition();
        }
    }

    @Override
    public String toString() {
        // uploadWay is not included in the output.
        return "ImageBean{" +
                "url='" + url + '\'' +
                ", leftOffset=" + leftOffset +
                ", topOffset=" + topOffset +
                ", rightOffset=" + rightOffset +
                ", bottomOffset=" + bottomOffset +
                ", position=" + position +
                ", width=" + width +
                ", height=" + height +
                ", type='" + type + '\'' +
                ", id='" + id + '\'' +
                '}';
    }
}
