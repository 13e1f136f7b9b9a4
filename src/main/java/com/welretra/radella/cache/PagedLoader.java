/*
 * Base for feed loaders that page a list of entries carrying post ids and turn each page into
 * display items. Pages come from a PageList with auto-advance turned off. Each page passes through
 * ResolveStep, which collects the distinct post ids and resolves them with the shared BatchLoader;
 * its callback then advances the PageList and calls convert and onPageResolved. The first reload
 * restores cached entries before serving, while loadMore and refreshFromRemote resolve through
 * PostRepository's default source list.
 */
package com.welretra.radella.cache;

import androidx.annotation.NonNull;

import app.link.HasPostId;

import com.sytavik.welretra.protocol.model.Post;
import com.welretra.radella.common.RxCompose;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class PagedLoader<T1 extends HasPostId,T2> {

    private static final int DEFAULT_PAGE_SIZE = 20;
    protected PageList<T1> pageList;
    protected BatchLoader<Long, Post> postLoader;

    public int getPageSize(){
        return DEFAULT_PAGE_SIZE;
    }

    public PagedLoader(){
       this(DEFAULT_PAGE_SIZE);
    }

    public PagedLoader(int pageSize){
        pageList = new PageList<>(null, pageSize);
        // createRemoteSource runs inside this constructor, before any subclass field initializer,
        // so implementations must not read subclass fields until fetch is called.
        pageList.setRemoteSource(createRemoteSource());
        // Pages are advanced by ResolveCallback after resolution, not when they are served.
        pageList.setAutoAdvance(false);
        postLoader = PostRepository.getPostLoader();
    }

    public abstract RemoteSource<List<T1>> createRemoteSource();



    public void setHasMore(boolean hasMore){
        pageList.setHasMore(hasMore);
    }

    protected void onPageLoaded(List<T1> listData) {
    }

    protected void onPageResolved(List<T1> listData, Page<T2> page, List<BatchLoader.BatchSource<Long, Post>> pendingFetches) {
    }

    protected List<BatchLoader.BatchSource<Long, Post>> getPendingFetches(){
        return new ArrayList<>();
    }


    /**
     * Set when a loading method is called, before the returned stream is subscribed.
     */
    private boolean loaded = false;

    // The first call restores the cached items before serving the first page.
    protected Observable<Page<T1>> loadFirstPage(){
        if(!loaded){
            // Cached entries are read on the IO scheduler and put into the PageList; fetchOrEmpty
            // then serves the first page, or an empty page when the cache is empty.
            Observable<Page<T1>> ret = loadAndStore()
                    .flatMap(it -> pageList.fetchOrEmpty());
            loaded = true;
            return ret;
        } else {
            return pageList.loadPages();
        }
    }

    protected Observable<Page<T2>> bindPageStream(Observable<Page<T1>> stream){
        return applyPipeline(stream, PostRepository.getMemoryAndNetworkSourceList());
    }

    protected Observable<Page<T2>> applyPipeline(Observable<Page<T1>> stream, List<BatchLoader.BatchSource<Long, Post>> pendingFetches){
        // pendingFetches must not be empty: BatchLoader throws on an empty list, and inside
        // flatMap that becomes an error of the returned stream.
        return stream.flatMap(new ResolveStep(this, pendingFetches))
                .compose(RxCompose.applyIoMainSchedulers());
    }

    public Observable<Page<T2>> loadMore(){
        // Marking loaded makes a later reload serve pages instead of restoring the cache;
        // refreshFromRemote does the same.
        loaded = true;
        return bindPageStream(pageList.loadPages());
    }

    public Observable<Page<T2>> reload(){
        return applyPipeline(loadFirstPage(), getPendingFetches());
    }

    public Observable<Page<T2>> refreshFromRemote(){
        loaded = true;
        // Re-enables remote fetching, so fetchRemoteOrFail does not throw after the remote has run
        // out.
        pageList.setHasMore(true);
        return bindPageStream(pageList.fetchRemoteOrFail());
    }

    @NonNull
    protected List<T1> loadCached(){
        return new ArrayList<>();
    }

    public abstract List<T2> convert(List<T1> listData, Map<Long, Post> postMap);

    private Observable<List<T1>> loadAndStore(){
        return Observable.fromCallable(()->{
            List<T1> briefs = loadCached();
            pageList.setItems(briefs);
            return briefs;
        }).subscribeOn(Schedulers.io());
    }

    private Function<List<T1>, List<Long>> createIdExtractor(){
        return new Function<List<T1>, List<Long>>(){

            @Override
            public List<Long> apply(List<T1> briefs) throws Exception {
                List<Long> postIds = new ArrayList<>();
                for(T1 it : briefs){
                    postIds.add(it.getPostId());
                }
                return postIds;
            }
        };
    }

    // Resolves the post ids of a page into posts and converts them.
    class ResolveStep implements Function<Page<T1>, ObservableSource<Page<T2>>> {

        final PagedLoader<T1, T2> owner;
        final List<BatchLoader.BatchSource<Long, Post>> pendingFetches;

        class ResolveCallback implements BatchLoader.BatchFetcher<Long, Post, Page<T2>> {
            final Page<T1> page;
            final ResolveStep step;

            ResolveCallback(ResolveStep step, Page<T1> page){
                this.step = step;
                this.page = page;
            }

            @Override
            public Observable<Page<T2>> fetch(List<Long> missing, Map<Long, Post> remoteMap) {
                // Advancing only here, after resolution, means that a page whose resolve fails is
                // served again on the next load.
                step.owner.pageList.advancePage();
                List<T2> contents = step.owner.convert(page.items, remoteMap);
                // hasMore comes from the entry page, so a page that convert shrank still reports
                // whether more follow.
                final Page<T2> pageContents = new Page<>(contents, page.hasMore);
                step.owner.onPageResolved(page.items, pageContents, pendingFetches);
                return Observable.just(pageContents);
            }
        }

        ResolveStep(PagedLoader<T1, T2> owner, List<BatchLoader.BatchSource<Long, Post>> localFetches){
            this.owner = owner;
            this.pendingFetches = localFetches;
        }

        @Override
        public ObservableSource<Page<T2>> apply(Page<T1> page) throws Exception {
            owner.onPageLoaded(page.items);
            List<Long> missing = createIdExtractor().apply(page.items);
            // Drop duplicate ids.
            Set<Long> tmp = new HashSet<>(missing);
            // The set loses the order, which does not matter because convert looks posts up by id.
            missing.clear();
            missing.addAll(tmp);
            return owner.postLoader.loadAs(missing, new ResolveCallback(this, page), pendingFetches);
        }

    }
}
