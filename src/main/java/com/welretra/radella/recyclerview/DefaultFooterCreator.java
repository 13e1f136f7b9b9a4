/*
 * Supplies the footer row that FooterWrapperAdapter uses when no other creator is set. The nested
 * holder inflates a layout with a spinner and a text view. bindViewHolder shows or hides the
 * spinner and picks the text for each footer state. Each of the three texts can be overridden
 * through its setter; while an override is null, the matching string resource is read from the
 * holder's context at bind time.
 */
package com.welretra.radella.recyclerview;

import android.content.Context;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welretra.radella.R;

public class DefaultFooterCreator extends FooterCreator<DefaultFooterCreator.FooterViewHolder> {
    /**
     * Looks up both child views once, when the holder is created, so binding only changes
     * visibility and text.
     */
    public static class FooterViewHolder extends RecyclerView.ViewHolder {
        public ProgressBar progressBar;
        public  TextView textView;
        public FooterViewHolder(ViewGroup parent) {
            super(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.default_footer_vh_view, parent, false));
            progressBar = itemView.findViewById(R.id.loading);
            textView = itemView.findViewById(R.id.textView);

            // Tints the spinner with a fixed color filter once per created holder, not on every
            // bind.
            progressBar.getIndeterminateDrawable()
                    .setColorFilter(0xFF3A3A3A, PorterDuff.Mode.MULTIPLY);
        }
    }

    /**
     * Overrides for the three footer texts; null means the string resource is used instead.
     */
    private String completeText;
    private String loadingText;
    private String loadMoreText;

    public void setLoadMoreText(String loadMoreText) {
        this.loadMoreText = loadMoreText;
    }

    public void setLoadingText(String loadingText) {
        this.loadingText = loadingText;
    }

    /**
     * Returns the override when set, otherwise reads the resource through the given context; the
     * other two resolve methods follow the same rule.
     */
    private String resolveLoadMoreText(Context ctx){
        if(loadMoreText != null){
            return loadMoreText;
        }
        return ctx.getString(R.string.loading_footer_loadmore);
    }

    private String resolveLoadingText(Context ctx) {
        if (loadingText != null) {
            return loadingText;
        }
        return ctx.getString(R.string.loading_footer_loading);
    }

    public void setCompleteText(String completeText) {
        this.completeText = completeText;
    }

    private String resolveCompleteText(Context context) {
        if (completeText != null)
            return completeText;
        return context.getString(R.string.loading_footer_complete);
    }

    @Override
    public FooterViewHolder createViewHolder(ViewGroup parent) {
        return new FooterViewHolder(parent);
    }

    @Override
    public void bindViewHolder(FooterViewHolder holder, FooterState status) {
        // Only the spinner differs between states: it is visible while loading and gone in the two
        // idle states. STATE_NO_FOOTER has no case and leaves the holder untouched; the wrapper
        // only binds the footer while one is shown.
        switch (status){
            case STATE_LOAD_COMPLETE:{
                holder.progressBar.setVisibility(View.GONE);
                holder.textView.setText(resolveCompleteText(holder.itemView.getContext()));
                break;
            }
            case STATE_LOAD_MORE:{
                holder.progressBar.setVisibility(View.GONE);
                holder.textView.setText(resolveLoadMoreText(holder.itemView.getContext()));
                break;
            }
            case STATE_LOADING:{
                holder.progressBar.setVisibility(View.VISIBLE);
                holder.textView.setText(resolveLoadingText(holder.itemView.getContext()));
                break;
            }
        }
    }
}
