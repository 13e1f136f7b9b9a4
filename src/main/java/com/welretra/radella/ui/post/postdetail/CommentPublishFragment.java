/*
 * Bottom dialog where the user writes a comment on a post, or a reply when newInstance is given a
 * PostCommentInfo. bindView runs initViews, which reads the arguments and wires the editor, before
 * initViewModel, which needs those ids. Each edit is checked to keep a 280-character limit, update
 * the remaining count, drop mentions whose text was deleted, and open the contact picker when a
 * single "@" is typed. Picked contacts return through onActivityResult and are inserted as image
 * spans. submitComment validates the text and passes it with the mention list to
 * CommentPublishViewModel. Its LiveData result closes the dialog on success or shows a toast on
 * error, and the CommentPublishCallback is told the outcome either way.
 */
package com.welretra.radella.ui.post.postdetail;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.sytavik.welretra.lib.ui.LoginGuardActivity;
import com.sytavik.welretra.model.Resource;
import com.sytavik.welretra.model.Status;
import com.sytavik.welretra.protocol.model.WelretraContactUser;
import com.sytavik.welretra.protocol.model.PostCommentInfo;
import com.sytavik.welretra.protocol.model.QuoteInfo;
import com.welretra.radella.R;
import com.welretra.radella.im.contacts.ContactChoiceModeActivity;
import com.welretra.radella.util.TextBadgeFactory;

import me.shaohui.bottomdialog.BaseBottomDialog;

import java.util.ArrayList;
import java.util.List;

public class CommentPublishFragment extends BaseBottomDialog {

    /**
     * Request code for the contact picker; onActivityResult only accepts
     * results carrying this code.
     */
    protected static final int REQUEST_CODE_CONTACTS = 123;
    /**
     * Argument keys written by newInstance and read back in readArguments.
     */
    private static final String POSTER_USER_ID = "posterUserId";
    private static final String POST_ID = "postId";
    private static final String POST_COMMENT_INFO = "postCommentInfo";
    /**
     * Root of the dialog layout, stored by bindView before initViews looks up views in it.
     */
    private View rootView;

    private EditText commentEdit;
    private Button publishButton;
    private TextView inputCountView;
    private TextView totalCountView;

    private CommentPublishViewModel viewModel;

    /**
     * The comment being replied to, or null when commenting on the post itself.
     */
    private PostCommentInfo postCommentInfo;
    private long postId;
    private long posterUserId;

    /**
     * Cursor positions around the latest edit: cursorStart is taken before a change (and on focus
     * or trim), cursorEnd after it; their difference is the number of characters just inserted at
     * the cursor.
     */
    private int cursorEnd;
    private int cursorStart;

    /**
     * onPublishStart fires when a valid comment is submitted; onPublishResult fires once the
     * ViewModel reports success, with the new comment, or error, with null.
     */
    public interface CommentPublishCallback {
        void onPublishStart();

        void onPublishResult(boolean success, PostCommentInfo info);
    }

    private CommentPublishCallback callback;

    /**
     * Passing null for postCommentInfo leaves the key out, so readArguments gets null and the
     * dialog comments on the post.
     */
    public static CommentPublishFragment newInstance(long postId, long posterUserId, PostCommentInfo postCommentInfo) {
        CommentPublishFragment fragment = new CommentPublishFragment();
        Bundle arg = new Bundle();
        arg.putLong(POST_ID, postId);
        arg.putLong(POSTER_USER_ID, posterUserId);
        if (postCommentInfo != null) arg.putParcelable(POST_COMMENT_INFO, postCommentInfo);
        fragment.setArguments(arg);

        return fragment;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.comment_publish_menu;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The Handler binds to the calling thread's looper, so showKeyboard runs on that thread
        // 100 ms after onResume returns.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                showKeyboard();
            }
        }, 100);
    }

    @Override
    public void dismiss() {
        // The keyboard is hidden before super.dismiss() runs, while commentEdit still has its
        // window token.
        hideKeyboard();
        super.dismiss();
    }

    /**
     * initViews must run first, since it reads the arguments that initViewModel passes on and
     * creates the edit text whose hint initViewModel sets.
     */
    @Override
    public void bindView(View view) {
        rootView = view;
        initViews();
        initViewModel();
    }

    public void initViewModel() {
        // Scoped to this fragment, so the ViewModel and its result LiveData last as long as the
        // fragment.
        viewModel = ViewModelProviders.of(this).get(CommentPublishViewModel.class);
        viewModel.setPostIds(postId, posterUserId);

        observePublishResult();

        // A reply shows a hint formatted with the nickname of the comment being replied to.
        if (postCommentInfo == null) {
            commentEdit.setHint(R.string.comment_post_publish_hint);
        } else {
            commentEdit.setHint(getActivity().getResources().getString(R.string.comment_comment_publish_hint, postCommentInfo.nickname));
        }
    }

    private void observePublishResult() {
        viewModel.getPublishResult().observe(this, new Observer<Resource<PostCommentInfo>>() {
            @Override
            public void onChanged(@Nullable Resource<PostCommentInfo> resource) {
                // Any settled result, success or error, ends the progress shown by submitComment
                // and hides the keyboard; LOADING leaves both in place. The host activity must be
                // a LoginGuardActivity for this cast.
                if (resource != null && resource.status != Status.LOADING) {
                    ((LoginGuardActivity) getActivity()).hideProgress();
                    hideKeyboard();
                }

                // Success hands the new comment to the callback before closing the dialog; error
                // keeps the dialog open with the text, showing the server's message or a default
                // one.
                if (resource != null && resource.status == Status.SUCCESS) {
                    if (callback != null) callback.onPublishResult(true, resource.data);
                    dismiss();
                } else if (resource != null && resource.status == Status.ERROR) {
                    if (!TextUtils.isEmpty(resource.message)) {
                        Toast.makeText(getContext(), resource.message, Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(getContext(), R.string.comment_post_fail, Toast.LENGTH_LONG).show();
                    }
                    if (callback != null) callback.onPublishResult(false, null);
                }
            }
        });
    }

    public void initViews() {
        readArguments();

        commentEdit = rootView.findViewById(R.id.comment_edit);
        commentEdit.setLongClickable(true);
        // Each edit passes through this watcher: beforeTextChanged and onTextChanged record the
        // cursor, then afterTextChanged prunes mentions, handles a typed "@", trims and updates
        // the counter.
        commentEdit.addTextChangedListener(new TextWatcher() {
            /**
             * Used to hold text before editing operation.
             */
            private String previousText;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                previousText = s.toString();
                cursorStart = commentEdit.getSelectionStart();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                cursorEnd = commentEdit.getSelectionStart();
            }

            @Override
            public void afterTextChanged(Editable s) {
                synchronized (s) {

                    // Characters over the 280 limit: 5 for a 285-character text, zero or negative
                    // while within the limit.
                    int offset = s.length() - 280;

                    // Remove stale mentioned users.
                    removeStaleMentions(s);

                    // @ Button operation handling
                    boolean isAtHandled = handleAtTrigger(offset, cursorEnd - cursorStart, s);
                    // When a typed "@" was taken over, the rest is skipped because the text has
                    // just been changed again.
                    if (isAtHandled) {
                        return;
                    }

                    // Trimming the string longer than the limit
                    trimToLimit(offset);

                    // Update text length indicator
                    updateCounter(commentEdit.getText());

                    // Update cursor
                    cursorEnd = commentEdit.getSelectionStart();
                }
            }
        });

        // Gives cursorStart a value from the focused field before any edit.
        commentEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    cursorStart = commentEdit.getSelectionStart();
                }
            }
        });
        // Focus is requested so typing goes into the comment field once the keyboard opens.
        commentEdit.requestFocus();

        rootView.findViewById(R.id.add_contacts).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the contact picker with this fragment as the result target, so picked
                // users come back through onActivityResult under REQUEST_CODE_CONTACTS;
                // handleAtTrigger also opens it by clicking this view.
                ContactChoiceModeActivity.start(CommentPublishFragment.this, getActivity().getString(R.string.post_tips_contacts), 2, REQUEST_CODE_CONTACTS);
            }
        });

        publishButton = rootView.findViewById(R.id.publishcomment);
        publishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitComment();
            }
        });
        inputCountView = rootView.findViewById(R.id.input_textview);
        totalCountView = rootView.findViewById(R.id.total_textview);
    }

    private void updateCounter(Editable s) {
        if (null != inputCountView) {
            // Shows how many characters remain of 280: 250 typed shows "30/280"; anything over the
            // limit shows "0/280" and sets the selected state.
            int length = 280 - s.length();
            if (length >= 0) {
                inputCountView.setText(length + "/280");
            } else {
                inputCountView.setText("0/280");
            }

            inputCountView.setSelected(length < 0);
        }
    }

    private void trimToLimit(int offset) {
        if (offset > 0) {
            // setText resets the cursor, so the selection end is saved first and restored, clamped
            // to 280: a cursor at 283 in a 285-character text ends at 280.
            int selection = commentEdit.getSelectionEnd();

            // Trim string to 280 chars
            commentEdit.setText(commentEdit.getText().subSequence(0, 280));
            if (selection < 280) {
                commentEdit.setSelection(selection);
                cursorStart = selection;
            } else {
                commentEdit.setSelection(280);
                cursorStart = 280;
            }
        }
    }

    /**
     * A missing comment gives null, and missing ids fall back to 0.
     */
    private void readArguments() {
        postCommentInfo = getArguments().getParcelable(POST_COMMENT_INFO);
        postId = getArguments().getLong(POST_ID, 0);
        posterUserId = getArguments().getLong(POSTER_USER_ID, 0);
    }

    /**
     * Empty text and text over 280 characters are refused with a toast, and nothing is sent.
     */
    private void submitComment() {
        String comment = commentEdit.getText().toString();

        if (TextUtils.isEmpty(comment)) {
            Toast.makeText(getActivity(), R.string.comment_content_null_tips, Toast.LENGTH_LONG).show();
            return;
        }

        if (comment.length() > 280) {
            Toast.makeText(getActivity(), R.string.comment_post_maxlength_tips, Toast.LENGTH_LONG).show();
            return;
        }

        ((LoginGuardActivity) getActivity()).showProgress();
        if (callback != null) {
            callback.onPublishStart();
        }

        // postCommentInfo is null for a top-level comment; the mention list is null when nobody is
        // mentioned.
        viewModel.publishComment(comment, postCommentInfo, buildQuoteList());
    }

    private List<QuoteInfo> buildQuoteList() {
        // Returns null rather than an empty list when there are no mentions; otherwise one
        // QuoteInfo per mentioned user, in the order picked, duplicates included.
        if (mentionedUsers == null || mentionedUsers.isEmpty()) return null;

        List<QuoteInfo> quoteList = new ArrayList<>();
        for (WelretraContactUser contactUser : mentionedUsers) quoteList.add(new QuoteInfo(contactUser.getNickname(), contactUser.getUserid()));
        return quoteList;
    }

    private void hideKeyboard() {
        //发表完毕关闭键盘
        if (getContext() == null) {
            return;
        }
        // isActive is checked before the hide call; commentEdit supplies the window token.
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(commentEdit.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    private void showKeyboard() {
        if (getContext() == null) {
            return;
        }
        InputMethodManager inputManager = (InputMethodManager) commentEdit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // toggleSoftInput flips the keyboard state instead of forcing it open.
        inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    public void toggleKeyboard() {
        InputMethodManager inputManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * Users mentioned in the current text, kept in step by removeStaleMentions on every edit and
     * turned into the QuoteInfo list on submit.
     */
    private List<WelretraContactUser> mentionedUsers = new ArrayList<>();

    public void addMentionedUsers(List<WelretraContactUser> users) {
        // Insert @ span to comment edittext
        if (users != null && !users.isEmpty()) {
            for (WelretraContactUser item : users) {
                // Null entries are skipped; each user is recorded before its text is inserted, so
                // the insert's own text change finds "@nickname" present and keeps the user.
                if (item == null) continue;
                mentionedUsers.add(item);
                insertMentionSpan("@" + item.getNickname());
            }
        }


        // Runs even when no users came back.
        toggleKeyboard();
    }

    /**
     * Inserts the text, drawn as an image span, at the cursor or at the end.
     */
    private void insertMentionSpan(String text) {
        // The trailing space separates the badge from what is typed next and is covered by the
        // span.
        text += " ";
        Bitmap mentionBadge = TextBadgeFactory.createTextBadge(getActivity(), text, 14, R.color.quote_user_color);

        // If no badge is made, nothing is inserted; the user already added to mentionedUsers is
        // then dropped by removeStaleMentions on the next edit, since its text is absent.
        if (null == mentionBadge) return;

        ImageSpan imageSpan = new ImageSpan(getActivity(), mentionBadge);
        SpannableString spannableString = new SpannableString(text);
        // The image covers the whole "@nickname " text, but the characters stay in the editable,
        // and they are what removeStaleMentions and submitComment read.
        spannableString.setSpan(imageSpan, 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        int currentCursor = commentEdit.getSelectionStart();

        Editable editable = commentEdit.getEditableText();
        // Inserted at the cursor only when it lies inside the text; a cursor at the end (2 in
        // "hi") or no selection (-1) appends.
        if (currentCursor >= 0 && currentCursor < editable.length()) {
            editable.insert(currentCursor, spannableString);
        } else {
            editable.append(spannableString);
        }
    }

    /**
     * @param offset 待编辑文本的长度 - 最大长度，一般都是负数
     * @return 是否处理了@后的额外文本，如果是true说明处理了，false说明不需要处理。
     */
    private boolean handleAtTrigger(int offset, int cursorOffset, Editable s) {

        // Applies only within the limit and only when exactly one character was inserted at the
        // cursor; deletions and pastes give another difference and are ignored.
        if (offset > 0 || cursorOffset != 1 || s.length() < cursorEnd) {
            return false;
        }

        // Typing "@" at position 5 gives cursorStart 5 and cursorEnd 6; that character is removed,
        // cursorEnd goes back to 5, and the contact picker opens so that the mention comes from
        // the picker.
        if (s.subSequence(cursorStart, cursorEnd).toString().equals("@")) {
            s.replace(cursorStart, cursorEnd, "");
            cursorEnd--;
            rootView.findViewById(R.id.add_contacts).callOnClick();

            return true;
        }

        return false;
    }

    /**
     * Removes the mentioned users whose "@nickname" no longer appears in the text.
     *
     * @param s The text change source.
     */
    private void removeStaleMentions(Editable s) {
        if (null == mentionedUsers) return;

        if (mentionedUsers.isEmpty()) return;

        // Get the text.
        String text = s.toString();

        // Check if there is a stale mention
        for (int index = mentionedUsers.size() - 1; index > -1; index--) {
            // A user stays while "@" plus the nickname appears anywhere in the text, even inside a
            // longer name: "@Al" matches inside "@Alice".
            int position = text.indexOf("@" + mentionedUsers.get(index).getNickname());

            // Remove the stale one
            if (position == -1) {
                // Walking backwards keeps the lower indices valid after a removal.
                mentionedUsers.remove(index);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results with another request code or without data are ignored; the user list is read
        // from the "WelretraUserList" extra.
        if (requestCode == REQUEST_CODE_CONTACTS && data != null) {
            ArrayList<WelretraContactUser> users = data.getParcelableArrayListExtra("WelretraUserList");
            addMentionedUsers(users);
        }
    }

    /**
     * Optional; every use checks it for null.
     */
    public void setCallback(CommentPublishCallback callback) {
        this.callback = callback;
    }


}
