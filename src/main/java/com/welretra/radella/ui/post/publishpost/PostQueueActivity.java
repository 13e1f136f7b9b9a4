/*
 * Lists the publish queue held by PostPublishManager and keeps rows current through three LiveData
 * streams: a changed operation rebinds its own row, a progress report rebinds it with a
 * BITRATE_UPDATE payload only in process state 1 sub-state 2, and a count change reloads the whole
 * list. Tapped rows arrive as PostOperation events on the main thread and open a popup offering
 * retry, delete and cancel depending on process state.
 */
package com.welretra.radella.ui.post.publishpost;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.welretra.radella.R;
import com.welretra.radella.background.PostOperation;
import com.welretra.radella.background.PostPublishManager;
import com.welretra.radella.recyclerview.FooterCreator;
import com.welretra.radella.recyclerview.DividerDecoration;
import com.welretra.radella.recyclerview.MNRecyclerView;
import com.welretra.radella.recyclerview.MultiTypeAdapter;
import com.welretra.radella.ui.base.ToolbarActivity;
import com.welretra.radella.widget.BasePopupWindow;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * This path must match the one built in open, or that navigation finds no target.
 */
@Route(path = "/post/postqueue")
public class PostQueueActivity extends ToolbarActivity {

    /**
     * Null until onCreate builds it, which is why onResume checks it.
     */
    private MultiTypeAdapter adapter;

    private DividerDecoration createDivider() {
        int color = getResources().getColor(R.color.line_divider_light_white);
        return new DividerDecoration(this, color, 15, -1);
    }

    /**
     * Static, so FloatingPublish can launch this screen through the router without a reference to
     * an activity.
     */
    public static void open() {
        ARouter.getInstance().build("/post/postqueue").navigation();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_queue);
        ARouter.getInstance().inject(this);
        // a tapped row reaches onEvent through EventBus
        getLifecycle().addObserver(new com.sytavik.welretra.lib.event.EventBusRegistry<>(this));
        setTitle(R.string.post_box);
        setupToolbar(findViewById(R.id.toolbar));
        PostPublishManager manager = PostPublishManager.getInstance();
        MNRecyclerView view = findViewById(R.id.recyclerView);
        // 创建适配器
        adapter = new MultiTypeAdapter();
        // 适配器上添加组件
        adapter.register(new PostOperationAdapterDelegate());
        // The list is not paged: every operation comes from one getOperations call, so the footer
        // and load-more are turned off.
        view.setState(FooterCreator.FooterState.STATE_NO_FOOTER);
        view.setLoadEnabled(false);
        DividerDecoration decoration = createDivider();
        view.getInternalRecyclerView().addItemDecoration(decoration);
        // Items are set before the adapter is attached, so the first layout already shows the
        // queue.
        adapter.setItems(manager.getOperations());
        view.setAdapter(adapter);

        manager.getStateLiveData().observe(this, new Observer<PostOperation>() {
            @Override
            public void onChanged(@Nullable PostOperation postOperation) {
                if (postOperation != null) {
                    // Rows are found by indexOf; an operation no longer in the list gives a
                    // negative index and is skipped. Passing the operation as payload lets the row
                    // rebind partially.
                    int pos = adapter.indexOf(postOperation);
                    if (pos >= 0) {
                        adapter.notifyItemChanged(pos, postOperation);
                    }
                }
            }
        });

        manager.getProgressLiveData().observe(this, progress -> {
            if (progress != null) {
                int pos = adapter.indexOf(progress);
                if (pos >= 0) {
                    // Other progress reports are dropped, so ordinary ticks do not rebind the row.
                    if (progress.getProcessState() == 1) {
                        if (progress.getProcessSubState() == 2) {
                            adapter.notifyItemChanged(pos, PostOperation.BITRATE_UPDATE);
                        }
                    }
                }
            }
        });

        manager.getCountLiveData().observe(this, new Observer<Integer>() {
            @Override
            public void onChanged(@Nullable Integer count) {
                if (count != null) {
                    // The count only signals a change; the list is refetched from the manager
                    // rather than built from it.
                    adapter.setItems(manager.getOperations());

                }
            }
        });

    }

    /**
     * ThreadMode.MAIN makes the popup get built on the UI thread whichever thread posted the
     * event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(PostOperation event) {
        showItemMenu(event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // LiveData keeps only its latest value, so separate updates sent while the screen was
        // stopped are not replayed; rebinding every row on return covers them.
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }

    private void showItemMenu(PostOperation operation) {
        // Only states 0, 2 and 3 get a menu; any other state, such as 1, shows nothing.
        if (operation.getProcessState() != 2 &&
                operation.getProcessState() != 0 &&
                operation.getProcessState() != 3) {
            return;
        }
        new BasePopupWindow(this) {
            @Override
            protected View createContentView() {
                View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_post_box_menu_pop, null);
                View retry = contentView.findViewById(R.id.retry);
                retry.setOnClickListener(v -> {
                    // Each action closes the popup before handing the same operation object to the
                    // manager.
                    dismiss();
                    PostPublishManager.getInstance().retry(operation);
                });
                View delete = contentView.findViewById(R.id.delete);
                delete.setOnClickListener(v -> {
                    dismiss();
                    PostPublishManager.getInstance().delete(operation);
                });
                View cancel = contentView.findViewById(R.id.cancel);
                cancel.setOnClickListener(v -> dismiss());
                // retry only for state 2, delete for everything except state 1
                int retryVisible = operation.getProcessState() == 2 ? View.VISIBLE : View.GONE;
                int deleteVisible = operation.getProcessState() == 1 ? View.GONE : View.VISIBLE;
                retry.setVisibility(retryVisible);
                delete.setVisibility(deleteVisible);
                return contentView;
            }
        }.show();
    }
}
