/*
 * Decodes a link URI produced by LinkBuilder and acts on it. dispatch turns the path into an
 * ARouter postcard, decodes each non-reserved query parameter from its typed JSON form into a
 * postcard extra, adds the route's intent flags and navigates. matchesUser decides, from the
 * route's login requirement and the link's target user, whether the current session may open the
 * link. The getters read the reserved query parameters and fall back to defaults when a parameter
 * is absent or malformed.
 */
package app.link;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.launcher.ARouter;

import com.sytavik.welretra.protocol.model.AnalyticsApiKt;
import com.sytavik.welretra.repository.UserSessionManager;

import org.json.JSONException;
import org.json.JSONObject;

public class LinkHandler {
  private Context context;
  private Uri uri;

  public LinkHandler(Context context, String link) {
    this(context, Uri.parse(link));
  }

  public LinkHandler(Context context, Uri uri) {
    this.context = context;
    this.uri = uri;
  }

  public String getAnalytics() {
    String value = uri.getQueryParameter(LinkRouter.ANALYTICS_PARAM);
    if (TextUtils.isEmpty(value)) {
      value = null;
    }
    return value;
  }

  /**
   * A parameter whose JSON is malformed or lacks its type or value aborts the whole dispatch
   * before navigation, while an unknown type code is skipped silently. The open event is reported
   * only when the from-module value is 0, which includes links that carry none.
   */
  public void dispatch() {
    String path = this.uri.getPath();
    Postcard postcard = ARouter.getInstance().build(path);
    for (String key : this.uri.getQueryParameterNames()) {
      switch (key) {
        case LinkRouter.TO_UID_PARAM:
        case LinkRouter.FROM_MODULE_PARAM:
        case LinkRouter.ANALYTICS_PARAM:
          // 已知参数，忽略
          continue;
      }
      try {
        String paramJson = this.uri.getQueryParameter(key);
        JSONObject jobj = new JSONObject(paramJson);
//        {"key1":{"t":"s","v":"s"},"key2":{"t":"l","v":123},"ke3":{"t":"i","v":100},"key4":{"t":"b","v":true}}
        String vtype = jobj.getString(LinkRouter.TYPE_KEY);
        if (LinkRouter.TYPE_STRING.equals(vtype)) {
          postcard.withString(key, jobj.getString(LinkRouter.VALUE_KEY));
        } else if (LinkRouter.TYPE_LONG.equals(vtype)) {
          postcard.withLong(key, jobj.getLong(LinkRouter.VALUE_KEY));
        } else if (LinkRouter.TYPE_INT.equals(vtype)) {
          postcard.withInt(key, jobj.getInt(LinkRouter.VALUE_KEY));
        } else if (LinkRouter.TYPE_BOOLEAN.equals(vtype)) {
          postcard.withBoolean(key, jobj.getBoolean(LinkRouter.VALUE_KEY));
        }
      } catch (JSONException je) {
        je.printStackTrace();
        return;
      }
    }
    LinkRouter.RouteInfo info = LinkRouter.findRoute(path);
    // Route flags are ORed onto any flags the postcard already has, so none are dropped.
    if (info.flags != 0) {
      int oldValue = postcard.getFlags();
      postcard.withFlags(oldValue | info.flags);
    }
    postcard.navigation(this.context);

    if (getFromModule() == 0) {
      AnalyticsApiKt.pushOpen(this.context, getAnalytics());
    }
  }

  /**
   * Any value other than 0 or 1, including text that is not a number, yields 0.
   */
  public int getFromModule() {
    String value = uri.getQueryParameter(LinkRouter.FROM_MODULE_PARAM);
    if (TextUtils.isEmpty(value)) {
      return 0;
    }
    try {
      int intValue = Integer.parseInt(value);
      if (intValue == 0 || intValue == 1) {
        return intValue;
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return 0;
  }

  /**
   * Checks run in order: a route without a login requirement always matches, a logged-out session
   * never matches a login route, a link with no target user matches any logged-in user, and
   * otherwise the target must equal the session's user id.
   */
  public boolean matchesUser() {
    LinkRouter.RouteInfo info = LinkRouter.findRoute(uri.getPath());
    if (!info.loginRequired) {
      Log.d("Link", "match : !login");
      return true;
    }

    if (!UserSessionManager.getInstance(this.context).isLoggedIn()) {
      Log.d("Link", "no match : !online.");
      return false;
    }

    long uid = getToUid();
    if (uid == LinkRouter.NO_UID) {
      Log.d("Link", "match : no uid.");
      return true;
    }
    Log.d("Link", "match ? : to " + Long.toString(uid) + ", me " + Long.toString(UserSessionManager.getInstance(this.context).getUserId()));
    return uid == UserSessionManager.getInstance(this.context).getUserId();
  }

  /**
   * An absent, empty or unparsable parameter yields NO_UID (-1), so the "-1" that LinkBuilder
   * writes for a missing sendto reads as no target.
   */
  public long getToUid() {
    String value = uri.getQueryParameter(LinkRouter.TO_UID_PARAM);
    if (TextUtils.isEmpty(value)) {
      return LinkRouter.NO_UID;
    }
    try {
      return Long.parseLong(value);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return LinkRouter.NO_UID;
  }

}
