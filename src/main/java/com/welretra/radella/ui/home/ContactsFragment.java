package com.welretra.radella.ui.home;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.Nullable;

import com.sytavik.welretra.lib.ui.BaseEventFragment;
import com.welretra.radella.R;

/**
 * Contacts tab. It only inflates main_contacts and keeps a reference to its button; onLazyLoad
 * loads no data.
 */
public class ContactsFragment extends BaseEventFragment {
    private Button contactsButton;

    @Override
    protected void initView(View view, @Nullable Bundle savedInstanceState) {
        super.initView(view, savedInstanceState);
        contactsButton = (Button) view.findViewById(R.id.btn);
    }

    @Override
    protected View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.createContentView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.main_contacts, container, false);
    }

    @Override
    protected void onLazyLoad() {
        super.onLazyLoad();
    }

    /** Loads the tab again (its pager calls this when the tab is selected). */
    public void refresh(Context context) {
        onLazyLoad();
    }

}
