/*
 * Searches the user's contacts and groups from a search box in the toolbar, switching the list
 * between two adapters. Typing calls loadSearchHistory, which shows saved searches for an empty
 * box and server suggestions otherwise through SearchHistoryAdapter. Submitting, or picking an
 * entry, calls searchContacts, which shows contacts, location groups and groups through
 * SearchResultAdapter. The adapters hold the activity's lists by reference, so callbacks refill
 * those lists in place and then notify. historyRequestId is shared by both calls, so only the
 * newest history response is applied.
 */
package com.welretra.radella.ui.contacts;

import android.content.Context;
import android.content.Intent;
import androidx.recyclerview.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.sytavik.welretra.repository.UserSessionManager;
import com.welretra.radella.R;
import com.welretra.radella.base.BaseListActivity;
import com.welretra.radella.model.ApiCallback;
import com.welretra.radella.model.api.ApiService2;
import com.welretra.radella.model.bean.ContactsSearchHistoryBean;
import com.welretra.radella.model.bean.LocationGroupResultBean;
import com.welretra.radella.model.bean.SearchContactsBean;
import com.welretra.radella.model.bean.UserInfoOtherBean;

import java.util.ArrayList;

public class SearchContactsActivity extends BaseListActivity {

    private EditText searchInput;
    /**
     * Saved searches, shown when the box is empty; the same list object is handed to
     * SearchHistoryAdapter and must be changed in place.
     */
    private ArrayList<String> searchHistory = new ArrayList<>();
    /**
     * Suggestions for typed text; handed to SearchHistoryAdapter along with the history list.
     */
    private ArrayList<String> searchResults = new ArrayList<>();
    /**
     * Created in createAdapter and shared with SearchResultAdapter; searchContacts relies on
     * createAdapter having run first.
     */
    private ArrayList<UserInfoOtherBean> contacts;
    private ArrayList<LocationGroupResultBean> locationGroups;
    private ArrayList<LocationGroupResultBean> groups;
    /**
     * Counter raised by every history load and every search; a history response is applied only if
     * no newer request has started since it was sent.
     */
    private int historyRequestId;

    @Override
    public void initViews() {
        super.initViews();
        // Pull-to-refresh is turned off; onRefresh only ends any refresh state.
        refreshLayout.setEnabled(false);

        toolbar.setBackgroundResource(R.color.white);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_black_24dp);

        LayoutInflater inflater = LayoutInflater.from(this);
        // With attachToRoot true, the search layout is added into the toolbar and the returned
        // view is the toolbar, so the lookup finds the field inside it.
        View view = inflater.inflate(R.layout.toolbar_search, toolbar, true);
        searchInput = view.findViewById(R.id.et_search);

        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returns true for the search action even when the box is empty, so the key is
                // consumed without a search; other actions are left to the system.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    //搜索逻辑实现
                    if (!TextUtils.isEmpty(searchInput.getText().toString())) {
                        hideKeyboard();
                        searchContacts(searchInput.getText().toString());
                    }
                    return true;
                }
                return false;
            }
        });
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit, including clearing the box, asks the server again. An empty string
                // brings back saved history; any other text brings back suggestions.
                loadSearchHistory(s.toString());
                showEmptyView(false);
            }
        });

        // Initial load with an empty query, so saved history shows before any typing.
        loadSearchHistory("");
    }

    private SearchHistoryAdapter.SearchHistoryListener searchHistoryListener =
            new SearchHistoryAdapter.SearchHistoryListener() {
                @Override
                public void onClearAll() {
                    // The list is cleared locally before the server call and is not restored if
                    // that call fails.
                    searchHistory.clear();
                    adapter.notifyDataSetChanged();
                    String identityId = String.valueOf(UserSessionManager.getInstance(SearchContactsActivity.this).getUserId());
                    ApiService2.getInstance().clearSearchHistory(identityId).enqueue(new ApiCallback<Void>() {
                        @Override
                        public void onSuccess(Void response) {
                            //no-op
                        }

                        @Override
                        public void onFailure(String error) {
                            //no-op
                        }
                    });
                }

                @Override
                public void onDelete(String s) {
                    int index = searchHistory.indexOf(s);
                    if (index != -1) {
                        searchHistory.remove(index);
                        // The adapter position is the list index plus one; for example, the entry
                        // at index 0 is removed at position 1. A string not found in the list is
                        // still sent to the server for deletion.
                        adapter.notifyItemRemoved(index + 1);
                    }
                    String identityId = String.valueOf(UserSessionManager.getInstance(SearchContactsActivity.this).getUserId());
                    ApiService2.getInstance().deleteSearchHistory(identityId, s)
                            .enqueue(new ApiCallback<Void>() {
                                @Override
                                public void onSuccess(Void response) {
                                    //no-op
                                }

                                @Override
                                public void onFailure(String error) {
                                    //no-op
                                }
                            });
                }

                @Override
                public void onSelect(String s) {
                    // Picking an entry searches for it directly; the text in the box is left
                    // unchanged.
                    searchContacts(s);
                }
            };

    private void loadSearchHistory(final String s) {
        // Capturing the incremented id lets the callback tell whether it is still the latest
        // request.
        final int requestId = ++historyRequestId;
        String identityId = String.valueOf(UserSessionManager.getInstance(SearchContactsActivity.this).getUserId());
        ApiService2.getInstance().getSearchHistory(identityId, s)
                .enqueue(new ApiCallback<ContactsSearchHistoryBean>() {
                    @Override
                    public void onSuccess(ContactsSearchHistoryBean response) {
                        // A response without names, or one superseded by a later history
                        // request or search, leaves both lists and the adapter untouched.
                        if (requestId == historyRequestId
                                && response != null
                                && response.getData() != null
                                && response.getData().getName() != null) {
                            // Both lists are cleared, so each response fills only one: history for
                            // an empty query, suggestions otherwise. With text typed and no names
                            // returned, both end up empty.
                            searchResults.clear();
                            searchHistory.clear();
                            if (TextUtils.isEmpty(s)) {
                                searchHistory.addAll(response.getData().getName());
                            } else {
                                searchResults.addAll(response.getData().getName());
                            }

                            if (adapter instanceof SearchHistoryAdapter) {
                                if (searchResults.size() > 0) {
                                    ((SearchHistoryAdapter) adapter)
                                            .setShowSuggestions(true);
                                } else {
                                    ((SearchHistoryAdapter) adapter)
                                            .setShowSuggestions(false);
                                }
                                adapter.notifyDataSetChanged();
                            } else {
                                // The first history response after results were shown replaces
                                // SearchResultAdapter with a new adapter built over the current
                                // lists.
                                adapter = new SearchHistoryAdapter(
                                        searchHistory,
                                        searchResults,
                                        searchHistoryListener);
                                recyclerView.setAdapter(adapter);
                            }
                        }
                    }

                    @Override
                    public void onFailure(String error) {
                        // A failed history load shows the connection message, even over results
                        // already on screen.
                        showToast(error);
                        setEmptyText(R.string.your_internet_connection_is_unstable);
                        showEmptyView(true);
                    }
                });
    }

    public void searchContacts(final String s) {
        // Raising the counter makes any history response still in flight be ignored, so it cannot
        // replace the results. Search responses themselves are not checked against the counter.
        historyRequestId++;
        String identityId = String.valueOf(UserSessionManager.getInstance(SearchContactsActivity.this).getUserId());
        ApiService2.getInstance().searchContacts(identityId, s).
                enqueue(new ApiCallback<SearchContactsBean>() {
                    @Override
                    public void onSuccess(SearchContactsBean response) {
                        if (response != null) {
                            // A null section keeps the previous search's entries for that section.
                            if (response.getContact() != null) {
                                contacts.clear();
                                contacts.addAll(response.getContact());
                            }
                            if (response.getLocationGroup() != null) {
                                locationGroups.clear();
                                locationGroups.addAll(response.getLocationGroup());
                            }
                            if (response.getGroup() != null) {
                                groups.clear();
                                groups.addAll(response.getGroup());
                            }

                            // Switching back from the history view creates a new
                            // SearchResultAdapter over the same three lists. Either way the
                            // adapter is given the current query.
                            if (adapter instanceof SearchResultAdapter) {
                                ((SearchResultAdapter) adapter).setKeyword(s);
                                adapter.notifyDataSetChanged();
                            } else {
                                adapter = new SearchResultAdapter(contacts, locationGroups, groups);
                                ((SearchResultAdapter) adapter).setKeyword(s);
                                recyclerView.setAdapter(adapter);
                            }

                            // The empty state follows the adapter's item count after the lists are
                            // refilled.
                            if (adapter.getItemCount() == 0) {
                                setEmptyText(R.string.empty_search_result);
                                showEmptyView(true);
                            } else {
                                showEmptyView(false);
                            }
                            // Loading is hidden only for a non-null response.
                            hideLoading();
                        }

                    }

                    @Override
                    public void onFailure(String error) {
                        showToast(error);
                        setEmptyText(R.string.your_internet_connection_is_unstable);
                        showEmptyView(true);
                    }
                });
    }

    @Override
    protected RecyclerView.Adapter createAdapter() {
        // The three lists are created here and handed to the adapter, so every later refill must
        // reuse these same objects.
        contacts = new ArrayList<>();
        locationGroups = new ArrayList<>();
        groups = new ArrayList<>();

        return new SearchResultAdapter(contacts, locationGroups, groups);
    }

    @Override
    protected void onEmptyClick(int pageId) {

    }

    @Override
    protected void onRefresh() {
        finishRefresh();
    }

    public void hideKeyboard() {
        InputMethodManager imm =
                (InputMethodManager) getSystemService(
                        Context.INPUT_METHOD_SERVICE);
        // The keyboard is hidden only when the window's soft input mode is not exactly
        // SOFT_INPUT_STATE_HIDDEN, and only if some view has focus to supply the window token.
        if (getWindow().getAttributes().softInputMode !=
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
            if (getCurrentFocus() != null) {
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                        InputMethodManager
                                .HIDE_NOT_ALWAYS);
            }
        }
    }

    /**
     * Launches this screen with an explicit intent and no extras.
     */
    public static void start(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, SearchContactsActivity.class);
        context.startActivity(intent);
    }
}
