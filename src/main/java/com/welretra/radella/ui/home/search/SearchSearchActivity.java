/*
 * Shows the search entry screen, with an edit field in the toolbar. While the field is empty it
 * lists the user's search history and recommended labels. Typing fetches suggestions, and the
 * keyboard's search action or a tapped entry opens SearchResultActivity. The history list, the
 * recommended-label list and the suggestion list are handed to the adapter once and then changed
 * in place, each change followed by an adapter notification. Removing or clearing history works
 * only with a network connection: the local list changes at once, and the server call's result is
 * ignored.
 */
package com.welretra.radella.ui.home.search;

import android.content.Context;
import android.content.Intent;
import androidx.recyclerview.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.sytavik.accountkit.util.ProxyUtils;
import com.welretra.radella.R;
import com.sytavik.welretra.repository.UserSessionManager;
import com.welretra.radella.base.BaseActivity4;
import com.welretra.radella.model.ApiCallback;
import com.welretra.radella.model.api.ApiService2;
import com.welretra.radella.model.bean.LabelsBean;
import com.welretra.radella.model.bean.SearchItemsBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索搜索页面
 */
public class SearchSearchActivity extends BaseActivity4 implements SearchSearchAdapter.ItemListener{

    /**
     * History entries turned into labels. Label ids are the server's history-item ids, which
     * removeHistory needs for deletion.
     */
    private ArrayList<LabelsBean.Labels> searchLabels;
    private ArrayList<LabelsBean.Labels> recommendLabels;
    /**
     * Suggestions for the text currently typed.
     */
    private ArrayList<SearchItemsBean.SearchItems> searchItems;

    private EditText searchEdit;

    @Override
    public void initViews() {
        super.initViews();
        toolbar.setBackgroundResource(R.color.white);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_black_24dp);
        // With attachToRoot true, inflate returns the toolbar itself, so the et_search lookup
        // searches the whole toolbar.
        View toolbarSearch = LayoutInflater.from(this).inflate(R.layout.toolbar_search,toolbar,true);
        searchEdit = toolbarSearch.findViewById(R.id.et_search);
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Clearing the field hides the suggestions and goes back to the history and label
                // lists. Any other text sends a suggestion request on every change.
                if(s.toString().equals("")){
                    ((SearchSearchAdapter)adapter).setShowSearchItems(false);
                    adapter.notifyDataSetChanged();
                }else{
                    searchKeyword(s.toString());
                }
            }
        });
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search action is consumed: the keyboard is hidden and the results
                // screen opens with the typed text. Returning false leaves other actions to their
                // default handling.
                if(actionId == EditorInfo.IME_ACTION_SEARCH){
                    ((InputMethodManager) SearchSearchActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE))
                            .hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
                    SearchResultActivity.startSearchResult(SearchSearchActivity.this,v.getText().toString());
                    return true;
                }
                return false;
            }
        });
        menuItem.setEnabled(false);
        isLoading = false;
        // Starts the history and recommended-label requests for the first page.
        loadPage(0);
    }
    public void searchKeyword(final String keyword){
        ApiService2.getInstance().searchItems(keyword).enqueue(new ApiCallback<SearchItemsBean>() {
            @Override
            public void onSuccess(SearchItemsBean data) {
                // Replies for text that is no longer in the field are ignored.
                if(!keyword.equals(searchEdit.getText().toString())){
                    return;
                }
                // Old suggestions are cleared even when the reply is empty. The show flag is set
                // to true only when items arrived, and it is not reset here.
                searchItems.clear();
                if(data!=null&&data.get_embedded()!=null&&data.get_embedded().getSearchItems()!=null){
                    ((SearchSearchAdapter)adapter).setShowSearchItems(true);
                    searchItems.addAll(data.get_embedded().getSearchItems());
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(String msg) {
                showError(msg);
            }
        });
    }
    @Override
    protected RecyclerView.Adapter createAdapter() {
        // These lists are created only here. Other methods mutate them and notify the adapter, so
        // they must stay the same instances.
        searchLabels = new ArrayList<>();
        recommendLabels = new ArrayList<>();
        searchItems = new ArrayList<>();
        return new SearchSearchAdapter(searchLabels,recommendLabels,searchItems,this);
    }

    @Override
    protected void loadPage(int page) {
        // Both requests run in parallel and each callback calls onLoadFinished, in whatever order
        // they finish. History is appended without clearing, so calling this again adds the same
        // entries a second time.
        ApiService2.getInstance().loadSearchHistory(String.valueOf(UserSessionManager.getInstance(this).getUserId())).enqueue(new ApiCallback<SearchItemsBean>() {
            @Override
            public void onSuccess(SearchItemsBean data) {
                if(data!=null&&data.get_embedded()!=null&&data.get_embedded().getSearchItems()!=null){
                    List<SearchItemsBean.SearchItems> searchItemses = data.get_embedded().getSearchItems();
                    for(int i=0;i<searchItemses.size();i++){
                        // Each history item becomes a label whose name is the searched text and
                        // whose id is the history item's id.
                        LabelsBean.Labels labels = new LabelsBean.Labels(false);
                        labels.setName(searchItemses.get(i).getSearchStr());
                        labels.setId(searchItemses.get(i).getId());
                        searchLabels.add(labels);
                    }
                    adapter.notifyDataSetChanged();
                }
                onLoadFinished(false);
            }

            @Override
            public void onFailure(String msg) {
                showError(msg);
                onLoadFinished();
            }
        });

        // Sends page and totalCount as strings. Each returned label takes its localized text as
        // its name before it joins recommendLabels.
        ApiService2.getInstance().loadLabels(page+"",totalCount+"").enqueue(new ApiCallback<LabelsBean>() {
            @Override
            public void onSuccess(LabelsBean data) {
                if(data.get_embedded()!=null&&data.get_embedded().getLabelDicts()!=null){
                    List<LabelsBean.LabelsWithLanguage> labelDictses = data.get_embedded().getLabelDicts();
                    for(int i=0;i<labelDictses.size();i++){
                        labelDictses.get(i).getLabel().setName(labelDictses.get(i).getText());
                        recommendLabels.add(labelDictses.get(i).getLabel());
                    }
                }
                onLoadFinished();
            }

            @Override
            public void onFailure(String msg) {
                showError(msg);
                onLoadFinished();
            }
        });
    }

    @Override
    protected void refresh() {
        finishRefresh();
    }

    public static void start(Context context) {
        Intent starter = new Intent();
        starter.setClass(context, SearchSearchActivity.class);
        context.startActivity(starter);
    }

    @Override
    public void finish() {
        super.finish();
        // Passing 0, 0 after finish turns off the exit animation.
        overridePendingTransition(0, 0);
    }

    @Override
    public void clearHistory() {
        // When offline nothing happens, not even locally. When online, the list empties before the
        // server call, and a failed call does not restore it.
        if(ProxyUtils.isNetworkConnected(this)){
            searchLabels.clear();
            adapter.notifyDataSetChanged();
            ApiService2.getInstance().clearSearchHistory(String.valueOf(UserSessionManager.getInstance(this).getUserId())).enqueue(new ApiCallback<Void>() {
                @Override
                public void onSuccess(Void data) {

                }

                @Override
                public void onFailure(String msg) {

                }
            });
        }
    }
    @Override
    public void removeHistory(final LabelsBean.Labels label) {
        if(ProxyUtils.isNetworkConnected(this)){
            // Unknown labels (index -1) are ignored.
            int index = searchLabels.indexOf(label);
            if(index>=0){
                searchLabels.remove(index);
                // The adapter position is the list index plus one. For example, removing the label
                // at index 2 notifies position 3.
                adapter.notifyItemRemoved(index + 1);
                ApiService2.getInstance().deleteSearchHistory(label.getId())
                        .enqueue(new ApiCallback<Void>() {
                            @Override
                            public void onSuccess(Void data) {

                            }

                            @Override
                            public void onFailure(String msg) {

                            }
                        });
            }
        }
    }

    @Override
    public void openResult(String searchStr) {
        SearchResultActivity.startSearchResult(this, searchStr);
        overridePendingTransition(0, 0);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_search_search, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case R.id.menu_delete:
                // Setting empty text fires afterTextChanged, which hides the suggestions. Every
                // item still goes on to the superclass handler.
                if(!TextUtils.isEmpty(searchEdit.getText())){
                    searchEdit.setText("");
                }
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
