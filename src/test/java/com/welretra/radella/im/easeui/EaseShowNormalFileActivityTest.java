/*
 * Checks what happens when a chat file message is opened after its local copy is gone. A message
 * is built around a 16-byte cache file and saved, and then the file is deleted, so the stored
 * message points at a path with nothing behind it. Opening the message through the chat actions
 * must start the file screen. That screen tries a download during setup; the test expects the
 * download to fail, the screen to finish and the latest toast to begin with the download-failure
 * text.
 */
package com.welretra.radella.im.easeui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMNormalFileMessageBody;
import com.welretra.radella.im.R;
import com.welretra.radella.im.chat.actions.ChatItemActions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/** A tapped file that is not on the device opens the download screen; a download that fails says so and closes it. */
@RunWith(RobolectricTestRunner.class)
public class EaseShowNormalFileActivityTest {
    @Test
    public void aFileNotOnTheDeviceIsFetchedAndAFailedFetchCloses() throws Exception {
        // A plain activity does the launching, so that its shadow records the intent it starts.
        Activity chat = Robolectric.buildActivity(Activity.class).setup().get();
        File file = new File(chat.getCacheDir(), "minutes.pdf");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[16]);
        }
        EMMessage message = EMMessage.createReceiveMessage(EMMessage.Type.FILE);
        message.addBody(new EMNormalFileMessageBody(file));
        EMClient.getInstance().chatManager().saveMessage(message);
        // The delete comes after the body is built and the message saved, so the message keeps the
        // path. The assertion makes sure the file is really gone, not left in place by a delete
        // that quietly failed.
        assertTrue(file.delete());

        ChatItemActions.openFile(chat, message);
        Intent started = shadowOf(chat).getNextStartedActivity();
        assertEquals(EaseShowNormalFileActivity.class.getName(), started.getComponent().getClassName());

        // The captured intent is passed to the build, so the screen receives the same extras the
        // chat actions put on it.
        EaseShowNormalFileActivity screen = Robolectric.buildActivity(EaseShowNormalFileActivity.class, started).setup().get();
        assertTrue(screen.isFinishing());
        // startsWith allows text after the failure string.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(screen.getString(R.string.Failed_to_download_file)));
    }
}
