/*
 * A one-row footer cell whose Integer value is the load state. Binding stores that state, shows
 * its label and makes the label clickable. A tap in the load-more state moves to loading, and that
 * move calls the listener's onLoadMore. Callers then move it on with setState or updateState.
 */
package com.welretra.uikit.table;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.StringRes;

import com.welretra.uikit.R;

import static com.welretra.uikit.table.TableComponents.STATE_COMPLETE;
import static com.welretra.uikit.table.TableComponents.STATE_LOADING;
import static com.welretra.uikit.table.TableComponents.STATE_LOAD_MORE;

class LoadMoreCell extends TableComponents.SingleCell<Integer, View> implements View.OnClickListener {

    private TableComponents.LoadMoreListener listener;

    public LoadMoreCell(TableComponents.LoadMoreListener listener) {
        super(R.layout.load_more_cell);
        this.listener = listener;
        // The binder copies the bound value into the cell, so clicks and state checks see the
        // value last bound.
        setBinder((value, view) -> {
            this.value = value;
            TextView textView = view.findViewById(R.id.textView);
            textView.setOnClickListener(this);
            textView.setText(getLabelResId());
        });
    }

    @StringRes
    private int getLabelResId() {
        // Any value other than loading or load-more, including unknown ones, shows the complete
        // label.
        switch (value) {
            case STATE_LOADING:
                return R.string.load_more_loading;
            case STATE_LOAD_MORE:
                return R.string.load_more_loadmore;
            case STATE_COMPLETE:
            default:
                return R.string.load_more_complete;
        }
    }

    /**
     * Counts as automatic, so a load-more to loading change here fires the listener.
     */
    public void setState(int state) {
        updateState(state, true);
    }

    @Override
    public void onClick(View v) {
        switch (value) {
            case STATE_LOAD_MORE:
                setState(STATE_LOADING);
                break;

            case STATE_LOADING:
            case STATE_COMPLETE:
            default:
                break;
        }
    }

    /**
     * Returns early on the same state. The listener fires only when automatic is true, the old
     * value is load-more and the new one loading; passing false changes state silently. Only value
     * changes here; the label updates when the row is bound again.
     */
    public void updateState(int state, boolean automatic) {
        if (value != null && state == value)
            return;
        boolean shouldLoadManually = (automatic && value != null && STATE_LOAD_MORE == value) && STATE_LOADING == state;
        value = state;
        if (shouldLoadManually) {
            if (listener != null) {
                listener.onLoadMore(this);
            }
        }
    }
}
