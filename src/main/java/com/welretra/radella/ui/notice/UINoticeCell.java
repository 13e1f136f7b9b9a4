/*
 * Shows one notice row as a ConstraintLayout whose children are found by id. The adapter sets
 * item, and every click on the cell or one of its clickable children is sent to the delegate with
 * that item. Setters fill the portrait, nickname, tip, date, content and thumbnail.
 */
package com.welretra.radella.ui.notice;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.welretra.radella.R;
import com.welretra.uikit.UrlImageView;
import com.welretra.uikit.UserNicknameView;
import com.welretra.uikit.UserPortraitView;

public class UINoticeCell<T> extends ConstraintLayout implements View.OnClickListener {
    /**
     * The adapter assigns this on every bind, and it is what the delegate receives on a click.
     */
    public T item;
    private CellDelegate<T> delegate;
    public UINoticeCell(Context context) {
        super(context);
    }
    public UINoticeCell(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    public UINoticeCell(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }    public interface CellDelegate<T> {
        void onCellViewClick(UINoticeCell cell, View view, T item);
        void onCellClick(UINoticeCell cell, T item);
        void onCellImageClick(UINoticeCell cell, View view, T item);
    }
    public void bindNickname(long uid, String nickname) {
        UserNicknameView nicknameView = findViewById(R.id.account_txtview);
        nicknameView.bindUser(uid, nickname);
    }
    public void bindPortrait(long uid, String portraitUrl, boolean isRead) {
        UserPortraitView portraitView = findViewById(R.id.portrait_imgview);
        portraitView.bindUser(uid, portraitUrl);
        // An unread notice gets an opaque red border around the portrait, and a read one a light
        // grey border.
        int border = isRead ? 0xffeeeeee : 0xffff0000;
        portraitView.setBorder(border, -1.0F);
    }
    TextView findTextView(int id) {
        return findViewById(id);
    }
    UrlImageView findImageView(int id) {
        UrlImageView imageView = findViewById(id);
        // The image is given its current width and height as an override size; before layout both
        // are 0.
        imageView.setOverrideSize(imageView.getWidth(), imageView.getHeight());
        return imageView;
    }
    @Override
    public void onClick(View v) {
        // Taps on the nickname or portrait go to onCellViewClick, taps on the thumbnail go to
        // onCellImageClick, and any other registered view, which is the cell itself, goes to
        // onCellClick.
        switch (v.getId()) {
            case R.id.account_txtview:
            case R.id.portrait_imgview:
                delegate.onCellViewClick(this, v, item);
                break;
            case R.id.post_imgview:
                delegate.onCellImageClick(this, v, item);
                break;
            default:
                delegate.onCellClick(this, item);
        }
    }
    public void setContent(String text) {
        TextView textView = findTextView(R.id.content_txtview);
        // Content views are optional in the layout, unlike the date and tip views, which are
        // assumed to exist.
        if (textView != null) {
            // A null or empty text hides the view, so it takes no space.
            textView.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
            textView.setText(text);
        }
    }
    public void setContentColors(int color, int textColor) {
        TextView textView = findTextView(R.id.content_txtview);
        if (textView != null) {
            textView.setBackgroundColor(color);
            textView.setTextColor(textColor);
        }
    }
    public void setSubContent(String text) {
        TextView textView = findTextView(R.id.sub_content_txtview);
        if (textView != null) {
            textView.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
            textView.setText(text);
        }
    }
    public void setDate(String text) {
        TextView dateView = findTextView(R.id.date_txtview);
        dateView.setText(text);
    }
    public void setDelegate(CellDelegate<T> delegate) {
        this.delegate = delegate;
        // A null delegate removes the click listeners, so taps do nothing rather than reaching a
        // missing delegate.
        UINoticeCell<T> listener = delegate == null ? null : this;
        findImageView(R.id.portrait_imgview).setOnClickListener(listener);
        findImageView(R.id.post_imgview).setOnClickListener(listener);
        findTextView(R.id.account_txtview).setOnClickListener(listener);
        setOnClickListener(listener);
    }
    public void setImageRes(UrlImageView.GlideConfig imageRes) {
        // Both images share the config that the adapter passes in.
        findImageView(R.id.portrait_imgview).glideConfig = imageRes;
        findImageView(R.id.post_imgview).glideConfig = imageRes;
    }
    public void setNoticeTip(int tip) {
        TextView textView = findTextView(R.id.notice_txtview);
        textView.setText(tip);
    }
    public void setPostImage(String thumbnailUrl) {
        UrlImageView imageView = findImageView(R.id.post_imgview);
        imageView.setStringUrl(thumbnailUrl);
    }
}
