/*
 * Renders a standard chat message row: the holder looks up its shared views once, receives a
 * ChatRowProvider whose content view it places in the container, and on every bind clears recycled
 * state, sets the timestamp and portrait, lets the provider fill the content, then wires clicks.
 * Sent messages are tracked through a status callback and handed to the SDK to send if still new.
 * Every status change is posted to a Handler and applied only while the holder is still bound to
 * that message. Received messages go to the provider's onDetached. bindChatRow must run before
 * bindMessage, because bindMessage uses the provider and its view without null checks.
 */
package com.welretra.radella.im.chat.recyclerholder;

import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.sytavik.welretra.analytics.AnalyticsLogger;
import com.sytavik.welretra.model.RoleResult;
import com.welretra.radella.im.ContactsManager;
import com.welretra.radella.im.IMManager;
import com.welretra.radella.im.ImHelper;
import com.welretra.radella.im.ImResources;
import com.welretra.radella.im.chatrow.ChatRowProvider;
import com.welretra.radella.im.easeui.widget.EaseImageView;
import com.welretra.radella.im.easeui.widget.PortraitAndNameViewSetUp;
import com.welretra.radella.im.utils.TimeUtils;
import com.welretra.uikit.UrlImageView;
import com.welretra.uikit.UserPortraitView;

import java.util.Date;

/**
 * Clicks wired here go to the inherited itemListener; when it is null every click and long click
 * does nothing.
 */
public class ChatRowViewHolder2 extends ChatRowViewHolder {

    /**
     * avatar image
     */
    protected UserPortraitView portraitView;
    /**
     * user's nickname text view
     */
    protected TextView nicknameView;
    /**
     * message time text view, set visibility gone if the time stamp is close to the last message
     */
    protected TextView timestampView;


    /**
     * Content view built by the row provider for this holder's direction, added once to
     * containerLayout and refilled by the provider on each bind.
     */
    private View rowView;

    /**
     * Used without a null check in the state and progress methods, so every layout this holder
     * inflates needs a progress_bar view.
     */
    protected View progressBar;
    /**
     * status view (msg_status)
     */
    protected ImageView statusView;
    /**
     * ack view (tv_ack)
     */
    protected TextView ackView;
    /**
     * delivered view (tv_delivered)
     */
    protected TextView deliveredView;
    /**
     * Shows send progress as a whole-number percent; optional in the layout.
     */
    private TextView percentageView;

    /**
     * Hosts rowView and receives the message click and long-click listeners.
     */
    private RelativeLayout containerLayout;

    private static final int MESSAGE_KEY = 109978;

    /**
     * Built with the no-argument constructor, so posted status updates run on the looper of the
     * thread that created the holder; SDK callbacks are routed through it so view changes happen
     * on that thread.
     */
    private Handler handler = new Handler();

    /**
     * Set by bindChatRow; bindMessage calls it without a null check.
     */
    private ChatRowProvider rowPresenter;

    /**
     * Message of the latest bindMessage; queued status updates compare against it by reference to
     * drop work meant for a message this recycled holder no longer shows.
     */
    private EMMessage boundMessage;

    public ChatRowViewHolder2(View view) {
        super(view);

        // findViewById returns null when the inflated layout lacks the id, which is why later code
        // checks most of these views before use.
        timestampView = view.findViewById(ImResources.IdResources.timestamp);
        portraitView = view.findViewById(ImResources.IdResources.iv_userhead);
        nicknameView = view.findViewById(ImResources.IdResources.tv_nickname);
        statusView = view.findViewById(ImResources.IdResources.msg_status);
        ackView = view.findViewById(ImResources.IdResources.tv_ack);
        deliveredView = view.findViewById(ImResources.IdResources.tv_delivered);
        progressBar = view.findViewById(ImResources.IdResources.progress_bar);
        percentageView = view.findViewById(ImResources.IdResources.percentage);
        containerLayout = view.findViewById(ImResources.IdResources.container_layout);

        portraitView.glideConfig = UrlImageView.GlideConfig.forContext(portraitView.getContext());

    }

    /**
     * Returns the shared views to a blank state so nothing from the message this recycled holder
     * showed before carries into the new bind; it also removes click listeners, which
     * bindClickListeners reinstalls. nicknameView is used under the portraitView check, so a
     * layout with a portrait must also have a nickname view.
     */
    private void resetViews() {
        if (timestampView != null) {
            timestampView.setText("");
            timestampView.setVisibility(View.GONE);
        }
        if (portraitView != null) {
            portraitView.setImageResource(ImResources.Drawables.im_default_portrait);
            nicknameView.setText("");
            nicknameView.setVisibility(View.GONE);
            portraitView.setOnClickListener(null);
            portraitView.setOnLongClickListener(null);
        }

        if (deliveredView != null) {
            deliveredView.setVisibility(View.GONE);
        }
        if (ackView != null) {
            ackView.setVisibility(View.GONE);
        }
        if (containerLayout != null) {
            containerLayout.setOnClickListener(null);
            containerLayout.setOnLongClickListener(null);
        }
        if (statusView != null) {
            statusView.setVisibility(View.GONE);
            statusView.setOnClickListener(null);
        }
    }

    /**
     * Shows the ack view when read acks are required and the ack was sent.
     *
     * @param ackMsgSent
     */
    private void updateAckVisibility(boolean ackMsgSent) {
        if (EMClient.getInstance().getOptions().getRequireAck()) {
            if (ackView == null) return;

            if (ackMsgSent) {
                if (deliveredView != null) deliveredView.setVisibility(View.INVISIBLE);
                ackView.setVisibility(View.VISIBLE);
            } else {
                ackView.setVisibility(View.INVISIBLE);
            }
        }
    }

    private void updateDeliveryVisibility(boolean deliveryMsgSent) {
        if (EMClient.getInstance().getOptions().getRequireDeliveryAck()) {
            if (deliveredView == null) return;
            if (deliveryMsgSent) {
                deliveredView.setVisibility(View.VISIBLE);
            } else {
                deliveredView.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Sent messages get status tracking and possibly a send; received ones go to the provider's
     * onDetached; any other direction gets neither.
     */
    private void bindDirection(EMMessage message) {
        if (message.direct() == EMMessage.Direct.SEND) {
            trackAndSendMessage(message);
        } else if (message.direct() == EMMessage.Direct.RECEIVE) {
            applyMessage(message);
        }
    }

    /**
     * The create, success and fail states all hide the bar and percent and differ only in the
     * status icon, which only the fail state shows; INVISIBLE rather than GONE keeps the icon's
     * space in the row.
     */
    protected void showCreateState() {
        progressBar.setVisibility(View.GONE);
        if (percentageView != null) {
            percentageView.setVisibility(View.GONE);
        }
        if (statusView != null) {
            statusView.setVisibility(View.INVISIBLE);
        }
    }

    protected void showFailState() {
        progressBar.setVisibility(View.GONE);
        if (percentageView != null) {
            percentageView.setVisibility(View.GONE);
        }
        if (statusView != null) {
            // This visible icon is the one setStatusClick wires to onBubbleClick, giving the user
            // something to tap on a failed send.
            statusView.setVisibility(View.VISIBLE);
        }
    }

    protected void showSuccessState() {
        progressBar.setVisibility(View.GONE);
        if (percentageView != null) {
            percentageView.setVisibility(View.GONE);
        }
        if (statusView != null) {
            statusView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void bindChatRow(ChatRowProvider chatRowProvider, EMMessage.Direct direct) {
        // Called once per holder by the adapter at creation; the content view is created for the
        // given direction and sized to wrap its content.
        rowPresenter = chatRowProvider;
        rowView = rowPresenter.createView(direct);
        containerLayout.addView(rowView, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * Reinstalled on each bind because every listener captures the message being bound; resetViews
     * has already cleared the previous ones.
     */
    protected void bindClickListeners(EMMessage message) {

        setContainerClick(message);
        setContainerLongClick(message);
        setStatusClick(message);

        setPortraitClicks(message);
    }

    protected void setContainerClick(EMMessage message) {
        if (containerLayout != null) {
            containerLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // itemListener is read at click time, so a listener set after binding still
                    // receives the click.
                    if (itemListener != null) {
                        itemListener.onMessageClick(view, message);
                    }
                }
            });
        }
    }

    protected void setContainerLongClick(EMMessage message) {
        if (containerLayout != null) {
            containerLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    if (itemListener != null) {
                        itemListener.onMessageLongClick(message);
                    }
                    // Returns true even without a listener, consuming the long press so no click
                    // follows it.
                    return true;
                }
            });
        }
    }

    protected void setStatusClick(EMMessage message) {
        if (statusView != null) {
            statusView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (itemListener != null) {
                        itemListener.onBubbleClick(message);
                    }
                }
            });
        }
    }

    /**
     * Both portrait handlers report the same user. For a sent message that is the cached current
     * user id, with the nickname from contact settings or an empty string when the settings or
     * role are missing. For a received message it is the sender id and whatever text the nickname
     * view holds at click time.
     */
    protected void setPortraitClicks(EMMessage message) {
        if (portraitView != null) {
            portraitView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (itemListener != null) {
                        String userId, nickname;

                        if (message.direct() == EMMessage.Direct.SEND) {
                            RoleResult result = ContactsManager.getInstance().getContactSettings();
                            if (result != null && result.role != null) {
                                nickname = result.role.nickname;

                            } else {
                                nickname = "";
                            }
                            userId = String.valueOf(ContactsManager.getInstance().getCurrentUserIdFromCache());

                        } else {
                            // Read from the view, so it is empty whenever no name has been written
                            // into it since resetViews cleared it.
                            nickname = nicknameView.getText().toString();
                            userId = message.getFrom();

                        }
                        itemListener.onUserClick(view, userId, nickname);
                    }
                }
            });

            portraitView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    if (itemListener != null) {
                        String userId, nickname;
                        if (message.direct() == EMMessage.Direct.SEND) {
                            RoleResult result = ContactsManager.getInstance().getContactSettings();
                            if (result != null && result.role != null) {
                                nickname = result.role.nickname;

                            } else {
                                nickname = "";
                            }
                            userId = String.valueOf(ContactsManager.getInstance().getCurrentUserIdFromCache());

                        } else {
                            nickname = nicknameView.getText().toString();
                            userId = message.getFrom();

                        }
                        itemListener.onUserLongClick(view, userId, nickname);
                    }

                    return true;
                }
            });
        }
    }

    @Override
    public synchronized void bindMessage(EMMessage message, EMMessage prevMessage) {
        // Order matters: resetViews clears the recycled state first, boundMessage is then replaced
        // so updates still queued for the old message are ignored, and the provider fills rowView
        // before direction handling posts any status update.
        resetViews();
        boundMessage = message;

        // With a null prevMessage, as for the first row, prevMsgTime keeps its default of 0.
        MessageInfo info = new MessageInfo(message, prevMessage);
        updateTimestamp(info.msgTime, info.prevMsgTime);

        updatePortrait(info.direction, info.sender, info.chatType, info.conversationId);

        rowPresenter.bindView(message, rowView);
        bindDirection(message);
        bindClickListeners(message);
    }

    /**
     * Status is read inside the posted task, so the views show the status at run time rather than
     * at post time; several queued posts for one message each apply the latest status.
     */
    protected void postStatusUpdate(final EMMessage message) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The holder may have been rebound to another message since this was posted.
                if (boundMessage != message) {
                    return;
                }

                if (message.status() == EMMessage.Status.CREATE) {
                    showCreateState();
                } else if (message.status() == EMMessage.Status.SUCCESS) {
                    showSuccessState();
                } else if (message.status() == EMMessage.Status.FAIL) {
                    showFailState();
                } else if (message.status() == EMMessage.Status.INPROGRESS) {

                    // Text rows show no progress while sending; the task ends here without
                    // changing the views.
                    if(ViewType.pariseViewType(message)  == ViewType.ROW_TYPE_TEXT) {
                        return;
                    }

                    showProgress(message.progress());

                }
            }
        });
    }

    /**
     * Shows the bar and a percent label, so a progress of 42 displays "42%", and hides the status
     * icon.
     */
    protected void showProgress(int progress) {
        progressBar.setVisibility(View.VISIBLE);
        if (percentageView != null) {
            percentageView.setVisibility(View.VISIBLE);
            percentageView.setText(progress + "%");
        }
        if (statusView != null) {
            statusView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * One update is always posted for the current status. SUCCESS and FAIL are final, so nothing
     * more is attached. Otherwise a callback is installed whose success, progress and error events
     * each post another update, and a message that is not already INPROGRESS is then sent, which
     * is what starts those events.
     */
    protected void trackAndSendMessage(final EMMessage message) {
        //show the progress bar if the message is in delivery

        final EMMessage.Status status = message.status();

        // Captured before posting, so the checks below use the status at bind time even if the
        // message changes status meanwhile.
        postStatusUpdate(message);

        if (status == EMMessage.Status.SUCCESS || status == EMMessage.Status.FAIL) {
            return;
        }

        message.setMessageStatusCallback(new EMCallBack() {
            @Override
            public void onSuccess() {
                postStatusUpdate(message);
            }

            @Override
            public void onProgress(int progress, String status) {
                postStatusUpdate(message);
            }

            @Override
            public void onError(final int code, final String reason) {
                Log.i("EaseChatRowPresenter", "onError: " + code + ", error: " + reason);
                postStatusUpdate(message);

                // Each send failure is logged to analytics with the SDK error code and reason in
                // the label.
                AnalyticsLogger.logEvent(IMManager.getInstance().getContext(), "消息发送", "失败", "code:" + code + ", errorMsg:" + reason, 1L);

            }
        });

        // An INPROGRESS message is already being sent, so it only gets the callback and no second
        // send is started.
        if (status == EMMessage.Status.INPROGRESS) {
            return;
        }
        EMClient.getInstance().chatManager().sendMessage(message);
    }

    /**
     * A formatted time header appears only when this message falls outside TimeUtils' tolerance of
     * the previous one; otherwise the header stays hidden and the row reads as part of the
     * previous group.
     */
    private void updateTimestamp(long msgTime, long prevTime) {
        if (timestampView != null) {
            if (TimeUtils.isWithinTolerance(msgTime, prevTime)) {
                timestampView.setVisibility(View.GONE);
            } else {
                timestampView.setText(TimeUtils.formatMessageTime(timestampView.getContext(), new Date(msgTime)));
                timestampView.setVisibility(View.VISIBLE);
            }
        }
    }

    private void updatePortrait(EMMessage.Direct direction, String sender, EMMessage.ChatType type, String id) {
        if (portraitView != null) {
            nicknameView.setVisibility(View.GONE);
            if (direction == EMMessage.Direct.SEND) {
                // The current user comes from the repository here, whereas the portrait click
                // handlers take the nickname from ContactsManager's contact settings.
                RoleResult result = ImHelper.getRepository().getCurrentUser();

                // Without a current user role the default portrait set by resetViews stays in
                // place.
                if (result == null || result.role == null) {
                    return;
                }

                portraitView.bindUser(result.role.id, null);

            } else {

                nicknameView.setVisibility(View.VISIBLE);

                // The official account gets the app's round launcher icon and a fixed name instead
                // of a user lookup.
                if (sender.equals(String.valueOf(ContactsManager.getInstance().getOfficialUserId()))) {
                    portraitView.setImageResource(ImResources.Drawables.im_ic_launcher_round);
                    nicknameView.setText(ImResources.StringResources.im_official_name);

                } else {
                    try {
                        // Long.valueOf throws for a non-numeric sender before bindUser runs; the
                        // catch below logs it and the default portrait from resetViews stays.
                        portraitView.bindUser(Long.valueOf(sender), null);
                        // Names are shown only when the chat type is not a one-to-one Chat; in a
                        // one-to-one chat the nickname view is hidden.
                        if (type != EMMessage.ChatType.Chat) {
                            nicknameView.setVisibility(View.VISIBLE);

                            PortraitAndNameViewSetUp.setObserveNickName(Long.valueOf(sender), nicknameView);
                        } else {
                            nicknameView.setVisibility(View.GONE);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    private void observeUserInfo(long uid, EaseImageView imageView, TextView nicknameView, EMMessage.ChatType type) {
        PortraitAndNameViewSetUp.setObserveEaseImageView(uid, imageView, nicknameView, type != EMMessage.ChatType.Chat);
    }

    protected void applyMessage(EMMessage message) {
        // For received messages the only work beyond bindView is the provider's onDetached call
        // with the message.
        rowPresenter.onDetached(message);
    }

}
