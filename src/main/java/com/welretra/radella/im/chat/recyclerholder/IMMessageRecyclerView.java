/*
 * Compound chat list: a swipe-to-refresh layout wrapping a RecyclerView whose adapter shares
 * messageList, which is filled from a ConversationLoader. initAdapter must be called first. It
 * loads messages off the main thread, then setUpAdapter installs the layout manager, adapter,
 * refresh listener and layout listener, and queues a scroll to the end. The public refresh and
 * seek methods post a code to a main-looper Handler, and each post first cancels all pending
 * codes, so only the latest request runs. Refresh codes rebuild messageList from the loader and
 * notify the adapter. Seek codes then post the actual scroll 100 ms later.
 */
package com.welretra.radella.im.chat.recyclerholder;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.lifecycle.MutableLiveData;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.hyphenate.chat.EMMessage;
import com.welretra.radella.im.ImResources.IdResources;
import com.welretra.radella.im.ImResources.LayoutResources;
import com.welretra.radella.im.designate.DesignateHelper;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class IMMessageRecyclerView extends RelativeLayout {
    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerView;
    private MessageAdapter chatRowRecyclerAdapter;
    /**
     * Handed to the adapter through setMessages in setUpAdapter, so it is cleared and refilled in
     * place and never reassigned.
     */
    private List<EMMessage> messageList = new ArrayList<>();
    /**
     * Set by initAdapter. The refresh paths read it, so they need initAdapter to have run first.
     */
    private ConversationLoader imMessageListHolder;
    private MutableLiveData<Boolean> liveData;
    /**
     * Null until setUpAdapter runs. The refresh listener that reads it in onSwipeRefresh is
     * installed only after it is assigned.
     */
    private LinearLayoutManager recyclerViewLayoutManager;
    /**
     * Delay in ms before the first scroll-to-end after the list's bottom edge moves up. The
     * runnable sets it to 0, so the 500 ms wait applies once and later scrolls are posted with no
     * delay.
     */
    private long onLayoutChangeTime = 500;

    public IMMessageRecyclerView(Context context) {
        super(context);
        initView();
    }

    public IMMessageRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public IMMessageRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * Handler message codes. arg1 carries the position for the seek codes and for SCROLL2POSITION.
     */
    private final int REFRESH = 0;
    private final int SEEK_TO = 1;
    private final int REFRESH_AND_SEEK_TO = 2;
    private final int SEEK_TO_LAST = 3;
    private final int REFRESH_AND_SEEK_TO_LAST = 4;
    private final int SCROLL2POSITION = 99;


    /**
     * Bound to the main looper, so every dispose method runs on the UI thread, whichever thread
     * posted the code.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case REFRESH:
                    disposeRefresh(msg);
                    break;
                case SEEK_TO:
                    disposeSeekTo(msg);
                    break;
                case REFRESH_AND_SEEK_TO:
                    disposeRefreshSeekTo(msg);
                    break;
                case SEEK_TO_LAST:
                    disposeSeekToLast(msg);
                    break;
                case REFRESH_AND_SEEK_TO_LAST:
                    disposeRefreshSeekToLast(msg);
                    break;
                case SCROLL2POSITION:
                    scrollToPosition(msg);
                    break;

            }
        }
    };

    private void disposeRefresh(Message msg) {
        notifyDataSetChanged();
    }

    /**
     * arg1 counts back from the end of the list. With 30 rows, arg1 30 scrolls to row 0, and arg1
     * 31 queues nothing because that row does not exist.
     */
    private void disposeSeekTo(Message msg) {
        int position = msg.arg1;
        int count = messageList.size();
        if (count >= position) {
            // Posting SCROLL2POSITION cancels every other pending code as well.
            sendHanderMessageDelay(SCROLL2POSITION, count - position);
        }
    }

    /**
     * Reloads before seeking, so the offset is taken from the fresh count.
     */
    private void disposeRefreshSeekTo(Message msg) {
        notifyDataSetChanged();
        disposeSeekTo(msg);
    }

    private void disposeSeekToLast(Message msg) {
        int count = messageList.size();
        // An empty list maps to position 0 rather than -1.
        int position = count == 0 ? 0 : count - 1;
        sendHanderMessageDelay(SCROLL2POSITION, position);
    }

    private void disposeRefreshSeekToLast(Message msg) {
        notifyDataSetChanged();
        disposeSeekToLast(msg);
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(LayoutResources.im_new_message_list, this);
        swipeRefreshLayout = findViewById(IdResources.chat_swipe_layout);
        recyclerView = findViewById(IdResources.message_recycler);
        chatRowRecyclerAdapter = new MessageAdapter(getContext());
    }

    /**
     * Replaces the contents with the loader's full message list and tells the adapter that every
     * item may have changed. It is synchronized with onSwipeRefresh on this view, so the two
     * rebuilds of messageList do not interleave.
     */
    private synchronized void notifyDataSetChanged() {
        messageList.clear();
        messageList.addAll(imMessageListHolder.getAllMessages());
        chatRowRecyclerAdapter.notifyDataSetChanged();
    }

    private synchronized void onSwipeRefresh(List<EMMessage> messages) {
        // Applies only when the loader now holds more messages than are shown, so a pull that
        // found nothing older leaves the list and the position unchanged.
        if (messages != null && imMessageListHolder.getMessageCount() > messageList.size()) {
            int count = messageList == null ? 0 : messageList.size();
            // Worked example: 20 rows with the last visible position 5 gives 16. After 40 rows load, SEEK_TO
            // scrolls to 40 - 16 = 24, keeping the same row in place relative to the bottom.
            int old_lastPosition = count - recyclerViewLayoutManager.findLastVisibleItemPosition() + 1;
            messageList.clear();
            messageList.addAll(messages);
            chatRowRecyclerAdapter.notifyDataSetChanged();
            seekTo(old_lastPosition);
        }
    }

    /**
     * Ignores msg_what and removes all six codes, so a new request replaces whatever was still
     * pending.
     */
    private void removeExistMessage(int msg_what) {
        try {
            handler.removeMessages(REFRESH);
            handler.removeMessages(SEEK_TO);
            handler.removeMessages(REFRESH_AND_SEEK_TO);
            handler.removeMessages(SEEK_TO_LAST);
            handler.removeMessages(REFRESH_AND_SEEK_TO_LAST);
            handler.removeMessages(SCROLL2POSITION);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * arg1 is an absolute adapter position here, already converted by the dispose methods.
     * Exceptions, such as a missing layout manager, are caught and printed.
     */
    private void scrollToPosition(Message msg) {
        try {
            int position = msg.arg1;
            recyclerView.getLayoutManager().scrollToPosition(position);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts at once after cancelling pending codes. It is synchronized with the other sender and
     * the list rebuilds on this view.
     */
    private synchronized void sendHanderMessage(int what, int position) {
        removeExistMessage(what);
        Message msg = handler.obtainMessage();
        msg.what = what;
        msg.arg1 = position;
        handler.sendMessage(msg);
    }

    /**
     * Same as sendHanderMessage, but delivers after 100 ms, so the scroll runs in a later pass
     * than the refresh notify that queued it.
     */
    private synchronized void sendHanderMessageDelay(int what, int position) {
        removeExistMessage(what);
        Message msg = handler.obtainMessage();
        msg.what = what;
        msg.arg1 = position;
        handler.sendMessageDelayed(msg, 100);// delayed by 100 ms
    }

    /**
     * Sets up the layout manager, the adapter and the refresh listener
     */
    private void setUpAdapter(List<EMMessage> list) {
        // A null or empty load keeps the current contents, so the error path still installs an
        // adapter over the existing list, which starts empty.
        if (list != null && !list.isEmpty()) {
            messageList.clear();
            messageList.addAll(list);
        }
        recyclerViewLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(recyclerViewLayoutManager);
        chatRowRecyclerAdapter.setMessages(messageList);
        recyclerView.setAdapter(chatRowRecyclerAdapter);
        setUpOnRefreshListener();
        // Queues a scroll to the last row once the adapter is attached, then signals liveData that
        // setup is done. postValue may be called from any thread.
        seekToLast();
        if (liveData != null) {
            liveData.postValue(true);
        }
    }

    public void finishRefreshAction() {
        swipeRefreshLayout.setRefreshing(false);
    }

    /**
     * Stores the loader and the flag, loads messages on the io scheduler and runs setUpAdapter on
     * the main thread. A load error is printed and setup runs with no list.
     */
    public void initAdapter(ConversationLoader imMessageListHolder, final MutableLiveData<Boolean> liveData) {
        this.imMessageListHolder = imMessageListHolder;
        this.liveData = liveData;
        imMessageListHolder.observeLoad().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe((Consumer<List<EMMessage>>) list -> {
                    setUpAdapter(list);
                }, (Consumer<Throwable>) throwable -> {
                    throwable.printStackTrace();
                    setUpAdapter(null);
                });
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    /**
     * Reloads from the loader without moving the scroll position.
     */
    public void refresh() {
        sendHanderMessage(REFRESH, 0);
    }

    public void refreshAsRecNewMessage() {
        try {
            int count = messageList.size();
            int last_position = count - recyclerViewLayoutManager.findFirstVisibleItemPosition();
            int before = count - recyclerViewLayoutManager.findLastVisibleItemPosition();
            // Example: count 30, first visible 25 and last visible 29 give last_position 5 and before 1. Since 1 <=
            // 5, it refreshes and jumps to the last row; otherwise it only refreshes. If the
            // layout manager is still null, the exception is caught and nothing is queued.
            if (before <= (last_position - before + 1)) {
                refreshSeekToLast();
            } else {
                refresh();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * position is a count from the end, as in disposeSeekTo, not an adapter index.
     */
    public void refreshSeekTo(int position) {
        sendHanderMessage(REFRESH_AND_SEEK_TO, position);
    }

    public void refreshSeekToLast() {
        sendHanderMessage(REFRESH_AND_SEEK_TO_LAST, 0);
    }

    public void scroll2FristDesignateMessage() {
        // The conversation id is parsed as a number. A non-numeric id throws NumberFormatException
        // here, before anything subscribes.
        long designate = Long.valueOf(imMessageListHolder.getConversation().conversationId());

        // The unread count only triggers the chain. Its value is replaced by DesignateHelper's
        // count of messages since the designate, which becomes the offset from the end passed to
        // refreshSeekTo.
        imMessageListHolder.observeUnreadCount()
                .flatMap(unreadCount -> {
                    return DesignateHelper.countMessagesSinceDesignate(imMessageListHolder.getAllMessages(), designate);
                })
                .observeOn(Schedulers.io())
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe((Consumer<Integer>) integer -> {
                    DesignateHelper.markDesignateRead(designate);
                    refreshSeekTo(integer);
                }, (Consumer<Throwable>) throwable -> {
                    // errors are ignored
                });
    }

    public void scroll2FristUnreadMessage() {
        // The unread count is used as the offset from the end: 50 rows with 5 unread seek to
        // position 45.
        imMessageListHolder.observeUnreadCount().observeOn(Schedulers.io()).subscribeOn(AndroidSchedulers.mainThread()).subscribe((Consumer<Integer>) integer -> {
            refreshSeekTo(integer);
        }, (Consumer<Throwable>) throwable -> {
            // errors are ignored
        });

    }


    public void seekTo(int position) {
        sendHanderMessage(SEEK_TO, position);
    }

    public void seekToLast() {
        sendHanderMessage(SEEK_TO_LAST, 0);
    }

    public void setOnItemClickListener(ChatRowViewHolder.ItemEventListener listener) {
        chatRowRecyclerAdapter.setRowListener(listener);
    }

    /**
     * Forwards the touch listener to the inner RecyclerView instead of this wrapper.
     */
    @Override
    public void setOnTouchListener(OnTouchListener listener) {
        recyclerView.setOnTouchListener(listener);
    }

    /**
     * Pull-to-refresh first loads more messages, then swaps in the loader's refreshed list. The
     * spinner stops on success and on error.
     */
    public void setUpOnRefreshListener() {
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                imMessageListHolder.observeMoreMessages().flatMap(moreMessageList -> {
                    return imMessageListHolder.observeRefresh();
                }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe((Consumer<List>) list -> {
                    onSwipeRefresh(list);
                    swipeRefreshLayout.setRefreshing(false);
                }, (Consumer<Throwable>) throwable -> {
                    swipeRefreshLayout.setRefreshing(false);
                });
            }
        });


        // When a layout pass moves the list's bottom edge up, it scrolls to the last item after
        // onLayoutChangeTime ms. An empty adapter skips the scroll.
        recyclerView.addOnLayoutChangeListener(new OnLayoutChangeListener() {
                                                   @Override
                                                   public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                                                       // when the bottom edge moves up, scroll to the last item

                                                       if (bottom < oldBottom) {
                                                           recyclerView.postDelayed(new Runnable() {
                                                               public void run() {
                                                                   if (chatRowRecyclerAdapter.getItemCount() > 0) {
                                                                       recyclerView.scrollToPosition(chatRowRecyclerAdapter.getItemCount() - 1);
                                                                   }
                                                                   onLayoutChangeTime = 0;
                                                               }
                                                           }, onLayoutChangeTime);
                                                       }
                                                   }
                                               }
        );
    }
}
