/*
 * Builds and shows a platform AlertDialog with a radio-button list of labeled items and up to
 * three buttons. Callers chain create, setTitle, addItem(s) and the listener setters, then call
 * show, showSelected or showDialog, which builds the dialog from the items and listeners set at
 * that moment. The list's click handler and the button handlers share the selectedIndex field. The
 * list handler updates it on every tap, and each button handler reads it to pass the chosen Item
 * and its index to its listener.
 */
package com.welretra.radella.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import java.util.ArrayList;
import java.util.List;

public class SingleChoiceDialog {

    private ButtonListener positiveListener;
    private ButtonListener negativeListener;
    private ButtonListener neutralListener;

    /**
     * Pairs a display label with an arbitrary value; showSelected finds items by calling equals on
     * the value.
     */
    public static class Item {

        public String label;
        public Object value;

        public Item(String label, Object value) {
            this.label = label;
            this.value = value;
        }

        public Item(Context context, int resId, Object value) {
            this.label = context.getResources().getString(resId);
            this.value = value;
        }

        public String getLabel() {
            return label;
        }

        public Object getValue() {
            return value;
        }
    }

    /**
     * Each button listener supplies its own button text through getLabel and receives the item
     * that is checked when its button is pressed.
     */
    public interface ButtonListener {
        void onClick(DialogInterface dialog, Item item, int index);

        public String getLabel(Context context);
    }

    private String title;
    private Context context;
    private List<Item> items = new ArrayList<>();
    /**
     * Index of the checked item; it starts at 0 and is overwritten by showDialog and by each tap
     * in the list.
     */
    private int selectedIndex = 0;

    private SingleChoiceDialog(Context context) {
        this.context = context;
    }

    public static SingleChoiceDialog create(Context context) {
        return new SingleChoiceDialog(context);
    }

    public SingleChoiceDialog setTitle(String title) {
        this.title = title;
        return this;
    }

    public SingleChoiceDialog setTitleRes(int resId) {
        return setTitle(context.getResources().getString(resId));
    }

    public SingleChoiceDialog addItem(Item item) {
        items.add(item);
        return this;
    }

    public SingleChoiceDialog addItems(List<Item> items) {
        for (Item item : items) {
            addItem(item);
        }
        return this;
    }

    public SingleChoiceDialog setPositiveListener(ButtonListener listener) {
        this.positiveListener = listener;
        return this;
    }

    public SingleChoiceDialog setNegativeListener(ButtonListener listener) {
        this.negativeListener = listener;
        return this;
    }

    public SingleChoiceDialog setNeutralListener(ButtonListener listener) {
        this.neutralListener = listener;
        return this;
    }

    public void show() {
        showDialog(0);
    }

    /**
     * Pre-checks the first item whose value equals selected, or index 0 when none matches. Item
     * values must be non-null because equals is called on them.
     */
    public void showSelected(Object selected) {
        int index = 0;
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getValue().equals(selected)) {
                index = i;
                break;
            }
        }
        showDialog(index);
    }

    /**
     * With an empty item list, items.get(0) throws IndexOutOfBoundsException when any button is
     * pressed.
     */
    private Item getItem(int selectedIndex) {
        return items.get(selectedIndex);
    }

    public void showDialog(int selectedIndex) {
        // Stored before the dialog is built so that a button pressed without any tap reports the
        // item that was checked at first.
        this.selectedIndex = selectedIndex;
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(title);

        if (positiveListener != null) {
            // The handler reads selectedIndex through the outer instance at click time, not from a
            // captured copy, so it sees the latest tap.
            builder = builder.setPositiveButton(positiveListener.getLabel(context), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Item selected = getItem(SingleChoiceDialog.this.selectedIndex);
                    positiveListener.onClick(dialog, selected, SingleChoiceDialog.this.selectedIndex);
                }
            });
        }

        if (negativeListener != null) {
            builder = builder.setNegativeButton(negativeListener.getLabel(context), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Item selected = getItem(SingleChoiceDialog.this.selectedIndex);
                    negativeListener.onClick(dialog, selected, SingleChoiceDialog.this.selectedIndex);
                }
            });
        }

        if (neutralListener != null) {
            builder = builder.setNeutralButton(neutralListener.getLabel(context), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Item selected = getItem(SingleChoiceDialog.this.selectedIndex);
                    neutralListener.onClick(dialog, selected, SingleChoiceDialog.this.selectedIndex);
                }
            });
        }

        // Labels are copied in insertion order, so the indexes passed to listeners match positions
        // in items.
        CharSequence[] choices = new CharSequence[items.size()];
        for (int i = 0; i < items.size(); i++) {
            choices[i] = items.get(i).getLabel();
        }

        // A tap on a choice only records its index and leaves the dialog open; the buttons deliver
        // the result.
        builder.setSingleChoiceItems(choices, selectedIndex, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SingleChoiceDialog.this.selectedIndex = which;
                    }
                })
                .create().show();
    }
}
