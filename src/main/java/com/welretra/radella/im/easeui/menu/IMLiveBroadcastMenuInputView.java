/*
 * A compact input bar for a live-broadcast chat, with an edit text, an emoji toggle and one button
 * slot that shows the gift button while the text is empty and the send button once there is text.
 * init inflates the layout, wires the click, focus and text-change handlers, then calls reSetView
 * so the slot matches the current text. Clicks are routed by view id through onClick and forwarded
 * to an OnLiveBroadcastMenuInputListener; without one, send does nothing and an edit-text click
 * does not open the keyboard. Emoji input and deletion come in from outside through
 * onEmojiconInputEvent and onEmojiconDeleteEvent.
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
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.bumptech.glide.load.DecodeFormat;
import com.sytavik.welretra.lib.GlideHelper;
import com.welretra.radella.im.ImResources;
import com.welretra.radella.im.chatmedia.ClickTracker;
import com.welretra.radella.im.widget.IMEditText;
import com.welretra.radella.im.widget.IMEmojiTextInsertObject;
import com.welretra.radella.im.widget.IMTextInsertObject;

import java.util.List;

public class IMLiveBroadcastMenuInputView extends RelativeLayout implements View.OnClickListener {

    private IMEditText editText;
    private RelativeLayout edittext_layout;
    private View buttonSend;
    private ImageView faceNormal;
    private ImageView faceChecked;
    private RelativeLayout faceLayout;
    private ImageView buttonGift;
    private View inputActionLayout;
    /**
     * Line limit checked after every text change; each change that leaves more lines than this
     * deletes the last 50 characters.
     */
    private int MAX_LINES = 100;

    private void init(Context context, AttributeSet attrs) {
        LayoutInflater.from(context).inflate(ImResources.LayoutResources.im_new_livebroadcast_menu_input, this);
        editText = findViewById(ImResources.IdResources.et_sendmessage);
        edittext_layout = findViewById(ImResources.IdResources.edittext_layout);
        buttonSend = findViewById(ImResources.IdResources.btn_send);
        faceNormal = findViewById(ImResources.IdResources.iv_face_normal);
        faceChecked = findViewById(ImResources.IdResources.iv_face_checked);
        faceLayout = findViewById(ImResources.IdResources.rl_face);
        buttonGift = findViewById(ImResources.IdResources.btn_gift);

        GlideHelper.with(this).load(ImResources.Mipmaps.im_live_gift_icon).format(DecodeFormat.PREFER_ARGB_8888).into(buttonGift);

        edittext_layout.setBackgroundResource(ImResources.Drawables.ease_input_bar_bg_normal);

        inputActionLayout = findViewById(ImResources.IdResources.input_action_layout);
        buttonSend.setOnClickListener(this);
        buttonGift.setOnClickListener(this);
        faceLayout.setOnClickListener(this);
        editText.setOnClickListener(this);
        // Focus is requested before the focus listener is registered, so this first focus does not
        // run it and the bar keeps the normal background set above.
        editText.requestFocus();
        editText.setOnFocusChangeListener(new OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Gaining focus always resets the emoji toggle to its normal icon and highlights
                // the bar; losing focus only restores the normal background.
                if (hasFocus) {
                    showNormalFaceImage();
                    edittext_layout.setBackgroundResource(ImResources.Drawables.ease_input_bar_bg_active);

                } else {
                    edittext_layout.setBackgroundResource(ImResources.Drawables.ease_input_bar_bg_normal);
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
                // For example, with 101 lines and 3000 characters, characters 2950 to 2999 are
                // removed; text of 50 characters or fewer is left as is even when over the limit.
                if (editText.getLineCount() > MAX_LINES) {
                    int selEndIndex = editable.length();
                    if (selEndIndex > 50) {
                        editable.delete(selEndIndex - 50, selEndIndex);
                    }
                }
                // Keeps the button slot in step with the text: any character shows send, an empty
                // field shows gift.
                if (editText.getText().length() > 0) {
                    buttonGift.setVisibility(GONE);
                    buttonSend.setVisibility(VISIBLE);
                } else {
                    buttonGift.setVisibility(VISIBLE);
                    buttonSend.setVisibility(GONE);
                }
            }
        });
        // Sets the initial slot state, since the watcher has not run yet for any existing text.
        reSetView();
    }

    public IMLiveBroadcastMenuInputView(Context context) {
        super(context);
        init(context, null);
    }

    /**
     * Delegates with a default style of 0 so init runs once, through the three-argument
     * constructor.
     */
    public IMLiveBroadcastMenuInputView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IMLiveBroadcastMenuInputView(Context context, AttributeSet attrs,
                                        int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void showNormalFaceImage() {
        faceNormal.setVisibility(View.VISIBLE);
        faceChecked.setVisibility(View.GONE);
    }

    private void showSelectedFaceImage() {
        faceNormal.setVisibility(View.GONE);
        faceChecked.setVisibility(View.VISIBLE);

        // Focus returns to the edit text after 500 ms; if it had lost focus by then, regaining it
        // runs the focus listener, which switches the toggle back to the normal icon.
        editText.postDelayed(new Runnable() {
            @Override
            public void run() {
                editText.requestFocus();
            }
        }, 500);
    }

    /**
     * Passes through whatever insert objects IMEditText currently holds.
     */
    public List<IMTextInsertObject> getInsertTextObjectList() {
        return editText.getObjects();
    }

    public void hideKeyboard() {
        ClickTracker.hide(editText);
    }

    public void insertText(String text) {
        // append adds the text at the end of the field, not at the cursor.
        editText.append(text);
        editText.requestFocus();
    }

    public void insertTextObject(IMTextInsertObject textObject) {
        // Unlike insertText, this also opens the keyboard after placing the object.
        editText.setObject(textObject);
        showKeyboard();
    }

    private OnLiveBroadcastMenuInputListener listener;

    @Override
    public void onClick(View v) {
        // One listener serves all four clickable views, so the branch is chosen by view id.
        int i = v.getId();
        if (i == ImResources.IdResources.btn_send) {
            // send message
            if (listener != null) {

                String content = editText.getText().toString();
                // Whitespace-only input shows a toast and keeps the field; otherwise the untrimmed
                // text is handed over and the field is cleared.
                if (TextUtils.isEmpty(content.trim())) {
                    Toast.makeText(v.getContext(), ImResources.StringResources.im_message_empty_tips, Toast.LENGTH_SHORT).show();
                } else {
                    listener.onSendBtnClicked(content);
                    editText.setText("");
                }
            }
        } else if (i == ImResources.IdResources.btn_gift) {
            // The gift slot is forced on here whatever the text, and the keyboard is closed before
            // the host is told.
            buttonGift.setVisibility(VISIBLE);
            buttonSend.setVisibility(GONE);
            hideKeyboard();
            if (listener != null)
                listener.onButtonGiftClicked();

        } else if (i == ImResources.IdResources.et_sendmessage) {
            // Repeats the reSetView slot logic, highlights the bar and resets the emoji toggle;
            // the keyboard opens only when a listener is set.
            edittext_layout.setBackgroundResource(ImResources.Drawables.ease_input_bar_bg_active);
            if (editText.getText().length() > 0) {
                buttonSend.setVisibility(View.VISIBLE);
                buttonGift.setVisibility(GONE);
            } else {
                buttonSend.setVisibility(GONE);
                buttonGift.setVisibility(VISIBLE);
            }
            faceNormal.setVisibility(View.VISIBLE);
            faceChecked.setVisibility(View.GONE);
            if (listener != null) {
                listener.onEditTextClicked();
                showKeyboard();
            }
        } else if (i == ImResources.IdResources.rl_face) {
            // The keyboard closes before the toggle flips, so the host can show the emoji panel in
            // its place.
            hideKeyboard();
            toggleFaceImage();
            if (listener != null) {
                listener.onEmojiconBtnClicked();
            }
        }
    }

    public void onEmojiconDeleteEvent() {
        if (!TextUtils.isEmpty(editText.getText())) {
            // A synthetic DEL key event makes the edit text behave as if backspace were pressed;
            // an empty field is skipped.
            KeyEvent event = new KeyEvent(0, 0, 0, KeyEvent.KEYCODE_DEL, 0, 0, 0, 0, KeyEvent.KEYCODE_ENDCALL);
            editText.dispatchKeyEvent(event);
        }

    }

    /**
     * input emojicon
     *
     * @param emojiContent 带格式的表情文字
     */
    public void onEmojiconInputEvent(Spannable emojiContent) {
        IMTextInsertObject emojiObj = new IMEmojiTextInsertObject();
        // Empty start and end rules make the emoji an insert object with no surrounding markers.
        emojiObj.setStartRule("");
        emojiObj.setEndRule("");
        emojiObj.setObjectText(emojiContent);
        editText.setObject(emojiObj);
    }

    /**
     * Shows the edit area and picks send or gift from the current text length, as the text watcher
     * does.
     */
    public void reSetView() {
        edittext_layout.setVisibility(View.VISIBLE);
        if (editText.getText().length() > 0) {
            buttonSend.setVisibility(View.VISIBLE);
            buttonGift.setVisibility(GONE);
        } else {
            buttonSend.setVisibility(GONE);
            buttonGift.setVisibility(VISIBLE);
        }
    }

    public void setOnLiveBroadcastMenuInputListener(OnLiveBroadcastMenuInputListener listener) {
        this.listener = listener;
    }


    public void showKeyboard() {
        ClickTracker.show(editText);
    }

    /**
     * The toggle state is read from which icon is visible, so no separate flag is kept.
     */
    protected void toggleFaceImage() {
        if (faceNormal.getVisibility() == View.VISIBLE) {
            showSelectedFaceImage();
        } else {
            showNormalFaceImage();
        }
    }

    /**
     * Host-side callbacks fired from onClick; send receives the raw field content.
     */
    public interface OnLiveBroadcastMenuInputListener {

        void onSendBtnClicked(String content);

        void onButtonGiftClicked();

        void onEditTextClicked();

        void onEmojiconBtnClicked();
    }
}
