/*
 * Shows a paged vertical feed of recommended topics, where each row has the topic name, an
 * optional hotness line and a horizontal strip of post thumbnails. The view model asks for pages
 * of 10 and drops topics without posts before the list reaches the adapter. TopicItemDelegate
 * builds each TopicViewHolder, which wires its strip to a PagedLayoutManager showing 2.5 items, a
 * spacing decoration, a start snap helper and an inner PostAdapter. Tapping a thumbnail goes
 * through a weakly held PageListener to PostAdapter.onPageSelected. That method releases any
 * previous PostListLoader and opens a browser over that topic's posts, starting at the tapped
 * index.
 */
package com.welretra.radella.ui.topic;

import android.app.Application;
import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sytavik.welretra.model.MResponse;
import com.sytavik.welretra.protocol.model.PageData;
import com.sytavik.welretra.protocol.model.PageParam;
import com.sytavik.welretra.protocol.model.Post;
import com.sytavik.welretra.protocol.model.RecommendTopic;
import com.sytavik.welretra.protocol.model.TopicInfo;
import com.sytavik.welretra.protocol.model.UrlImgInfo;
import com.welretra.radella.R;
import com.welretra.radella.recyclerview.DividerDecoration;
import com.welretra.radella.recyclerview.FooterCreator;
import com.welretra.radella.recyclerview.MultiTypeAdapter;
import com.welretra.radella.ui.BaseViewModel;
import com.welretra.radella.ui.base.BaseListFragment;
import com.welretra.radella.ui.base.PageListener;
import com.welretra.radella.ui.base.PagedViewModel;
import com.welretra.radella.ui.base.StartSnapHelper;
import com.welretra.radella.ui.post.PostListLoader;
import com.welretra.radella.util.DensityUtils;
import com.welretra.uikit.UrlImageView;

import io.reactivex.Observable;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.List;

public class RecommendTopicFragment extends BaseListFragment<RecommendTopic, RecommendTopicFragment.RecommendTopicViewModel> {

    @Override
    protected Class<RecommendTopicViewModel> getViewModelClass() {
        return RecommendTopicViewModel.class;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void configureAdapter(MultiTypeAdapter adapter) {
        adapter.register(new TopicItemDelegate(this));
    }

    @Override
    protected void initView(View root, @Nullable Bundle savedInstanceState) {
        super.initView(root, savedInstanceState);
        recyclerView.setEnabled(false);
        recyclerView.setBackgroundColor(ContextCompat.getColor(root.getContext(), R.color.background_gray));
        // Starts with no footer; the base list may change the footer state later as pages load.
        recyclerView.setState(FooterCreator.FooterState.STATE_NO_FOOTER);

        // A single divider decoration on the outer list separates topic rows; the inner strips get
        // their own spacing decoration.
        int dividerLineColor = root.getContext().getResources().getColor(R.color.line_divider_light_white);
        DividerDecoration divider = new DividerDecoration(dividerLineColor);
        recyclerView.getInternalRecyclerView().addItemDecoration(divider);
    }

    @Override
    protected void showError(String reason) {
        super.showError(reason);
        // The footer is hidden only when no refresh is running and nothing has been loaded, so an
        // error on an empty screen shows no footer, while an error after rows exist keeps whatever
        // state super.showError set.
        if (!recyclerView.isRefreshing() && adapter.getItemCount() <= 0) {
            recyclerView.setState(FooterCreator.FooterState.STATE_NO_FOOTER);
        }
    }

    public static class RecommendTopicViewModel extends PagedViewModel<RecommendTopic> {

        public RecommendTopicViewModel(@NonNull Application application) {
            super(application);
        }

        @Override
        public Observable<MResponse<PageData<RecommendTopic>>> requestPage(int pageIndex) {
             PageParam param =new PageParam();
             param.pageindex = pageIndex;
             // Each request asks for 10 topics; fewer may reach the adapter after the filtering
             // below.
             param.pagesize = 10;
             // doOnNext edits the response in place before any downstream subscriber sees it, and
             // only when the code is 0; responses with other codes pass through untouched.
             return getRemoteService().fetchRecommendTopics(param).doOnNext(response -> {
                 if(response.getCode()==0){
                      PageData<RecommendTopic> data = response.getData();
                      if(data!=null){
                          List<RecommendTopic> list = data.list;
                          if(list!=null){
                              // walk backwards so removals keep the remaining indices valid
                              for(int i = list.size()-1;i>=0;i--){
                                  RecommendTopic topic = list.get(i);
                                  // A topic survives only if it is non-null and has at least one
                                  // post; its post list is then replaced by the result of
                                  // processPosts, so the list instance changes on every fetch.
                                  if(topic!=null && topic.list!=null && topic.list.size()>0){
                                      topic.list = BaseViewModel.processPosts(topic.list);
                                  }else {
                                      // data.list is the same list object as list, so this removal
                                      // shrinks the list being walked.
                                      data.list.remove(i);
                                  }
                              }
                          }
                      }
                 }
             });
        }
    }

    static class TopicViewHolder extends RecyclerView.ViewHolder {

        private TextView nameView;

        private TextView descView;

        private RecyclerView postList;

        private PostAdapter postAdapter;

        private UrlImageView.GlideConfig imageListener;

        TopicViewHolder(View itemView, UrlImageView.GlideConfig imageListener) {
            super(itemView);
            nameView = itemView.findViewById(R.id.name);
            descView = itemView.findViewById(R.id.desc);
            postList = itemView.findViewById(R.id.list);
            PagedLayoutManager layoutManager = new PagedLayoutManager(itemView.getContext(), RecyclerView.HORIZONTAL, false);
            int spacing = DensityUtils.dpToPx(itemView.getContext(), 8.0f);
            // ceil(2.5) - 1 = 2 gaps of 8 dp are taken out of the width before it is split into
            // 2.5 item widths.
            layoutManager.setItemsPerPage(2.5f, spacing);
            postList.setLayoutManager(layoutManager);
            postList.addItemDecoration(new ItemSpacingDecoration(spacing));

            postAdapter = new PostAdapter();
            postList.setAdapter(postAdapter);

            // The horizontal strip does not dispatch nested scroll events to its parents.
            postList.setNestedScrollingEnabled(false);
            postList.setHasFixedSize(true);
            // Flings in the strip settle with a thumbnail aligned to the start edge.
            StartSnapHelper helper = new StartSnapHelper();
            helper.attachToRecyclerView(postList);
            this.imageListener = imageListener;
        }

        public void bind(RecommendTopic recomendTopic) {
            TopicInfo topicInfo = recomendTopic.topic;
            if (topicInfo != null) {
                nameView.setText(itemView.getContext().getString(R.string.topic_fmt, topicInfo.name));
                // A hotness of zero or less hides the description with INVISIBLE, not GONE, so the
                // row keeps the same height either way.
                if (topicInfo.hotValue > 0) {
                    descView.setText(itemView.getContext().getString(R.string.topic_count_fmt, topicInfo.hotValue));
                    descView.setVisibility(View.VISIBLE);
                } else {
                    descView.setVisibility(View.INVISIBLE);
                }
                itemView.setOnClickListener(v -> {
                    // The listener captures this bind's topicInfo, so a recycled row opens the
                    // topic it currently shows.
                    TopicDetailActivity.open(topicInfo.name, topicInfo.tid);
                });
            }
            List<Post> posts = recomendTopic.list;
            // updatePosts compares list identity, so rebinding the same RecommendTopic skips the
            // full refresh, while a freshly fetched page always triggers it.
            boolean needUpdate = postAdapter.updatePosts(posts);
            if (needUpdate) {
                postList.getAdapter().notifyDataSetChanged();
            }
        }

        private class PostAdapter extends RecyclerView.Adapter<PostViewHolder> implements PageListener {

            private List<Post> posts;
            private PostListLoader currentPreview;

            PostAdapter() {
                posts = Collections.emptyList();
            }

            /**
             * The null check runs before the comparison, so null becomes the shared empty list and
             * binding null twice in a row reports no change the second time.
             */
            boolean updatePosts(List<Post> posts) {
                if (posts == null) {
                    posts = Collections.emptyList();
                }
                if (this.posts == posts) {
                    return false;
                } else {
                    this.posts = posts;
                    return true;
                }
            }

            @Override
            public void onPageSelected(int index) {
                // Only one loader is kept per strip; the earlier one is released before the tapped
                // index gets a new one.
                if (currentPreview != null) {
                    currentPreview.release();
                }
                currentPreview = new PostListLoader(itemView.getContext(), posts, index) {
                    @Override
                    protected void loadNextPage(int batchIndex) {
                        onPageLoaded(batchIndex, true, Collections.emptyList());
                    }
                };
                currentPreview.openBrowser(16);
            }

            @NonNull
            @Override
            public PostViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                Context context = parent.getContext();
                View itemView = LayoutInflater.from(context).inflate(R.layout.recommend_topic_post, parent, false);
                PostViewHolder viewHolder = new PostViewHolder(itemView, imageListener);
                // The holder gets the adapter as its PageListener and keeps it only through a
                // WeakReference.
                viewHolder.setListener(this);
                return viewHolder;
            }

            @Override
            public void onBindViewHolder(@NonNull PostViewHolder holder, int position) {
                holder.bindPost(posts.get(position));
            }

            @Override
            public int getItemCount() {
                return posts == null ? 0 : posts.size();
            }
        }

        static class PostViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            private UrlImageView imageView;

            private View videoMark;

            private WeakReference<PageListener> listenerRef;

            PostViewHolder(View itemView, UrlImageView.GlideConfig glideConfig) {
                super(itemView);
                imageView = itemView.findViewById(R.id.post_item);
                // All thumbnails share the fragment-scoped GlideConfig passed down from
                // TopicItemDelegate.
                imageView.glideConfig = (glideConfig);
                videoMark = itemView.findViewById(R.id.video_mark);
                itemView.setOnClickListener(this);
            }

            public void setListener(PageListener pageListener) {
                listenerRef = new WeakReference<>(pageListener);
            }

            @Override
            public void onClick(View v) {
                if (listenerRef != null && listenerRef.get() != null) {
                    // Passes this holder's adapter position as the index.
                    listenerRef.get().onPageSelected(getAdapterPosition());
                }
            }

            public void bindPost(Post post) {
                List<UrlImgInfo> thumbs = post.thumbimgurllist;
                // Only the first thumbnail is shown; with none, the URL is set to null so a
                // recycled holder drops its previous image.
                if (thumbs != null && thumbs.size() > 0) {
                    imageView.setStringUrl(post.thumbimgurllist.get(0).stringUrl);
                } else {
                    imageView.setStringUrl(null);
                }
                if (post.isTypeVideo()) {
                    videoMark.setVisibility(View.VISIBLE);
                } else {
                    videoMark.setVisibility(View.GONE);
                }
            }
        }
    }

    static class TopicItemDelegate extends MultiTypeAdapter.ItemProvider<TopicViewHolder, RecommendTopic> {

        UrlImageView.GlideConfig imageLoader;

        TopicItemDelegate(Fragment fragment) {
            // One GlideConfig per delegate, tied to the fragment, is shared by every topic row and
            // its thumbnails.
            imageLoader = UrlImageView.GlideConfig.forFragment(fragment);
        }

        @Override
        public boolean accepts(Object item) {
            return (item instanceof RecommendTopic);
        }

        @Override
        public TopicViewHolder createViewHolder(ViewGroup parent) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View itemView = inflater.inflate(R.layout.recomend_topic, parent, false);
            return new TopicViewHolder(itemView, imageLoader);
        }

        @Override
        public void onBind(RecommendTopic data, TopicViewHolder holder, int position) {
            holder.bind(data);
        }
    }

    /**
     * Adds a gap after each item except the last, on the trailing side for the layout direction.
     */
    public static class ItemSpacingDecoration extends RecyclerView.ItemDecoration {

        private int spacing;

        ItemSpacingDecoration(int spacing) {
            this.spacing = spacing;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            if (spacing <= 0) {
                return;
            }
            // A negative position means the view has no layout position, and such views get no
            // offset.
            int itemPos = parent.getChildLayoutPosition(view);
            if (itemPos < 0) {
                return;
            }
            int count = parent.getAdapter().getItemCount();
            // With 5 items, positions 0 to 3 get the gap and position 4 does not; this matches the
            // ceil(n) - 1 gaps that PagedLayoutManager subtracts.
            if (itemPos >= count - 1) {
                return;
            }
            // In right-to-left layouts, items run from right to left, so the trailing gap goes on
            // the left.
            boolean rtl = ViewCompat.getLayoutDirection(parent) == ViewCompat.LAYOUT_DIRECTION_RTL;
            if (!rtl) {
                outRect.right = spacing;
            } else {
                outRect.left = spacing;
            }
        }
    }

    /**
     * Sizes every child so that pageRatio items plus their gaps fill the visible length, with a
     * 2:3 width-to-height shape.
     */
    static class PagedLayoutManager extends LinearLayoutManager {

        private float pageRatio;

        private int spacing;

        PagedLayoutManager(Context context, int orientation, boolean reverseLayout) {
            super(context, orientation, reverseLayout);
            pageRatio = 1.0f;
        }

        private int availableWidth() {
            return (getWidth() - getPaddingRight() - getPaddingLeft() - spacing);
        }

        private int availableHeight() {
            return getHeight() - getPaddingTop() - getPaddingBottom() - spacing;
        }

        private RecyclerView.LayoutParams applySize(RecyclerView.LayoutParams lp) {
            if (getOrientation() == RecyclerView.HORIZONTAL) {
                // Example: a width of 1000 px with no padding and a spacing of 2 × 24 = 48 leaves
                // 952; 952 / 2.5 = 380.8 rounds to 381 wide, and 381 × 1.5 = 571.5 truncates to
                // 571 high.
                lp.width = Math.round(availableWidth() * 1.0f / pageRatio);
                lp.height = (int) (lp.width * 1.5);
            } else if (getOrientation() == RecyclerView.VERTICAL) {
                lp.height = Math.round(availableHeight() * 1.0f / pageRatio);
                // Vertical orientation mirrors the horizontal case, taking width as height / 1.5.
                lp.width = (int) (lp.height / 1.5f);
            }
            return lp;
        }

        public void setItemsPerPage(float itemsPerPage, int spacing) {
            // Values below 1 are ignored, which keeps the defaults of ratio 1.0 and zero spacing,
            // or the last accepted values.
            if (itemsPerPage < 1) {
                return;
            }
            this.pageRatio = itemsPerPage;
            // The gap count is ceil(itemsPerPage) - 1: 2.5 and 3 both give 2, and 1 gives 0.
            double gaps = Math.ceil(itemsPerPage) - 1;
            this.spacing = (int) (gaps * spacing);
        }

        @Override
        public RecyclerView.LayoutParams generateDefaultLayoutParams() {
            return applySize(super.generateDefaultLayoutParams());
        }

        @Override
        public RecyclerView.LayoutParams generateLayoutParams(Context c, AttributeSet attrs) {
            return applySize(super.generateLayoutParams(c, attrs));
        }

        @Override
        public RecyclerView.LayoutParams generateLayoutParams(ViewGroup.LayoutParams lp) {
            return applySize(super.generateLayoutParams(lp));
        }

        @Override
        public boolean checkLayoutParams(RecyclerView.LayoutParams lp) {
            // Returning false for params without a positive width and height makes RecyclerView
            // regenerate them through generateLayoutParams, where applySize sets the size; params
            // that already have positive sizes are kept as they are.
            return lp.width > 0 && lp.height > 0;
        }

    }
}
