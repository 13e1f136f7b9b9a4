/*
 * Lays out a settings row whose subtitle is either a read-only TextView or an EditText, each
 * looked up by id among its children on every call. setEditable swaps between the two and copies
 * the text across; setSubText forces display mode and setSubTextPlaceHolder forces edit mode.
 * Keyboard control and text watchers act on the edit view.
 */
package com.welretra.radella.ui.chat;

import android.app.Activity;
import android.content.Context;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.welretra.radella.R;
import com.welretra.radella.util.ViewUtils;

public class QunItemView extends ConstraintLayout {
	public QunItemView(Context context) {
		super(context);
	}

	public QunItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public QunItemView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	private View getMoreIconView() {
		return findViewById(R.id.more_icon_view);
	}

	private EditText getSubEditView() {
		return findViewById(R.id.sub_edit_view);
	}

	private TextView getSubTextView() {
		return findViewById(R.id.sub_text_view);
	}

	private void setEditable(boolean flag) {
		EditText subEdit = getSubEditView();
		// A visible edit view means edit mode; nothing changes when the requested mode already
		// matches.
		boolean oldFlag = subEdit.getVisibility() == VISIBLE;
		if (oldFlag == flag) {
			return;
		}

		TextView subText = getSubTextView();
		// The text moves from the view being hidden to the one being shown, so switching modes
		// keeps what was typed or displayed.
		if (oldFlag) {
			subText.setText(subEdit.getText());
		} else {
			subEdit.setText(subText.getText());
		}
		subEdit.setVisibility(flag ? VISIBLE : GONE);
		subText.setVisibility(flag ? GONE : VISIBLE);
	}

	private TextView getTitleView() {
		return findViewById(R.id.title_view);
	}

	public void setSubTextAndEdit(String text, boolean editable) {
		setEditable(editable);
		if (editable) {
			getSubEditView().setText(text);
		} else {
			getSubTextView().setText(text);
		}
	}

	public void setMoreIconVisible(boolean visible) {
		// INVISIBLE rather than GONE, so the icon still takes up its space in the layout.
		getMoreIconView().setVisibility(visible ? VISIBLE : INVISIBLE);
	}

	public void setSoftInputVisible(boolean flag) {
		EditText subEdit = getSubEditView();
		// Does nothing unless the row is in edit mode and enabled. Hiding uses the activity's
		// currently focused view, which may lie outside this row.
		if (subEdit.getVisibility() == VISIBLE && subEdit.isEnabled()) {
			if (flag) {
				InputMethodManager imm = (InputMethodManager) subEdit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(subEdit, 0);
			} else {
				Activity activity = ViewUtils.getActivity(this);
				InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
				View view = activity.getCurrentFocus();
				if (view != null) {
					imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				}
			}
		}
	}

	public QunItemView setTitleRes(int resId) {
		getTitleView().setText(resId);
		return this;
	}

	public void setSubText(String text) {
		setSubTextAndEdit(text, false);
	}

	public void setSubTextPlaceHolder(String ph) {
		getSubEditView().setHint(ph);
		setEditable(true);
	}

	/**
	 * A null watcher is ignored.
	 */
	public void addSubTextWatcher(TextWatcher watcher) {
		if (watcher == null) {
			return;
		}
		EditText subEdit = getSubEditView();
		subEdit.addTextChangedListener(watcher);
	}
}
