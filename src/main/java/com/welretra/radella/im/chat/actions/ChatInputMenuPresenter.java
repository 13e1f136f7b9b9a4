/*
 * Drives the chat screen's input menu. It hooks a listener into the host's input menu for text,
 * voice and big-emoji input, and registers the extend-menu items, hiding some by conversation type
 * and, in chat rooms, by the app's common config. Item clicks become permission checks followed by
 * activity launches for photos, media, video, files, place picking and contact cards. The host
 * must pass each result back through onActivityResult, which sends the picked images, videos, file
 * or location through the host's MessageSender. The constructor reads the conversation id and type
 * once from the host's loader, so the host's conversation, sender and input menu must already
 * exist.
 */
package com.welretra.radella.im.chat.actions;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import core.infra.app.AppComponent;

import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.ui.PlacePicker;
import com.google.android.gms.maps.model.LatLng;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.util.PathUtil;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.sytavik.welretra.lib.util.CoordinateFormat;
import com.sytavik.welretra.model.MResponse;
import com.sytavik.welretra.protocol.model.AppConfig;
import com.welretra.radella.im.ChatDataSource;
import com.welretra.radella.im.IMManager;
import com.welretra.radella.im.ImHelper;
import com.welretra.radella.im.ImResources;
import com.welretra.radella.im.easeui.menu.EaseChatExtendMenu;
import com.welretra.radella.im.easeui.menu.EaseChatInputMenu;
import com.welretra.radella.im.easeui.menu.EaseEmojiconMenu;
import com.welretra.radella.im.easeui.menu.IIputMenuHolder;
import com.welretra.radella.im.easeui.menu.IMLiveBroadcastMenuView;
import com.welretra.radella.im.easeui.menu.OnInputMenuActionListener;
import com.welretra.radella.im.emojicon.EaseEmojicon;
import com.welretra.radella.im.utils.ContentUriUtil;
import com.welretra.radella.im.utils.ImCacheUtils;
import com.welretra.radella.im.utils.ImagePermissions;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 使用{@link com.welretra.radella.im.easeui.menu.EaseChatInputMenu}显示输入菜单
 */
public class ChatInputMenuPresenter implements EaseChatExtendMenu.EaseChatExtendMenuItemClickListener {

    /**
     * These request codes must differ from cardRequestCode. onActivityResult matches them first
     * and returns early.
     */
    private static final int REQUEST_LOCATION = 11;
    private static final int REQUEST_FILE = 12;
    private static final int REQUEST_VIDEO = 13;
    /**
     * Item ids registered with the extend menu, dispatched in onClick and matched against the
     * hidden-item list in registerMenuItems, so each value must stay unique.
     */
    private static final int ITEM_TAKE_PHOTO = 1;
    private static final int ITEM_PICTURE = 2;
    private static final int ITEM_LOCATION = 3;
    private static final int ITEM_VIDEO = 4;
    private static final int ITEM_FILE = 5;
    private static final int ITEM_VOICE_CALL = 6;
    private static final int ITEM_VIDEO_CALL = 7;
    private static final int ITEM_BUSINESS_CARD = 8;

    private MessageSender chatSender;
    private Context context;
    private ChatHost chatHost;
    private IIputMenuHolder inputMenu;
    private boolean isChatRoom;
    private EMConversation.EMConversationType conversationType;
    /**
     * Parsed once from the conversation's string id and reused for call checks, contact cards and
     * the menu listener.
     */
    private long conversationId;
    /**
     * Optional; while it is null, push-to-talk touches are not consumed and a picked card gets no
     * callback.
     */
    private VoiceTouchListener voiceTouchListener;
    /**
     * Set only by sendBusinessCard from the value pickContactCard returns, and compared in
     * onActivityResult.
     */
    private int cardRequestCode;

    /**
     * The host's loader must already have a conversation, and the host's fragment, sender and
     * input menu must be available here, because all of them are read eagerly.
     */
    public ChatInputMenuPresenter(ChatHost chatHost, boolean isChatRoom) {
        this.chatHost = chatHost;
        this.context = chatHost.getFragment().getContext();
        this.isChatRoom = isChatRoom;

        EMConversation conversation = chatHost.getMessageAdapter().getConversation();
        // Long.valueOf throws NumberFormatException when the conversation id is not a decimal
        // number, so only numeric ids can build a presenter.
        this.conversationId = Long.valueOf(conversation.conversationId());
        this.conversationType = conversation.getType();

        this.chatSender = chatHost.getMessageSink();
        this.inputMenu = chatHost.getInputMenu();
        // Registering the listener here means input events reach this presenter as soon as it is
        // constructed, before any extend-menu items exist.
        this.inputMenu.setChatInputMenuListener(createMenuListener());
    }

    private String getCameraSelectorAction() {
        // The custom selector activity is found by an action built from the app's package name, so
        // the selector's intent filter must declare the same suffix.
        return context.getPackageName() + ".camera.picture.selector";
    }

    private OnInputMenuActionListener createMenuListener() {
        return new OnInputMenuActionListener() {
            @Override
            public long getConversationId() {
                return conversationId;
            }

            @Override
            public void onSendMessage(String content) {
                // Plain text goes straight to the sender; an already-built message is only
                // reported to the sender's listener, so it is not sent again from here.
                chatSender.sendText(content);
            }

            @Override
            public void onSendMessage(EMMessage message) {
                if (chatSender.getListener() != null) {
                    chatSender.getListener().onMessageAdded(message);
                }
            }

            @Override
            public boolean onPressToSpeakBtnTouch(View v, MotionEvent event) {
                // Without the audio and storage permissions the touch starts a permission request
                // and returns false, so that press records nothing even if the user grants the
                // permission.
                if (hasChatPermissions(ImagePermissions.getAudioStoragePermissions())) {
                    if (voiceTouchListener != null) {
                        return voiceTouchListener.onVoiceTouch(v, event);
                    }

                    return false;
                } else {
                    requestChatPermissions(ImagePermissions.getAudioStoragePermissions());
                }

                return false;
            }

            @Override
            public void onBigExpressionClicked(EaseEmojicon emojicon) {
                // A big emoji is sent as a custom message built from its code, name and file name,
                // and the extend menu closes so the chat list is visible again.
                chatSender.sendCustomMessage(emojicon.getCode(), emojicon.getName(), emojicon.getFileName());
                inputMenu.hideExtendMenuContainer();
            }
        };
    }

    /**
     * 打开自定义的图片选择器
     */
    public void openPictureSelector() {
        // The gallery, the camera and the video picker all launch with REQUEST_VIDEO, so every
        // pick ends in handlePickedMedia, which decides from the picked file's type whether to
        // send images or videos.
        if (hasChatPermissions(ImagePermissions.getCameraPermissions())) {
            pickMedia(REQUEST_VIDEO);
        } else {
            requestChatPermissions(ImagePermissions.getCameraPermissions());
        }
    }

    public void takePhoto() {
        if (hasChatPermissions(ImagePermissions.getCameraPermissions())) {
            pickImages(REQUEST_VIDEO);
        } else {
            requestChatPermissions(ImagePermissions.getCameraPermissions());
        }
    }

    public void startVideoCall() {
        if (hasChatPermissions(ImagePermissions.getAudioStoragePermissions())) {
            inputMenu.hideExtendMenuContainer();
            // The call is not started here; the permission view model receives 4 and the
            // conversation id, while startVoiceCall passes 3.
            chatHost.getPermissionViewModel().checkFaceChatPermission(4, conversationId);
        } else {
            requestChatPermissions(ImagePermissions.getAudioStoragePermissions());
        }
    }

    public void recordVideo() {
        // Unlike the photo items, video picking checks only the read-storage permissions before
        // opening the selector.
        if (hasChatPermissions(ImagePermissions.getReadStoragePermissions())) {
            pickVideo(REQUEST_VIDEO);
        } else {
            requestChatPermissions(ImagePermissions.getReadStoragePermissions());
        }
    }

    public void startVoiceCall() {
        if (hasChatPermissions(ImagePermissions.getAudioStoragePermissions())) {
            inputMenu.hideExtendMenuContainer();
            chatHost.getPermissionViewModel().checkFaceChatPermission(3, conversationId);
        } else {
            requestChatPermissions(ImagePermissions.getAudioStoragePermissions());
        }
    }

    @Override
    public void onClick(int itemId, View view) {
        // Ids outside the known constants fall through the switch and do nothing.
        switch (itemId) {
            case ITEM_TAKE_PHOTO:
                takePhoto();

                break;
            case ITEM_PICTURE:
                openPictureSelector();

                break;
            case ITEM_LOCATION:
                pickLocation();

                break;

            case ITEM_VIDEO:
                recordVideo();

                break;

            case ITEM_FILE: //document
                pickFile();

                break;

            case ITEM_VOICE_CALL:
                startVoiceCall();

                break;

            case ITEM_VIDEO_CALL:
                startVideoCall();

                break;

            case ITEM_BUSINESS_CARD:
                sendBusinessCard();

                break;
        }
    }

    public void pickFile() {
        if (hasChatPermissions(ImagePermissions.getReadStoragePermissions())) {
            openFilePicker(REQUEST_FILE);
        } else {
            requestChatPermissions(ImagePermissions.getReadStoragePermissions());
        }
    }

    public void pickLocation() {
        // Place picking needs Google Play services, so their absence shows a toast before any
        // location permission is asked for.
        if (isGooglePlayAvailable(context)) {
            if (hasChatPermissions(ImagePermissions.getLocationPermissions())) {
                startPlacePicker(REQUEST_LOCATION);
            } else {
                requestChatPermissions(ImagePermissions.getLocationPermissions());
            }
        } else {
            showGooglePlayUnsupported(context);
        }
    }

    public void sendBusinessCard() {
        ChatDataSource cds = IMManager.getInstance().getUiProvider();
        EMConversation.EMConversationType type = conversationType;
        // A chat room overrides the loader's conversation type, so the card picker receives the
        // ChatRoom ordinal rather than the stored type's.
        if (isChatRoom) {
            type = EMConversation.EMConversationType.ChatRoom;
        }

        // The returned code is kept so onActivityResult can recognise this result and call
        // onCardPicked.
        this.cardRequestCode = cds.pickContactCard(chatHost.getFragment(), conversationId, type.ordinal());
    }

    /**
     * Menu items are registered first, inside the hidden-item observable, and the emoji groups
     * load after that. initExtendMenu always runs before any group is added. A null or empty list
     * adds no groups, and a failed load still registers the items and runs initExtendMenu.
     */
    public void loadEmojiGroups(EaseChatInputMenu menu) {
        final List<Integer> hiddenItems = new ArrayList<>();
        // The hidden-item observable registers the items as a side effect, then each value it
        // emits is swapped for the emoji-group list from ImHelper.loadChatList.
        Observable observable = loadHiddenMenuItems(menu, hiddenItems)
                .flatMap(new Function<Object, ObservableSource<List>>() {
                    @Override
                    public ObservableSource<List> apply(Object o) throws Exception {
                        return ImHelper.loadChatList();
                    }
                })
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());

        observable.subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object o) {
                menu.initExtendMenu();
                if (o != null) {
                    List emojiconGroupList = (List) o;
                    if (!emojiconGroupList.isEmpty()) {
                        // The menu's emoji view is cast to EaseEmojiconMenu, so the menu passed in
                        // must return that type.
                        EaseEmojiconMenu emojiconMenu = (EaseEmojiconMenu) menu.getEmojiconMenu();
                        emojiconMenu.addEmojiconGroup(emojiconGroupList);
                    }
                }
            }
        }, new Consumer<Object>() {
            @Override
            public void accept(Object o) {
                menu.initExtendMenu();
            }
        });
    }

    private void pickImages(int requestCode) {
        // Only the selector's configuration is built here; the activity itself is opened by the
        // explicit intent below, whose result returns under the given request code.
        PictureSelector.create(chatHost.getFragment())
                .a(1)
                .i(ImResources.StyleResources.im_picture_white_style)
                .d(9)
                .e(1)
                .c(3)
                .h(2)
                .d(true)
                .g(true)
                .i(true)
                .c(false)
                .b(false)
                .a(ImCacheUtils.getCacheDirCreated(context))
                .r(true)
                .b(160, 160)
                .h(true)
                .a((List) null)
                .f(100);

        // The intent carries only the custom action and no data, so the selector depends on the
        // configuration made just above.
        Intent intent = new Intent();
        intent.setAction(getCameraSelectorAction());

        chatHost.getFragment().startActivityForResult(intent, requestCode);
    }


    /**
     * Builds the same kind of selector configuration as pickImages, with a mime filter and its own
     * option calls, and launches it with the same custom action.
     */
    private void pickMedia(int requestCode) {
        PictureSelector.create(chatHost.getFragment())
                .b(PictureMimeType.c())
                .i(ImResources.StyleResources.im_picture_white_style)
                .d(9)
                .e(1)
                .l(false)
                .c(3)
                .h(2)
                .d(true)
                .g(true)
                .i(true)
                .b(false)
                .a(ImCacheUtils.getCacheDirCreated(context))
                .r(true)
                .b(160, 160)
                .h(true)
                .a((List) null)
                .f(100);

        Intent intent = new Intent();
        intent.setAction(getCameraSelectorAction());

        chatHost.getFragment().startActivityForResult(intent, requestCode);
    }

    /**
     * Configures the selector with a different mime filter and option values than pickMedia and
     * launches it the same way.
     */
    private void pickVideo(int requestCode) {
        PictureSelector.create(chatHost.getFragment())
                .b(PictureMimeType.d())
                .i(ImResources.StyleResources.im_picture_white_style)
                .d(1)
                .e(1)
                .l(false)
                .c(3)
                .h(2)
                .d(true)
                .g(true)
                .i(true)
                .b(false)
                .a(ImCacheUtils.getCacheDirCreated(context))
                .r(true)
                .b(160, 160)
                .h(true)
                .a((List) null)
                .f(100);

        Intent intent = new Intent();
        intent.setAction(getCameraSelectorAction());
        // The extra travels with the launch intent to the selector; sendVideos separately rejects
        // files over 10 MB when the result arrives.
        intent.putExtra("MaxVideoSize", 10);

        chatHost.getFragment().startActivityForResult(intent, requestCode);
    }

    private Observable loadHiddenMenuItems(final EaseChatInputMenu menu, final List<Integer> hiddenItems) {
        // Voice and video calls are hidden for every conversation type other than one-to-one Chat,
        // group and chat-room conversations included.
        if (conversationType != EMConversation.EMConversationType.Chat) {
            hiddenItems.add(ITEM_VOICE_CALL);
            hiddenItems.add(ITEM_VIDEO_CALL);
        }

        // Chat rooms register their items only after the common config arrives; the ids added
        // below join the list already holding the call ids.
        if (isChatRoom) {
            return ((AppComponent) context.getApplicationContext()).configRepository().getCommonConfig().doOnNext(new Consumer<MResponse<AppConfig.Config>>() {
                @Override
                public void accept(MResponse<AppConfig.Config> configMResponse) {
                    // A non-zero response code, a null payload or a missing commonconfig hides
                    // nothing further, so those cases register every item allowed by the type
                    // check.
                    if (configMResponse.getCode() == 0 && configMResponse.getData() != null && configMResponse.getData().commonconfig != null) {
                        AppConfig.CommonConfig config = configMResponse.getData().commonconfig;

                        // Each chat-room flag hides its item only when it equals 0; any other
                        // value leaves the item visible.
                        if (config.chatroomimgsend == 0) {//禁止发图片
                            hiddenItems.add(ITEM_PICTURE);
                        }

                        if (config.chatroomvideosend == 0) {//禁止发视频
                            hiddenItems.add(ITEM_VIDEO);
                        }

                        if (config.chatroomphotosend == 0) {//禁止拍照
                            hiddenItems.add(ITEM_TAKE_PHOTO);
                        }

                        if (config.chatroomfilesend == 0) {
                            hiddenItems.add(ITEM_FILE);
                        }
                    }

                    // Registration happens inside doOnNext, so it runs on the thread the config
                    // source emits on, before the main-thread switch.
                    registerMenuItems(menu, hiddenItems);
                }
            }).doOnError(new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) {
                    // A failed config load still registers the items hidden so far, then the error
                    // continues to loadEmojiGroups' error consumer.
                    registerMenuItems(menu, hiddenItems);
                }
            });
        }

        // Outside chat rooms registration happens on subscription, and the single emitted true is
        // only a trigger for the emoji-group load.
        return Observable.create(new ObservableOnSubscribe<Object>() {
            @Override
            public void subscribe(ObservableEmitter<Object> emitter) {
                registerMenuItems(menu, hiddenItems);
                emitter.onNext(true);
            }
        });
    }

    /**
     * menuItemNames, menuItemIcons and menuItemIds are parallel arrays read at the same index, so
     * they must keep the same length and order; that order is the registration order.
     */
    private int[] menuItemNames = {
            ImResources.StringResources.attach_take_pic,
            ImResources.StringResources.attach_picture,
            ImResources.StringResources.attach_video,
            ImResources.StringResources.attach_file,
            ImResources.StringResources.attach_location,
            ImResources.StringResources.im_chat_menu_businesscard,
            ImResources.StringResources.attach_voice_call,
            ImResources.StringResources.attach_video_call
    };
    private int[] menuItemIcons = {
            ImResources.DrawableResources.im_chat_takepic_selector,
            ImResources.DrawableResources.im_chat_image_pressed,
            ImResources.DrawableResources.im_chat_video_selector,
            ImResources.DrawableResources.im_chat_file_selector,
            ImResources.DrawableResources.im_chat_location_selector,
            ImResources.DrawableResources.im_business,
            ImResources.DrawableResources.im_voice_call,
            ImResources.DrawableResources.im_video_call
    };

    /**
     * Ids listed in the order their names and icons appear above; a new item needs an entry in all
     * three arrays.
     */
    private int[] menuItemIds = {
            ITEM_TAKE_PHOTO,
            ITEM_PICTURE,
            ITEM_VIDEO,
            ITEM_FILE,
            ITEM_LOCATION,
            ITEM_BUSINESS_CARD,
            ITEM_VOICE_CALL,
            ITEM_VIDEO_CALL

    };

    /**
     * A name that starts with the whole-degree latitude is taken as a coordinate string and
     * replaced by place.getAddress(). The cast truncates toward zero: 31.7 gives "31°" and -33.9 gives
     * "-33°". An empty name falls back to formatted coordinates.
     */
    private void handlePlaceResult(Intent data) {
        Place place = PlacePicker.getPlace(context, data);
        LatLng latLng = place.getLatLng();
        String address = place.getName().toString();
        int latInt = (int) latLng.latitude;// 名称以坐标开头时改用其他描述
        if (address.startsWith(String.valueOf(latInt) + "\u00B0")) {
            address = place.getAddress() != null ? place.getAddress().toString() : "";
        }

        if (address.length() == 0) {
            address = CoordinateFormat.formatCoordinates(latLng.latitude, latLng.longitude);
        }

        chatSender.sendLocation(latLng.latitude, latLng.longitude, address);
    }

    /**
     * Every permission check in this presenter goes through ImagePermissions with the fragment's
     * context captured at construction.
     */
    private boolean hasChatPermissions(String[] permissions) {
        return hasPermissions(context, permissions);
    }

    public static boolean hasPermissions(Context context, String[] permissions) {
        return ImagePermissions.hasPermissions(context, permissions);
    }

    private void requestChatPermissions(String[] permissions) {
        // The request needs the fragment to be attached, since it is made against its activity.
        requestPermissionWithToast(this.chatHost.getFragment().getActivity(), permissions);
    }

    public static void requestPermissionWithToast(FragmentActivity activity, String[] permissions) {
        // The granted result is ignored, so a request that finishes normally shows nothing and the
        // original action is not retried; the user must tap again.
        ImagePermissions.requestPermission(activity, permissions).subscribe(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean aBoolean) {
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) {
                // The toast appears only when the permission request itself errors.
                Toast.makeText(activity, ImResources.StringResources.need_permission, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Each video gets a JPEG thumbnail written under the SDK's image path, named with the current
     * time, before its size is checked.
     */
    private void sendVideos(List<LocalMedia> data) {
        if (data == null || data.isEmpty()) {
            return;
        }

        for (LocalMedia pm : data) {
            String videoPath;
            long videoDuration;
            videoPath = pm.g();
            videoDuration = pm.c();

            // Two videos handled within the same millisecond get the same file name, and the
            // second thumbnail overwrites the first.
            File file = new File(PathUtil.getInstance().getImagePath(), "thvideo" + System.currentTimeMillis());

            Bitmap bitmap;
            try {
                try (FileOutputStream fos = new FileOutputStream(file)) {
                    // The thumbnail stream is closed by try-with-resources before the size check,
                    // so the thumbnail file exists even for a video that is then rejected.
                    bitmap = ThumbnailUtils.createVideoThumbnail(videoPath, 3);
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                }

                // 限制视频文件大小
                File videoFile = new File(videoPath);
                long fileLen = videoFile.length();
                // 限制10M
                if (fileLen > 10 * 1024 * 1024) {
                    // A video over 10 * 1024 * 1024 = 10485760 bytes makes the method return, so
                    // it and every later video in the list are not sent; a file of exactly
                    // 10485760 bytes passes.
                    Toast.makeText(context, ImResources.StringResources.The_file_is_not_greater_than_10_m, Toast.LENGTH_LONG).show();
                    return;
                }

                // The duration from LocalMedia is a long narrowed to int for sendVideo.
                chatSender.sendVideo(videoPath, file.getAbsolutePath(), (int) videoDuration);
            } catch (Exception e) {
                // Any exception for one video, such as a null thumbnail or an unwritable file, is
                // printed and the loop moves on to the next video.
                e.printStackTrace();
            }

        }
    }

    private void openFilePicker(int requestCode) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);

        chatHost.getFragment().startActivityForResult(intent, requestCode);
    }

    public static boolean isGooglePlayAvailable(Context context) {
        // GoogleApiAvailability returns ConnectionResult.SUCCESS, which is 0, only when Play
        // services are present and usable, so any other status counts as unavailable.
        return com.google.android.gms.common.GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == 0;
    }

    private void sendImages(List<LocalMedia> data) {
        if (data == null || data.isEmpty()) {
            return;
        }

        // Each picked image is sent on its own, in list order, and a missing file is skipped with
        // a toast without stopping the rest.
        for (LocalMedia item : data) {
            String path = item.g();
            sendImageFile(path);
        }
    }

    private void sendImageFile(String path) {
        File file = new File(path);
        // A centred short toast tells the user the picture was not found, and nothing is sent for
        // that path.
        if (!file.exists()) {
            Toast toast = Toast.makeText(context, ImResources.StringResources.cant_find_pictures, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            return;
        }

        chatSender.sendImage(file.getAbsolutePath());
    }

    /**
     * A null intent or a null URI ends the method silently, without any toast.
     */
    private void sendFile(Intent data) {
        if (data != null) {
            Uri uri = data.getData();
            if (uri != null) {
                // ContentUriUtil turns the content URI into a file path; a null path is handled
                // like a missing file below.
                String filePath = ContentUriUtil.getPath(context, uri);
                File file = null;
                if (filePath != null) {
                    file = new File(filePath);
                }

                if (file != null && file.exists()) {
                    long fileLen = file.length();
                    // 限制10M
                    if (fileLen > 10 * 1024 * 1024) {
                        Toast.makeText(context, ImResources.StringResources.The_file_is_not_greater_than_10_m, Toast.LENGTH_LONG).show();
                        return;
                    }

                    chatSender.sendFile(filePath);
                } else {
                    Toast.makeText(context, ImResources.StringResources.File_does_not_exist, Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Safe to call before an input menu exists: it returns without touching the keyboard or extend
     * menu.
     */
    public void hideInputMenus() {
        if (inputMenu == null) {
            return;
        }
        inputMenu.hideKeyboard();
        inputMenu.hideExtendMenuContainer();
    }

    private void startPlacePicker(int requestCode) {
        PlacePicker.IntentBuilder builder = new PlacePicker.IntentBuilder();

        try {
            chatHost.getFragment().startActivityForResult(builder.build(chatHost.getFragment().getActivity()), requestCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK results for the file, media and location codes are consumed here; a
        // cancelled pick of those codes falls through to the card check below.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_FILE://发送文件

                    sendFile(data);
                    return true;

                case REQUEST_VIDEO://发送图片或视频

                    handlePickedMedia(data);
                    return true;

                case REQUEST_LOCATION://发送位置

                    handlePlaceResult(data);
                    return true;
                default:
                    break;
            }
        }

        // This runs whatever the result code is, cancelled included. While cardRequestCode is
        // still 0, any result with request code 0 also lands here.
        if (requestCode == cardRequestCode) {
            if (voiceTouchListener != null) {
                voiceTouchListener.onCardPicked();
            }
            return true;
        }

        return false;
    }

    public static void showGooglePlayUnsupported(Context context) {
        Toast.makeText(context, ImResources.StringResources.device_not_support_google_play, Toast.LENGTH_SHORT).show();
    }

    /**
     * The first picked item's mime type decides the branch for the whole list, so a mixed
     * selection is sent all as images or all as videos.
     */
    private void handlePickedMedia(Intent data) {
        if (data != null) {
            List<LocalMedia> files = PictureSelector.obtainMultipleResult(data);
            if (files == null || files.isEmpty()) {
                return;
            }

            // Matching the same PictureSelector value that pickMedia filters on sends the list as
            // images; matching either of the other two values sends it as videos, and any other
            // type sends nothing.
            if (PictureMimeType.h(files.get(0).h()) == PictureMimeType.c()) {
                sendImages(files);
            } else if (PictureMimeType.h(files.get(0).h()) == PictureMimeType.d() || PictureMimeType.h(files.get(0).h()) == PictureMimeType.b()) {
                sendVideos(files);
            }
        }

    }

    public void onLiveBroadcastClicked(IMLiveBroadcastMenuView v) {
    }

    /**
     * With a null or empty hidden list all eight items are registered, in the order of
     * menuItemIds.
     */
    private void registerMenuItems(EaseChatInputMenu chatInputMenu, List<Integer> hiddenItems) {
        for (int i = 0; i < menuItemIds.length; i++) {

            boolean hidden = false;
            if (hiddenItems != null && !hiddenItems.isEmpty()) {
                for (Integer id : hiddenItems) {
                    // The Integer from the hidden list is unboxed for the comparison, so it
                    // compares values rather than object identity.
                    if (id == menuItemIds[i]) {
                        hidden = true;
                        break;
                    }
                }
            }

            if (hidden) {
                continue;
            }

            chatInputMenu.registerExtendMenuItem(menuItemNames[i], menuItemIcons[i], menuItemIds[i], this);
        }
    }

    /**
     * The listener receives both push-to-talk touches and the contact-card result, and replaces
     * any earlier one.
     */
    public void setVoiceTouchListener(VoiceTouchListener voiceTouchListener) {
        this.voiceTouchListener = voiceTouchListener;
    }

    /**
     * Implemented by the host to record voice while the talk button is held and to react once the
     * contact-card picker returns.
     */
    public interface VoiceTouchListener {

        boolean onVoiceTouch(View v, MotionEvent event);

        void onCardPicked();
    }

}
