/*
 * Creates and binds post cells for a RecyclerView as one item type of a multi-type adapter. The
 * constructors choose the cell event handler. Without a menu, PostCellBinders builds it from the
 * flags. With a menu, it is a PostCellHandler whose menu factory pushes the clicked view and post
 * into the LiveData returned by getClickEvents. Each new cell gets the same Glide config,
 * listeners and data-bind strategy, and bind treats a trailing RecyclerResumer payload as a
 * partial update.
 */
package com.welretra.radella.ui.user;

import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.recyclerview.widget.RecyclerView;

import com.sytavik.welretra.protocol.model.Post;
import com.sytavik.welretra.protocol.model.PostContent;
import com.welretra.radella.R;
import com.welretra.radella.recyclerview.MultiTypeAdapter;
import com.welretra.radella.recyclerview.RecyclerResumer;
import com.welretra.radella.ui.widget.PostCell;
import com.welretra.radella.ui.widget.PostCellBinders;
import com.welretra.radella.ui.widget.PostCellHandler;
import com.welretra.radella.ui.widget.UIPostCell;
import com.welretra.uikit.UrlImageView;

import java.util.List;

public class PostListPresenter extends MultiTypeAdapter.ItemProvider<RecyclerView.ViewHolder, PostContent> {

    private PostCell.ImageListener<Post> imageListener;
    private PostCell.CellEventListener actionListener;
    private PostCell.DataBindStrategy dataListener;
    private UrlImageView.GlideConfig glideConfig;
    /**
     * Also picks the cell layout in createViewHolder: the menu layout when true, the follow layout
     * otherwise.
     */
    private boolean withMenu = false;
    /**
     * Assigned only when withMenu is true, so getClickEvents returns null for presenters built
     * without a menu.
     */
    private MutableLiveData<Pair<View, Post>> clickEvents;

    /**
     * @param withMenu whether cells use the layout with a menu
     */
    public PostListPresenter(Fragment fragment, int flags, boolean withMenu) {
        // The empty topic counts as no topic, so the later isEmpty check sets no topic filter.
        this(fragment, flags, withMenu, "", null);
    }

    public <T> PostListPresenter(Fragment fragment, int flags, PostCellHandler.ClickInterceptor<T> interceptor) {
        this(fragment, flags, false, null, interceptor);
    }

    public PostListPresenter(Fragment fragment, String topic) {
        // The given topic becomes the handler's topic filter when it is non-empty.
        this(fragment, -65, false, topic, null);
    }

    public PostListPresenter(Fragment fragment) {
        this(fragment, -66, false);
    }

    public PostListPresenter(Fragment fragment, int flags) {
        this(fragment, flags, false);
    }

    public <T> PostListPresenter(Fragment fragment, int flags, boolean withMenu, String topic, PostCellHandler.ClickInterceptor<T> interceptor) {
        glideConfig = UrlImageView.GlideConfig.forFragment(fragment);
        this.withMenu = withMenu;
        if (!withMenu) {
            actionListener = PostCellBinders.createHandler(flags);
        } else {
            clickEvents = new MutableLiveData<>();
            actionListener = createEventListener(clickEvents, flags);
        }
        // The interceptor and the topic filter are applied only when the handler is a
        // PostCellHandler; a handler of another type is left as it is.
        if (interceptor != null && actionListener instanceof PostCellHandler) {
            ((PostCellHandler)actionListener).setInterceptor(interceptor);
        }
        if (!TextUtils.isEmpty(topic) &&
                actionListener instanceof PostCellHandler) {
            ((PostCellHandler)actionListener).setTopicFilter(topic);
        }
        // Both arguments are always true, so every presenter uses the same kind of binder.
        dataListener = PostCellBinders.createFlagBinder(true, true);
    }

    public PostCell.DataBindStrategy getDataListener() {
        return dataListener;
    }

    /**
     * Static, so other code can build the same menu handler around its own LiveData.
     */
    public static <T> PostCell.CellEventListener<T> createEventListener(MutableLiveData<Pair<View, T>> data, int flag) {
        return new PostCellHandler<T>()
                .setFlags(flag)
                .setMenuFactory((v, id, item) -> {
                    if (data != null) {
                        // LiveData.setValue must be called on the main thread, so this callback
                        // has to run there.
                        data.setValue(Pair.create(v, id));
                    }
                    // The factory returns null; the click is reported only through the LiveData.
                    return null;
                });
    }

    public LiveData<Pair<View, Post>> getClickEvents() {
        return clickEvents;
    }


    public void setImageListener(PostCell.ImageListener<Post> imageListener) {
        this.imageListener = imageListener;
    }

    @Override
    public boolean accepts(Object item) {
        return item instanceof Post;
    }


    @Override
    public RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
        // The layout follows withMenu, and the menu layout goes with the LiveData-based handler
        // built in the constructor.
        RecyclerView.ViewHolder holder = UIPostCell.createViewHolder(LayoutInflater.from(parent.getContext()),
                parent, !withMenu ? R.layout.cell_post_with_follow : R.layout.cell_post_with_menu);
        PostCell postCell = (PostCell) holder.itemView;
        postCell.setGlideRes(glideConfig);
        postCell.setListeners(actionListener, imageListener);
        postCell.setDataBindStrategy(dataListener);
        return holder;
    }

    @Override
    public void onBind(PostContent item, RecyclerView.ViewHolder holder, int position) {
        PostCell cell = (PostCell) holder.itemView;
        cell.setUserInfo(item);
    }

    @Override
    public void bind(PostContent item, RecyclerView.ViewHolder holder, int position, List payloads) {
        if (payloads != null && payloads.size() > 0) {
            // Only the last payload is checked. When it is the RecyclerResumer marker, the post
            // type is set to 1 without a full rebind; any other non-empty payload list changes
            // nothing.
            if (RecyclerResumer.PAYLOAD == payloads.get(payloads.size() - 1)) {
                PostCell cell = (PostCell) holder.itemView;
                cell.setPostType(1);
            }
        } else {
            // With no payloads, the base class does the full bind.
            super.bind(item, holder, position, payloads);
        }
    }
}
