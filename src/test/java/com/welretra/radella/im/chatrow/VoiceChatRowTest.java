/*
 * Binds a VoiceChatRow for a received voice message backed by a 32-byte cache file, then checks
 * the length text, the unread mark and the effects of one tap. Before the bind, ShadowMediaPlayer
 * is given media info for the file, audio storage permissions are granted, and auto-download of
 * thumbnails is turned on. After the tap the message must be listened, the unread mark invisible,
 * VoicePlayer's current id this message's id, and the icon's AnimationDrawable running.
 */
package com.welretra.radella.im.chatrow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMVoiceMessageBody;
import com.welretra.radella.im.R;
import com.welretra.radella.im.chatmedia.VoicePlayer;
import com.welretra.radella.im.utils.ImagePermissions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;

/** A received voice shows its length and an unread mark; tapping it plays it and marks it listened. */
@RunWith(RobolectricTestRunner.class)
public class VoiceChatRowTest {
    private final Application context = RuntimeEnvironment.getApplication();

    @Test
    public void tappingAReceivedVoicePlaysItAndMarksItListened() throws Exception {
        File voice = new File(context.getCacheDir(), "hello.amr");
        try (FileOutputStream out = new FileOutputStream(voice)) {
            out.write(new byte[32]);
        }
        // ShadowMediaPlayer needs media info registered for a data source before playing it; here
        // it is a 3000 ms duration and a 0 ms preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(voice.getAbsolutePath()),
                new ShadowMediaPlayer.MediaInfo(3000, 0));
        shadowOf(context).grantPermissions(ImagePermissions.getAudioStoragePermissions());
        EMMessage message = EMMessage.createReceiveMessage(EMMessage.Type.VOICE);
        // The body's length of 3 seconds is what the length label shows.
        message.addBody(new EMVoiceMessageBody(voice, 3));
        message.setStatus(EMMessage.Status.SUCCESS);
        // IMManager sets the SDK to fetch attachments of received messages itself.
        EMClient.getInstance().getOptions().setAutoDownloadThumbnail(true);

        VoiceChatRow row = new VoiceChatRow(context);
        View view = row.createView(message.direct());
        row.bindView(message, view);

        // The length is shown as whole seconds followed by a double quote mark, so 3 becomes 3".
        assertEquals("3\"", ((TextView) view.findViewById(R.id.tv_length)).getText().toString());
        View unread = view.findViewById(R.id.iv_unread_voice);
        assertEquals(View.VISIBLE, unread.getVisibility());
        assertFalse(message.isListened());

        ImageView icon = view.findViewById(R.id.iv_voice);
        // The assertions after this click do not wait, so every effect of the tap is expected to
        // have happened by the time performClick returns.
        icon.performClick();

        assertTrue(message.isListened());
        assertEquals(View.INVISIBLE, unread.getVisibility());
        assertEquals(message.getMsgId(), VoicePlayer.getInstance(context).getCurrentMessageId());
        assertTrue(icon.getDrawable() instanceof AnimationDrawable);
        // The instanceof check comes first so that the cast on this line cannot throw.
        assertTrue(((AnimationDrawable) icon.getDrawable()).isRunning());
    }
}
