/*
 * Shows remembered accounts in a multi-select list and passes the user's choices to a listener.
 * Deletions reported by the adapter are gathered in selectedAccounts. They are flushed to the
 * listener, together with an onUse call, when an account is chosen, when the cancel button is
 * pressed, or when the gathered count reaches the number of accounts. setAccounts and setCountries
 * must be called before the view is created, since the adapter reads them then.
 */
package com.sytavik.accountkit.account.flow;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sytavik.accountkit.R;
import com.sytavik.accountkit.account.CountryList;
import com.sytavik.accountkit.account.cache.Account;

import java.util.ArrayList;
import java.util.List;

public class MoreAccountFragment extends Fragment implements View.OnClickListener, HistoryAccountAdapter.HistoryAccountListener {

    /**
     * The divider decoration also reads this list to find the last row.
     */
    private List<Account> accounts;
    private List<CountryList.Country2> countries;

    private RecyclerView listView;
    private Button cancelButton;

    private HistoryAccountAdapter.HistoryAccountListener listener;

    private HistoryAccountAdapter adapter;

    /**
     * Grows across adapter callbacks and is not cleared anywhere in this class, so each flush to
     * the listener carries every deletion gathered so far.
     */
    private List<Account> selectedAccounts = new ArrayList<>();

    /**
     * The list size at setAccounts time; the list must be non-null there, because size() is called
     * on it.
     */
    private int accountCount = 0;

    public void setAccounts(List<Account> accounts) {
        this.accounts = accounts;
        accountCount = accounts.size();
    }

    @Override
    public void onClick(View v) {
        // Cancel reports the pending deletions, then calls onUse with null because no account was
        // chosen.
        if (listener != null) {
            listener.onDelete(selectedAccounts);
            listener.onUse(null);
        }
    }

    @Override
    public void onDelete(List<Account> accounts) {
        if (listener != null) {
            selectedAccounts.addAll(accounts);
            // With no listener, deletions are not recorded at all. Example: with 3 accounts,
            // deleting one and then two more brings the gathered count to 3, so all deletions are
            // reported and onUse(null) follows. Duplicate entries also count toward the total.
            if (accountCount <= selectedAccounts.size()) {
                listener.onDelete(selectedAccounts);
                listener.onUse(null);
            }
        }
    }

    @Override
    public void onUse(Account account) {
        if (listener != null) {
            listener.onDelete(selectedAccounts);
            listener.onUse(account);
        }
    }

    public void setListener(HistoryAccountAdapter.HistoryAccountListener listener) {
        this.listener = listener;
    }

    public void setCountries(List<CountryList.Country2> countries) {
        this.countries = countries;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.mena_accountkit_more_account, null);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        listView = view.findViewById(R.id.lv);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        listView.setLayoutManager(layoutManager);
        listView.setLayoutManager(layoutManager);
        listView.addItemDecoration(new AccountDividerDecoration());

        adapter = new HistoryAccountAdapter(getContext(), accounts, this);
        adapter.setCountries(countries);
        adapter.setMultiSelect(true);
        listView.setAdapter(adapter);

        cancelButton = view.findViewById(R.id.cancel);
        cancelButton.setOnClickListener(this);
    }

    // Draws a 1px line between items; the last item gets none.
    private class AccountDividerDecoration extends RecyclerView.ItemDecoration {

        private final int dividerHeight = 1;
        private Paint dividerPaint;

        public AccountDividerDecoration(){
            dividerPaint = new Paint();
            dividerPaint.setColor(0xffe4e4e4);
        }

        @Override
        public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
            super.onDraw(c, parent, state);

            // Draws in the extra pixel that getItemOffsets reserves, so the line sits just below
            // each row's content.
            for(int i = 0; i < parent.getChildCount();i++) {
                View child = parent.getChildAt(i);
                int index = parent.getChildAdapterPosition(child);
                // Views without an adapter position, such as ones being removed, are skipped.
                if (index == RecyclerView.NO_POSITION) {
                    continue;
                }

                // Translation is added so the line follows rows while they animate.
                float translationY = child.getTranslationY();
                float translationX = child.getTranslationX();
                float left = parent.getLayoutManager().getDecoratedLeft(child) + translationX;
                float top = parent.getLayoutManager().getDecoratedBottom(child) + translationY;
                float right = parent.getLayoutManager().getDecoratedRight(child) + translationX;
                if (shouldDrawDivider(index)) {
                    // top is the decorated bottom, which already includes the reserved pixel, so
                    // the line is drawn one pixel above it.
                    c.drawLine(left, top - dividerHeight, right, top - dividerHeight, dividerPaint);
                }
            }
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            // Uses the layout position, whereas onDraw uses the adapter position; both are checked
            // against the same accounts list.
            int position = parent.getChildLayoutPosition(view);
            if (position == RecyclerView.NO_POSITION) {
                outRect.set(0, 0, 0, 0);
                return;
            }
            if (shouldDrawDivider(position)) {
                // Only the bottom offset grows by dividerHeight; the other offsets keep the
                // superclass values.
                outRect.set(outRect.left, outRect.top, outRect.right, outRect.bottom + dividerHeight);
            }
        }

        /**
         * Example with 3 accounts: positions 0 and 1 get a divider, position 2 does not, and any
         * position of 3 or more gets none.
         */
        private boolean shouldDrawDivider(int position) {
            return position < accounts.size() && position != accounts.size() - 1;
        }
    }

}
