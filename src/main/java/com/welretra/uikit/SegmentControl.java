/*
 * Linear layout whose children act as mutually exclusive segments. After inflation each child is
 * tagged with its index and given a shared click listener, and the first child is selected.
 * setSelectedIndex moves the selected state from the old child to the new one and calls the
 * listener only when the index changes.
 */
package com.welretra.uikit;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class SegmentControl extends LinearLayout {

    public OnSegmentSelectedListener listener = null;
    private int selectedIndex = -1;

    public SegmentControl(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    private void setChildSelected(int index, boolean selected) {
        if (index < 0 || index >= getChildCount()) {
            return;
        }

        getChildAt(index).setSelected(selected);
    }

    private void bindChildren() {

        OnClickListener clickListener = v -> {

            Object tag = v.getTag();
            // A missing or non-Integer tag selects index 0.
            setSelectedIndex(tag != null && tag instanceof Integer ? (int) tag : 0);
        };

        // Only children present at inflation are bound; children added later get no tag or click
        // listener.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.setTag(i);
            child.setOnClickListener(clickListener);
        }
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        bindChildren();

        // Selecting 0 here reaches the listener only if one is already set.
        setSelectedIndex(0);
    }

    public void setSelectedIndex(int selectedIndex) {
        if (this.selectedIndex != selectedIndex) {
            int oldIndex = this.selectedIndex;

            setChildSelected(oldIndex, false);
            // Indexes outside the child range are skipped by setChildSelected but are still stored
            // as the selected index.
            setChildSelected(selectedIndex, true);

            this.selectedIndex = selectedIndex;

            if (listener != null) {
                listener.onSegmentSelected(this, this.selectedIndex);
            }
        }
    }

    public interface OnSegmentSelectedListener {
        void onSegmentSelected(SegmentControl segmentControl, int index);
    }
}
