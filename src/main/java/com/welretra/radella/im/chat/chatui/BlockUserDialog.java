package com.welretra.radella.im.chat.chatui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.sytavik.accountkit.ui.ToastHelper;
import com.sytavik.welretra.lib.ui.ConfirmDialog;
import com.sytavik.welretra.repository.UserSessionManager;
import com.welretra.radella.im.IMManager;
import com.welretra.radella.im.ImResources;

import app.network.api.ApiSchedulers;

import me.shaohui.bottomdialog.BaseBottomDialog;

import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

public class BlockUserDialog extends BaseBottomDialog {

    private static final String KEY_UID = "uid";

    /**
     * The uid is kept in the arguments bundle under KEY_UID, which getUid() reads back.
     */
    public static BlockUserDialog newInstance(long uid) {
        BlockUserDialog dialog = new BlockUserDialog();
        Bundle bundle = new Bundle();
        bundle.putLong(KEY_UID, uid);
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public int getLayoutRes() {
        return ImResources.LayoutResources.dialog_chat_bottom;
    }

    @Override
    public void bindView(View view) {
        TextView blockTextView = view.findViewById(ImResources.IdResources.block);
        // The label reflects the block state when the view is built: unblocked users see the block
        // label, blocked users see the unblock label.
        if (!isBlocked()) {
            blockTextView.setText(ImResources.StringResources.im_blocked);
        } else {
            blockTextView.setText(ImResources.StringResources.im_unblock);
        }
        blockTextView.setOnClickListener(this::onBlockClick);

        view.findViewById(ImResources.IdResources.cancel).setOnClickListener(v -> {
            dismiss();
        });
    }

    private void onBlockClick(View view) {

        // check if user is logged in.
        if (!UserSessionManager.getInstance(view.getContext()).isLoggedIn()) {
            ToastHelper.showToast(getActivity(), ImResources.StringResources.im_login_tips);
            dismiss();
            return;
        }

        dismiss();

        // The state is read again at click time and passed on, so the confirm dialog and the
        // request both act on that same value.
        toggleBlock(isBlocked());

    }

    private long getUid() {
        return getArguments().getLong(KEY_UID);
    }

    private boolean isBlocked() {
        return IMManager.getInstance().getUiProvider().isBlocked(getUid());
    }

    private void toggleBlock(boolean blocked) {
        showConfirmDialog(blocked);
    }

    /**
     * blocked true removes the block, false adds it. Success is judged by re-reading isBlocked
     * after the response, not by the response itself.
     */
    private void updateBlockState(Context context, boolean blocked) {
        if (blocked) {
            // 取消屏蔽
            IMManager.getInstance().getUiProvider().removeBlock(getUid())
                .subscribeOn(Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ApiSchedulers>() {
                    @Override
                    public void accept(ApiSchedulers response) {
                        if (!IMManager.getInstance().getUiProvider().isBlocked(getUid())) {
                            Toast.makeText(context, ImResources.StringResources.im_remove_block_success,
                                Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(context, ImResources.StringResources.im_remove_block_fail,
                                Toast.LENGTH_SHORT).show();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        throwable.printStackTrace();
                        Toast.makeText(context, ImResources.StringResources.im_remove_block_fail,
                            Toast.LENGTH_SHORT).show();
                    }
                });
        } else {
            IMManager.getInstance().getUiProvider().addBlock(getUid())
                .subscribeOn(Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ApiSchedulers>() {
                    @Override
                    public void accept(ApiSchedulers response) {
                        if (IMManager.getInstance().getUiProvider().isBlocked(getUid())) {
                            Toast.makeText(context, ImResources.StringResources.im_add_block_success,
                                Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(context, ImResources.StringResources.im_add_block_fail,
                                Toast.LENGTH_SHORT).show();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        throwable.printStackTrace();
                        Toast.makeText(context, ImResources.StringResources.im_add_block_fail,
                            Toast.LENGTH_SHORT).show();
                    }
                });
        }
    }

    private void showConfirmDialog(boolean blocked) {
        ConfirmDialog confirmDialog = ConfirmDialog.newInstance(getString(
            blocked ? ImResources.StringResources.im_unblock_desc : ImResources.StringResources.im_block_desc));
        // The observer is bound to the confirm dialog's own lifecycle. Only a positive answer
        // sends the request.
        confirmDialog.getResultLiveData().observe(confirmDialog, result -> {
            if (!result) {
                return;
            }
            // The context comes from the confirm dialog, because the toasts run after the request
            // finishes.
            updateBlockState(confirmDialog.getContext(), blocked);
        });
        confirmDialog.show(getParentFragmentManager(), ConfirmDialog.class.getSimpleName());
    }


}
