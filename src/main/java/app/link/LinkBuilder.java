package app.link;

import android.net.Uri;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LinkBuilder {

  public static final int MODULE_DEFAULT = 0;
  public static final int MODULE_OTHER = 1;

  private String path;
  private int fromModule = MODULE_DEFAULT;
  private String analytics;
  private String toUid;
  private Map<String, String> params;

  private LinkBuilder() {}

  /**
   * Returns null when the text is not valid JSON, has no path, names an unregistered path, or the
   * route's parser rejects the extra object. Example: {"path":"/user/main","extra":{"uid":42}} has
   * no sendto, so toUid becomes NO_UID (-1) and is still written out as "-1", which
   * LinkHandler.getToUid reads back as no target user.
   */
  public static LinkBuilder parse(String jsonAction) {
    try {
      JSONObject json = new JSONObject(jsonAction);

      String path = json.optString("path");
      if (TextUtils.isEmpty(path)) {
        return null;
      }

      LinkRouter.RouteInfo route = LinkRouter.findRoute(path);
      if (route == null) return null;

      long toUid = json.optLong("sendto", 0);
      if (toUid <= 0) toUid = LinkRouter.NO_UID;

      JSONObject param = json.optJSONObject("extra");
      String analytics = json.optString("rtype", null);

      LinkBuilder builder = LinkBuilder.create(path).setToUid(toUid).setAnalytics(analytics);
      if (route.parser.apply(builder, param)) {
        return builder;
      }
    } catch (JSONException je) {
      je.printStackTrace();
    }

    return null;
  }

  private LinkBuilder setAnalytics(String analytics) {
    this.analytics = analytics;
    return this;
  }

  public static LinkBuilder create(String path) {
    LinkBuilder builder = new LinkBuilder();
    builder.path = path;
    return builder;
  }

  /**
   * Creates the parameter map only on the first put; build treats a null map as no parameters.
   */
  private void ensureParams() {
    if (params == null) {
      params = new HashMap<>();
    }
  }

  private LinkBuilder setToUid(long uid) {
    this.toUid = Long.toString(uid);
    return this;
  }

  /**
   * Values other than the two module constants are ignored and the previous value is kept.
   */
  public LinkBuilder setFromModule(int fromModule) {
    if (fromModule == MODULE_DEFAULT || fromModule == MODULE_OTHER) {
      this.fromModule = fromModule;
    }
    return this;
  }

  public LinkBuilder putBoolean(String param, boolean value) {
    final JSONObject json = new JSONObject();
    return putParam(param, LinkRouter.TYPE_BOOLEAN, json, () -> {
      try {
        json.put(LinkRouter.VALUE_KEY, value);
      } catch (JSONException je) {
        je.printStackTrace();
      }
    });
  }

  public LinkBuilder putLong(String param, long value) {
    final JSONObject json = new JSONObject();
    return putParam(param, LinkRouter.TYPE_LONG, json, () -> {
      try {
        json.put(LinkRouter.VALUE_KEY, value);
      } catch (JSONException je) {
        je.printStackTrace();
      }
    });
  }

  public LinkBuilder putString(String param, String value) {
    final JSONObject json = new JSONObject();
    return putParam(param, LinkRouter.TYPE_STRING, json, () -> {
      try {
        json.put(LinkRouter.VALUE_KEY, value);
      } catch (JSONException je) {
        je.printStackTrace();
      }
    });
  }

  public LinkBuilder putInt(String param, int value) {
    final JSONObject json = new JSONObject();
    return putParam(param, LinkRouter.TYPE_INT, json, () -> {
      try {
        json.put(LinkRouter.VALUE_KEY, value);
      } catch (JSONException je) {
        je.printStackTrace();
      }
    });
  }

  /**
   * The type code is written before the value runnable runs, and the whole object is stored as a
   * string under the parameter name, so a repeated name replaces the earlier value. Example:
   * putLong("uid", 42) stores {"t":"l","v":42}.
   */
  private LinkBuilder putParam(String param, String type, JSONObject json, Runnable setValue) {
    ensureParams();
    try {
      json.put(LinkRouter.TYPE_KEY, type);
      setValue.run();
    } catch (JSONException je) {
      je.printStackTrace();
    }
    params.put(param, json.toString());
    return this;
  }

  /**
   * Empty fields and the default module are left out of the query; parameter order follows HashMap
   * iteration, so it is unspecified.
   */
  public Uri build() {
    Uri.Builder builder = Uri.parse("welretra://" + LinkRouter.LINK_HOST + path).buildUpon();
    if (!TextUtils.isEmpty(this.toUid)) {
      builder.appendQueryParameter(LinkRouter.TO_UID_PARAM, this.toUid);
    }
    if (fromModule != MODULE_DEFAULT) {
      builder.appendQueryParameter(LinkRouter.FROM_MODULE_PARAM, Integer.toString(fromModule));
    }
    if (!TextUtils.isEmpty(analytics)) {
      builder.appendQueryParameter(LinkRouter.ANALYTICS_PARAM, analytics);
    }
    if (params != null) {
      for (Map.Entry<String, String> p : params.entrySet()) {
        builder.appendQueryParameter(p.getKey(), p.getValue());
      }
    }
    return builder.build();
  }

}
