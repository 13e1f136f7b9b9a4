/*
 * Runs a full-screen search. A SearchView in the toolbar offers server-backed suggestions, a
 * hot-word fragment is the default content, and a result fragment is pushed over it once a query
 * is submitted. The launch extra, a tapped suggestion and a keyboard submit all end in
 * showResults. It makes sure the hot-word fragment exists, updates the current result fragment or
 * stacks a new one, records the query in SearchHistoryRepository and hides the keyboard. Typed
 * text flows from the field's filter into a debounced RxJava pipeline in SuggestionAdapter. Cancel
 * closes the screen with a fade, and Back does too once the back stack is empty.
 */
package com.welretra.radella.ui.user;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Filter;

import androidx.annotation.LayoutRes;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;

import com.sytavik.welretra.lib.ui.KeyboardUtils;
import com.sytavik.welretra.lib.ui.LoginGuardActivity;
import com.sytavik.welretra.lib.util.FragmentAnimations;
import com.sytavik.welretra.lib.util.SystemBarUtil;
import com.sytavik.welretra.protocol.model.SuggestionParam;
import com.sytavik.welretra.repository.SearchHistoryRepository;
import com.welretra.radella.R;
import com.welretra.radella.util.DensityUtils;

import io.reactivex.functions.Predicate;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.Observable;

import app.network.api.ApiClient;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class SearchActivity extends LoginGuardActivity {
    /**
     * Key of the intent extra holding the initial query. launch() stores "" rather than null under
     * it.
     */
    private static final String QUERY_TAG = "query";
    private Toolbar toolbar;
    private SearchView searchView;
    private SuggestionAdapter suggestionAdapter;
    private SearchHistoryRepository searchHistory;

    private void finishWithFade() {
        finish();
        // Called after finish() so the fade replaces the default exit animation.
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    @SuppressLint("RestrictedApi")
    private void setupSuggestions() {
        // Reaches into the SearchView's internal text field, which is why the restricted-API
        // warning is suppressed.
        SearchView.SearchAutoComplete autoComplete = searchView.findViewById(R.id.search_src_text);
        suggestionAdapter = new SuggestionAdapter(this, R.layout.search_drop_down_row);
        autoComplete.setAdapter(suggestionAdapter);
        // The field runs the adapter's filter only after at least two characters are typed, so a
        // single letter never starts a suggestion request.
        autoComplete.setThreshold(2);
        autoComplete.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // getItem returns "" for a position beyond the current list, and search then only
                // shows the hot-word page.
                String query = suggestionAdapter.getItem(position);
                search(query);
            }
        });


        //重写里面的清空按钮
        View close = searchView.findViewById(R.id.search_close_btn);
        // Clears the text without submitting it. When a result page is stacked, it calls the
        // parent class's onBackPressed, bypassing this class's override, to pop back to the hot
        // words.
        if (close != null) {
            close.setOnClickListener((View v) -> {
                searchView.setQuery("", false);
                if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                    super.onBackPressed();
                }
            });
        }
    }

    private void setupSearchToolbar() {
        toolbar = findViewById(R.id.toolbar);
        SystemBarUtil.setStatusBarMargin(this, toolbar);


        searchView = toolbar.findViewById(R.id.action_search);
        // Both calls keep the field expanded and editable instead of collapsing it to a search
        // icon.
        searchView.setIconifiedByDefault(false);
        searchView.setIconified(false);

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning true marks the submit as handled here, so SearchView does not start
                // its own search intent.
                showResults(query);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String query) {
                // Typing is not acted on here, because suggestions are fed through the adapter's
                // filter instead.
                return true;
            }
        });

        searchView.findViewById(R.id.search_edit_frame).setBackgroundResource(R.drawable.search_background);
        searchView.findViewById(R.id.search_plate).setBackgroundColor(Color.TRANSPARENT);
        searchView.findViewById(R.id.search_src_text).setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
        // The new height takes effect through the requestLayout call below.
        searchView.getLayoutParams().height = DensityUtils.dimenToPx(this, R.dimen.search_view_height);
        searchView.requestLayout();

        // Needs searchView assigned above, since setupSuggestions looks up its child views.
        setupSuggestions();


        //长按就关闭Activity
        toolbar.findViewById(R.id.cancel).setOnLongClickListener(v -> {
            finishWithFade();
            return true;
        });

        toolbar.findViewById(R.id.cancel).setOnClickListener(v -> {
            finishWithFade();
        });
    }

    private void showResults(String query) {
        // The simple class name serves as the tag, so this lookup finds a hot-word fragment added
        // by an earlier call.
        SearchHotWordFragment hotWordFragment = (SearchHotWordFragment) getSupportFragmentManager().findFragmentByTag(SearchHotWordFragment.class.getSimpleName());
        if (hotWordFragment == null) {
            hotWordFragment = new SearchHotWordFragment();

            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, hotWordFragment, SearchHotWordFragment.class.getSimpleName()).setReorderingAllowed(true).commit();
        }

        // An empty query stops here: only the hot-word page is shown and nothing is added to
        // history.
        if (TextUtils.isEmpty(query)) {
            return;
        }

        SearchResultFragment SearchFragment = (SearchResultFragment) getSupportFragmentManager().findFragmentByTag(SearchResultFragment.class.getSimpleName());
        // A result page that already exists is given the new query instead of a second one being
        // stacked.
        if (SearchFragment != null) {
            SearchFragment.updateQuery(query);
        } else {
            SearchFragment = SearchResultFragment.newInstance(query);
            androidx.fragment.app.FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            FragmentAnimations.applyTransition(this, transaction);
            // Adding to the back stack lets Back restore the hot-word page instead of leaving the
            // screen.
            transaction.hide(hotWordFragment)
                    .replace(R.id.container, SearchFragment, SearchResultFragment.class.getSimpleName())
                    .addToBackStack(null);
            transaction.commit();
        }

        // Runs for a reused result page and a new one alike.
        searchHistory.addHistory(query);

        findViewById(R.id.container).requestFocus();
        KeyboardUtils.hideKeyboard(getWindow().getDecorView());
    }

    @Override
    public void onBackPressed() {
        // With nothing stacked only the hot-word page is showing, so Back closes the screen with
        // the fade.
        if (getSupportFragmentManager().getBackStackEntryCount() <= 0) {
            finishWithFade();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_search);
        searchHistory = new SearchHistoryRepository(this);
        setupSearchToolbar();

        // Runs after the toolbar is set up because search writes into searchView. An empty or
        // missing extra just shows the hot-word page.
        search(getIntent().getStringExtra(QUERY_TAG));
    }

    /**
     * Fills the field without submitting and then calls showResults directly, so the submit
     * listener does not also fire and the query is handled once.
     */
    public void search(String query) {
        if (!TextUtils.isEmpty(query)) {
            searchView.setQuery(query, false);
        }
        showResults(query);
    }

    public static void launch(Activity activity, String query) {
        Intent intent = new Intent();
        intent.setClass(activity, SearchActivity.class);
        Bundle options = androidx.core.app.ActivityOptionsCompat.makeCustomAnimation(activity, R.anim.fade_in, R.anim.fade_out).toBundle();
        // Null is stored as "", so the extra is present in every launch.
        intent.putExtra(QUERY_TAG, TextUtils.isEmpty(query) ? "" : query);
        activity.startActivity(intent, options);
    }

    /**
     * Built on ArrayAdapter but ignores its empty backing list. getCount and getItem read
     * suggestions, which only the pipeline started in the constructor replaces.
     */
    private class SuggestionAdapter extends ArrayAdapter<String> {
        private List<String> suggestions;
        /**
         * Receives the trimmed text from SuggestionFilter.publishResults on each filter pass.
         */
        private PublishSubject<String> queryRelay = PublishSubject.create();
        private SuggestionFilter filter;

        public SuggestionAdapter(Context context, @LayoutRes int resource) {
            super(context, resource, Collections.emptyList());
            // Waits for 300 ms without new text, then drops repeats and empty text. switchMap
            // discards the reply to a query that has been replaced, so typing "ab" then "abc"
            // within 300 ms requests only "abc". Results arrive on the main thread, and the
            // subscription ends when the activity is destroyed.
            queryRelay.debounce(300L, TimeUnit.MILLISECONDS)
                    .distinctUntilChanged()
                    .filter((Predicate<String>) s -> !TextUtils.isEmpty(s))
                    .switchMap(s -> fetchSuggestions(s))
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .as(autoDisposeUntilDestroy())
                    .subscribe(result -> {
                        suggestions = result;
                        // A non-empty list refreshes the dropdown rows. A null or empty list
                        // invalidates the dropdown, and getCount then reports 0.
                        if (suggestions != null && suggestions.size() > 0) {
                            notifyDataSetChanged();
                        } else {
                            notifyDataSetInvalidated();
                        }
                    });
        }

        private Observable<List<String>> fetchSuggestions(String word) {
            SuggestionParam param = new SuggestionParam();
            param.word = word;
            return ApiClient.getService().fetchStringSuggestions(param)
                    .map(response -> {
                        // A non-zero code becomes an error so that onErrorReturnItem below turns
                        // it, like a network failure, into an empty list. A failed lookup
                        // therefore does not end the outer stream, and later queries still get
                        // suggestions.
                        if (response.getCode() != 0) {
                            throw new Exception("");
                        }
                        return response.getData();
                    })
                    .onErrorReturnItem(Collections.<String>emptyList())
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io());
        }

        @Override
        public int getCount() {
            // Null and empty lists both give 0 rows.
            return (suggestions == null || suggestions.size() <= 0) ? 0 : suggestions.size();
        }

        @Override
        public Filter getFilter() {
            // Created once and reused, so every pass of the text field goes through the same
            // SuggestionFilter.
            if (filter == null) {
                filter = new SuggestionFilter();
            }
            return filter;
        }

        @Override
        public String getItem(int position) {
            // A missing list or an out-of-range position gives "" rather than throwing.
            if (suggestions == null) return "";
            return position >= suggestions.size() ? "" : suggestions.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Does no local filtering. It only carries the typed text from the filter's worker thread
         * to publishResults on the UI thread, which forwards it to queryRelay.
         */
        private class SuggestionFilter extends Filter {

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                // Null becomes "", so publishResults always has a String to cast and trim.
                results.values = constraint == null ? "" : constraint.toString().trim();
                results.count = 1;
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                queryRelay.onNext(((String) results.values).trim());
            }
        }
    }
}
