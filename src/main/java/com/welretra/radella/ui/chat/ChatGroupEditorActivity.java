/*
 * Screen for viewing or editing one text value of a chat group, set up entirely from Intent extras
 * that onCreate copies into fields. launchEditorForResult and launchEditor open it editable and
 * expect a result, while launchReadOnlyEditor opens it read-only. In edit mode a TextWatcher sets
 * modified, and Save returns the trimmed text as EXTRA_MODIFY_CONTENT with RESULT_OK. Back or Up
 * with unsaved changes asks for confirmation through ConfirmDialog, and blank text is refused
 * unless empty is set.
 */
package com.welretra.radella.ui.chat;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import app.locale.ToastUtil;
import com.sytavik.welretra.lib.ui.ConfirmDialog;
import com.welretra.radella.R;
import com.welretra.radella.ui.base.ToolbarActivity;

public class ChatGroupEditorActivity extends ToolbarActivity {

    private EditText editText;
    public static final String EXTRA_MODIFY_CONTENT = "modify_content";
    public static final String EXTRA_MODE = "mode";
    public static final String EXTRA_CONTENT = "content";
    public static final String EXTRA_MODIFIED = "modified";
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_LINES = "lines";
    public static final String EXTRA_MAX_COUNT = "maxCount";
    public static final String EXTRA_EMPTY = "empty";
    /**
     * modified can arrive as true from the caller, which makes Save return a result even when
     * nothing was typed.
     */
    public boolean editMode = false;
    public boolean modified = false;
    public String content;
    public String title;
    public int lines;
    public int maxCount = 0;
    /**
     * When true, blank or whitespace-only text may be saved.
     */
    public boolean empty = false;

    private boolean hasUnsavedChanges() {
        return editMode && modified;
    }

    /**
     * Text is trimmed first, so "   " counts as blank; this is always false when empty is true.
     */
    private boolean isRequiredTextBlank() {
        return !empty && editText.getText().toString().trim().isEmpty();
    }

    /**
     * RESULT_OK with the trimmed text is sent only in edit mode with changes; edit mode without
     * changes sends RESULT_CANCELED, and read-only mode sets no result. It calls
     * super.onBackPressed so the override's discard prompt is not shown again.
     */
    private void finishWithResult() {
        if (hasUnsavedChanges()) {
            String result = editText.getText().toString().trim();
            Intent intent = new Intent();
            intent.putExtra(EXTRA_MODIFY_CONTENT, result);
            setResult(RESULT_OK, intent);
        } else if(editMode){
            setResult(RESULT_CANCELED);
        }
        super.onBackPressed();
    }

    /**
     * Confirming leaves through super.onBackPressed without setting a result, which drops the
     * edits; declining keeps the screen open.
     */
    private void showDiscardDialog() {
        ConfirmDialog dialog = new ConfirmDialog();
        Bundle data = new Bundle();
        data.putString("desc",
                getString(R.string.chat_group_setting_edit_drop));
        data.putBoolean("cancel_outside", false);
        dialog.setArguments(data);
        dialog.getResultLiveData().observe(this, confirmed -> {
            if (confirmed) {
                super.onBackPressed();
            }
        });
        dialog.show(getSupportFragmentManager(),                 ConfirmDialog.class.getSimpleName());
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.chat_group_editor);
        editMode = getIntent().getBooleanExtra(EXTRA_MODE, false);
        content = getIntent().getStringExtra(EXTRA_CONTENT);
        modified = getIntent().getBooleanExtra(EXTRA_MODIFIED, false);

        title = getIntent().getStringExtra(EXTRA_TITLE);
        lines = getIntent().getIntExtra(EXTRA_LINES, 0);
        maxCount = getIntent().getIntExtra(EXTRA_MAX_COUNT, 0);
        empty = getIntent().getBooleanExtra(EXTRA_EMPTY, false);

        Toolbar toolbar = findViewById(R.id.toolbar);

        setupTitledToolbar(toolbar, title);

        editText = findViewById(R.id.et);
        // The cursor is placed at the end only in edit mode.
        if (!TextUtils.isEmpty(content)) {
            editText.setText(content);
            if (editMode) {
                editText.setSelection(content.length());
            }
        }
        if (!editMode) {
            // Removing the key listener stops keyboard input, which makes the field read-only.
            editText.setKeyListener(null);
        } else {
            // Added after setText, so loading the initial content does not count as a change.
            editText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Any edit counts, even one that restores the original text.
                    modified = true;
                }

                @Override
                public void afterTextChanged(Editable s) {
                    modified = true;
                }
            });
        }

        // lines falls back to 3 only when the extra is absent; every launcher here passes it, so 0
        // keeps the layout's own height.
        if (!getIntent().hasExtra(EXTRA_LINES)) {
            lines = 3;
        }
        if (lines > 0) {
            ViewGroup.LayoutParams params = editText.getLayoutParams();
            // For line height 40 and 3 lines the field height becomes 40 * 3 * 1.5 = 180 px.
            params.height = (int) (editText.getLineHeight() * ((double)lines) * 1.5);
            editText.requestLayout();
        }
        // The length limit is set only in edit mode with maxCount > 0; it is installed after
        // setText, so it filters later input, not the loaded content.
        if (editMode && maxCount > 0) {
            InputFilter[] filters = new InputFilter[]{new InputFilter.LengthFilter(maxCount)};
            editText.setFilters(filters);
        }
    }

    /**
     * The Save menu exists only in edit mode.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (!editMode) {
            return super.onCreateOptionsMenu(menu);
        }
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.menu_setnickname_mine, menu);
        return true;
    }

    /**
     * Colors the Save title green; returning false when the item is missing keeps the menu from
     * being shown.
     */
    public boolean onPrepareOptionsMenu(Menu menu) {
        if (!editMode) {
            return super.onPrepareOptionsMenu(menu);
        }
        super.onPrepareOptionsMenu(menu);

        MenuItem item = menu.findItem(R.id.save);
        if (item == null) {
            return false;
        }
        SpannableString spanString = new SpannableString(item.getTitle());
        ForegroundColorSpan span = new ForegroundColorSpan(0xFF00BA5F);
        spanString.setSpan(span, 0, spanString.length(), 0);
        item.setTitle(spanString);

        return true;
    }

    /**
     * Save is consumed in every mode, but it acts only in edit mode; blank required text shows a
     * tip and keeps the screen open.
     */
    public boolean onOptionsItemSelected(final MenuItem menuItem) {
        if (menuItem.getItemId() == R.id.save) {
            if (editMode) {
                if (isRequiredTextBlank()) {
                    ToastUtil.showToastRes(this, R.string.chat_group_editor_empty_tip);
                } else {
                    finishWithResult();
                }
            }
            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    /**
     * Back never returns edited text: blank required text only shows a tip, changes open the
     * discard dialog, and with no changes the screen closes.
     */
    @Override
    public void onBackPressed() {
        if (hasUnsavedChanges()) {
            if (isRequiredTextBlank()) {
                ToastUtil.showToastRes(this, R.string.chat_group_editor_empty_tip);
                return;
            }
            showDiscardDialog();
            return;
        }
        super.onBackPressed();
    }

    /**
     * Same checks as onBackPressed; it returns false while the screen stays open and true once it
     * closes.
     */
    @Override
    public boolean onSupportNavigateUp() {
        //用户退出动作，用来返回前一个Activity的。也就相当于“返回”按钮或者后退键的功能
        if (hasUnsavedChanges()) {
            if (isRequiredTextBlank()) {
                ToastUtil.showToastRes(this, R.string.chat_group_editor_empty_tip);
                return false;
            }
            showDiscardDialog();
            return false;
        }
        super.onBackPressed();
        return true;
    }

    /**
     * Always opens in edit mode; src must be attached so that getContext is non-null, and the
     * result goes to src with requestCode.
     */
    public static void launchEditorForResult(Fragment src,
                                             int requestCode,
                                             String title,
                                             String content,
                                             boolean modified,
                                             boolean empty,
                                             int lines,
                                             int maxCount) {
        Intent out = new Intent();
        out.setClass(src.getContext(), ChatGroupEditorActivity.class);
        out.putExtra(EXTRA_TITLE, title);
        out.putExtra(EXTRA_CONTENT, content);
        out.putExtra(EXTRA_MODE, true);
        out.putExtra(EXTRA_MODIFIED, modified);
        out.putExtra(EXTRA_LINES, lines);
        out.putExtra(EXTRA_MAX_COUNT, maxCount);
        out.putExtra(EXTRA_EMPTY, empty);
        src.startActivityForResult(out, requestCode);
    }

    /**
     * Passes empty as false, so blank text cannot be saved.
     */
    public static void launchEditor(Fragment src, int requestCode, String title, String content, boolean modified, int lines, int maxCount) {
        launchEditorForResult(src, requestCode, title, content, modified, false, lines, maxCount);
    }

    /**
     * Started without a request code, so no result comes back; EXTRA_EMPTY is left out, and it
     * defaults to false.
     */
    public static void launchReadOnlyEditor(Fragment src,
                                            String title,
                                            String content,
                                            int lines) {
        Intent out = new Intent();
        out.setClass(src.getContext(),
                ChatGroupEditorActivity.class);
        out.putExtra(EXTRA_TITLE, title);
        out.putExtra(EXTRA_CONTENT, content);
        out.putExtra(EXTRA_MODE, false);
        out.putExtra(EXTRA_MODIFIED, false);
        out.putExtra(EXTRA_LINES, lines);
        out.putExtra(EXTRA_MAX_COUNT, 0);
        src.startActivity(out);
    }
}
