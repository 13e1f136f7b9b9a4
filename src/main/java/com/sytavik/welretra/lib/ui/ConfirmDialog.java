package com.sytavik.welretra.lib.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.MutableLiveData;

import app.locale.SingleLiveEvent;

import com.sytavik.welretra.lib.R;

/**
 * A yes-or-no question set up through its arguments: "desc" (the question), "cancel" (show the
 * cancel button, default true), "cancel_outside" (an outside touch cancels, default true) and
 * "OK_TEXT". The result LiveData gets true on OK and false when the dialog is cancelled.
 */
public class ConfirmDialog extends DialogFragment {
    public static final String DESC_KEY = "desc";
    public static final String CANCEL_KEY = "cancel";
    public static final String CANCEL_OUTSIDE_KEY = "cancel_outside";
    public static final String OK_TEXT_KEY = "OK_TEXT";

    private final MutableLiveData<Boolean> resultLiveData = new SingleLiveEvent<>();
    private boolean answered;

    public static ConfirmDialog newInstance(String desc) {
        ConfirmDialog dialog = new ConfirmDialog();
        Bundle args = new Bundle();
        args.putString(DESC_KEY, desc);
        dialog.setArguments(args);
        return dialog;
    }

    public MutableLiveData<Boolean> getResultLiveData() {
        return resultLiveData;
    }

    private Bundle args() {
        return getArguments() != null ? getArguments() : new Bundle();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = LayoutInflater.from(requireActivity()).inflate(R.layout.confirm_dialog_ext, null);
        ((TextView) view.findViewById(R.id.desc)).setText(args().getString(DESC_KEY));
        view.findViewById(R.id.cancel_layout).setVisibility(args().getBoolean(CANCEL_KEY, true) ? View.VISIBLE : View.GONE);
        view.findViewById(R.id.cancel).setOnClickListener(v -> getDialog().cancel());
        Button ok = view.findViewById(R.id.ok);
        String okText = args().getString(OK_TEXT_KEY);
        if (okText != null) {
            ok.setText(okText);
        } else if (getPositiveTextResId() != 0) {
            ok.setText(getPositiveTextResId());
        }
        ok.setOnClickListener(v -> {
            answer(true);
            dismiss();
        });
        AlertDialog dialog = new AlertDialog.Builder(requireActivity(), getThemeResId()).setView(view).create();
        dialog.setCanceledOnTouchOutside(args().getBoolean(CANCEL_OUTSIDE_KEY, true));
        return dialog;
    }

    /** The dialog's theme; a screen's own dialog may give another. */
    protected int getThemeResId() {
        return R.style.confirm_dialog_theme;
    }

    /** The confirm button's text, or 0 for the layout's own. */
    protected int getPositiveTextResId() {
        return 0;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        answer(false);
    }

    private void answer(boolean confirmed) {
        if (!answered) {
            answered = true;
            resultLiveData.setValue(confirmed);
        }
    }

    /** Shows the dialog; a manager that has saved its state drops it instead of throwing. */
    public void showUnlessStateSaved(FragmentManager manager, String tag) {
        if (!manager.isStateSaved()) {
            show(manager, tag);
        }
    }
}
