/*
 * Creates ShareItem implementations, one for each kind of shared content: a user or group card, a
 * voice live card, a post and a web game. Each item supplies what ChatReceiverPicker shows in its
 * confirm dialog (layout, title, thumbnail, content and extra view). Each item sends its content
 * through IMManager. The three content items extend BaseShareItem, which fixes three columns,
 * forward-only support, a default portrait icon and an unchanged receiver. The contact card item
 * implements ShareItem directly and differs on those points.
 */
package com.welretra.radella.share2;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import app.qun.QunEntry;
import app.qun.QunMemberCache;
import app.userinfo.UserInfoCache;

import com.sytavik.welretra.protocol.model.BriefUserInfo;
import com.sytavik.welretra.protocol.model.Post;
import com.sytavik.welretra.protocol.model.Qun.QunBaseInfo;
import com.sytavik.welretra.protocol.model.UrlImgInfo;
import com.sytavik.welretra.protocol.model.WebGame;
import com.welretra.radella.R;
import com.welretra.radella.cache.PostShareHelper;
import com.welretra.radella.feedmodel.ContactItem;
import com.welretra.radella.im.IMManager;
import com.welretra.radella.util.DateUtils;

import core.common.app.model.im.BusinessCardShare;
import core.common.app.model.im.GroupCardShare;
import core.common.app.model.im.ShareCard;
import core.common.app.model.im.VoiceLiveCard;

public class ShareDialogs {

    /**
     * In this item the contact passed to each method is the one being shared as a card, while id
     * and type name the chat it is sent to. resolveItem returns that chat, so the dialog shows it
     * as the receiver.
     */
    public static ShareItem createContactShareItem(final long id, final int type) {
        return new ShareItem() {
            private ContactItem contact = null;

            private ContactItem getContact() {
                // Built once, on first use, and then cached. Type 0 reads UserInfoCache, type 1
                // reads QunMemberCache, and any other type keeps the id as the name and an empty
                // thumbnail.
                if (contact == null) {
                    // When no cached info is found, the name falls back to the id as text; for
                    // example, id 1001 gives the name "1001".
                    String name = String.valueOf(id);
                    String thumbUrl = "";
                    if (type == 0) {
                        BriefUserInfo userInfo = UserInfoCache.getInstance().getUserInfo(id);
                        if (userInfo != null) {
                            name = userInfo.nickname;
                            thumbUrl = userInfo.avatarurl;
                        } else {
                            UserInfoCache.getInstance().removeUserInfo(id);
                        }
                    } else if (type == 1) {
                        QunBaseInfo qunInfo = QunMemberCache.getInstance().getCachedGroup(id);
                        if (qunInfo != null) {
                            name = qunInfo.groupname;
                            thumbUrl = qunInfo.groupthumbheadurl;
                        }
                    }
                    contact = new ContactItem(id, type, name, thumbUrl);
                }
                return contact;
            }

            @Override
            public void bindExtraView(View convertView, ContactItem contact) {
                TextView contactType = convertView.findViewById(R.id.contact_type_text);
                // A group contact gets the group-card label; for other types the label is left as
                // inflated.
                if (contact.getType() == 1) {
                    contactType.setText(R.string.group_card);
                }
                // When the target chat is type 2, the receiver line is replaced by a fixed
                // chat-group title.
                if (getContact().getType() == 2) {
                    TextView chatName = convertView.findViewById(R.id.receiver_name);
                    chatName.setText(R.string.title_search_result_chat_group);
                }
            }

            @Override
            public ContactItem resolveItem(ContactItem contact) {
                return getContact();
            }

            @Override
            public int getColumnCount() {
                return 2;
            }

            @Override
            public int getItemSupport(int requested) {
                // Only a request for SUPPORT_MULTI gets SUPPORT_MULTI back, which
                // ChatReceiverPicker.create maps to support type 3.
                if (requested == ShareItem.SUPPORT_MULTI) {
                    return ShareItem.SUPPORT_MULTI;
                }
                return ShareItem.SUPPORT_NONE;
            }

            @Override
            public String getTitle(ContactItem contact) {
                return contact.getName();
            }

            @Override
            public int getIconRes(ContactItem contact) {
                if (contact.getType() == 1) {
                    return R.mipmap.default_group;
                }
                return R.drawable.default_portrait;
            }

            @Override
            public String getThumbUrl(ContactItem contact) {
                return contact.getAvatar();
            }

            @Override
            public int getLayoutRes() {
                return R.layout.share_user_dialog;
            }

            @Override
            public void send(ContactItem contact) {
                // A type 1 contact goes out as a group card and any other as a business card.
                // chatTypeIndex carries the target chat's type, and id is the destination.
                if (contact.getType() == 1) {
                    GroupCardShare groupCard = new GroupCardShare();
                    groupCard.id = contact.getId();
                    groupCard.name = contact.getName();
                    groupCard.avatar = contact.getAvatar();
                    groupCard.chatTypeIndex = getContact().getType();
                    IMManager.getInstance().shareGroupCard(groupCard, id);
                } else {
                    BusinessCardShare userCard = new BusinessCardShare();
                    userCard.id = contact.getId();
                    userCard.name = contact.getName();
                    userCard.avatar = contact.getAvatar();
                    userCard.chatTypeIndex = getContact().getType();
                    IMManager.getInstance().shareBusinessCard(userCard, id);
                }
            }

            @Override
            public String getContent(ContactItem contact) {
                // The content is empty when the contact's source is a QunEntry, and the id as text
                // otherwise.
                if (contact.getSource() instanceof QunEntry) {
                    return "";
                } else {
                    return String.valueOf(contact.getId());
                }
            }
        };
    }

    /**
     * send overwrites card.chatTypeIndex with the receiver's type. onSent is optional and runs after the
     * share call.
     */
    public static ShareItem createCardShareItem(final VoiceLiveCard card, final Runnable onSent) {
        // The title and thumbnail come from the card rather than the receiver, and the content is
        // null for every receiver.
        return new BaseShareItem() {
            @Override
            public int getLayoutRes() {
                return R.layout.share_user_dialog;
            }

            @Override
            public String getTitle(ContactItem contact) {
                return String.valueOf(card.id);
            }

            @Override
            public String getThumbUrl(ContactItem contact) {
                return card.coverUrl;
            }

            @Override
            public String getContent(ContactItem contact) {
                return null;
            }

            @Override
            public void bindExtraView(View convertView, ContactItem contact) {
                TextView contactType = convertView.findViewById(R.id.contact_type_text);
                // The type label shows card.typeText rather than anything derived from the
                // contact.
                contactType.setText(card.typeText);
            }

            @Override
            public void send(ContactItem contact) {
                card.chatTypeIndex = contact.getType();
                IMManager.getInstance().shareVoiceLiveCard(card, contact.getId());
                if (onSent != null) onSent.run();
            }

        };
    }

    public static ShareItem createPostShareItem(final Context context, final Post post, final String title) {
        return new BaseShareItem() {
            // Keeps the application context, so the item does not hold on to the passed context,
            // which may be an activity.
            private Context appContext = context.getApplicationContext();

            @Override
            public int getLayoutRes() {
                return R.layout.share_post_dialog;
            }

            @Override
            public String getContent(ContactItem contact) {
                String result;
                if (!TextUtils.isEmpty(post.content)) {
                    result = post.content;
                } else {
                    // Without post text, the content is the current time in
                    // DateUtils.dateTimeFormat. It is computed on each call, so the time sent can
                    // differ from the one shown in the dialog.
                    result = DateUtils.formatWithPattern(appContext, DateUtils.dateTimeFormat, System.currentTimeMillis());
                }
                return result;
            }

            @Override
            public String getTitle(ContactItem contact) {
                return title;
            }

            @Override
            public String getThumbUrl(ContactItem contact) {
                // Reads the first thumbnail entry. The list must be non-empty or get(0) throws,
                // and a null entry gives a null URL.
                UrlImgInfo img = post.thumbimgurllist.get(0);
                return img != null ? img.stringUrl : null;
            }

            @Override
            public void send(ContactItem contact) {
                // The card is built from the same getters as the dialog, so its title and
                // thumbnail match what was shown.
                ShareCard card = new ShareCard();
                card.title = getTitle(contact);
                card.content = getContent(contact);
                card.thumbUrl = getThumbUrl(contact);
                card.posterUserId = post.posterUserId;
                card.postId = post.postId;
                IMManager.getInstance().shareCard(card, contact.getId(), contact.getType());
                // After the card is handed to IMManager, the post is marked as shared through
                // PostShareHelper.
                PostShareHelper.markShared(post, 34);
            }
        };
    }

    public static ShareItem createGameShareItem(final WebGame webGame) {
        // Every dialog field comes from webGame, so the dialog looks the same for any receiver.
        // send passes the game with the receiver's id and type.
        return new BaseShareItem() {
            @Override
            public int getLayoutRes() {
                return R.layout.share_post_dialog;
            }

            @Override
            public String getContent(ContactItem contact) {
                return webGame.desc;
            }

            @Override
            public String getTitle(ContactItem contact) {
                return webGame.name;
            }

            @Override
            public String getThumbUrl(ContactItem contact) {
                return webGame.thumbnailUrl;
            }

            @Override
            public void send(ContactItem contact) {
                IMManager.getInstance().shareGame(webGame, contact.getId(), contact.getType());
            }
        };
    }

    /**
     * Defaults shared by the content items. A request for SUPPORT_MULTI returns SUPPORT_FORWARD,
     * which ChatReceiverPicker.create maps to support type 0; any other request returns
     * SUPPORT_NONE.
     */
    private static abstract class BaseShareItem implements ShareItem {
        @Override
        public int getColumnCount() {
            return 3;
        }

        @Override
        public int getItemSupport(int requested) {
            if (requested == ShareItem.SUPPORT_MULTI) {
                return ShareItem.SUPPORT_FORWARD;
            }
            return ShareItem.SUPPORT_NONE;
        }

        @Override
        public int getIconRes(ContactItem contact) {
            return R.drawable.default_portrait;
        }

        @Override
        public ContactItem resolveItem(ContactItem contact) {
            // The receiver is the picked contact itself.
            return contact;
        }

        /**
         * Adds no extra fields; subclasses override this to fill the layout's extra views.
         */
        @Override
        public void bindExtraView(View convertView, ContactItem contact) {

        }
    }
}
