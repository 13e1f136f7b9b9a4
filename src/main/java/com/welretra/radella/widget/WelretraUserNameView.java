/*
 * Renders user names in text views, adding a tappable crown image after the name for account
 * levels 2 to 5. buildNameWithCrown produces that span and the static bind helpers pass it to the
 * view. Each helper chooses the alias or the real name, shortens it, and enables
 * LinkMovementMethod so the crown can be tapped. A tap opens the VIP dialog.
 */
package com.welretra.radella.widget;

import android.content.Context;
import androidx.appcompat.app.AlertDialog;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.welretra.radella.R;
import com.welretra.radella.model.bean.CommentListBean;
import com.welretra.radella.model.bean.ContactsFriends;
import com.welretra.radella.model.bean.UserInfoBean;
import com.welretra.radella.model.bean.UserInfoOtherBean;
import com.welretra.radella.utils.log.LogUtils;

public class WelretraUserNameView extends TextView {
  private final static String TAG = WelretraUserNameView.class.getSimpleName();
  /**
   * Kept only for setLevelNameText, which reads the name and level from it.
   */
  private UserInfoBean user;

  public WelretraUserNameView(Context context) {
    super(context);
  }

  public WelretraUserNameView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public WelretraUserNameView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  /**
   * A null user is ignored and the old text stays. Users without a crown get their full,
   * unshortened username.
   */
  public void setUser(UserInfoBean user) {
    if (user != null) {
      this.user = user;
      if (isCrownLevel(this.user.getAccountLevel())) {
        setLevelNameText();
      } else {
        setText(this.user.getUsername());
      }
    }
  }

  private void setLevelNameText() {
    String username = shortenName(user.getUsername());
    setText(buildNameWithCrown(getContext(), username, user.getAccountLevel(), (int) getTextSize()));
    // ClickableSpan only gets taps once LinkMovementMethod is set, which is why every crown helper
    // sets it after setText.
    setMovementMethod(LinkMovementMethod.getInstance());
  }

  public static CharSequence buildNameWithCrown(final Context context, String username, int accountLevel,
      int textSize) {
    CharSequence result = username;
    if (!TextUtils.isEmpty(username) && isCrownLevel(accountLevel)) {
      // 最后一个字符替换为可点击的皇冠图标
      SpannableString spannableString = new SpannableString(username + "  i");
      spannableString.setSpan(
          new SizedImageSpan(context, getCrownResId(context, accountLevel),
              textSize),
          spannableString.length() - 1, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
      // The click span covers the same single character, so only the crown is tappable.
      spannableString.setSpan(new ClickableSpan() {
        @Override public void onClick(View widget) {
          openVipDialog(widget);
        }
      }, spannableString.length() - 1, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
      result = spannableString;
    }
    return result;
  }

  public static int getCrownResId(Context context, int accountLevel) {
    String packageName = context.getPackageName();
    LogUtils.log(TAG, "drawable name: crown_level_" + accountLevel);
    // The drawable is looked up by name at run time, so level 3 needs crown_level_3; a missing
    // drawable yields 0.
    return context.getResources().getIdentifier("crown_level_" + accountLevel, "drawable", packageName);
  }

  public static boolean isCrownLevel(int accountLevel) {
    // Levels 2 through 5 inclusive, so 1 and 6 get no crown.
    return accountLevel > 1 && accountLevel <= 5;
  }

  public static void showVipDialog(View dialogCenterView) {
    AlertDialog.Builder build = DialogBuilder.newBuilder(dialogCenterView.getContext());
    // Inflated with no parent, so the dialog's own layout params come from setView.
    final View dialogView = LayoutInflater.from(dialogCenterView.getContext()).inflate(R.layout.dialog_vip_alert, null);
        build.setView(dialogView);
        final AlertDialog dialog = build.create();
    dialogView.findViewById(R.id.iv_delete).setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        dialog.dismiss();
      }
    });
    // Tapping outside the dialog or on iv_delete closes it.
    dialog.setCanceledOnTouchOutside(true);
    dialog.show();
  }

  public static void openVipDialog(View widget) {
    showVipDialog(widget);
  }

  public static void bindUser(WelretraUserNameView welretraUserNameView, UserInfoBean user){
    if (user != null) {
      welretraUserNameView.setUser(user);
    }
  }

  /**
   * Prefers a non-empty alias to the username. It gives the same result as bindAliasName.
   */
  public static void bindUserName(TextView textView, UserInfoBean user){
    if (user != null) {
      String name = shortenName(TextUtils.isEmpty(user.getAlias()) ? user.getUsername() : user.getAlias());
      textView.setText(buildNameWithCrown(textView.getContext(), name, user.getAccountLevel(), (int) textView.getTextSize()));
      textView.setMovementMethod(LinkMovementMethod.getInstance());
    }
  }
  /**
   * When favorite is false the alias is ignored and only the username is shown.
   */
  public static void bindUserNameOrAlias(TextView textView, UserInfoBean user, boolean favorite){
    if (favorite) {
      bindUserName(textView, user);
    } else if (user != null) {
      String name = shortenName(user.getUsername());
      textView.setText(buildNameWithCrown(textView.getContext(), name, user.getAccountLevel(), (int) textView.getTextSize()));
      textView.setMovementMethod(LinkMovementMethod.getInstance());
    }
  }
  public static String shortenName(String name) {
    if (!TextUtils.isEmpty(name) && name.length() > 20) {
      // Only names over 20 characters are cut: a 25-character name becomes its first 19 characters
      // plus "...". Null or empty names are returned as they are.
      name = name.substring(0, 19) + "...";
    }
    return name;
  }
  public static void bindAliasName(TextView textView, UserInfoBean user){
    if (user != null) {
      String name = shortenName(TextUtils.isEmpty(user.getAlias()) ? user.getUsername() : user.getAlias());
      textView.setText(buildNameWithCrown(textView.getContext(), name, user.getAccountLevel(), (int) textView.getTextSize()));
      textView.setMovementMethod(LinkMovementMethod.getInstance());
    }
  }
  public static void bindCommentPoster(final TextView textView, final CommentListBean.CommentBean comment) {
    final Context context = textView.getContext();
    final int textSize = (int) textView.getTextSize();
    CharSequence username;

    // Produces "Poster@Target:" for replies and "Poster:" otherwise, for example "Ann@Bob:". The
    // comment and its poster must be non-null.
    if (comment.getReplyTo() != null &&
        comment.getReplyTo().getUsername() != null) {
      CharSequence replyToText = "";
      if (comment.getReplyTo() != null) {
        replyToText = TextUtils.concat("@", comment.getReplyTo().getUserNameWithLevel(context, textSize));
      }
      username = TextUtils.concat(
          comment.getPoster().getUserNameWithLevel(context, textSize),
          replyToText);
    } else {
      username = comment.getPoster().getUserNameWithLevel(context, textSize);
    }
    textView.setText(TextUtils.concat(username, ":"));
    textView.setMovementMethod(LinkMovementMethod.getInstance());
  }
  public static void bindUserNameWithId(TextView textView, UserInfoBean user){
    if (user != null) {
      String realName = shortenName(user.getUsername());
      String name = !TextUtils.isEmpty(user.getAlias()) ? shortenName(user.getAlias()) : realName;
      // The alias, or else the username, with the crown when the level allows, then the id in
      // brackets, as in "Ann(42)".
      textView.setText(TextUtils.concat(
          buildNameWithCrown(textView.getContext(), name, user.getAccountLevel(), (int) textView.getTextSize()),
          "(", user.getId(), ")"));
      textView.setMovementMethod(LinkMovementMethod.getInstance());
    }
  }
  public static void bindOtherUserName(TextView textView, UserInfoOtherBean user){
    if (user != null) {
      String realName = shortenName(user.getIdentity().getUsername());
      // Same as bindUserNameWithId, but the username, level and id come from the identity.
      String name = !TextUtils.isEmpty(user.getAlias()) ? shortenName(user.getAlias()) : realName;
      textView.setText(TextUtils.concat(
          buildNameWithCrown(textView.getContext(), name, user.getIdentity().getAccountLevel(), (int) textView.getTextSize()),
          "(",user.getIdentity().getId(), ")"));
      textView.setMovementMethod(LinkMovementMethod.getInstance());
    }
  }
  public static void bindFriendName(final TextView textView, final ContactsFriends friend){
    if (friend != null && friend.getIdentity() != null) {
      // A friend whose identity has a username gets the crown treatment; if the username is empty,
      // the shortened alias is used without a crown.
      if (!TextUtils.isEmpty(friend.getIdentity().getUsername())) {
        final String name = shortenName(friend.getIdentity().getUsername());
        textView.setText(buildNameWithCrown(textView.getContext(), name, friend.getIdentity().getAccountLevel(), (int) textView.getTextSize()));
        textView.setMovementMethod(LinkMovementMethod.getInstance());
      } else {
        textView.setText(shortenName(friend.getAlias()));
      }
    } else if (friend != null && !TextUtils.isEmpty(friend.getAlias())) {
      // With no identity, the alias is shown unshortened. If there is no alias either, the text
      // stays unchanged.
      textView.setText(friend.getAlias());
    }
  }


}
