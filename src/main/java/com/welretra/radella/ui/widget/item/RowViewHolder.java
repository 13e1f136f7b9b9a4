/*
 * Inflates and drives the common row layout. Each holder looks up its child views once. bind
 * stores a RowItem and then applies an optional RowStyle together with the item's content. Taps on
 * the row or its switch flip the item's switch state when the switch is shown, then call the
 * item's listener. The held item is the state shared by binding and clicking, so clicks before the
 * first bind are ignored.
 */
package com.welretra.radella.ui.widget.item;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.recyclerview.widget.RecyclerView;

import com.welretra.radella.R;

public class RowViewHolder extends RecyclerView.ViewHolder {
    private View mainArea;
    private ImageView iconView;
    private TextView textView;
    private TextView subtextView;
    private TextView rightTextView;
    private TextView descriptionView;
    private ToggleButton switchButton;
    private ImageView rightIconView;
    private TextView bubbleView;
    /**
     * Set by bind and read by click handling; null until the first bind.
     */
    private RowItem item;

    private RowViewHolder(View itemView) {
        super(itemView);
        bindViews();
    }

    private void bindViews() {
        mainArea = itemView.findViewById(R.id.main_area);
        iconView = itemView.findViewById(R.id.icon);
        textView = itemView.findViewById(R.id.text);
        subtextView = itemView.findViewById(R.id.subtext);
        rightTextView = itemView.findViewById(R.id.righttext);
        descriptionView = itemView.findViewById(R.id.description);
        switchButton = itemView.findViewById(R.id.switch_button);
        rightIconView = itemView.findViewById(R.id.right_icon);
        bubbleView = itemView.findViewById(R.id.bubble);

        // The whole row and the switch route to the same handler, so a tap on either runs it
        // exactly once.
        itemView.setOnClickListener(v -> onRowClick());

        switchButton.setOnClickListener(v -> onRowClick());
    }

    private void onRowClick() {
        if (item == null) {
            return;
        }
        // Visibility reflects hasSwitch as of the last bind, because applyStyle shows the switch
        // exactly when the item has one.
        if (switchButton.getVisibility() == View.VISIBLE) {
            item.switchChecked = !item.switchChecked;
            // The button is set from the flipped model value, so it shows the model's state
            // whichever view was tapped.
            switchButton.setChecked(item.switchChecked);
        }

        if (item.listener != null) {
            item.listener.onClick(item);
        }
    }

    public static RowViewHolder create(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_common_row, parent, false);
        return new RowViewHolder(view);
    }

    public void bind(RowItem item, RowStyle style) {
        // The item must be stored first, because applyStyle returns early when no item is set.
        this.item = item;
        applyStyle(style);
    }

    public void applyStyle(RowStyle style) {
        if (item == null) {
            return;
        }

        // Each style field is optional; null keeps whatever the layout or an earlier bind of this
        // recycled holder left in place.
        if (style.height != null) {
            ViewGroup.LayoutParams layoutParams = mainArea.getLayoutParams();
            layoutParams.height = style.height;
            mainArea.setLayoutParams(layoutParams);
        }

        if (style.paddingStart != null) {
            // style.paddingStart becomes the left padding, while top, right and bottom keep their
            // current values.
            itemView.setPadding(style.paddingStart, itemView.getPaddingTop(),
                    itemView.getPaddingRight(), itemView.getPaddingBottom());
        }

        if (style.iconMarginEnd != null) {
            ViewGroup.MarginLayoutParams layoutParams
                    = (ViewGroup.MarginLayoutParams) iconView.getLayoutParams();
            layoutParams.setMarginEnd(style.iconMarginEnd);
        }

        if (style.bubbleMarginBottom != null) {
            ViewGroup.MarginLayoutParams layoutParams
                    = (ViewGroup.MarginLayoutParams) bubbleView.getLayoutParams();
            layoutParams.setMargins(layoutParams.leftMargin, layoutParams.topMargin, layoutParams.rightMargin,
                    style.bubbleMarginBottom);
            bubbleView.setLayoutParams(layoutParams);
        }

        textView.setText(item.title);

        // Every field below sets visibility in both branches because holders are recycled, so a
        // row must not keep a view that the previously bound item showed.
        if (item.iconRes != 0) {
            iconView.setVisibility(View.VISIBLE);
            iconView.setImageResource(item.iconRes);
        } else {
            iconView.setVisibility(View.GONE);
        }

        // Null and empty strings are treated alike and hide the view, here and for rightText and
        // description.
        if (item.subtitle == null || item.subtitle.length() == 0) {
            subtextView.setVisibility(View.GONE);
        } else {
            subtextView.setVisibility(View.VISIBLE);
            subtextView.setText(item.subtitle);
        }

        if (item.rightText == null || item.rightText.length() == 0) {
            rightTextView.setVisibility(View.GONE);
        } else {
            rightTextView.setVisibility(View.VISIBLE);
            rightTextView.setText(item.rightText);
        }

        bubbleView.setVisibility(item.showBubble ? View.VISIBLE : View.GONE);

        rightIconView.setVisibility(item.showRightIcon ? View.VISIBLE : View.GONE);

        if (item.hasSwitch) {
            switchButton.setVisibility(View.VISIBLE);
            switchButton.setChecked(item.switchChecked);
        } else {
            switchButton.setVisibility(View.GONE);
        }

        if (item.description == null || item.description.length() == 0) {
            descriptionView.setVisibility(View.GONE);
        } else {
            descriptionView.setVisibility(View.VISIBLE);
            descriptionView.setText(item.description);
        }
    }

    public static class RowStyle {
        public Integer height;
        public Integer paddingStart;
        public Integer iconMarginEnd;
        public Integer bubbleMarginBottom;
    }
}
