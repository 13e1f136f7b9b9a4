/*
 * Keeps each signed-in user's recent search keywords, newest first and at most five, as a JSON
 * array string stored under the key search for each uid. getHistory reads and parses the string.
 * addHistory and removeHistory read it through getHistory, change the list, then write it back
 * with saveHistory, all on io threads with their results ignored. Each add or remove rewrites the
 * whole stored array from the list it read.
 */
package com.sytavik.welretra.repository;

import android.content.Context;
import android.text.TextUtils;

import com.sytavik.welretra.model.MResponse;

import io.reactivex.Observable;
import io.reactivex.internal.functions.Functions;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;

public class SearchHistoryRepository {

    public static final int MAX_HISTORY_SIZE = 5;

    private Context appContext;

    public SearchHistoryRepository(Context context) {
        this.appContext = context.getApplicationContext();
    }

    public Observable<List<String>> getHistory() {
        return Observable.<List<String>>create(emitter -> {
            // The uid is read when the observable runs, not when it is created, so the history
            // belongs to whichever user is signed in at subscription.
            long uid = UserSessionManager.getInstance(appContext).getUserId();
            String searchHistory = PreferenceStore.getText(appContext, uid, "search");
            if (TextUtils.isEmpty(searchHistory)) {
                // This list cannot be changed; the callers below change a list only after finding
                // the keyword in it.
                emitter.onNext(Collections.emptyList());
            } else {
                List<String> result = new ArrayList<>();
                // A malformed stored string makes JSONArray throw, and that error is replaced by
                // an empty list, so a corrupt history reads as none.
                JSONArray array = new JSONArray(searchHistory);
                for (int i = 0; i < array.length(); i++) {
                    result.add(array.getString(i));
                }
                emitter.onNext(result);
            }
            emitter.onComplete();
        }).subscribeOn(Schedulers.io()).onErrorReturnItem(Collections.emptyList());
    }

    public void addHistory(String keyword) {
        getHistory()
                .flatMap(list -> {
                    int position = list.indexOf(keyword);
                    // Moves an existing keyword to the front without changing the length, so no
                    // trimming is needed.
                    if (position > 0) {
                        // This shifts the earlier entries back: [a,b,c] with c becomes [c,a,b].
                        Collections.rotate(list.subList(0, position + 1), 1);
                        return saveHistory(list);
                    }
                    if (position == 0) {
                        // The keyword is already the newest, so nothing is written.
                        return Observable.just(MResponse.ofMessage("", null));
                    }
                    List<String> cache = new ArrayList<>();
                    cache.add(keyword);
                    cache.addAll(list);
                    // A new keyword goes first and the oldest one drops off past five: [a,b,c,d,e]
                    // plus f saves [f,a,b,c,d].
                    return saveHistory(cache.size() > MAX_HISTORY_SIZE ? cache.subList(0, MAX_HISTORY_SIZE) : cache);
                })
                .onErrorReturnItem(MResponse.ofCode(Integer.MIN_VALUE))
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(Functions.emptyConsumer(), Functions.emptyConsumer());
    }

    private Observable<MResponse<?>> saveHistory(List<String> list) {
        return Observable.<MResponse<?>>create(emitter -> {
            long uid = UserSessionManager.getInstance(appContext).getUserId();
            // Stores the list in its given order, so index 0 stays the newest entry.
            JSONArray array = new JSONArray();
            for (int i = 0; i < list.size(); i++) {
                array.put(list.get(i));
            }
            PreferenceStore.putText(appContext, uid, "search", array.toString());
            emitter.onNext(MResponse.ofMessage("", null));
        }).subscribeOn(Schedulers.io()).observeOn(Schedulers.io()).onErrorReturnItem(MResponse.ofCode(Integer.MIN_VALUE));
    }

    public void removeHistory(String keyword) {
        getHistory()
                .flatMap(list -> {
                    int position = list.indexOf(keyword);
                    // Removes only the first match; a list built only through addHistory holds
                    // each keyword once.
                    if (position >= 0) {
                        list.remove(position);
                        return saveHistory(list);
                    }
                    // The keyword is absent, so nothing is written.
                    return Observable.just(MResponse.ofMessage("", null));
                })
                .onErrorReturnItem(MResponse.ofCode(Integer.MIN_VALUE))
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(Functions.emptyConsumer(), Functions.emptyConsumer());
    }
}
