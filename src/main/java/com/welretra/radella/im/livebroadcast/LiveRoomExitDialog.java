/*
 * A dialog that asks whether to exit the live room and publishes the answer through
 * getResultLiveData. OK posts true. The cancel button posts false only while VoiceLiveState
 * reports the live as started; otherwise it just closes. Tapping the content background, tapping
 * outside or pressing back closes the dialog without posting anything. Every close goes through
 * cancel(), which reaches onCancel and the empty hook onExitCancelled.
 */
package com.welretra.radella.im.livebroadcast;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import app.locale.SingleLiveEvent;

import com.welretra.radella.im.R;
import com.welretra.radella.im.livebroadcast.model.VoiceLiveState;

public class LiveRoomExitDialog extends DialogFragment {

    /**
     * The value is exposed read-only through getResultLiveData, and only postResult writes to it.
     */
    private MutableLiveData<Boolean> resultLiveData = new SingleLiveEvent<>();
    private Dialog exitDialog;

    private View buildContentView() {
        View contentView = LayoutInflater.from(requireContext()).inflate(R.layout.im_liveroom_exit_dialog, null);
        // A tap anywhere on the content root that no child handles cancels the dialog without a
        // result.
        contentView.setOnClickListener(v -> exitDialog.cancel());
        TextView cancel = contentView.findViewById(R.id.cancel);
        // The live state is read once, when the view is built, so both the button label and
        // whether false is posted stay fixed while this dialog is open.
        boolean isLive = VoiceLiveState.isStarted();
        if (isLive) {
            cancel.setText(R.string.im_keep);
        } else {
            cancel.setText(R.string.im_cancel);
        }
        cancel.setOnClickListener(v -> {
            if (isLive) {
                // Outside a live, this button only closes the dialog and observers receive
                // nothing.
                postResult(false);
            }
            exitDialog.cancel();
        });

        // exitDialog is assigned in onCreateDialog before any click can fire, so the listeners can use the
        // field.
        contentView.findViewById(R.id.ok).setOnClickListener(v -> {
            postResult(true);
            exitDialog.cancel();
        });
        return contentView;
    }

    public static LiveRoomExitDialog newInstance() {
        return new LiveRoomExitDialog();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public LiveData<Boolean> getResultLiveData() {
        return resultLiveData;
    }

    @androidx.annotation.StyleRes
    protected int getThemeResId() {
        return R.style.IMTransparentDialogTheme;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        androidx.appcompat.app.AlertDialog.Builder dlgBldr = new androidx.appcompat.app.AlertDialog.Builder(getActivity(), getThemeResId());
        dlgBldr.setView(buildContentView());
        dlgBldr.setCancelable(true);
        this.exitDialog = dlgBldr.create();
        this.exitDialog.setCanceledOnTouchOutside(true);
        return this.exitDialog;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        onExitCancelled();
    }

    /**
     * Empty here; it runs on every cancel, including after OK, since OK also calls cancel().
     */
    public void onExitCancelled() {

    }

    public void postResult(boolean result) {
        // postValue hands the value to the main thread later, so observers see it after the click
        // handler has returned.
        resultLiveData.postValue(result);
    }

    @Override
    public void show(@androidx.annotation.NonNull FragmentManager manager, @Nullable String tag) {
        // Any exception from showing, such as showing after the state was saved, is swallowed and
        // the dialog is simply not shown.
        try {
            super.show(manager, tag);
        } catch (Exception ignored) {
        }
    }
}
