/*
 * Holds one parser per route kind; each reads the extra JSON object of a link action, validates
 * it, and writes the typed parameters its target page expects into the LinkBuilder. Returning
 * false makes LinkBuilder.parse return null, so LinkRouter.intentFromLink falls back to the
 * main-page URI. The keys written often differ from the keys read, for example postid becomes
 * postId and userid becomes conversationId, and LinkRouter's URI helpers write those same output
 * keys directly. Parameters put before a rejection have no effect, since the rejected builder is
 * discarded.
 */
package app.link;

import android.text.TextUtils;

import org.json.JSONObject;

public class LinkParsers {

  /**
   * Returns true to accept the link; a null param means the action had no extra object.
   */
  interface LinkParser {
    boolean apply(LinkBuilder builder, JSONObject param);
  }

  public static class MainParser implements LinkParser {
    public static final String TAB_KEY = "tab";
    public static final String SUBTAB_KEY = "subtab";

    static final String TAB_HOME = "home";
    static final String TAB_MESSAGE = "message";

    static final String SUBTAB_FOLLOWING = "following";
    static final String SUBTAB_HOT = "hot";
    static final String SUBTAB_NEARBY = "nearby";

    public MainParser() {}

    /**
     * Example: {"tab":"home","subtab":"hot"} yields tab 2 and subtab 1, {"tab":"message"} yields
     * tab 1 with no subtab, and a home tab with a missing or unknown subtab is rejected even
     * though tab 2 was already put.
     */
    @Override
    public boolean apply(LinkBuilder builder, JSONObject param) {
      if (param == null) return false;

      String tab = param.optString(TAB_KEY);
      if (TAB_HOME.equals(tab)) {
        builder.putInt(TAB_KEY, 2);
        String subtab = param.optString(SUBTAB_KEY);
        if (TextUtils.isEmpty(subtab)) return false;
        if (SUBTAB_FOLLOWING.equals(subtab)) {
          builder.putInt(SUBTAB_KEY, 0);
        } else if (SUBTAB_HOT.equals(subtab)) {
          builder.putInt(SUBTAB_KEY, 1);
        } else if (SUBTAB_NEARBY.equals(subtab)) {
          builder.putInt(SUBTAB_KEY, 1);
        } else {
          return false;
        }
        return true;
      } else if (TAB_MESSAGE.equals(param.optString(TAB_KEY))) {
        builder.putInt(TAB_KEY, 1);
        return true;
      }

      return false;
    }
  }

  public static class UserParser implements LinkParser {
    public static final String UID_KEY = "uid";

    public UserParser() {}

    /**
     * optLong falls back to 0 for a missing or non-numeric uid, which the positive check rejects.
     */
    @Override
    public boolean apply(LinkBuilder builder, JSONObject param) {
      if (param == null) return false;
      long uid = param.optLong(UID_KEY, 0);
      if (uid <= 0) return false;
      builder.putLong(UID_KEY, uid);
      return true;
    }
  }

  public static class PostDetailParser implements LinkParser {
    public static final String POST_ID_KEY = "postid";
    public static final String POSTER_USER_ID_KEY = "posteruserid";
    public PostDetailParser() {}

    /**
     * Both ids must be positive; they are emitted under the keys postId and postUserId.
     */
    @Override
    public boolean apply(LinkBuilder builder, JSONObject param) {
      if (param == null) return false;
      long postId = param.optLong(POST_ID_KEY, 0);
      if (postId <= 0) return false;
      long posterUserId = param.optLong(POSTER_USER_ID_KEY, 0);
      if (posterUserId <= 0) return false;

      builder.putLong("postId", postId).putLong("postUserId", posterUserId);
      return true;
    }
  }

  public static class ChatParser implements LinkParser {
    public static final String CHAT_TYPE_KEY = "chattype";
    public static final int CHAT_TYPE_PRIVATE = 0;
    public static final int CHAT_TYPE_GROUP = 1;
    public static final String USER_ID_KEY = "userid";

    public ChatParser() {}

    /**
     * The default of -1 rejects a missing chat type; userid is emitted as conversationId.
     */
    @Override
    public boolean apply(LinkBuilder builder, JSONObject param) {
      if (param == null) return false;
      int chatType = param.optInt(CHAT_TYPE_KEY, -1);
      if (chatType != CHAT_TYPE_PRIVATE && chatType != CHAT_TYPE_GROUP) return false;

      long userId = param.optLong(USER_ID_KEY, 0);
      if (userId <= 0) return false;

      builder.putInt("chatType", chatType).putLong("conversationId", userId);
      return true;
    }
  }

  public static class NoticeParser implements LinkParser {
    public static final String TAB_KEY = "tab";
    public static final String TAB_LIKE = "like";
    public static final String TAB_COMMENT = "comment";
    public static final String TAB_AT = "at";

    public NoticeParser() {}

    /**
     * The tab must be like, comment or at, and each tab name also keys a count that defaults to 0.
     * Example: {"tab":"like","like":3} yields tab "like", like 3, comment 0 and at 0.
     */
    @Override
    public boolean apply(LinkBuilder builder, JSONObject param) {
      if (param == null) return false;
      String tab = param.optString(TAB_KEY, "");
      if (TextUtils.isEmpty(tab)) return false;
      if (!TAB_LIKE.equals(tab) && !TAB_COMMENT.equals(tab) && !TAB_AT.equals(tab)) return false;

      builder.putString(TAB_KEY, tab);
      builder.putInt(TAB_LIKE, param.optInt(TAB_LIKE, 0));
      builder.putInt(TAB_COMMENT, param.optInt(TAB_COMMENT, 0));
      builder.putInt(TAB_AT, param.optInt(TAB_AT, 0));

      return true;
    }
  }


  public static class FriendParser implements LinkParser {
    public static final String TAB_KEY = "tab";
    public static final String TAB_FANS = "fans";
    public static final String TAB_RECOMMEND = "recommend";
    public static final String TAB_NEARBY = "nearby";

    public static final String FOLLOWER_COUNT_KEY = "newfans";

    public FriendParser() {}

    /**
     * An empty or missing tab defaults to fans, an unknown tab rejects the link, and newfans
     * becomes followercount with 0 as its default.
     */
    @Override
    public boolean apply(LinkBuilder builder, JSONObject param) {
      if (param == null) return false;
      String tab = param.optString(TAB_KEY, "");
      if (TextUtils.isEmpty(tab)) {
        builder.putString("tabname", TAB_FANS);
      } else if (!TAB_FANS.equals(tab) && !TAB_RECOMMEND.equals(tab) && !TAB_NEARBY.equals(tab)) {
        return false;
      } else {
        builder.putString("tabname", tab);
      }

      builder.putInt("followercount", param.optInt(FOLLOWER_COUNT_KEY, 0));
      return true;
    }
  }

  /**
   * Accepts every link, even one with no extra object, and adds no parameters.
   */
  public static class AnyPageParser implements LinkParser {
    @Override
    public boolean apply(LinkBuilder builder, JSONObject param) {
      // 就显示本页
      return true;
    }
  }

  public static class TopicDetailParser implements LinkParser {
    public static final String TOPIC_ID_KEY = "topicid";

    public TopicDetailParser() {}

    /**
     * A missing or non-positive topicid rejects the link; an accepted one is emitted as topicId.
     */
    @Override
    public boolean apply(LinkBuilder builder, JSONObject param) {
      if (param == null) return false;
      long topicId = param.optLong(TOPIC_ID_KEY, 0);
      if (topicId <= 0) return false;

      builder.putLong("topicId", topicId);
      return true;
    }
  }

  public static class SpecialTopicParser implements LinkParser {
    public static final String SPECIAL_TOPIC_ID_KEY = "specialtopicid";

    public SpecialTopicParser() {}

    /**
     * Same shape as the topic parser, emitting specialTopicId.
     */
    @Override
    public boolean apply(LinkBuilder builder, JSONObject param) {
      if (param == null) return false;
      long specialTopicId = param.optLong(SPECIAL_TOPIC_ID_KEY, 0);
      if (specialTopicId <= 0) return false;

      builder.putLong("specialTopicId", specialTopicId);
      return true;
    }
  }

  public static class MusicDetailParser implements LinkParser {
    public static final String MUSIC_ID_KEY = "musicid";

    public MusicDetailParser() {}

    /**
     * Besides musicId, always adds showFloatingButton set to true.
     */
    @Override
    public boolean apply(LinkBuilder builder, JSONObject param) {
      if (param == null) return false;
      long musicId = param.optLong(MUSIC_ID_KEY, 0);
      if (musicId <= 0) return false;

      builder.putLong("musicId", musicId).putBoolean("showFloatingButton", true);
      return true;
    }
  }

  public static class WebOpParser implements LinkParser {
    public static final String URL_KEY = "url";
    public static final String TITLE_KEY = "title";

    public WebOpParser() {}

    /**
     * Only the url is required; a missing title becomes an empty string.
     */
    @Override
    public boolean apply(LinkBuilder builder, JSONObject param) {
      if (param == null) return false;
      String url = param.optString(URL_KEY, "");
      if (TextUtils.isEmpty(url)) return false;

      builder.putString(URL_KEY, url).putString(TITLE_KEY, param.optString(TITLE_KEY, ""));
      return true;
    }
  }
}
