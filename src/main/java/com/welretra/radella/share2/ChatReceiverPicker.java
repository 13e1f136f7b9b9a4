/*
 * Lets the user choose a chat receiver for a ShareItem, then confirms and sends the share. create
 * builds the picker from a ShareItem and maps its support level to a SupportType extra. attach or
 * startFromFragment launches ChatReceiverPickerActivity with that extra. The choice arrives as a
 * PickCompleteEvent over EventBus; the handler stores the contact and shows a confirm dialog
 * filled from the ShareItem, whose dismiss action sends to the contact and finishes the picker
 * activity. The constructor registers with EventBus and onResult unregisters, so each picker
 * listens from creation until its activity result arrives.
 */
package com.welretra.radella.share2;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.sytavik.welretra.lib.ui.ActivityResultHandler;
import com.sytavik.welretra.lib.ui.BaseActivity;
import com.sytavik.welretra.lib.ui.LoginGuardActivity;
import com.welretra.radella.feedmodel.ContactItem;
import com.welretra.radella.ui.chat.ChatReceiverPickerActivity;
import com.welretra.radella.ui.widget.ConfirmDialogBuilder;
import com.welretra.radella.util.ResultCallback;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ChatReceiverPicker implements ActivityResultHandler {
    /**
     * Application context of whatever launched the picker; it is set only after attach or
     * startFromFragment.
     */
    protected Context appContext;
    /**
     * Every instance uses this same request code.
     */
    private int requestCode = 43981;
    private int supportType = 0;
    private ShareItem shareItem;
    private ContactItem selectedContact;

    /**
     * Private so that instances come only from create, which also sets shareItem; showPickerDialog
     * needs shareItem to be non-null.
     */
    private ChatReceiverPicker() {
        // Stays registered until onResult calls unregisterEventBus.
        EventBus.getDefault().register(this);
    }

    private void unregisterEventBus() {
        EventBus.getDefault().unregister(this);
    }

    protected ContactItem getSelectedContact() {
        return selectedContact;
    }

    /**
     * Runs on the main thread because it builds and shows a dialog. The activity carried by the
     * event hosts the dialog and is finished after sending.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiverSelected(ChatReceiverPickerActivity.PickCompleteEvent pickCompleteEvent) {
        selectedContact = pickCompleteEvent.contact;
        showPickerDialog(selectedContact, pickCompleteEvent.activity);
    }

    @Override
    public int getResultCode() {
        return requestCode;
    }

    public void setSupportType(int type) {
        supportType = type;
    }

    @Override
    public void attach(BaseActivity activity) {
        Intent intent = new Intent();
        intent.setClass(activity, ChatReceiverPickerActivity.class);
        intent.putExtra("SupportType", supportType);
        activity.startActivityForResult(intent, requestCode);
        // Only the application context is kept, so the picker holds no reference to the activity
        // after launch.
        appContext = activity.getApplicationContext();
    }

    /**
     * Launches the same activity as attach, but from a fragment, so the result is delivered to
     * that fragment. It returns the request code for matching that result.
     */
    public int startFromFragment(Fragment fragment) {
        Intent intent = new Intent();
        intent.setClass(fragment.requireContext(), ChatReceiverPickerActivity.class);
        intent.putExtra("SupportType", supportType);
        fragment.startActivityForResult(intent, requestCode);
        appContext = fragment.requireContext().getApplicationContext();
        return requestCode;
    }

    @Override
    public void onResult(int resultCode, Intent data) {
        // Any result, including a cancel, stops event delivery; the result code and data are not
        // read.
        unregisterEventBus();
    }

    protected void showPickerDialog(final ContactItem contact, final BaseActivity activity) {
        ConfirmDialogBuilder dialogBuilder = ConfirmDialogBuilder.create(activity)
                .setLayoutRes(shareItem.getLayoutRes());
        dialogBuilder.setImageUrl(shareItem.getThumbUrl(contact));
        dialogBuilder.setImageSize(shareItem.getIconRes(contact));
        dialogBuilder.setTitle(shareItem.getTitle(contact));
        dialogBuilder.setSubtitle(shareItem.getContent(contact));
        dialogBuilder.setReceiver(shareItem.resolveItem(contact));
        dialogBuilder.setDismissAction(new Runnable() {
            @Override
            public void run() {
                // Sending happens only in the dismiss action, followed by finishing the picker
                // activity.
                shareItem.send(contact);
                activity.finish();
            }
        });
        dialogBuilder.setInflateListener(new ResultCallback<View>() {
            @Override
            public void onResult(View result) {
                // Called with the inflated dialog view so the ShareItem can fill in its extra
                // fields.
                shareItem.bindExtraView(result, contact);
            }
        });
        dialogBuilder.show();
    }

    public static ChatReceiverPicker create(ShareItem shareItem) {
        ChatReceiverPicker chatReceiverPicker = new ChatReceiverPicker();
        chatReceiverPicker.shareItem = shareItem;
        // Asks for multi support. SUPPORT_SINGLE maps to type 2 and SUPPORT_MULTI to type 3.
        // Anything else maps to 0, such as the SUPPORT_FORWARD that BaseShareItem in ShareDialogs
        // returns.
        int support = shareItem.getItemSupport(ShareItem.SUPPORT_MULTI);
        if (support == ShareItem.SUPPORT_SINGLE) {
            chatReceiverPicker.setSupportType(2);
        } else if (support == ShareItem.SUPPORT_MULTI) {
            chatReceiverPicker.setSupportType(3);
        } else {
            chatReceiverPicker.setSupportType(0);
        }
        return chatReceiverPicker;
    }
}
