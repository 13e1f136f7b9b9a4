/*
 * Asks the user, through a ConfirmDialog, to confirm leaving a live room, and on confirmation
 * leaves the Hyphenate chat room whose id is the decimal string of roomId. The whole flow is one
 * static call, confirmLeaveRoom.
 */
package com.welretra.radella.im.livebroadcast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.hyphenate.chat.EMClient;
import com.sytavik.welretra.lib.ui.ConfirmDialog;
import com.welretra.radella.im.R;

public class ChatRoomExitHelper {
    public static long lastRoomId;
    public static void confirmLeaveRoom(Fragment actvity, long roomId) {
        final FragmentManager manager = actvity.getFragmentManager();
        // No dialog is shown when manager.isStateSaved() returns true.
        if (manager != null && manager.isStateSaved()) {
            return;
        }
        final ConfirmDialog confirm = ConfirmDialog.newInstance(actvity.requireContext().getString(R.string.im_live_block_tips));
        confirm.getArguments().putBoolean("cancel", false);
        // The result is observed with the fragment as lifecycle owner, so the callback runs only
        // while that fragment is active. A false result closes the dialog without leaving the
        // room.
        confirm.getResultLiveData().observe(actvity, ok -> {
            if (!ok) {
                return;
            }
            EMClient.getInstance().chatroomManager().leaveChatRoom(String.valueOf(roomId));
        });
        confirm.show(manager, ConfirmDialog.class.getSimpleName());
    }

}
