/*
 * Shows a sectioned, searchable contact list for choosing a receiver, with content and behaviour
 * supplied by a ViewModel that implements ReceiverPickerCallbacks. The view model class is given
 * through setViewModelClass and is saved to and restored from instance state by name. initView
 * registers the view model's item providers and decorations and observes its page data. Each new
 * page and each search result goes through applyPage, which fills the SectionAdapter and builds
 * the letter sidebar. Row taps are passed to onReceiverSelected.
 */
package com.welretra.radella.ui.chat;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sytavik.welretra.lib.ui.BaseFragment;
import com.welretra.radella.R;
import com.welretra.radella.feedmodel.ContactItem;
import com.welretra.radella.recyclerview.FooterCreator;
import com.welretra.radella.recyclerview.MNRecyclerView;
import com.welretra.radella.recyclerview.MultiTypeAdapter;
import com.welretra.radella.recyclerview.SectionAdapter;
import com.welretra.radella.recyclerview.SectionDataSource;
import com.welretra.radella.ui.members.UISidebar;

import java.util.ArrayList;
import java.util.List;

public class ReceiverPickerFragment<T extends ViewModel & ReceiverPickerFragment.ReceiverPickerCallbacks>
        extends BaseFragment implements ReceiverAdapter.OnReceiverClickListener, TextWatcher, UISidebar.OnLetterSelectedListener {
    private MNRecyclerView  recyclerView;
    private EditText        searchText;
    private UISidebar       sidebar;

    private SectionAdapter  sectionAdapter = new SectionAdapter();
    private Class<T>        viewModelClass;
    private T               viewModel;
    private boolean         needsStart = true;
    /**
     * Last full page delivered by the view model, kept so searches always filter the unfiltered
     * data.
     */
    private SectionDataSource   pageData;

    private static final String VIEW_MODEL_KEY = "VM_KEY";

    /**
     * Filters the last full page. A null result becomes an empty data source, so applyPage gets a
     * non-null value. pageData is null until the first page arrives, and filter receives it as it
     * is.
     */
    private SectionDataSource search(String keyword) {
        SectionDataSource result = ((ReceiverPickerCallbacks)getViewModel()).filter(keyword, pageData);
        return result != null ? result : new SectionDataSource();
    }

    /**
     * Created lazily from viewModelClass on first use and then cached, so viewModelClass has to be
     * set or restored before the first call.
     */
    private T getViewModel() {
        if (viewModel == null) {
            viewModel=  ViewModelProviders.of(this).get(viewModelClass);
        }
        return viewModel;
    }

    /**
     * Reads the class name written by onSaveInstanceState. A missing name or a class that cannot
     * be loaded is logged, and the method returns null.
     */
    private Class<T> restoreViewModelClass(@Nullable Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            String vmClass = savedInstanceState.getString(VIEW_MODEL_KEY);
            try {
                return (Class<T>)Class.forName(vmClass);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    @Override
    protected View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_chat_receiver_picker, container, false);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        if (viewModelClass != null) {
            outState.putString(VIEW_MODEL_KEY, viewModelClass.getName());
        }
    }

    public SectionAdapter getSectionAdapter() {
        return sectionAdapter;
    }

    @Override
    public void onVisibilityChanged(boolean visible) {
        super.onVisibilityChanged(visible);
        // needsStart makes start run once per view. initView sets it back to true, so a rebuilt
        // view calls start again on its next visibility change.
        if (needsStart) {
            ((ReceiverPickerCallbacks)getViewModel()).start();
            needsStart = false;
        }

        // Set on every visibility change, whether the fragment became visible or hidden.
        getActivity().setTitle(((ReceiverPickerCallbacks)getViewModel()).getTitle());
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Each edit re-filters the full page rather than the previous result, so deleting
        // characters widens the match again.
        applyPage(search(s.toString()));
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    protected void initView(View v, @Nullable Bundle savedInstanceState) {
        super.initView(v, savedInstanceState);

        searchText = v.findViewById(R.id.searchText);
        searchText.addTextChangedListener(this);

        sidebar = v.findViewById(R.id.sidebar);

        // Registers the view model's row types on the section adapter before the adapter is set on
        // the list.
        for (MultiTypeAdapter.ItemProvider itemProvider : ((ReceiverPickerCallbacks)getViewModel()).getItemTypes(this)) {
            sectionAdapter.register(itemProvider);
        }

        recyclerView = v.findViewById(R.id.recyclerview);
        recyclerView.setState(FooterCreator.FooterState.STATE_NO_FOOTER);
        recyclerView.setLoadEnabled(false);

        recyclerView.setAdapter(sectionAdapter);

        for (RecyclerView.ItemDecoration itemDecoration : ((ReceiverPickerCallbacks)getViewModel()).getItemDecorations(this)) {
            recyclerView.getInternalRecyclerView().addItemDecoration(itemDecoration);
        }

        if (savedInstanceState != null && viewModelClass == null) {
            viewModelClass = restoreViewModelClass(savedInstanceState);
        }

        needsStart = true;

        ((ReceiverPickerCallbacks)getViewModel()).getPageData().observe(getViewLifecycleOwner(), new Observer<SectionDataSource>() {
            @Override
            public void onChanged(@Nullable SectionDataSource page) {
                // The page is kept for later searches. The current search text is not applied
                // again, so a new page replaces any filtered view with the full list.
                pageData = page;
                applyPage(pageData);
            }
        });
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A class set through setViewModelClass before creation takes precedence over the saved
        // one.
        if (savedInstanceState != null && viewModelClass == null) {
            viewModelClass = restoreViewModelClass(savedInstanceState);
        }
    }

    public void setViewModelClass(Class<T> viewModelClass) {
        this.viewModelClass = viewModelClass;
    }

    @Override
    public void onReceiverClick(ContactItem receiver) {
        if  (receiver != null) {
            (((ReceiverPickerCallbacks) getViewModel())).onReceiverSelected(receiver);
        }
    }

    /**
     * Section titles become the sidebar letters in order, so sidebar index i is section i. With
     * fewer than 5 sections the sidebar is hidden: sections A to D keep it hidden, and A to E show
     * five letters.
     */
    private void applyPage(SectionDataSource pageData) {
        sectionAdapter.setItems(pageData);

        ArrayList<String> letters = new ArrayList<>();
        for (SectionDataSource.Section section : pageData.getSections()) {
            letters.add(section.title);
        }

        if (letters.size() < 5) {
            sidebar.setVisibility(View.GONE);
        } else {
            sidebar.setVisibility(View.VISIBLE);
            sidebar.setLetters(letters, this);
        }
    }

    @Override
    public void onLetterSelected(UISidebar sidebar, int index, String letter) {
        // Converts the sidebar index to the adapter position of row 0 in that section and scrolls
        // it to the top. The cast expects the adapter's items to be a SectionDataSource and the
        // layout manager a LinearLayoutManager.
        int position = ((SectionDataSource) sectionAdapter.getItems()).getPosition(new SectionDataSource.SectionPosition(index, 0));
        LinearLayoutManager layoutManager = (LinearLayoutManager)recyclerView.getInternalRecyclerView().getLayoutManager();
        layoutManager.scrollToPositionWithOffset(position, 0);
    }

    @Override
    public void onHiddenChanged(boolean hide) {
        super.onHiddenChanged(hide);
        // The title is restored each time the fragment is shown again.
        if (!hide) {
            getActivity().setTitle(((ReceiverPickerCallbacks)getViewModel()).getTitle());
        }
    }

    /**
     * Contract that a picker ViewModel fulfils. start is called on the first visibility change of
     * each view. getTitle gives the string resource id for the activity title. getPageData
     * delivers pages, and getItemTypes and getItemDecorations configure the list. filter returns a
     * search result, where null counts as empty, and onReceiverSelected receives tapped rows that
     * are not null.
     */
    public interface ReceiverPickerCallbacks {
        void start();
        int  getTitle();
        LiveData<SectionDataSource> getPageData();
        List<MultiTypeAdapter.ItemProvider> getItemTypes(ReceiverPickerFragment pickerFragment);
        List<RecyclerView.ItemDecoration> getItemDecorations(ReceiverPickerFragment pickerFragment);
        SectionDataSource filter(String keyword, SectionDataSource current);
        void onReceiverSelected(ContactItem item);
    }
}
