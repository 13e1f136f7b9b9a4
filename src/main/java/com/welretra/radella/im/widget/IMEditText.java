/*
 * An edit box that inserts tagged text objects at the cursor and keeps each one behaving as a
 * single unit. setObject wraps an object's text in its start and end rules, records it in
 * mRObjectsList and inserts it. After each text change, the first occurrence of every recorded
 * text is recoloured. A key listener and a wrapped input connection make backspace remove a whole
 * object and turn paste into emoji-aware insertion. onSelectionChanged pushes the cursor out of an
 * object, getObjects hands back copies without the rules, and callers can observe edits through
 * IMTextWatcher.
 */
package com.welretra.radella.im.widget;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;

import androidx.appcompat.widget.AppCompatEditText;

import com.welretra.radella.im.easeui.utils.EaseSmileUtils;
import com.welretra.radella.im.ImResources;

import java.util.ArrayList;
import java.util.List;

public class IMEditText extends AppCompatEditText {

    /**
     * Default ARGB colours, used when the layout sets no attribute: opaque black for object text
     * and fully transparent for the background.
     */
    private static final int FOREGROUND_COLOR = 0xff000000;
    private static final int BACKGROUND_COLOR = 0x00000000;

    private int mForegroundColor;
    private int mBackgroundColor;
    /**
     * Kept in a field so MyInputConnection can run the same listener for events from the keyboard.
     */
    private View.OnKeyListener onKeyListener;
    /**
     * Objects whose decorated text is currently in the box, in insertion order. The backspace scan
     * searches for each one after the previous match, so this order is taken to follow the text.
     */
    private List<IMTextInsertObject> mRObjectsList;

    private IMTextWatcher imTextWatcher;
    private IMEditText imEditText;

    public IMEditText(Context context) {
        this(context, null);
    }

    public IMEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        mForegroundColor = FOREGROUND_COLOR;
        mBackgroundColor = BACKGROUND_COLOR;
        mRObjectsList = new ArrayList<>();
        imEditText = this;
        setUpOnKeyListener();

        // Colours set in XML override the defaults assigned above; recycle hands the array back,
        // so all reads must come before it.
        TypedArray ta = context.obtainStyledAttributes(attrs, ImResources.Styleables.IMEditText);
        mBackgroundColor = ta.getColor(ImResources.Styleables.IMEditText_object_background_color, BACKGROUND_COLOR);
        mForegroundColor = ta.getColor(ImResources.Styleables.IMEditText_object_foreground_color, FOREGROUND_COLOR);
        ta.recycle();

        initView();
    }

    /**
     * Inserts at the cursor and then moves the cursor to where the selection lands after the
     * insert; with no cursor (start below zero) the text is dropped.
     */
    private void appendText(CharSequence text) {
        int start = getSelectionStart();
        Editable editable = getText();
        String string = "";
        if (start >= 0) {
            editable.insert(start, text);
            editable.insert(getSelectionStart(), string);
            setSelection(getSelectionStart());
        }
    }


    /**
     * Forwards every text callback to imTextWatcher when one is set. In afterTextChanged the
     * objects are recoloured first, so the outside watcher already sees the colours.
     */
    private void initView() {

        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                if (imTextWatcher != null) {
                    imTextWatcher.imBeforeTextChanged(s, start, count, after);
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (imTextWatcher != null) {
                    imTextWatcher.imOnTextChanged(s, start, before, count);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                refreshEditTextUI(s.toString());
                if (imTextWatcher != null) {
                    imTextWatcher.imAfterTextChanged(s);
                }
            }
        });

    }

    private void refreshEditTextUI(String editTextContent) {

        if (mRObjectsList.size() == 0) {
            return;
        }
        if (TextUtils.isEmpty(editTextContent)) {
            mRObjectsList.clear();
            return;
        }
        ForegroundColorSpan foregroundColorSpan = null;
        Editable editable = getText();
        for (int i = 0; i < mRObjectsList.size(); i++) {
            IMTextInsertObject object = mRObjectsList.get(i);
            CharSequence searchChar = object.getObjectText();

            int startIndex = editTextContent.indexOf(searchChar.toString());
            if (startIndex != -1) {
                foregroundColorSpan = new ForegroundColorSpan(mForegroundColor);
                editable.setSpan(foregroundColorSpan, startIndex, startIndex + searchChar.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
    }

    private void setUpOnKeyListener() {
        onKeyListener = new OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Backspace is handled only on key down; key up reaches the final return false and
                // gets default handling.
                if (keyCode == KeyEvent.KEYCODE_DEL) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        Editable editable = getText();
                        int startLength = getSelectionStart();
                        int endLength = getSelectionEnd();

                        // With a range selected, any object whose text equals the selection
                        // exactly stops being tracked, and returning false lets the normal
                        // deletion remove the range.
                        if (startLength != endLength) {
                            String select_str = getText().toString().substring(startLength, endLength);
                            for (int i = 0; i < mRObjectsList.size(); i++) {
                                IMTextInsertObject item = mRObjectsList.get(i);
                                CharSequence searchChar = item.getObjectText();
                                if (select_str.equals(searchChar.toString())) {
                                    mRObjectsList.remove(item);
                                }
                            }
                            return false;
                        }

                        int lastIndex = 0;
                        for (int i = 0; i < mRObjectsList.size(); i++) {
                            IMTextInsertObject item = mRObjectsList.get(i);
                            CharSequence searchChar = item.getObjectText();
                            int nFindStartIndex = getText().toString().indexOf(searchChar.toString(), lastIndex);
                            int nFindEndIndex = nFindStartIndex + searchChar.length();
                            if (nFindStartIndex == -1)
                                continue;
                            lastIndex = nFindEndIndex;

                            // This matches when the cursor is past an object's first character, up
                            // to right behind its last one. Example: "@Ann" at 3..7 with the
                            // cursor at 7 deletes 3..7, puts the cursor at 3 and consumes the key.
                            // With the cursor at 3, an ordinary backspace removes the character
                            // before it.
                            if (startLength != 0 && startLength > nFindStartIndex && startLength <= nFindEndIndex) {
                                mRObjectsList.remove(item);

                                editable.delete(nFindStartIndex, nFindStartIndex + searchChar.length());
                                setSelection(nFindStartIndex);
                                return true;
                            }
                        }
                    }
                } else if (keyCode == KeyEvent.KEYCODE_PASTE) {
                    // Paste is consumed on key up as well, so the default paste never runs. On key
                    // down, the first clip item is coerced to text, turned into emoji spans and
                    // inserted at the cursor.
                    ClipboardManager clipboard = (ClipboardManager) IMEditText.this.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clip = clipboard != null ? clipboard.getPrimaryClip() : null;
                    if (event.getAction() == KeyEvent.ACTION_DOWN && clip != null && clip.getItemCount() > 0) {
                        appendText(EaseSmileUtils.getSmiledText(IMEditText.this.getContext(), clip.getItemAt(0).coerceToText(IMEditText.this.getContext())));
                    }
                    return true;
                }
                return false;
            }
        };
        setOnKeyListener(onKeyListener);
    }

    public IMTextWatcher getImTextWatcher() {
        return this.imTextWatcher;
    }

    /**
     * Copies of the tracked objects with the rules stripped from their text; the tracked objects
     * keep their decorated text for later lookups.
     */
    public List<IMTextInsertObject> getObjects() {
        List<IMTextInsertObject> list = new ArrayList<>();
        if (mRObjectsList != null && mRObjectsList.size() > 0) {
            for (int i = 0; i < mRObjectsList.size(); i++) {
                IMTextInsertObject object = mRObjectsList.get(i).clone();
                String objectText = object.getObjectText().toString();
                CharSequence startRule = object.getStartRule();
                CharSequence endRule = object.getEndRule();
                // String.replace removes every occurrence of a rule, also inside the text.
                // Example: start rule "@", end rule " " and text "@Ann " give "Ann".
                objectText = objectText.replace(startRule, "");
                objectText = objectText.replace(endRule, "");
                object.setObjectText(objectText);
                list.add(object);
            }
        }
        return list;
    }

    public void setImTextWatcher(IMTextWatcher imTextWatcher) {
        this.imTextWatcher = imTextWatcher;
    }

    /**
     * Ignores null objects and objects with empty text. The caller's object is changed in place:
     * its text becomes start rule plus text plus end rule, and that same object is the one
     * tracked.
     */
    public void setObject(IMTextInsertObject object) {
        if (object == null) {
            return;
        }
        CharSequence startRule = object.getStartRule();
        CharSequence objectText = object.getObjectText();
        CharSequence endRule = object.getEndRule();

        if (TextUtils.isEmpty(objectText)) {
            return;
        }

        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(startRule);
        builder.append(objectText);
        builder.append(endRule);
        CharSequence charSequence = builder.subSequence(0, builder.length());
        object.setObjectText(charSequence);
        // Recorded before the insert, so the afterTextChanged raised by the insert already colours
        // it.
        mRObjectsList.add(object);
        appendText(charSequence);
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        return new MyInputConnection(super.onCreateInputConnection(outAttrs), true);
    }

    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
        super.onSelectionChanged(selStart, selEnd);
        if (mRObjectsList == null || mRObjectsList.size() == 0) {
            return;
        }

        for (int i = 0; i < mRObjectsList.size(); i++) {
            IMTextInsertObject item = mRObjectsList.get(i);
            CharSequence searchObject = item.getObjectText();
            int nStart = getText().toString().indexOf(searchObject.toString());
            int nEnd = nStart + searchObject.length();
            if (nStart == -1)
                continue;
            if (selStart > nStart && selStart < nEnd) {
                setSelection(nEnd);
            }
        }
    }

    private class MyInputConnection extends InputConnectionWrapper {

        public MyInputConnection(InputConnection target, boolean mutable) {
            super(target, mutable);
        }

        @Override
        public boolean deleteSurroundingText(int beforeLength, int afterLength) {
            // A single-character backspace becomes a DEL down and up pair. If the down event
            // returns false, the up is not sent, and the result is true only when both succeed.
            if (beforeLength == 1 && afterLength == 0) {
                return sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL)) &&
                        sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
            }
            return super.deleteSurroundingText(beforeLength, afterLength);
        }

        @Override
        public boolean sendKeyEvent(KeyEvent event) {
            // Every event goes to the view's key listener first; only events it does not consume
            // reach the wrapped connection.
            boolean res = imEditText.onKeyListener.onKey(imEditText, event.getKeyCode(), event);
            if (res) {
                return res;
            }

            return super.sendKeyEvent(event);
        }
    }

    /**
     * Mirrors TextWatcher for callers; imAfterTextChanged fires after the objects have been
     * recoloured.
     */
    public interface IMTextWatcher {
        void imOnTextChanged(CharSequence s, int start, int before, int count);

        void imBeforeTextChanged(CharSequence s, int start, int count, int after);

        void imAfterTextChanged(Editable editable);
    }
}
