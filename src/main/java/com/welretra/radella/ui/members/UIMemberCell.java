/*
 * A checkable list row whose check state lives entirely in its CheckBox. setChecked, isChecked and
 * toggle all forward to that box, so any list widget that drives Checkable rows moves the box
 * directly. The three child views are looked up once the layout has been inflated, so the cell
 * must come from an XML layout that holds the user_portrait, name and check ids.
 */
package com.welretra.radella.ui.members;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welretra.radella.R;
import com.welretra.uikit.UserPortraitView;

/**
 * One member row of the picker: portrait, name and a check mark. data holds the member that
 * MemberPicker.bindCell bound, so a tap can find it again.
 */
public class UIMemberCell extends LinearLayout implements Checkable {

    public Object data;
    private UserPortraitView portraitView;
    private TextView nameView;
    private CheckBox checkView;

    public UIMemberCell(Context context) {
        this(context, null);
    }

    public UIMemberCell(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Until onFinishInflate runs these fields stay null, so the getters and the Checkable
        // methods work only on an inflated cell.
        portraitView = findViewById(R.id.user_portrait);
        nameView = findViewById(R.id.name);
        checkView = findViewById(R.id.check);
    }

    public UserPortraitView getPortraitView() {
        return portraitView;
    }

    public TextView getNameView() {
        return nameView;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        checkView.setEnabled(enabled);
    }

    @Override
    public void setChecked(boolean checked) {
        checkView.setChecked(checked);
    }

    @Override
    public boolean isChecked() {
        return checkView.isChecked();
    }

    @Override
    public void toggle() {
        checkView.toggle();
    }
}
