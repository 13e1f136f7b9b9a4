/*
 * Combines the live input bar with an emoji panel and a gift picker dialog. init inflates the
 * layout, builds the emoji menu with one group of default emojicons, and installs listeners that
 * turn input-bar and emoji events into calls on the OnInputMenuActionListener the host sets. The
 * gift dialog is built on the first gift click, using the public frgmng field and the listener's
 * conversation id, and reused on later clicks. The extend container is toggled by the emoji button
 * and hidden by gift clicks, edit-text clicks and hideExtendMenuContainer.
 */
package com.welretra.radella.im.easeui.menu;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentManager;

import com.hyphenate.chat.EMMessage;
import com.sytavik.welretra.protocol.model.RewardLiveRoomResult;
import com.welretra.radella.im.ImResources;
import com.welretra.radella.im.easeui.utils.EaseSmileUtils;
import com.welretra.radella.im.emojicon.DefaultEmojicons;
import com.welretra.radella.im.emojicon.EaseEmojicon;
import com.welretra.radella.im.emojicon.EmojiconGroup;
import com.welretra.radella.im.livebroadcast.LiveGiftPickerDialog;
import com.welretra.radella.im.livebroadcast.model.LiveCmdMessages;
import com.welretra.radella.im.widget.IMTextInsertObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class IMLiveBroadcastMenuView extends LinearLayout implements IIputMenuHolder {

    /**
     * Assigned from outside; read on each gift click to build and show the gift dialog.
     */
    public FragmentManager frgmng;

    private Context context;
    private Handler handler = new Handler();
    protected IMLiveBroadcastMenuInputView menuInputView;
    protected LayoutInflater layoutInflater;
    protected EaseEmojiconMenuBase emojiconMenu;
    private FrameLayout extendMenuContainer;
    private FrameLayout emojiconMenuContainer;
    private OnInputMenuActionListener listener;
    private LiveGiftPickerDialog giftPickerView;

    public IMLiveBroadcastMenuView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    public IMLiveBroadcastMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public IMLiveBroadcastMenuView(Context context) {
        super(context);
        init(context, null);
    }

    private void init(Context context, AttributeSet attrs) {
        this.context = context;
        layoutInflater = LayoutInflater.from(context);
        layoutInflater.inflate(ImResources.LayoutResources.im_new_livebroadcast_menu, this);
        menuInputView = findViewById(ImResources.IdResources.menu_input);
        extendMenuContainer = findViewById(ImResources.IdResources.extend_menu_container);
        emojiconMenuContainer = findViewById(ImResources.IdResources.emojicon_menu_container);
        init();
    }

    private void setUpEmojiconMenu() {
        // Built only once, so a second call to the public init() does not add a second emoji menu
        // to the container.
        if (emojiconMenu == null) {
            emojiconMenu = (EaseEmojiconMenu) layoutInflater.inflate(ImResources.LayoutResources.ease_layout_emojicon_menu, null);

            List<EmojiconGroup> emojiconGroupList = new ArrayList<EmojiconGroup>();
            // A single group of the default emojicons, shown with the ee_1 drawable.
            emojiconGroupList.add(new EmojiconGroup(ImResources.Drawables.ee_1, Arrays.asList(DefaultEmojicons.getEmojicons())));

            ((EaseEmojiconMenu) emojiconMenu).init(emojiconGroupList);
            emojiconMenuContainer.addView(emojiconMenu);
        }

    }

    private void showSoftKeyboard() {
        menuInputView.showKeyboard();
    }

    @Override
    public List<IMTextInsertObject> getInsertTextObjectList() {
        return menuInputView.getInsertTextObjectList();
    }

    @Override
    public void hideExtendMenuContainer() {
        // Closes the keyboard, restores the send or gift slot, then collapses the extend
        // container.
        menuInputView.hideKeyboard();
        menuInputView.reSetView();
        extendMenuContainer.setVisibility(View.GONE);
    }

    @Override
    public void hideKeyboard() {
        menuInputView.hideKeyboard();
    }

    @Override
    public void insertText(String text) {
        // The input view already requests focus on the edit text; this also opens the keyboard.
        menuInputView.insertText(text);
        showSoftKeyboard();
    }

    @Override
    public void insertTextObject(IMTextInsertObject textObject) {
        menuInputView.insertTextObject(textObject);
    }

    @Override
    public void setChatInputMenuListener(OnInputMenuActionListener listener) {
        this.listener = listener;
    }

    public void init() {
        // Must run first, because setUpActionListener registers a listener on emojiconMenu.
        setUpEmojiconMenu();
        setUpActionListener();

    }

    protected void setUpActionListener() {
        menuInputView.setOnLiveBroadcastMenuInputListener(new IMLiveBroadcastMenuInputView.OnLiveBroadcastMenuInputListener() {

            @Override
            public void onSendBtnClicked(String content) {
                if (listener != null) {
                    listener.onSendMessage(content);
                }

            }

            @Override
            public void onButtonGiftClicked() {
                // The panel is collapsed even without a host listener; the dialog is only reached
                // when one is set.
                extendMenuContainer.setVisibility(View.GONE);
                if (listener != null) {
                    // A dialog built earlier keeps the conversation id it was created with; this
                    // id is used only when a new dialog is made.
                    final long conversationId = listener.getConversationId();
                    if (giftPickerView != null) {
                        giftPickerView.show(frgmng, "LiveGiftPickerView");
                        return;
                    }

                    // After a reward, a command message is built from the gift details and sent
                    // through the host when building returns one.
                    giftPickerView = LiveGiftPickerDialog.newInstance(frgmng, LiveGiftPickerDialog.RewardTarget.ofLive(conversationId),
                            (LiveGiftPickerDialog.AwardCallback<RewardLiveRoomResult>) (giftDescription, rewardLiveRoomResult, jsonObject) -> {
                                EMMessage cmdMessage = LiveCmdMessages.sendRewardGift(conversationId, giftDescription, jsonObject);
                                if (cmdMessage != null) {
                                    listener.onSendMessage(cmdMessage);
                                }

                            });
                }

            }

            @Override
            public void onEditTextClicked() {
                extendMenuContainer.setVisibility(View.GONE);
            }

            @Override
            public void onEmojiconBtnClicked() {
                // The emoji button only flips the extend container; the input view has already
                // closed the keyboard and flipped the icon.
                if (extendMenuContainer.getVisibility() == View.VISIBLE) {
                    extendMenuContainer.setVisibility(View.GONE);
                } else {
                    extendMenuContainer.setVisibility(View.VISIBLE);
                }
            }
        });
        emojiconMenu.setEmojiconMenuListener(new EaseEmojiconMenuBase.EaseEmojiconMenuListener() {

            @Override
            public void onExpressionClicked(EaseEmojicon emojicon) {
                // NORMAL emojis become styled text inserted into the field; any other kind is
                // passed to the host as a big expression.
                if (emojicon.getKind() == EaseEmojicon.Type.NORMAL) {
                    if (emojicon.getText() != null) {
                        menuInputView.onEmojiconInputEvent(EaseSmileUtils.getSmiledText(context, emojicon.getText()));
                    }
                } else {
                    listener.onBigExpressionClicked(emojicon);
                }
            }

            @Override
            public void onDeleteImageClicked() {
                // Forwards the emoji panel's delete key as one backspace in the field.
                menuInputView.onEmojiconDeleteEvent();
            }

        });


    }
}
