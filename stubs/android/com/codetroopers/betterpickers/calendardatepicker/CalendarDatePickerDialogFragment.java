// Stand-in for betterpickers' CalendarDatePickerDialogFragment (com.codetroopers.betterpickers; the
// served 3.1.0 is built on android.support fragments): a date picker dialog within a date range that
// hands the picked date to its listener and tells its dismiss listener when it closes.
package com.codetroopers.betterpickers.calendardatepicker;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import java.util.Calendar;

public class CalendarDatePickerDialogFragment extends DialogFragment {

    public interface OnDateSetListener {
        void onDateSet(CalendarDatePickerDialogFragment dialog, int year, int monthOfYear, int dayOfMonth);
    }

    public interface OnDialogDismissListener {
        void onDialogDismiss(DialogInterface dialog);
    }

    private OnDateSetListener dateSetListener;
    private OnDialogDismissListener dismissListener;
    private boolean themeDark;
    private MonthAdapter.CalendarDay minDate;
    private MonthAdapter.CalendarDay maxDate;

    public CalendarDatePickerDialogFragment setOnDateSetListener(OnDateSetListener listener) {
        dateSetListener = listener;
        return this;
    }

    public CalendarDatePickerDialogFragment setOnDismissListener(OnDialogDismissListener listener) {
        dismissListener = listener;
        return this;
    }

    public CalendarDatePickerDialogFragment setThemeDark(boolean themeDark) {
        this.themeDark = themeDark;
        return this;
    }

    public CalendarDatePickerDialogFragment setDateRange(MonthAdapter.CalendarDay start, MonthAdapter.CalendarDay end) {
        minDate = start;
        maxDate = end;
        return this;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Calendar today = Calendar.getInstance();
        // Shows the platform DatePickerDialog opened on today rather than betterpickers' own
        // calendar layout, so setThemeDark only switches between the device default dark and light
        // dialog themes.
        DatePickerDialog dialog = new DatePickerDialog(requireContext(),
                themeDark ? android.R.style.Theme_DeviceDefault_Dialog : android.R.style.Theme_DeviceDefault_Light_Dialog,
                (view, year, month, day) -> {
                    if (dateSetListener != null) {
                        dateSetListener.onDateSet(this, year, month, day);
                    }
                }, today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));
        if (minDate != null) {
            dialog.getDatePicker().setMinDate(minDate.timeInMillis);
        }
        if (maxDate != null) {
            dialog.getDatePicker().setMaxDate(maxDate.timeInMillis);
        }
        return dialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (dismissListener != null) {
            dismissListener.onDialogDismiss(dialog);
        }
    }
}
