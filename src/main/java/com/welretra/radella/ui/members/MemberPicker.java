/*
 * Defines what a member picker screen asks of its picker: the members, optional sections and
 * titles, prefix filtering, row binding and selection state, plus hooks for the toolbar, empty
 * view, action button and activity results. Being Parcelable, a picker can be carried in an Intent
 * or Bundle.
 */
package com.welretra.radella.ui.members;

import android.content.Intent;
import android.os.Parcelable;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.sytavik.welretra.lib.ui.LoginGuardActivity;
import com.welretra.radella.ui.widget.IconTipView;

import java.util.ArrayList;
import java.util.HashMap;

public interface MemberPicker<T> extends Parcelable {

    @NonNull
    ArrayList<T> getMembers();

    @NonNull long[] getSelectedIds();

    void configureToolbar(final LoginGuardActivity hostActivity);

    void setSelectionListener(final SelectionListener l);

    int getConfirmLabel();

    /**
     * Null means the list is shown without sections.
     */
    @Nullable HashMap<String, ArrayList<T>> getSectionMap();

    @Nullable ArrayList<String> getSectionTitles();

    int getSelectedCount();

    @NonNull ArrayList<T> filterMembers(String searchText);

    void configureEmptyView(final IconTipView emptyView);

    void bindCell(final UIMemberCell cell, final T data);

    boolean onActionClick(final LoginGuardActivity hostActivity, final View actionBtn);

    boolean onActivityResult(final LoginGuardActivity activity, final int request, final int result, Intent data);
}
