/*
 * Keeps a stack of controller entries for one activity, where only the top entry's view is
 * normally attached to the container. replaceCurrent and showAsDialog detach the top view but keep
 * its entry, replaceTop discards the top, and popping re-adds the new top's view and reshows it;
 * showAsDialog marks a boundary that popWithState unwinds to. Leaving runs onHide, view removal,
 * then onDetach; arriving runs createView, addView, onViewAttached, then onEntryShown. Activity
 * results and back presses walk the stack from the top.
 */
package com.sytavik.accountkit.ui2;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;

import com.sytavik.accountkit.util.KeyboardUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * @file View Controller Manager
 */

public final class ViewControllerManager {
    private Activity activity;
    private ViewGroup container;
    private List<Entry> entries;
    /**
     * Shared by every added view, so each fills the container.
     */
    private ViewGroup.LayoutParams layoutParams;

    private ViewControllerManager(Activity activity, ViewGroup container) {
        this.activity = activity;
        this.container = container;
        entries = new ArrayList<>();
        layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    public static ViewControllerManager create(Activity activity, ViewGroup container) {
        return new ViewControllerManager(activity, container);
    }

    /**
     * The saved state is stored before createView so the controller can read it while building its
     * view.
     */
    private void addEntry(ViewController controller, Bundle initialState) {
        Entry entry = new Entry();
        controller.setSavedState(initialState);
        entry.controller = controller;
        entry.view = controller.createView(activity);
        entries.add(entry);
        container.addView(entry.view, layoutParams);
        // Runs after addView, so the view is already in the container when the controller binds to
        // it.
        controller.onViewAttached(activity, entry.view);
        controller.onEntryShown(entry, true, initialState);
    }

    private boolean topCanGoBack() {
        int entryCount = entries.size();
        if (entryCount <= 0) {
            return false;
        }
        Entry entry = this.entries.get(entryCount - 1);
        return entry.controller.canGoBack();
    }

    private void popEntry() {
        int entryCount = entries.size();
        if (entryCount <= 0) {
            return;
        }
        Entry entry = entries.get(entryCount - 1);
        entry.controller.onHide();
        container.removeView(entry.view);
        entry.controller.onDetach();
        entries.remove(entryCount - 1);
    }

    /**
     * Example: with a stack of A, B (replacing), C, D, the loop removes D, then C, then B, whose
     * flag stops it and leaves A on top; B's own entry is removed too. With no boundary, the whole
     * stack empties.
     */
    private void popUntilBoundary() {
        boolean shouldPop = true;
        boolean isFirst = true;
        boolean isBoundary = false;

        while (shouldPop) {
            int entryCount = entries.size();
            if (entryCount <= 0) {
                return;
            }

            Entry entry = this.entries.get(entryCount - 1);
            isBoundary = entry.controller.isReplacing();
            // Only the visible top entry needs to be hidden
            if (isFirst) {
                entry.controller.onHide();
            }

            container.removeView(entry.view);
            entry.controller.onDetach();

            entries.remove(entryCount - 1);
            isFirst = false;
            shouldPop = !isBoundary;
        }

    }

    /**
     * Leaves the entry in the list so it can be shown again when the entries above it are popped.
     */
    private void detachTopView() {
        int entryCount = entries.size();
        if (entryCount <= 0) {
            return;
        }
        Entry entry = entries.get(entryCount - 1);
        entry.controller.onHide();
        container.removeView(entry.view);
    }

    public void showAsDialog(ViewController viewController, Bundle initialState) {
        hideKeyboard();
        // The flag makes this entry the point where popWithState stops, so that call removes this
        // entry and everything above it.
        viewController.replacing = true;
        replaceCurrent(viewController, initialState);
    }

    public void replaceTop(ViewController controller, Bundle initialState) {
        hideKeyboard();
        // Unlike replaceCurrent, the old top entry is discarded with onDetach and does not come
        // back on back.
        popEntry();
        addEntry(controller, initialState);
    }

    public void resumeTop() {
        int entryCount = entries.size();
        if (entryCount <= 0) {
            return;
        }
        hideKeyboard();
        Entry entry = entries.get(entryCount - 1);
        entry.controller.onEntryShown(entry, false, null);
    }

    public boolean handleBack() {
        // A top that reports it can go back consumes the press without any popping.
        if (topCanGoBack()) {
            return true;
        }
        // Returns false once nothing is left to show, so the activity falls back to its default
        // back handling.
        return popAndShow(null);
    }

    public void replaceCurrent(ViewController viewController, Bundle initialState) {
        hideKeyboard();
        detachTopView();
        addEntry(viewController, initialState);
    }

    public Activity getActivity() {
        return activity;
    }

    public void hideKeyboard() {
        if (getActivity() == null) {
            return;
        }
        KeyboardUtils.hideKeyboard(getActivity());
    }

    public void dispatchActivityResult(int requestCode, int resultCode, Intent data) {
        for (int entryIdx = entries.size() - 1; entryIdx >= 0; entryIdx--) {
            Entry entry = entries.get(entryIdx);
            // Offer the result from the top entry down until one handles it
            if (entry.controller.routeActivityResult(requestCode, resultCode, data)) {
                return;
            }
        }
    }

    boolean popAndShow(Bundle state) {
        hideKeyboard();
        popEntry();
        return showTopEntry(state);
    }

    public boolean popWithState(Bundle restoredState) {
        hideKeyboard();
        popUntilBoundary();
        return showTopEntry(restoredState);
    }

    public void finishAll() {
        // Only the top entry still has its view in the container, so only it is hidden and
        // removed; the others get just onDetach, from the top down, before the list is cleared and
        // the activity finished.
        for (int entryIdx = entries.size() - 1; entryIdx >= 0; entryIdx--) {
            Entry entry = entries.get(entryIdx);
            if (entryIdx == entries.size() - 1) {
                entry.controller.onHide();
                container.removeView(entry.view);
                entry.controller.onDetach();
                continue;
            }
            entry.controller.onDetach();
        }
        entries.clear();
        getActivity().finish();
    }

    public final <T extends Parcelable> void finishWithResult(int code, String result, T extra) {
        setResultData(code, result, extra);
        finishAll();
    }

    private boolean showTopEntry(Bundle state) {
        int entryCount = entries.size();
        if (entryCount <= 0) {
            return false;
        }
        Entry entry = entries.get(entryCount - 1);
        // Re-adds the view that detachTopView removed when this entry was covered.
        container.addView(entry.view, layoutParams);

        entry.controller.onEntryShown(entry, false, state);
        return true;
    }

    /**
     * Called from ViewControllerActivity.onPause; the view stays in the container.
     */
    public void hideTop() {
        int entryCount = entries.size();
        if (entryCount <= 0) {
            return;
        }

        Entry entry = entries.get(entryCount - 1);
        entry.controller.onHide();
    }

    public final <T extends Parcelable> void setResultData(int i, String str, T parcelable) {
        Intent intent = new Intent();
        intent.putExtra("intent_key_callback_result_code", i);
        intent.putExtra("intent_key_callback_result_desc", str);
        intent.putExtra("intent_key_callback_extradata", parcelable);
        getActivity().setResult(Activity.RESULT_OK, intent);
    }

    /**
     * Unlike resumeTop, this passes the restored state through and leaves the keyboard alone.
     */
    public void resumeTopWithState(Bundle restoredState) {

        int entryCount = entries.size();
        if (entryCount <= 0) {
            return;
        }

        Entry entry = entries.get(entryCount - 1);
        entry.controller.onEntryShown(entry, false, restoredState);
    }

    static class Entry {
        public ViewController controller;
        public View view;
    }
}
