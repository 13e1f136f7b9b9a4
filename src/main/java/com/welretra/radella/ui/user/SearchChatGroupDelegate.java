/*
 * Renders chat-group search results inside a multi-type RecyclerView adapter and reports join
 * requests back to the screen. The delegate creates view holders that all share the
 * MutableLiveData given to its constructor. When the join button is tapped for a group that
 * accepts requests, the holder marks the group as pending, redraws the button, and posts an
 * Envelope with the group and its adapter position to that LiveData. A bind with payloads
 * refreshes only the join state and member count, while a plain bind redraws the whole row. A row
 * for a joined group opens the group chat through IMManager when tapped.
 */
package com.welretra.radella.ui.user;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.MutableLiveData;
import androidx.recyclerview.widget.RecyclerView;

import com.welretra.radella.im.IMManager;
import app.locale.ToastUtil;

import com.sytavik.welretra.protocol.model.SearchChatGroup;
import com.welretra.radella.R;
import com.welretra.radella.common.LoginGuard;
import com.welretra.radella.feedmodel.Envelope;
import com.welretra.radella.recyclerview.MultiTypeAdapter;
import com.welretra.radella.util.DensityUtils;
import com.welretra.radella.util.ViewUtils;
import com.welretra.uikit.UrlImageView;
import com.welretra.uikit.UserPortraitView;

import java.util.List;

public class SearchChatGroupDelegate extends MultiTypeAdapter.ItemProvider<SearchChatGroupDelegate.ChatGroupViewHolder, SearchChatGroup> {
    /**
     * Shared with every holder this delegate creates. Join requests are published through it as an
     * Envelope of the group and its adapter position.
     */
    private MutableLiveData<Envelope<SearchChatGroup, UserTypeConstants>> liveData;
    /**
     * Glide configuration tied to the fragment. Each holder's portrait view receives it, so image
     * loads follow the fragment's lifecycle.
     */
    private UrlImageView.GlideConfig imageLoader;

    public SearchChatGroupDelegate(Fragment fragment, MutableLiveData<Envelope<SearchChatGroup, UserTypeConstants>> liveData) {
        this.liveData = liveData;
        this.imageLoader = UrlImageView.GlideConfig.forFragment(fragment);
    }

    @Override
    public boolean accepts(Object value) {
        return value instanceof SearchChatGroup;
    }

    @Override
    public ChatGroupViewHolder createViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.search_chat_group_row, parent, false);
        ChatGroupViewHolder viewHolder = new ChatGroupViewHolder(view, imageLoader);
        // The holder gets the LiveData after construction. onRequestJoin posts to this field, so
        // every holder must come from this method.
        viewHolder.liveData = this.liveData;
        return viewHolder;
    }

    @Override
    public void onBind(SearchChatGroup chatGroup, ChatGroupViewHolder viewHolder, int position) {
        viewHolder.bind(chatGroup);
    }

    @Override
    public void bind(SearchChatGroup chatGroup, ChatGroupViewHolder viewHolder, int position, List payloads) {
        // Partial update: only refresh the join state and member count from the payloads
        if (payloads != null && payloads.size() > 0) {
            // Payloads are walked from last to first and each SearchChatGroup payload is applied
            // in turn. The payload at index 0 is applied last, so its state is what stays on
            // screen.
            for (int i = payloads.size() - 1; i >= 0; i--) {
                Object payload = payloads.get(i);
                if (payload instanceof SearchChatGroup) {
                    viewHolder.updateStatus((SearchChatGroup) payload);
                }
            }
            // Returns even when no payload was a SearchChatGroup, so a non-empty payload list
            // never triggers a full rebind.
            return;
        }
        onBind(chatGroup, viewHolder, position);
    }

    @Override
    public long getItemId(SearchChatGroup chatGroup, int position) {
        // The ID is the adapter position itself, not a value taken from the group.
        return position;
    }

    /**
     * Holds one chat-group row. Its click listeners are reassigned on every bind because
     * RecyclerView reuses holders for different groups.
     */
    static class ChatGroupViewHolder extends RecyclerView.ViewHolder {
        MutableLiveData<Envelope<SearchChatGroup, UserTypeConstants>> liveData;
        private TextView descView;
        private TextView joinView;
        private TextView nameView;
        private UserPortraitView portraitView;

        public ChatGroupViewHolder(View itemView, UrlImageView.GlideConfig imageLoader) {
            super(itemView);
            this.portraitView = itemView.findViewById(R.id.user_portrait);
            this.portraitView.glideConfig = imageLoader;
            this.portraitView.setBorder(Color.WHITE, DensityUtils.dpToPx(itemView.getContext(), 1.0f));
            this.portraitView.setEnableBorder(true);
            this.nameView = itemView.findViewById(R.id.name);
            this.joinView = itemView.findViewById(R.id.join);
            this.descView = itemView.findViewById(R.id.desc);
        }

        public void bind(SearchChatGroup chatGroup) {
            String avatar;
            // The thumbnail URL is used when it is non-empty. Otherwise the full head URL is used,
            // and the default group portrait resource is passed along with it.
            if (!TextUtils.isEmpty(chatGroup.groupthumbheadurl)) {
                avatar = chatGroup.groupthumbheadurl;
            } else {
                avatar = chatGroup.groupheadurl;
            }
            this.portraitView.setStringUrlWithResId(avatar, R.drawable.chat_group_default_portrait);
            this.nameView.setText(chatGroup.groupname);
            // The member count is boxed into the chat_group_count_format string. updateStatus
            // repeats this so that payload updates refresh the count too.
            this.descView.setText(this.itemView.getContext().getString(R.string.chat_group_count_format, Integer.valueOf(chatGroup.membercount)));
            updateJoinButton(chatGroup);
        }

        /**
         * Joined groups hide the join button and make the whole row open the group. Unjoined groups
         * get a non-clickable row and a visible button.
         */
        private void updateJoinButton(final SearchChatGroup chatGroup) {
            if (chatGroup.isjoin) {
                this.joinView.setVisibility(View.GONE);
                this.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ChatGroupViewHolder.this.onEnterGroup(chatGroup);
                    }
                });
                return;
            }
            this.joinView.setVisibility(View.VISIBLE);
            // Clears the row listener because of holder reuse. Without this, a row that earlier
            // showed a joined group would still open that group.
            this.itemView.setOnClickListener(null);
            if (chatGroup.requestJoin) {
                this.joinView.setText(R.string.search_user_follow_pending);
                // In the pending state the button has no listener, so a reused holder cannot send
                // a second request for the same group.
                this.joinView.setOnClickListener(null);
            } else {
                this.joinView.setText(R.string.chat_group_add_me);
                this.joinView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ChatGroupViewHolder.this.onRequestJoin(chatGroup);
                    }
                });
            }
        }

        /**
         * Used only by payload binds. It redraws the join button and the member count but leaves
         * the name and portrait untouched.
         */
        void updateStatus(SearchChatGroup chatGroup) {
            updateJoinButton(chatGroup);
            this.descView.setText(this.itemView.getContext().getString(R.string.chat_group_count_format, Integer.valueOf(chatGroup.membercount)));
        }

        private void onRequestJoin(SearchChatGroup chatGroup) {
            Toast makeText;
            // NO_POSITION is returned while the row is being removed or rebound. In that case
            // there is no valid position to put in the envelope.
            int position = getAdapterPosition();
            // Does nothing when the position is NO_POSITION or the login guard refuses.
            if (position == RecyclerView.NO_POSITION || !LoginGuard.runIfLoggedIn(this.itemView, null)) {
                return;
            }
            // Groups with authority 2 do not accept join requests
            if (chatGroup.authority == 2) {
                // Shows the refusal through ToastUtil when an activity is found. Otherwise it
                // falls back to a plain short Toast on the item view's context.
                Activity activity = ViewUtils.findActivity(this.itemView);
                if (activity != null) {
                    ToastUtil.showToastRes(activity, R.string.chat_group_count_not_allow_all_tip);
                    return;
                } else {
                    makeText = Toast.makeText(this.itemView.getContext(), R.string.chat_group_count_not_allow_all_tip, Toast.LENGTH_SHORT);
                }
            } else {
                // The flag is set on the bound SearchChatGroup object itself, so later full binds
                // of this item also show the pending text. The button is redrawn right away,
                // before anyone observes the LiveData.
                chatGroup.requestJoin = true;
                updateJoinButton(chatGroup);
                // The position lets the observer locate the row, for example to send a payload
                // update once the request completes.
                Envelope<SearchChatGroup, UserTypeConstants> envelope = Envelope.of(chatGroup, position);
                this.liveData.setValue(envelope);
                return;
            }
            // Reached only on the authority-2 path when no activity could be found for the item
            // view.
            makeText.show();
        }

        private void onEnterGroup(SearchChatGroup chatGroup) {
            if (!LoginGuard.runIfLoggedIn(this.itemView, null)) {
                return;
            }
            // The activity is preferred as the context for opening the chat. The item view's own
            // context is the fallback when no activity is found.
            Context context = ViewUtils.findActivity(this.itemView);
            if (context == null) {
                context = this.itemView.getContext();
            }
            IMManager.getInstance().openGroupChat(context, chatGroup.groupid);
        }
    }
}
