/*
 * Resolves a list of keys into values by asking a sequence of sources, each only for the keys the
 * earlier ones did not return. Each public call creates a BatchState holding the keys, the
 * still-missing keys and a key-to-value map. chainSources links the sources with flatMap, and
 * storeResults moves every keyed result from missing into the map. Depending on the entry point,
 * the stream ends by emitting that map, a list in key order, or whatever a BatchFetcher builds
 * from the keys and the map. Subclasses supply keyOf so that results can be matched back to their
 * keys.
 */
package com.welretra.radella.cache;

import android.util.ArrayMap;

import androidx.annotation.Nullable;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class BatchLoader<T, R> {

    /**
     * Callback for loadAs: once all sources have run, it receives the original keys and the
     * resolved map, and the stream it returns is what the caller gets.
     */
    public interface BatchFetcher<T,R,M>{
        Observable<M> fetch(List<T> keys, Map<T, R> fetched);
    }

    public static abstract class BatchSource<T, R> {

        private String name = "";

        public BatchSource(){}

        public String getName(){
            return name;
        }

        public BatchSource(String name){
            this.name = name;
        }

        public abstract Observable<List<R>> fetch(List<T> keys);

        /**
         * Called when fetch errors, with the keys still missing at that moment. Returning null
         * passes the error on and stops the whole chain; a returned list is stored as if fetch had
         * returned it.
         */
        public List<R> fallback(List<T> fetchedData){
            return null;
        }
    }

    /**
     * Per-call working state: missing and resolved change as sources answer, while keys stays as
     * given.
     */
    private static class BatchState<T, R> {

        public BatchState(List<T> allKeys){
            this.keys = new ArrayList<>(allKeys);
            this.missing = new ArrayList<>(allKeys);
            this.resolved = new ArrayMap<>();
        }

        public List<T> keys;
        public List<T> missing;
        public Map<T, R> resolved;

        /**
         * Walks keys in their original order and skips keys that no source resolved; a key that
         * appears twice yields its value twice.
         */
        public List<R> collectPresent() {
            List<R> ret = new ArrayList<>();
            for (T key : keys) {
                R value = resolved.get(key);
                if (value != null) {
                    ret.add(value);
                }
            }
            return ret;
        }
    }

    /**
     * Emits the state's own resolved map, not a copy; keys that no source returned are absent from
     * it.
     */
    public Observable<Map<T, R>> loadMap(List<T> keys, List<BatchSource<T, R>> sources) {
        final BatchState<T, R> state = new BatchState<>(keys);
        return chainSources(state, sources)
                .flatMap(new Function<List<R>, ObservableSource<Map<T, R>>>() {
                    @Override
                    public ObservableSource<Map<T, R>> apply(List<R> ignoredResult) {
                        return Observable.just(state.resolved);
                    }
                });
    }

    private Observable<List<R>> loadSource(BatchSource<T,R> source, BatchState<T,R> state) {
        // Every source receives the same missing list object, and the error fallback also reads
        // that list when the error happens.
        return source.fetch(state.missing)
              .onErrorResumeNext(fallbackOnError(source, state.missing));
    }

    /**
     * Emits values in the order of the requested keys, through collectPresent.
     */
    public Observable<List<R>> loadList(List<T> keys, List<BatchSource<T,R>> sources) {
        final BatchState<T, R> state = new BatchState<>(keys);
        return chainSources(state, sources).flatMap(new Function<List<R>, ObservableSource<List<R>>>() {
            @Override
            public ObservableSource<List<R>> apply(List<R> results) {
                return collectResults(state);
            }
        });
    }

    public <M> Observable<M> loadAs(List<T> keys, BatchFetcher<T, R, M> fetcher, List<BatchSource<T,R>> sources) {
        final BatchState<T, R> state = new BatchState<>(keys);
        return chainSources(state, sources)
                .flatMap(new Function<List<R>, ObservableSource<M>>() {
                    @Override
                    public ObservableSource<M> apply(List<R> results) {
                        return fetcher.fetch(state.keys, state.resolved);
                    }
                });
    }

    // Queries the sources in order, each one only for the keys still missing.
    @Nullable
    private Observable<List<R>> chainSources(final BatchState<T, R> state, List<BatchSource<T, R>> sources) {
        int size = sources.size();
        // An empty source list throws at call time; when this runs inside a flatMap, the throw
        // becomes a stream error.
        if (size == 0) {
            throw new IllegalArgumentException("Please Set a data source");
        }
        Observable<List<R>> chain = null;
        for (int i = 0; i < size; ++i) {
            final BatchSource<T, R> source = sources.get(i);
            if (chain == null) {
                // The first source is asked for all keys, since missing still equals keys at this
                // point.
                chain = loadSource(source, state);
            } else {
                // Each later source runs after the previous one emits, and that previous result is
                // stored first.
                chain = chain.flatMap(fetchMissing(source, state));
            }
        }
        // The last source's results are stored here, because no fetchMissing step follows it.
        // Example: for keys [1,2,3], source A returns items for 1 and 3, so missing becomes [2];
        // source B is asked for [2], and after this map all three keys are resolved.
        return chain.map(new Function<List<R>, List<R>>() {
            @Override
            public List<R> apply(List<R> results) {
                storeResults(results, state);
                return results;
            }
        });
    }

    private Observable<List<R>> collectResults(BatchState<T, R> state) {
        return Observable.just(state.collectPresent());
    }

    private Function<Throwable, ObservableSource<List<R>>> fallbackOnError(final BatchSource<T, R> source,
                                                                    final List<T> missing) {
        return new Function<Throwable, ObservableSource<List<R>>>() {
            @Override
            public ObservableSource<List<R>> apply(Throwable throwable) {
                List<R> fallbackResult = source.fallback(missing);
                if (fallbackResult == null) {
                    return Observable.error(throwable);
                } else {
                    return Observable.just(fallbackResult);
                }
            }
        };
    }

    private Function<List<R>, ObservableSource<List<R>>> fetchMissing(
            final BatchSource<T, R> source, final BatchState<T, R> state) {
        return new Function<List<R>, ObservableSource<List<R>>>() {
            @Override
            public ObservableSource<List<R>> apply(List<R> results) {
                storeResults(results, state);
                // Once every key is resolved, the remaining sources are skipped with an empty
                // result.
                if (state.missing.size() == 0) {
                    return Observable.just(new ArrayList<R>());
                }
                return loadSource(source, state);
            }
        };
    }

    /**
     * Items whose keyOf is null are dropped. remove deletes only the first equal entry from
     * missing, and a later item with the same key replaces the earlier one in resolved.
     */
    private void storeResults(List<R> fetched, BatchState<T, R> state) {
        T key;
        for (R item : fetched) {
            key = keyOf(item);
            if (key != null) {
                state.missing.remove(key);
                state.resolved.put(key, item);
            }
        }
    }

    /**
     * Must return the key the item was requested by, or null to discard the item.
     */
    public abstract T keyOf(R item);
}
