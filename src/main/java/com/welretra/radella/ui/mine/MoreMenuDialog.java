/*
 * Builds, in code, a dialog holding an alias field and a check box, both filled from the given
 * user when the dialog is created. On OK the field values are compared with the user's current
 * ones, and only those that differ reach the listener, alias first. Cancel closes the dialog with
 * no call. The bean itself is not written here, so it keeps its old values until the listener
 * updates it.
 */
package com.welretra.radella.ui.mine;

import android.content.Context;
import android.text.TextUtils;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;

import com.welretra.radella.R;
import com.welretra.radella.model.bean.UserInfoOtherBean;

/**
 * The profile's "more" menu: the alias that this user is shown under, and whether my posts are
 * hidden from them. Confirming hands each change to the listener.
 */
public class MoreMenuDialog {

    public interface OnUserActionListener {
        void onForbiddenChanged(boolean forbidden, UserInfoOtherBean bean);

        void onAliasChanged(String alias, UserInfoOtherBean bean);
    }

    private final AlertDialog dialog;

    public MoreMenuDialog(Context context, final UserInfoOtherBean user, final OnUserActionListener listener) {
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        final EditText alias = new EditText(context);
        alias.setId(R.id.et_alias);
        alias.setHint(R.string.alias);
        alias.setText(user.getAlias());
        final CheckBox forbidden = new CheckBox(context);
        forbidden.setId(R.id.cb_forbidden);
        forbidden.setText(R.string.not_share_my_posts);
        forbidden.setChecked(user.isForbidden());
        content.addView(alias);
        content.addView(forbidden);
        dialog = new AlertDialog.Builder(context)
                .setView(content)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.ok, (d, which) -> {
                    String newAlias = alias.getText().toString();
                    // TextUtils.equals accepts a null on either side, where calling equals on a
                    // null alias would throw.
                    if (!TextUtils.equals(newAlias, user.getAlias())) {
                        listener.onAliasChanged(newAlias, user);
                    }
                    // The box is compared with the user's current flag, so leaving it untouched
                    // sends no onForbiddenChanged call.
                    if (forbidden.isChecked() != user.isForbidden()) {
                        listener.onForbiddenChanged(forbidden.isChecked(), user);
                    }
                })
                .create();
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
