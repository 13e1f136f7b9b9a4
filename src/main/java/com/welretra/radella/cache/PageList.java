/*
 * Serves an in-memory list in fixed-size pages and tracks the current page index. A remote source
 * can replace the whole list, after which paging restarts at the first page. A page counts as
 * consumed only when advancePage runs after a non-empty page was served, either automatically or,
 * with autoAdvance off, by the caller.
 */
package com.welretra.radella.cache;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class PageList<T> {

    private List<T> items = new ArrayList<>();
    private RemoteSource<List<T>> remoteSource;
    private int pageIndex = 0;
    private int pageSize;
    private boolean hasMoreRemote = true;
    /**
     * Set when a non-empty page has been served and not yet advanced past, so calling advancePage
     * twice does not skip a page.
     */
    private boolean dirty = false;
    private boolean autoAdvance = true;

    public PageList(List<T> items, int pageSize){
        setItems(items);
        this.pageSize = pageSize;
    }

    // Emits the current page of the local items.
    private Observable<Page<T>> fetchLocal(){
        return Observable.create(new ObservableOnSubscribe<Page<T>>() {
            @Override
            public void subscribe(ObservableEmitter<Page<T>> e) throws Exception {
                // Evaluated at subscription time. Example: with 25 items, page size 10 and page
                // index 2, start is 20 and end is 25, so items 20 to 24 are served and hasMore
                // rests on the remote flag alone. A start at or past the end, including any
                // request on an empty list, is an error.
                int start = pageIndex * pageSize;
                if (start >= items.size()){
                    e.onError(new IllegalArgumentException("has no more data[total " + items.size() + "  but request from start " + start));
                    return ;
                }
                int end = Math.min(pageSize + start, items.size());
                Page<T> ret = new Page<>();
                ret.items = new ArrayList<>(items.subList(start, end));
                ret.hasMore = end < items.size() || hasMoreRemote;
                if(ret.items.size() != 0){
                    dirty = true;
                    if(autoAdvance)
                       advancePage();
                }
                e.onNext(ret);
                // Completes only when this page reaches the end of the list.
                if(end >= items.size()){
                    e.onComplete();
                }
            }
        });

    }

    // Null when there is nothing more to fetch remotely or no source is set.
    private Observable<Page<T>> fetchRemote() {
        // Checked when the observable is built, not when it is subscribed.
        if (!hasMoreRemote || remoteSource == null) {
            return null;
        }
        return remoteSource.fetch()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap(new Function<List<T>, ObservableSource<? extends Page<T>>>() {
                    @Override
                    public ObservableSource<? extends Page<T>> apply(List<T> ret) throws Exception {
                        // The remote result replaces all local items and resets paging to the
                        // first page.
                        setItems(ret);
                        if(ret.size() != 0) {
                            return fetchLocal();
                        } else {
                            // An empty result still emits one page, which carries the current
                            // remote flag.
                            return Observable.just(new Page<T>(ret, hasMoreRemote));
                        }
                    }
                });
    }


    public Observable<Page<T>> fetchRemoteOrFail(){
        Observable<Page<T>> ret = fetchRemote();
        if(ret == null){
            throw new IllegalArgumentException("no remote fetcher set!");
        }
        return ret;
    }

    public void advancePage(){
        if(dirty) {
            pageIndex++;
            dirty = false;
        }
    }

    public void clear(){
        setItems(null);
    }

    public int size(){
        return items.size();
    }

    public RemoteSource<List<T>> getRemoteSource() {
        return remoteSource;
    }

    public Observable<Page<T>> loadPages(){
        Observable<Page<T>> remoteObserver = fetchRemote();
        // concatWith subscribes to the remote only after the local page completes, and an error
        // from the local page ends the stream before the remote is reached.
        return remoteObserver == null ? fetchLocal() : fetchLocal().concatWith(remoteObserver);
    }


    public Observable<Page<T>> fetchOrEmpty(){
        // Turns the local error on an exhausted or empty list into an empty page marked as having
        // more.
        return fetchLocal().onErrorReturnItem(new Page(new ArrayList<T>(), true));
    }

    public void setItems(List<T> listData) {
        // Items are copied into the list this object owns, so later changes to listData do not
        // show here; null leaves it empty.
        items.clear();
        if(listData != null){
            items.addAll(listData);
        }
        dirty = false;
        pageIndex = 0;
    }

    public void setHasMore(boolean has){
        hasMoreRemote = has;
    }


    public boolean isExhausted(){
        // Example: page index 3, page size 10 and 25 items give 30, which is at least 25, so the
        // list is exhausted.
        return pageIndex * pageSize >= items.size();
    }

    public void setAutoAdvance(boolean autoAdvance){
        this.autoAdvance = autoAdvance;
    }

    public void setRemoteSource(RemoteSource<List<T>> source) {
        this.remoteSource = source;
    }
}
