/*
 * Renders FileRow views for file messages backed by real files in the app cache and reads back the
 * name, size and state texts. The helpers write a zero-filled file of a chosen length, then call
 * createView for the message's direction followed by bindView. The received case binds twice,
 * before and after deleting the file, so the state text is shown to follow whether the file exists
 * at bind time.
 */
package com.welretra.radella.im.chatrow;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMNormalFileMessageBody;
import com.welretra.radella.im.ImResources;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The file row of a chat: name, size, and for received files whether they are on the device. */
@RunWith(RobolectricTestRunner.class)
public class FileRowTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * The file holds size zero bytes, so its length on disk is exactly size, and the size text is
     * checked against that length.
     */
    private File fileOf(String name, int size) throws Exception {
        File file = new File(context.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[size]);
        }
        return file;
    }

    private View bind(EMMessage message) {
        // Each bind uses a new row and a new view, so nothing from an earlier bind carries over.
        FileRow row = new FileRow(context);
        View view = row.createView(message.direct());
        row.bindView(message, view);
        return view;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void receivedFileShowsNameSizeAndWhetherItIsDownloaded() throws Exception {
        File file = fileOf("report.pdf", 2048);
        EMMessage message = EMMessage.createReceiveMessage(EMMessage.Type.FILE);
        message.addBody(new EMNormalFileMessageBody(file));

        View view = bind(message);

        assertEquals("report.pdf", text(view, ImResources.IdResources.tv_file_name));
        // 2048 bytes is shown as "2.00KB": 2048 / 1024 = 2, printed with two decimals.
        assertEquals("2.00KB", text(view, ImResources.IdResources.tv_file_size));
        assertEquals(context.getString(ImResources.StringResources.Have_downloaded),
                text(view, ImResources.IdResources.tv_file_state));

        // The message keeps the file's path after the delete, so a fresh bind of the same message
        // checks the file again and finds it gone.
        file.delete();
        assertEquals(context.getString(ImResources.StringResources.Did_not_download),
                text(bind(message), ImResources.IdResources.tv_file_state));
    }

    @Test
    public void sentFileKeepsItsStateText() throws Exception {
        File file = fileOf("notes.txt", 10);
        EMMessage message = EMMessage.createFileSendMessage(file.getAbsolutePath(), "42");

        View view = bind(message);

        assertEquals("notes.txt", text(view, ImResources.IdResources.tv_file_name));
        // A sent file's row is expected to leave the state text empty, unlike a received one.
        assertEquals("", text(view, ImResources.IdResources.tv_file_state));
    }
}
