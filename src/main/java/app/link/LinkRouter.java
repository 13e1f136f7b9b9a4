/*
 * Holds the route table and the entry points that turn pushes, JSON actions and in-app requests
 * into view intents carrying link URIs. Each registered path maps to a RouteInfo giving whether
 * login is needed, the intent flags to add and the parser that validates its extras;
 * LinkBuilder.parse uses the parser, while LinkHandler uses the flags and the login rule. A push
 * goes through intentFromPush, then intentFromJson, then intentFromLink, which parses the action
 * and falls back to the main-page URI when parsing fails. The constants here define the wire
 * format that LinkBuilder and LinkHandler share.
 */
package app.link;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.sytavik.welretra.protocol.model.AnalyticsApiKt;
import com.sytavik.welretra.repository.UserSessionManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class LinkRouter {
  public static final String LINK_HOST = "link";

  public static final long NO_UID = -1;
  /**
   * Reserved query keys carry the link_ prefix, for example link_to_uid, so LinkHandler can skip
   * them when copying parameters.
   */
  static final String TO_UID_PARAM = LINK_HOST + '_' + "to_uid";
  static final String FROM_MODULE_PARAM = LINK_HOST + '_' + "from_module";
  static final String ANALYTICS_PARAM = LINK_HOST + '_' + "analytics";

  /**
   * One-letter type codes and the two keys of each encoded parameter, for example {"t":"i","v":2}.
   */
  static final String TYPE_STRING = "s";
  static final String TYPE_INT = "i";
  static final String TYPE_LONG = "l";
  static final String TYPE_BOOLEAN = "b";

  static final String TYPE_KEY = "t";
  static final String VALUE_KEY = "v";

  private static final int NO_FLAGS = 0;

  /**
   * Public mutable fields, set once per route in the static block.
   */
  public static class RouteInfo {
    public boolean loginRequired;
    public int flags;
    public LinkParsers.LinkParser parser;
  }

  /**
   * Only the static block writes to this map, and findRoute returns null for any path it lacks.
   * Four routes require login: the two notice pages, the reward page and chat.
   */
  private static Map<String, RouteInfo> ROUTES = new HashMap<>();
  static {
    {
      // 主页
    RouteInfo r = new RouteInfo();
      r.loginRequired = false;
      // NEW_TASK with CLEAR_TOP clears any activities above an existing main screen instead of
      // stacking a new one.
      r.flags = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP;
    r.parser = new LinkParsers.MainParser();
    ROUTES.put("/main/main", r);
    }

    {
      // 用户页面
    RouteInfo r = new RouteInfo();
      r.loginRequired = false;
      r.flags = NO_FLAGS;
    r.parser = new LinkParsers.UserParser();
    ROUTES.put("/user/main", r);
    }

    {
      // 动态详情
    RouteInfo r = new RouteInfo();
      r.loginRequired = false;
      r.flags = NO_FLAGS;
    r.parser = new LinkParsers.PostDetailParser();
    ROUTES.put("/post/detail", r);
    }


    {
      // 点赞、评论、@
    RouteInfo r = new RouteInfo();
      r.loginRequired = true;
      r.flags = NO_FLAGS;
    r.parser = new LinkParsers.NoticeParser();
    ROUTES.put("/notice/notice", r);
    }

    {
      // 好友关注
    RouteInfo r = new RouteInfo();
      r.loginRequired = true;
      r.flags = NO_FLAGS;
    r.parser = new LinkParsers.FriendParser();
    ROUTES.put("/notice/friend", r);
    }

    {
      // 奖励活动
    RouteInfo r = new RouteInfo();
      r.loginRequired = true;
      r.flags = NO_FLAGS;
    r.parser = new LinkParsers.AnyPageParser();
    ROUTES.put("/notice/rewardsactivity", r);
    }

    {
      // 聊天记录
    RouteInfo r = new RouteInfo();
      r.loginRequired = true;
      // Chat clears activities above an existing chat screen rather than stacking another.
      r.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP;
    r.parser = new LinkParsers.ChatParser();
    ROUTES.put("/im/chat", r);
    }

    {
      // 显示网页
    RouteInfo r = new RouteInfo();
      r.loginRequired = false;
      r.flags = NO_FLAGS;
    r.parser = new LinkParsers.WebOpParser();
    ROUTES.put("/web/op", r);
    }


    {
      // 话题详情
    RouteInfo r = new RouteInfo();
      r.loginRequired = false;
      r.flags = NO_FLAGS;
    r.parser = new LinkParsers.TopicDetailParser();
    ROUTES.put("/topic/detail", r);
    }

    {
      // 专题活动
    RouteInfo r = new RouteInfo();
      r.loginRequired = false;
      r.flags = NO_FLAGS;
    r.parser = new LinkParsers.SpecialTopicParser();
    ROUTES.put("/topic/special", r);
    }

    {
      // 音乐详情页
    RouteInfo r = new RouteInfo();
      r.loginRequired = false;
      r.flags = NO_FLAGS;
    r.parser = new LinkParsers.MusicDetailParser();
    ROUTES.put("/music/detail", r);
    }
  }

  public static RouteInfo findRoute(String path) {
    return ROUTES.get(path);
  }

  private LinkRouter() {}

  /**
   * Carries only the at tab, none of the counts that NoticeParser would add.
   */
  public static Uri noticeUri() {
    LinkBuilder builder = LinkBuilder.create("/notice/notice");
    builder.putString(LinkParsers.NoticeParser.TAB_KEY, LinkParsers.NoticeParser.TAB_AT);
    return builder.build();
  }

  /**
   * Used as the fallback whenever an action fails to parse.
   */
  public static Uri mainUri() {
    LinkBuilder builder = LinkBuilder.create("/main/main");
    builder.putInt(LinkParsers.MainParser.TAB_KEY, 0).putInt(LinkParsers.MainParser.SUBTAB_KEY, 0);
    return builder.build();
  }

  /**
   * A null link becomes an empty string, which fails JSON parsing inside LinkBuilder.parse and so
   * yields the main-page URI. NEW_TASK is added for non-Activity contexts, which Android requires
   * when starting an activity from them.
   */
  public static Intent intentFromLink(Context context, String link) {
    if (link == null) link = "";
    Log.d("Link", "receive:" + link);
    LinkBuilder builder = LinkBuilder.parse(link);
    Uri uri = builder == null ? mainUri() : builder.build();

    Intent intent = new Intent();
    intent.setAction(Intent.ACTION_VIEW);
    intent.setData(uri);
    intent.addCategory(Intent.CATEGORY_DEFAULT);
    if (!(context instanceof Activity)) {
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }
    return intent;
  }

  /**
   * Targets the signed-in user's own page through the session's user id.
   */
  public static Uri userUri(Context context) {
    LinkBuilder builder = LinkBuilder.create("/user/main");
    builder.putLong(LinkParsers.UserParser.UID_KEY, UserSessionManager.getInstance(context).getUserId());
    return builder.build();
  }

  public static Uri postDetailUri(long postId, long postUserId) {
    LinkBuilder builder = LinkBuilder.create("/post/detail");
    builder.putLong("postId", postId);
    builder.putLong("postUserId", postUserId);
    return builder.build();
  }

  /**
   * Always opens the nearby tab with the given follower count.
   */
  public static Uri friendUri(int count) {
    LinkBuilder builder = LinkBuilder.create("/notice/friend");
    builder.putString("tabname", LinkParsers.FriendParser.TAB_NEARBY);
    builder.putInt("followercount", count);
    return builder.build();
  }

  public static Uri chatUri(long conversationId, int chatType) {
    LinkBuilder builder = LinkBuilder.create("/im/chat");
    builder.putInt("chatType", chatType);
    builder.putLong("conversationId", conversationId);
    return builder.build();
  }

  public static Uri webOpUri(String title, String url) {
    LinkBuilder builder = LinkBuilder.create("/web/op");
    builder.putString(LinkParsers.WebOpParser.TITLE_KEY, title);
    builder.putString(LinkParsers.WebOpParser.URL_KEY, url);
    return builder.build();
  }

  /**
   * Unlike intentFromLink, adds NEW_TASK whatever the context is.
   */
  public static Intent intentFromUri(Context context, Uri uri) {
    Intent intent = new Intent();
    intent.setAction(Intent.ACTION_VIEW);
    intent.setData(uri);
    intent.addCategory(Intent.CATEGORY_DEFAULT);
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    return intent;
  }

  /**
   * Reads a JSON string under a fixed extra key; a missing extra, an empty string or any exception
   * gives null.
   */
  public static Intent intentFromPush(Context context, Intent data) {
    try {
      if (data.getExtras() != null) {
        String customString = data.getExtras().getString("menamobile");
        if (!TextUtils.isEmpty(customString)) {
          JSONObject jsonObject = new JSONObject(customString);
          return intentFromJson(context, jsonObject);
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return null;
  }

  /**
   * The rtype is reported as received before the type is checked, so pushes that are not routed
   * are still counted. Only type 0, which is also the default when type is missing, with an action
   * object becomes an intent; anything else gives null.
   */
  public static Intent intentFromJson(Context context, JSONObject jsonObject) {
    try {
      if (jsonObject != null) {
        String rtype = jsonObject.optString("rtype");
        trackReceive(context, rtype);

        int type = jsonObject.optInt("type");
        if (type == 0) {
          JSONObject action = jsonObject.optJSONObject("action");
          if (action != null) {
            return LinkRouter.intentFromLink(context, action.toString());
          }
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return null;
  }

  /**
   * Blank or whitespace-only types are not reported; optString gives an empty string rather than
   * null for a missing key.
   */
  private static void trackReceive(Context context, String rtype) {
    if (!TextUtils.isEmpty(rtype.trim())) {
      AnalyticsApiKt.pushReceive(context, rtype);
    }
  }
  
}
