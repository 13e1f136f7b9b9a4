/*
 * Exercises ChatActivity's media paths end to end against the fake IM client and server. openChat
 * registers a Play services package, grants camera, location and audio/storage permissions before
 * the activity is built, then waits for the input's extend menu to fill so its actions can be
 * found by label. tap and pick click an action by its text and feed a result back to the chat.
 * tapRow lays the message list out at a fixed size so a row's view holder exists and its bubble
 * can be clicked. The Microphone shadow writes bytes when recording starts, so a held
 * press-to-speak leaves a real file.
 */
package com.welretra.radella.im.chat.chatui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.MediaRecorder;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.location.places.ui.PlacePicker;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMImageMessageBody;
import com.hyphenate.chat.EMLocationMessageBody;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMVoiceMessageBody;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;
import com.sytavik.welretra.protocol.model.Qun.QunCreation;
import com.sytavik.welretra.repository.UserSessionManager;
import com.welretra.radella.AppTests;
import com.welretra.radella.WelretraPictureSelector.WelretraPictureSelectorActivity;
import com.welretra.radella.im.ImApp;
import com.welretra.radella.im.ImHelper;
import com.welretra.radella.im.ImAppRunner;
import com.welretra.radella.im.R;
import com.welretra.radella.im.chat.recyclerholder.ViewType;
import com.welretra.radella.im.easeui.EaseShowBigImageActivity;
import com.welretra.radella.im.easeui.menu.EaseChatExtendMenu;
import com.welretra.radella.im.easeui.menu.EaseChatInputMenu;
import com.welretra.radella.im.easeui.menu.EaseEmojiconPagerView;
import com.welretra.radella.im.emojicon.EaseEmojicon;
import com.welretra.radella.im.utils.ImagePermissions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowActivity;

import core.infra.app.AppComponent;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;

/**
 * ChatActivity's other messages: a picked picture and a picked place are sent and, tapped, open the
 * picture and the map; a picture picked in the device's gallery shows in the chat; a big expression
 * and a held press-to-speak are sent; a group member pressed long is mentioned (designate) in the
 * message sent.
 */
@RunWith(ImAppRunner.class)
public class ChatMediaTest {
    /**
     * Robolectric's application, used for the package manager, the permissions and the cache
     * directory.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    private ChatActivity openChat(long other) {
        // Makes the shadow package manager report a package under the Play services name as
        // installed before the activity is built.
        PackageInfo playServices = new PackageInfo();
        playServices.packageName = "com.google.android.gms";
        shadowOf(app.getPackageManager()).installPackage(playServices);
        // Granted before setup, so the actions run without a permission prompt.
        shadowOf(app).grantPermissions(ImagePermissions.getCameraPermissions());
        shadowOf(app).grantPermissions(ImagePermissions.getLocationPermissions());
        shadowOf(app).grantPermissions(ImagePermissions.getAudioStoragePermissions());
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class,
                ChatActivityTest.chatIntent(other, EMConversation.EMConversationType.Chat)).setup().get();
        EaseChatExtendMenu extend = ImApp.find(chat.getWindow().getDecorView(), EaseChatInputMenu.class).getExtendMenu();
        // The extend menu fills after setup, and tap needs its items present to match a label.
        ImApp.waitFor(() -> extend.getItemCount() > 0);
        return chat;
    }

    private static long newUser() {
        // Creates the other party under the store's monitor and returns only its id.
        synchronized (ImAppRunner.SERVER.store) {
            return ImAppRunner.SERVER.store.newUser(1).id;
        }
    }

    /** Taps the extra action of the chat input named by the string; returns what it starts for a result. */
    private static ShadowActivity.IntentForResult tap(ChatActivity chat, int name) {
        EaseChatExtendMenu extend = ImApp.find(chat.getWindow().getDecorView(), EaseChatInputMenu.class).getExtendMenu();
        // Every item whose label equals the string is clicked; with no match nothing is clicked
        // and the result returned below is null.
        for (int i = 0; i < extend.getItemCount(); i++) {
            // The adapter builds a fresh item view for position i, and the match is made on its
            // text rather than on the position.
            if (chat.getString(name).equals(((TextView) extend.getAdapter().getView(i, null, extend)).getText().toString())) {
                extend.performItemClick(null, i, extend.getItemId(i));
            }
        }
        // The action starts its screen for a result, and that record is what callers answer.
        ShadowActivity.IntentForResult started = shadowOf(chat).getNextStartedActivityForResult();
        // startActivityForResult is also recorded in the plain started queue; popping it here
        // keeps later getNextStartedActivity checks from seeing the picker's intent instead of the
        // viewer's.
        shadowOf(chat).getNextStartedActivity();
        return started;
    }

    /** Taps the extra action of the chat input named by the string, and answers what it starts with data. */
    private static void pick(ChatActivity chat, int name, Intent data) {
        // Answers with RESULT_OK and the given data, matched to the intent that started the
        // picker, as if that screen had returned.
        shadowOf(chat).receiveResult(tap(chat, name).intent, Activity.RESULT_OK, data);
    }

    private static void writePicture(File picture) throws java.io.IOException {
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // An 8x8 PNG at full quality is enough for both the image message and the viewers to
            // decode a drawable.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** Taps the bubble of the conversation's n-th row. */
    private static void tapRow(ChatActivity chat, int count) {
        // count is both the expected number of rows and the 1-based position tapped: count 2 waits
        // for two rows and taps adapter position 1.
        RecyclerView rows = ImApp.find(chat.findViewById(R.id.row_list), RecyclerView.class);
        ImApp.waitFor(() -> rows.getAdapter().getItemCount() == count);
        // No view holder is bound until the list is measured and laid out, so a 1080x1920 pass is
        // forced before the lookup.
        rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 1080, 1920);
        // The click goes to the bubble's container, which opens the message's viewer.
        rows.findViewHolderForAdapterPosition(count - 1).itemView.findViewById(R.id.container_layout).performClick();
    }

    @Test
    public void aPictureAndAPlaceAreSentAndOpenThePictureAndTheMap() throws Exception {
        ImApp.signIn();
        long other = newUser();
        ChatActivity chat = openChat(other);
        // Passing true creates the conversation if absent, so it exists before anything is sent.
        EMConversation conversation = EMClient.getInstance().chatManager().getConversation(String.valueOf(other),
                EMConversation.EMConversationType.Chat, true);

        // The picked file must exist on disk for the send to go through, as the second pick shows.
        File picture = new File(app.getCacheDir(), "view.png");
        writePicture(picture);
        pick(chat, R.string.attach_picture, PictureSelector.putIntentResult(
                Collections.singletonList(new LocalMedia(picture.getAbsolutePath(), 0, "image/png"))));
        EMMessage sent = conversation.getLastMessage();
        assertEquals(EMMessage.Type.IMAGE, sent.getType());
        // The status is already SUCCESS when pick returns, with no wait in between.
        assertEquals(EMMessage.Status.SUCCESS, sent.status());
        assertEquals(picture.getAbsolutePath(), ((EMImageMessageBody) sent.getBody()).getLocalUrl());

        // a picked picture that is gone by then is not sent
        pick(chat, R.string.attach_picture, PictureSelector.putIntentResult(Collections.singletonList(
                new LocalMedia(new File(app.getCacheDir(), "gone.png").getAbsolutePath(), 0, "image/png"))));
        // A missing file gives this toast and no new message, so the count stays at 1.
        assertEquals(chat.getString(R.string.cant_find_pictures), ShadowToast.getTextOfLatestToast());
        assertEquals(1, conversation.getAllMsgCount());

        // One message so far, so adapter position 0 is tapped.
        tapRow(chat, 1);
        Intent shown = shadowOf(chat).getNextStartedActivity();
        assertEquals(EaseShowBigImageActivity.class.getName(), shown.getComponent().getClassName());
        // The viewer is built from the captured intent, because Robolectric records the start
        // without running the new activity.
        EaseShowBigImageActivity big = Robolectric.buildActivity(EaseShowBigImageActivity.class, shown).setup().get();
        ImageView photo = big.findViewById(R.id.image);
        // The picture loads after setup, so the drawable is polled for.
        ImApp.waitFor(() -> photo.getDrawable() != null);
        AppTests.assertOnScreen(photo);
        // A tap on the picture closes the viewer.
        photo.performClick();
        assertTrue(big.isFinishing());

        // The place comes back in PlacePicker's extras: latitude, longitude and name.
        pick(chat, R.string.attach_location, new Intent().putExtra(PlacePicker.EXTRA_LATITUDE, 24.7136)
                .putExtra(PlacePicker.EXTRA_LONGITUDE, 46.6753).putExtra(PlacePicker.EXTRA_NAME, "Old Market"));
        EMLocationMessageBody place = (EMLocationMessageBody) conversation.getLastMessage().getBody();
        // The picked name becomes the message's address.
        assertEquals("Old Market", place.getAddress());
        assertEquals(24.7136, place.getLatitude(), 0);

        // The location is the second row, while the picture stays at position 0.
        tapRow(chat, 2);
        Intent map = shadowOf(chat).getNextStartedActivity();
        assertEquals(GoogleMapsActivity.class.getName(), map.getComponent().getClassName());
        // The map screen receives the message's coordinates as extras; a missing extra would fall
        // back to 0 and fail the check.
        assertEquals(24.7136, map.getDoubleExtra(GoogleMapsActivity.LATITUDE_EXTRA, 0), 0);
        assertEquals(46.6753, map.getDoubleExtra(GoogleMapsActivity.LONGITUDE_EXTRA, 0), 0);
    }

    @Test
    public void aReceivedVideoAndPictureShowAndThePictureOpens() throws Exception {
        String me = String.valueOf(ImApp.signIn());
        // she is no contact: the user lets strangers' messages in, as the message settings' switch does
        UserSessionManager.getInstance(app).getCurrentUser().role.allowStrangerMessage = true;
        long other = newUser();
        ChatActivity chat = openChat(other);
        RecyclerView rows = ImApp.find(chat.findViewById(R.id.row_list), RecyclerView.class);
        // The received rows are looked up through the adapter, so the test waits until it is
        // attached.
        ImApp.waitFor(() -> rows.getAdapter() != null);
        // her client builds a video and a picture for me; they reach the open chat with storage as the host starts it
        File picture = new File(app.getCacheDir(), "her.png");
        writePicture(picture);
        File video = new File(app.getCacheDir(), "her.mp4");
        // Any bytes will do for the video file; its thumbnail path is the PNG written above.
        try (FileOutputStream out = new FileOutputStream(video)) {
            out.write(new byte[64]);
        }
        // Both messages are built with the send factories and addressed to the signed-in user;
        // setFrom then makes them come from the other user.
        EMMessage[] received = {EMMessage.createVideoSendMessage(video.getAbsolutePath(), picture.getAbsolutePath(), 3000, me),
                EMMessage.createImageSendMessage(picture.getAbsolutePath(), false, me)};
        // shows[i] is the image view that must get a drawable for received[i]: the video row's
        // preview and then the image row's picture.
        int[] shows = {R.id.chatting_content_iv, R.id.image};
        for (int i = 0; i < received.length; i++) {
            received[i].setFrom(String.valueOf(other));
            EMClient.getInstance().chatManager().receive(received[i]);
            // A final copy of i for use inside the lambda.
            int position = i;
            // Waits until the row is bound and its image is loaded; the holder is null until then.
            ImApp.waitFor(() -> rows.findViewHolderForAdapterPosition(position) != null && ((ImageView) rows
                    .findViewHolderForAdapterPosition(position).itemView.findViewById(shows[position])).getDrawable() != null);
            AppTests.assertOnScreen(rows.findViewHolderForAdapterPosition(position).itemView.findViewById(shows[position]));
        }

        // Two rows now, so adapter position 1, the received picture, is tapped.
        tapRow(chat, 2);
        Intent shown = shadowOf(chat).getNextStartedActivity();
        assertEquals(EaseShowBigImageActivity.class.getName(), shown.getComponent().getClassName());
        ImageView big = Robolectric.buildActivity(EaseShowBigImageActivity.class, shown).setup().get().findViewById(R.id.image);
        ImApp.waitFor(() -> big.getDrawable() != null);
        AppTests.assertOnScreen(big);
    }

    @Test
    public void aPicturePickedInTheGalleryIsSentAndShows() throws Exception {
        ImApp.signIn();
        ChatActivity chat = openChat(newUser());
        // the device's gallery holds a picture
        File picture = AppTests.galleryFile(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "gallery.png", "image/png");
        writePicture(picture);

        // the chat's action opens the selector that the manifest names for it; the picture is tapped there
        ShadowActivity.IntentForResult started = tap(chat, R.string.attach_picture);
        // The intent is resolved through the package manager, so the test checks which activity
        // the manifest declares for it rather than naming the picker directly.
        ActivityInfo selector = app.getPackageManager().resolveActivity(started.intent, PackageManager.MATCH_DEFAULT_ONLY).activityInfo;
        assertEquals(WelretraPictureSelectorActivity.class.getName(), selector.name);
        // A copy of the intent given an explicit class, so the picker is built with the same
        // extras the chat sent.
        WelretraPictureSelectorActivity picker = Robolectric.buildActivity(WelretraPictureSelectorActivity.class,
                new Intent(started.intent).setClassName(app, selector.name)).setup().get();
        ((ListView) picker.findViewById(R.id.picture_recycler)).performItemClick(null, 0, 0);
        // Hands the picker's own result code and intent back to the chat.
        shadowOf(chat).receiveResult(started.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

        RecyclerView rows = ImApp.find(chat.findViewById(R.id.row_list), RecyclerView.class);
        // A single row means the gallery picture was sent.
        ImApp.waitFor(() -> rows.getChildCount() == 1);
        ImageView shown = rows.getChildAt(0).findViewById(R.id.image);
        ImApp.waitFor(() -> shown.getDrawable() != null);
        AppTests.assertOnScreen(shown);
    }

    /** The device's microphone: a started recording writes its file. */
    @Implements(MediaRecorder.class)
    public static class Microphone extends ShadowMediaRecorder {
        @Implementation
        @Override
        protected void start() {
            super.start();
            // getOutputPath is the file the app set for the recording; writing 32 bytes makes it
            // exist and be non-empty.
            try (FileOutputStream out = new FileOutputStream(getOutputPath())) {
                out.write(new byte[32]);
            } catch (java.io.IOException e) {
                // Any I/O failure here fails the test at once.
                throw new AssertionError(e);
            }
        }
    }

    /**
     * The Microphone shadow applies to this test only, so the voice recording produces a file.
     */
    @Test
    @Config(shadows = Microphone.class)
    public void aBigExpressionAndAHeldVoiceAreSent() {
        ImApp.signIn();
        long other = newUser();
        ChatActivity chat = openChat(other);
        EMConversation conversation = EMClient.getInstance().chatManager().getConversation(String.valueOf(other),
                EMConversation.EMConversationType.Chat, true);

        // the first big expression of the emoji menu's pages
        EaseEmojiconPagerView pages = ImApp.find(chat.getWindow().getDecorView(), EaseEmojiconPagerView.class);
        // The emoji groups are added after setup.
        ImApp.waitFor(() -> pages.getGroupCount() > 0);
        EaseEmojicon big = null;
        // Stops at the first page whose first item is a big expression; if there is none, big
        // stays null and the assertions below throw.
        for (int i = 0; i < pages.getGroupCount() && big == null; i++) {
            // The pager's i-th child is cast to a GridView, one per group.
            GridView grid = (GridView) pages.getChildAt(i);
            Object first = grid.getAdapter().getItem(0);
            if (first instanceof EaseEmojicon && ((EaseEmojicon) first).getKind() == EaseEmojicon.Type.BIG_EXPRESSION) {
                big = (EaseEmojicon) first;
                // Clicking the item sends it straight away, with no send button pressed.
                grid.performItemClick(null, 0, 0);
            }
        }
        EMMessage expression = conversation.getLastMessage();
        // The message carries the expression's code in em_expression_id and is classed as a
        // big-expression row.
        assertEquals(big.getCode(), expression.getStringAttribute("em_expression_id", null));
        assertEquals(ViewType.ROW_TYPE_TEXT_BIG_EXPRESSION, ViewType.pariseViewType(expression));

        View speak = chat.findViewById(R.id.btn_press_to_speak);
        // Down and up 3000 ms apart: SystemClock.sleep advances Robolectric's clock, so the press
        // lasts three seconds.
        speak.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 10, 10, 0));
        SystemClock.sleep(3000);
        speak.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 10, 10, 0));
        EMMessage voice = conversation.getLastMessage();
        assertEquals(EMMessage.Type.VOICE, voice.getType());
        // The length is in whole seconds, so 3000 ms gives 3.
        assertEquals(3, ((EMVoiceMessageBody) voice.getBody()).getLength());
    }

    @Test
    public void aMemberPressedLongIsMentionedInTheGroupMessage() {
        ImApp.signIn();
        long other = newUser();
        // The group is created through the API with the other user as a member.
        QunCreation creation = QunCreation.defaultNormalQun();
        creation.groupname = "readers";
        creation.addMemberUids(new long[]{other});
        // The server's qunid is used as the group conversation's id below.
        long groupId = ((AppComponent) app).apiService().createGroup(creation).blockingFirst().getData().qunid;
        // a member's message in the group
        ImHelper.saveMessage(ImHelper.buildReceiveMessage("m-" + groupId, "hello all", String.valueOf(other),
                String.valueOf(groupId), System.currentTimeMillis(), EMMessage.ChatType.GroupChat));

        // Opened after the message was saved, so its row is loaded with the conversation.
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class,
                ChatActivityTest.chatIntent(groupId, EMConversation.EMConversationType.GroupChat)).setup().get();
        RecyclerView rows = ImApp.find(chat.findViewById(R.id.row_list), RecyclerView.class);
        // Waits for exactly the one saved message.
        ImApp.waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 1);
        rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 1080, 1920);
        // A long press on the sender's avatar puts an @-mention of that member into the input.
        rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_userhead).performLongClick();

        EditText input = chat.findViewById(R.id.et_sendmessage);
        // Only the leading @ is checked, not the rest of the mention text.
        assertTrue(input.getText().toString().startsWith("@"));
        input.append("see you");
        chat.findViewById(R.id.btn_send).performClick();
        EMMessage sent = EMClient.getInstance().chatManager()
                .getConversation(String.valueOf(groupId), EMConversation.EMConversationType.GroupChat).getLastMessage();
        // The mention is sent as the userIds attribute, holding the member's id.
        assertEquals(String.valueOf(other), sent.getStringAttribute("userIds", null));
    }
}
