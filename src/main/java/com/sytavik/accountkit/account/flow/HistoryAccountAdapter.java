package com.sytavik.accountkit.account.flow;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sytavik.accountkit.R;
import com.sytavik.accountkit.account.CountryList;
import com.sytavik.accountkit.account.cache.Account;

import java.util.Arrays;
import java.util.List;

/**
 * Adapter for the list of history accounts. A row shows the country
 * prefix together with the account name when the prefix is known.
 */
public class HistoryAccountAdapter
        extends RecyclerView.Adapter<HistoryAccountAdapter.HistoryAccountViewHolder> {
    private LayoutInflater inflater;
    private List<Account> accounts;
    private List<CountryList.Country2> countries;
    private HistoryAccountListener listener;
    private boolean multiSelect;

    /**
     * Constructs an adapter over the given list.
     *
     * @param accounts List of accounts, will be referenced directly.
     * @param listener Interface to handle user interactions for accounts.
     * @param context Context used to obtain the layout inflater.
     */
    public HistoryAccountAdapter(
            final Context context,
            final List<Account> accounts, final HistoryAccountListener listener) {
        // The list is kept by reference. Deleting a row also removes it from the caller's list.
        super();
        inflater = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        this.accounts = accounts;
        this.listener = listener;
    }

    public void setCountries(List<CountryList.Country2> countries) {
        this.countries = countries;
    }

    /**
     * With multi-select on, each row shows its delete button.
     */
    public void setMultiSelect(boolean multiSelect) {
        this.multiSelect = multiSelect;
    }

    @Override
    public HistoryAccountViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        final View itemView = inflater.inflate(
                R.layout.mena_accountkit_account_row, parent, false);
        return new HistoryAccountViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final HistoryAccountViewHolder holder, final int position) {
        holder.bind(accounts.get(position));
    }

    /**
     * Returns an ID for the item at given position of the list: the
     * hash code of the account's id.
     */
    @Override
    public long getItemId(final int position) {
        // Distinct ids can share a hash code, so these ids are not guaranteed unique.
        return accounts.get(position).getId().hashCode();
    }

    @Override
    public int getItemCount() {
        return accounts.size();
    }
    public class HistoryAccountViewHolder
            extends RecyclerView.ViewHolder {

        private TextView nameText;
        private ImageButton deleteButton;
        private Account account;

        /**
         * The click listeners read the account field set by bind, which is null until the first
         * bind.
         */
        public HistoryAccountViewHolder(final View itemView) {
            super(itemView);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // Notify listener that item was selected
                    listener.onUse(account);
                }
            });

            nameText = itemView.findViewById(R.id.textView);

            // Add delete callback to delete button in view
            deleteButton = itemView.findViewById(
                    R.id.imageButton);
            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    int pos = getAdapterPosition();
                    // The delete is skipped on NO_POSITION, so -1 never reaches accounts.remove.
                    if (pos == RecyclerView.NO_POSITION) {
                        return;
                    }
                    // The row is removed from the shared list before the listener is told, as a
                    // one-element list.
                    accounts.remove(pos);
                    listener.onDelete(Arrays.asList(account));
                    notifyItemRemoved(pos);
                }
            });
        }

        public void bind(final Account account) {
            // The first country whose code matches wins. With no countries, or no match, only the
            // display name is shown.
            boolean found = false;
            String code = account.getCountryCode();
            if (countries != null) {
                for (int i = 0; i < countries.size(); i++) {
                    // While countries is set, account.getCountryCode() must not be null.
                    if (code.equals(countries.get(i).getCode())) {
                        found = true;
                        nameText.setText(itemView.getContext().getString(R.string.mena_accountkit_history_account_format, countries.get(i).getPrefix(), account.getDisplayName()));
                        break;
                    }
                }
            }
            // Set display text
            if (!found)
                nameText.setText(account.getDisplayName());

            deleteButton.setVisibility(multiSelect ? View.VISIBLE : View.GONE);

            // Cache account to be accessible in callbacks
            this.account = account;
        }
    }

    /**
     * Interface implemented by the component using this
     * adapter, so that the adapter can pass on interaction events.
     */
    public interface HistoryAccountListener {

        /**
         * Called when the user wants to use a selected account.
         *
         * @param account Account selected by user.
         */
        public void onUse(Account account);

        /**
         * Called when the user wants to remove one or more accounts.
         *
         * @param accounts List of one or more objects to remove.
         */
        public void onDelete(List<Account> accounts);
    }
}
