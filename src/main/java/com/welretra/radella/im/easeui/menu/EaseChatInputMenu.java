/*
 * Inflates the input layout, fills the emoji panel with one group of the default emoji, and wires
 * each button to a few view-state helpers. Typing drives updateSendButton, which swaps the send
 * and more buttons. The face and more buttons share panelContainer through togglePanel, which
 * shows one panel and hides the other. Text reaches the listener only through send, big
 * expressions through onBigExpressionClicked, and press-to-speak touches are forwarded raw; each
 * of these listener calls is skipped while no listener is set. The more button stays hidden until
 * initExtendMenu is called.
 */
package com.welretra.radella.im.easeui.menu;

import android.content.Context;
import android.text.Editable;
import android.text.Spannable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.welretra.radella.im.ImResources;
import com.welretra.radella.im.R;
import com.welretra.radella.im.chatmedia.ClickTracker;
import com.welretra.radella.im.easeui.utils.EaseSmileUtils;
import com.welretra.radella.im.emojicon.DefaultEmojicons;
import com.welretra.radella.im.emojicon.EaseEmojicon;
import com.welretra.radella.im.emojicon.EmojiconGroup;
import com.welretra.radella.im.widget.IMEditText;
import com.welretra.radella.im.widget.IMEmojiTextInsertObject;
import com.welretra.radella.im.widget.IMTextInsertObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The one-to-one and group chat input: a text field with send, a switch to press-to-speak voice,
 * the emoji panel and the grid of extra actions. What the user sends goes to the
 * OnInputMenuActionListener.
 */
public class EaseChatInputMenu extends LinearLayout implements IIputMenuHolder {

    private IMEditText editText;
    private View voiceModeButton;
    private View pressToSpeakButton;
    private View faceButton;
    private View moreButton;
    private View sendButton;
    private FrameLayout panelContainer;
    private EaseChatExtendMenu extendMenu;
    private FrameLayout emojiconMenuContainer;
    private EaseEmojiconMenu emojiconMenu;
    private OnInputMenuActionListener listener;
    private boolean extendMenuReady;

    public EaseChatInputMenu(Context context) {
        super(context);
        init(context);
    }

    public EaseChatInputMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.ease_widget_chat_input_menu, this);
        editText = findViewById(R.id.et_sendmessage);
        voiceModeButton = findViewById(R.id.btn_set_mode_voice);
        pressToSpeakButton = findViewById(R.id.btn_press_to_speak);
        faceButton = findViewById(R.id.iv_face);
        moreButton = findViewById(R.id.btn_more);
        sendButton = findViewById(R.id.btn_send);
        panelContainer = findViewById(R.id.extend_menu_container);
        extendMenu = findViewById(R.id.extend_menu);
        emojiconMenuContainer = findViewById(R.id.emojicon_menu_container);

        emojiconMenu = new EaseEmojiconMenu(context);
        List<EmojiconGroup> groups = new ArrayList<>();
        groups.add(new EmojiconGroup(ImResources.Drawables.ee_1, Arrays.asList(DefaultEmojicons.getAll())));
        emojiconMenu.init(groups);
        emojiconMenuContainer.addView(emojiconMenu);
        emojiconMenu.setEmojiconMenuListener(new EaseEmojiconMenuBase.EaseEmojiconMenuListener() {
            @Override
            public void onExpressionClicked(EaseEmojicon emojicon) {
                // Normal emoji go into the text; any other kind is sent as a big expression.
                if (emojicon.getKind() == EaseEmojicon.Type.NORMAL || emojicon.getKind() == null) {
                    // A null kind counts as normal, and a normal emoji without text is ignored
                    // rather than inserted.
                    if (emojicon.getText() != null) {
                        insertEmoji(EaseSmileUtils.getSmiledText(getContext(), emojicon.getText()));
                    }
                } else if (listener != null) {
                    listener.onBigExpressionClicked(emojicon);
                }
            }

            @Override
            public void onDeleteImageClicked() {
                // The delete key is sent to the field as a DEL key press, so the field handles it
                // like a keyboard backspace; with an empty field nothing is sent.
                if (!TextUtils.isEmpty(editText.getText())) {
                    editText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
                }
            }
        });

        editText.setImTextWatcher(new IMEditText.IMTextWatcher() {
            @Override
            public void imBeforeTextChanged(CharSequence sequence, int start, int count, int after) {
            }

            @Override
            public void imOnTextChanged(CharSequence sequence, int start, int before, int count) {
            }

            @Override
            public void imAfterTextChanged(Editable editable) {
                // Runs after every edit, so the send button appears with the first character and
                // disappears when the field becomes empty.
                updateSendButton();
            }
        });
        // Tapping the field to type closes any open panel.
        editText.setOnClickListener(v -> hideExtendMenuContainer());
        sendButton.setOnClickListener(v -> send());
        // Toggles: if the press-to-speak button is visible, this goes back to text mode, else to
        // voice mode.
        voiceModeButton.setOnClickListener(v -> setVoiceMode(pressToSpeakButton.getVisibility() != VISIBLE));
        // Returning the listener's result lets it consume the touch; with no listener the touch is
        // not consumed.
        pressToSpeakButton.setOnTouchListener((v, event) -> listener != null && listener.onPressToSpeakBtnTouch(v, event));
        faceButton.setOnClickListener(v -> togglePanel(emojiconMenuContainer, extendMenu));
        moreButton.setOnClickListener(v -> togglePanel(extendMenu, emojiconMenuContainer));
        // Sets the buttons for the field's initial content before any text watcher call.
        updateSendButton();
    }

    /** Shows the extra-actions button once the items are registered. */
    public void initExtendMenu() {
        extendMenuReady = true;
        updateSendButton();
    }

    public void registerExtendMenuItem(int nameRes, int drawableRes, int itemId,
                                       EaseChatExtendMenu.EaseChatExtendMenuItemClickListener listener) {
        extendMenu.registerMenuItem(nameRes, drawableRes, itemId, listener);
    }

    public EaseEmojiconMenuBase getEmojiconMenu() {
        return emojiconMenu;
    }

    public EaseChatExtendMenu getExtendMenu() {
        return extendMenu;
    }

    private void send() {
        String content = editText.getText().toString();
        // Text that is only whitespace is refused with a toast and left in the field. Otherwise
        // the untrimmed text is sent and the field is cleared, even when no listener is set.
        if (TextUtils.isEmpty(content.trim())) {
            Toast.makeText(getContext(), ImResources.StringResources.im_message_empty_tips, Toast.LENGTH_SHORT).show();
            return;
        }
        if (listener != null) {
            listener.onSendMessage(content);
        }
        editText.setText("");
    }

    /**
     * Voice mode hides the text field, which makes updateSendButton hide send even if text
     * remains. The text is kept and comes back when switching to text mode.
     */
    private void setVoiceMode(boolean voice) {
        hideExtendMenuContainer();
        hideKeyboard();
        pressToSpeakButton.setVisibility(voice ? VISIBLE : GONE);
        editText.setVisibility(voice ? GONE : VISIBLE);
        updateSendButton();
    }

    private void togglePanel(View show, View other) {
        // The tap closes the panel only when the container is open and already showing this same
        // panel. For example, with emoji open, tapping more switches to the action grid instead of
        // closing.
        boolean open = panelContainer.getVisibility() == VISIBLE && show.getVisibility() == VISIBLE;
        if (open) {
            hideExtendMenuContainer();
            return;
        }
        hideKeyboard();
        // Emoji need the text field, so opening them leaves voice mode, while the action grid can
        // open in voice mode. setVoiceMode hides all panels, and the lines below show the chosen
        // one again.
        if (pressToSpeakButton.getVisibility() == VISIBLE && show == emojiconMenuContainer) {
            setVoiceMode(false);
        }
        other.setVisibility(GONE);
        show.setVisibility(VISIBLE);
        panelContainer.setVisibility(VISIBLE);
    }

    private void updateSendButton() {
        // Send shows only for a visible, non-empty field. More shows only when send is hidden and
        // the extend menu is ready, so the two never appear together.
        boolean hasText = editText.getVisibility() == VISIBLE && editText.getText().length() > 0;
        sendButton.setVisibility(hasText ? VISIBLE : GONE);
        moreButton.setVisibility(!hasText && extendMenuReady ? VISIBLE : GONE);
    }

    private void insertEmoji(Spannable emoji) {
        IMTextInsertObject emojiObj = new IMEmojiTextInsertObject();
        emojiObj.setStartRule("");
        emojiObj.setEndRule("");
        emojiObj.setObjectText(emoji);
        editText.setObject(emojiObj);
    }

    @Override
    public List<IMTextInsertObject> getInsertTextObjectList() {
        return editText.getObjects();
    }

    @Override
    public void hideExtendMenuContainer() {
        extendMenu.setVisibility(GONE);
        emojiconMenuContainer.setVisibility(GONE);
        panelContainer.setVisibility(GONE);
    }

    @Override
    public void hideKeyboard() {
        ClickTracker.hide(editText);
    }

    @Override
    public void insertText(String text) {
        // Leaves voice mode first so the appended text lands in a visible field, then focuses the
        // field and shows the keyboard.
        setVoiceMode(false);
        editText.append(text);
        editText.requestFocus();
        ClickTracker.show(editText);
    }

    @Override
    public void insertTextObject(IMTextInsertObject textObject) {
        // Works like insertText, except the object goes in through setObject rather than append.
        setVoiceMode(false);
        editText.setObject(textObject);
        ClickTracker.show(editText);
    }

    @Override
    public void setChatInputMenuListener(OnInputMenuActionListener listener) {
        this.listener = listener;
    }
}
