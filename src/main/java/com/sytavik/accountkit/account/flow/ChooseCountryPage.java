/*
 * Lets the user pick one country from countryData, with each row showing the phone number
 * formatted with that country's prefix. The selection lives in selectedIndex, which the adapter
 * and view holders share, and it starts at the first row. The ok button sends the selected code
 * and the phone to AccountKitClient.fetchAccountInfo. On code 0 the page replaces itself with a
 * ForgetChooseTypeFragment carrying the result, account, help URL and country code; otherwise the
 * message is toasted. countryData and phone must be set before the list is laid out.
 */
package com.sytavik.accountkit.account.flow;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sytavik.accountkit.R;
import com.sytavik.accountkit.ui2.ViewControllerManager;
import com.sytavik.accountkit.ui.ToastHelper;
import com.sytavik.accountkit.api.AccountKitClient;
import com.sytavik.accountkit.account.AccountInfo;
import com.sytavik.accountkit.account.CountryList;
import com.sytavik.accountkit.task.AsyncCall;
import com.sytavik.accountkit.util.DensityUtil;

import java.util.List;

public class ChooseCountryPage extends AccountStep2 {
    /**
     * Adapter position of the checked row; 0 means the first country is selected before any tap.
     */
    private int selectedIndex = 0;
    private RecyclerView countryRecycler;
    public CountryList countryData;
    private AsyncCall<AccountInfo> pendingRequest;
    private Button okButton;
    public String phone;
    public String helpUrl;

    public ChooseCountryPage(ViewControllerManager manager) {
	super(manager);
    }

    @Override
    protected View createContent(Activity context) {
	return context.getLayoutInflater().inflate(
		R.layout.mena_accountkit_forget_choose_country, null);
    }

    @Override
    protected void onDetach() {
	super.onDetach();
	// Cancels any request still running when the page leaves.
	if (pendingRequest != null) {
	    pendingRequest.cancel();
	}
    }

    @Override
    protected void onContentBound(View view) {
	super.onContentBound(view);
	countryRecycler = view.findViewById(R.id.recyclerView);
	LinearLayoutManager layoutManager = new LinearLayoutManager(
		getAppContext(), LinearLayoutManager.VERTICAL, false);
	countryRecycler.setLayoutManager(layoutManager);
	DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(
		getAppContext(), DividerItemDecoration.VERTICAL);
	dividerItemDecoration
		.setDrawable(ContextCompat.getDrawable(getAppContext(),
			R.drawable.mena_accountkit_divider));
	countryRecycler.addItemDecoration(dividerItemDecoration);
	countryRecycler.setHasFixedSize(true);
	countryRecycler.setAdapter(new CountryAdapter());
	// Runs once after the first layout and then removes itself, so the content is sized from the
	// scroll view's measured height.
	getScrollView().getViewTreeObserver().addOnGlobalLayoutListener(
		new ViewTreeObserver.OnGlobalLayoutListener() {
		    @Override
		    public void onGlobalLayout() {
			getScrollView().getViewTreeObserver()
				.removeOnGlobalLayoutListener(this);
			ViewGroup.LayoutParams lp = view.getLayoutParams();
			// The height is the scroll view height less twice the 16 dp value: if dpToPx gives 32
			// and the scroll view measures 800, the content gets 800 - 64 = 736.
			lp.height = getScrollView().getMeasuredHeight()
				- DensityUtil.dpToPx(getAppContext(),
				16.0F) * 2;
			view.setLayoutParams(lp);
		    }
		});
	okButton = view.findViewById(R.id.ok);
	okButton.setOnClickListener((View v)->{
	    submitSelectedCountry();
	});
    }

    private void submitSelectedCountry() {
	// Reads the code at selectedIndex, so countryData.countries must not be empty.
	String code = countryData.countries.get(selectedIndex).code;
	requestCode(code);
    }

    /**
     * Replaces any earlier request; the callback clears loading before it branches on resultCode.
     */
    private void requestCode(final String code) {
	if (pendingRequest != null) {
	    pendingRequest.cancel();
	}

	setLoading(true);
	pendingRequest = AccountKitClient.fetchAccountInfo(code,
		phone, (final int resultCode,
		final String message,
		AccountInfo result)-> {
		    setLoading(false);
		    if (resultCode != 0) {
			showError(resultCode, message);
		    } else {
			openNextPage(result, phone, code);
		    }
		});
    }

    @Override
    protected void onShown(boolean newlyAdded, Bundle state) {
	super.onShown(newlyAdded, state);
    }

    /**
     * The code is not used; only the server message is shown.
     */
    private void showError(int code, String message) {
	ToastHelper.showToast(getActivity(), message);
    }

    private class CountryViewHolder extends RecyclerView.ViewHolder {
	private TextView typeText;
	private CheckBox checkBox;

	public CountryViewHolder(View itemView) {
	    super(itemView);
	    typeText = itemView
		    .findViewById(R.id.mobile_type);
	    checkBox = itemView
		    .findViewById(R.id.mobile_choose);

	    checkBox.setButtonDrawable(R.drawable.mena_accountkit_rb_bg);
	    // The checkbox ignores taps, so only the row's listener changes selectedIndex.
	    checkBox.setClickable(false);

	    // Tapping a row selects it.
	    itemView.setOnClickListener((View v)->{
		    // NO_POSITION means the holder is not tied to a row, for example during removal or
		    // before layout, so the tap is dropped.
		    if (getAdapterPosition() == RecyclerView.NO_POSITION) {
			return;
		    }

		    // Tapping the row that is already checked changes nothing and redraws nothing.
		    if (selectedIndex == getAdapterPosition()) {
			return;
		    }

		    // Redraw both the previously selected item and
		    // the just selected item.
		    int oldSelectedIndex = selectedIndex;
		    selectedIndex = getAdapterPosition();
		    refreshItems(oldSelectedIndex, selectedIndex);
	    });
	}

	/**
	 * Configure the view holder to display data for the given
	 * country.
	 *
	 * @param countryData Country data.
	 */
	public void bind(CountryList.Country2 countryData) {
	    typeText
		    .setText(getAppContext().getString(R.string.mena_accountkit_history_account_format, countryData.prefix, phone));
	    // The checked state comes from selectedIndex, so redrawing a row is enough to update its
	    // box.
	    checkBox.setChecked(getAdapterPosition() == selectedIndex);
	}

    }

    /**
     * Only the two affected rows are redrawn; moving the selection from row 0 to row 3 rebinds
     * rows 0 and 3.
     */
    private void refreshItems(int oldPosition, int newPosition) {
	countryRecycler.getAdapter().notifyItemChanged(oldPosition);
	countryRecycler.getAdapter().notifyItemChanged(newPosition);
    }

    private class CountryAdapter
	    extends RecyclerView.Adapter<CountryViewHolder> {

	@androidx.annotation.NonNull
	@Override
	public CountryViewHolder onCreateViewHolder(
		@androidx.annotation.NonNull ViewGroup parent, int viewType) {
	    final View itemView = LayoutInflater.from(parent.getContext())
		    .inflate(R.layout.mena_account_choose_country_item, parent, false);
	    return new CountryViewHolder(itemView);
	}

	@Override
	public void onBindViewHolder(
		@androidx.annotation.NonNull CountryViewHolder holder,
		int position) {
		List<CountryList.Country2> all = countryData.countries;
	    // getItemCount is the list size, so the modulo leaves the position unchanged (2 % 5 = 2),
	    // and an empty list gives no rows to bind.
	    holder.bind(all.get(position % all.size()));
	}

	@Override
	public int getItemCount() {
	    return countryData.countries.size();
	}
    }

    private void openNextPage(AccountInfo result, String account,
	    String countryCode) {
        ForgetChooseTypeFragment step = new ForgetChooseTypeFragment(
    			getManager());
        step.setListener(getListener());
        step.account = account;
        step.helpUrl = helpUrl;
    	step.countryCode = countryCode;
        step.accountInfo = result;
        replaceCurrent(step, null);
    }
}
