/*
 * A LinearLayout that inflates a content text and a "continue reading" label. It clips the content
 * to collapsibleMaxLines lines, with a default of 3. After each text or item change,
 * updateCollapseState is posted so the line count is read after layout, hiding the label when the
 * text fits. setCollapsible switches between clipped and fully expanded and relabels the toggle.
 * Click handling for the toggle comes from outside through the overridden setOnClickListener.
 */
package com.welretra.radella.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welretra.radella.R;
import com.welretra.radella.model.bean.Feeds;

/**
 * 可收缩展开的TextView
 */
public class CollapsibleTextView extends LinearLayout implements View.OnClickListener {

    private TextView collapsibleText;

    private int maxLines;
    private String text;
    private Feeds.FeedsItem feedsItem;
    public TextView contentText;
    private boolean expanded = false;

    public CollapsibleTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.attrs_collapsible_text);
        // Falls back to 3 lines when the attribute is absent.
        maxLines = a.getInt(R.styleable.attrs_collapsible_text_collapsibleMaxLines, 3);
        text = a.getString(R.styleable.attrs_collapsible_text_android_text);
        a.recycle();
        initView(context);
    }

    public CollapsibleTextView(Context context) {
        this(context, null);
    }

    private void initView(Context context) {
        View v = inflate(context, R.layout.collapsible_textview, this);
        contentText = v.findViewById(R.id.contentTv);
        collapsibleText = v.findViewById(R.id.collapsibleTv);
        contentText.setMaxLines(maxLines);
        contentText.setText(text);
        collapsibleText.setText(getContext().getString(R.string.continue_reading));

        // Posted so the check runs after the TextView has been laid out, since line counts are not
        // meaningful before layout.
        contentText.post(new Runnable() {
            @Override
            public void run() {
                updateCollapseState();
            }
        });
    }

    /**
     * The listener goes to the toggle label only, not to the whole layout or the content text.
     */
    @Override
    public void setOnClickListener(OnClickListener listener) {
        collapsibleText.setOnClickListener(listener);
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * Hides the label only when the text fits in the limit and the view is not expanded, where
     * Integer.MAX_VALUE means expanded. In every other case the label stays visible so the user
     * can expand or shrink.
     */
    private void updateCollapseState() {
        int lineCount = contentText.getLineCount();
        // getMaxLines exists only from API 16 (Jelly Bean) onward, so older devices keep the
        // label's current visibility.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            if (lineCount <= contentText.getMaxLines() && contentText.getMaxLines() != Integer.MAX_VALUE) {
                collapsibleText.setVisibility(View.GONE);
            } else {
                collapsibleText.setVisibility(View.VISIBLE);
                // The content text gets this view as its click listener, whose onClick does
                // nothing.
                contentText.setOnClickListener(this);
            }
        }
    }

    public void setText(String text) {
        this.text = text;
        contentText.setText(this.text);
        contentText.post(new Runnable() {
            @Override
            public void run() {
                updateCollapseState();
            }
        });
    }

    /**
     * Passing true shows every line and switches the label to "shrink". Passing false restores the
     * attribute limit and the "continue reading" label.
     */
    public void setCollapsible(boolean collapsible) {
        if (!collapsible) {
            contentText.setMaxLines(maxLines);
            expanded = false;
            collapsibleText.setText(getContext().getString(R.string.continue_reading));
        } else {
            contentText.setMaxLines(Integer.MAX_VALUE);
            expanded = true;
            collapsibleText.setText(getContext().getString(R.string.continue_shrinkage));
        }
    }

    /**
     * 设置展开数据
     * @param feedsItem
     */
    public void setFeedsItem(Feeds.FeedsItem feedsItem) {
        // The item's flag is applied inside the posted runnable, after the layout-based check. A
        // null item leaves the expanded state as it is.
        this.feedsItem = feedsItem;
        contentText.post(new Runnable() {
            @Override
            public void run() {
                updateCollapseState();
                if(CollapsibleTextView.this.feedsItem != null){
                    setCollapsible(CollapsibleTextView.this.feedsItem.isCollapsible());
                }
            }
        });
    }
}
