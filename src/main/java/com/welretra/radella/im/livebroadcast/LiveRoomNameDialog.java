/*
 * Shows a dialog for renaming a live room and choosing its country and category, then passes the
 * chosen values to observers through a single-event LiveData. The fragment must be built with
 * newInstance, whose arguments supply the room id, the current name and the preselected country
 * and category ids. While the content view is built, the view model fetches the room options, and
 * each successful result rebuilds both spinners, whose adapters read straight from the stored
 * options. Spinner selections overwrite the id and name fields that the confirm button later
 * copies into an UpdateLiveRoomNameParam, and any cancel posts null to the same LiveData.
 */
package com.welretra.radella.im.livebroadcast;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.lifecycle.MutableLiveData;

import app.locale.SingleLiveEvent;
import app.locale.ToastUtil;

import com.sytavik.welretra.model.Resource;
import com.sytavik.welretra.model.Status;
import com.sytavik.welretra.protocol.model.NChatRoomCategory;
import com.sytavik.welretra.protocol.model.NChatRoomCountry;
import com.sytavik.welretra.protocol.model.NChatRoomOption;
import com.sytavik.welretra.protocol.model.UpdateLiveRoomNameParam;
import com.welretra.radella.im.ImResources;

public class LiveRoomNameDialog extends DialogFragment {
    private static final String KEY_LIVE_ROOM_ID = "LIVEROOMID";
    private static final String KEY_LIVE_ROOM_NAME = "LIVEROOMNAME";
    private static final String KEY_COUNTRY_ID = "countryId";
    private static final String KEY_CATEGORY_ID = "categoryId";

    /**
     * Holds the last confirmed parameters, or null after a cancel; getUpdateLiveData exposes it
     * read-only, and it is written only through postValue.
     */
    private MutableLiveData<UpdateLiveRoomNameParam> updateLiveData = new SingleLiveEvent<>();
    private long liveRoomId;
    /**
     * countryId and categoryId start from the arguments and are replaced by the id of whichever
     * entry each spinner reports as selected.
     */
    private long countryId;
    private long categoryId;

    private Dialog dialog;

    private UpdateLiveRoomNameMV viewModel;

    private NChatRoomOption chatRoomOption;

    /**
     * Display names of the chosen country and category; they stay null until the matching spinner
     * reports a selection with a valid entry, and they are sent as they are in the update.
     */
    private String country;
    private String block;

    private AppCompatSpinner countrySpinner;
    private AppCompatSpinner categorySpinner;

    private ArrayAdapter<String> countryAdapter;
    private ArrayAdapter<String> categoryAdapter;


    /**
     * Returns the category at position, or null when no options have loaded, the block list is
     * absent, or position is at or past its end; the adapter and the selection listener both use
     * the null to skip missing entries.
     */
    private NChatRoomCategory getCategory(int position) {
        if (chatRoomOption == null || chatRoomOption.getBlocklist() == null
                || chatRoomOption.getBlocklist().size() <= position) {
            return null;
        }
        return chatRoomOption.getBlocklist().get(position);
    }

    /**
     * Country counterpart of getCategory, with the same null cases applied to the country list.
     */
    private NChatRoomCountry getCountry(int position) {
        if (chatRoomOption == null || chatRoomOption.getCountrylist() == null
                || chatRoomOption.getCountrylist().size() <= position) {
            return null;
        }
        return chatRoomOption.getCountrylist().get(position);
    }

    private View createContentView() {
        // The view model is scoped to this fragment and must exist before loadOptions and
        // observeOptions run at the end of this method.
        viewModel = ViewModelProviders.of(this).get(UpdateLiveRoomNameMV.class);

        View view = LayoutInflater.from(requireContext()).inflate(
                ImResources.LayoutResources.im_update_liveroom_name, null);
        final EditText editText = view.findViewById(ImResources.IdResources.edit);
        // Arguments come from newInstance; without them getArguments() returns null and these
        // reads would fail. A missing id defaults to 0.
        liveRoomId = getArguments().getLong(KEY_LIVE_ROOM_ID, 0);
        String liveRoomName = getArguments().getString(KEY_LIVE_ROOM_NAME);
        countryId = getArguments().getLong(KEY_COUNTRY_ID, 0);
        categoryId = getArguments().getLong(KEY_CATEGORY_ID, 0);
        if (!TextUtils.isEmpty(liveRoomName)) {
            editText.setText(liveRoomName);
        }
        // cancel
        view.findViewById(ImResources.IdResources.cancel).setOnClickListener(
                v -> dialog.cancel());
        // confirm
        view.findViewById(ImResources.IdResources.confirm).setOnClickListener(v -> {
            String newName = editText.getText().toString();
            // The second check rejects whitespace-only input: three spaces is not empty, but it
            // trims to an empty string.
            if (TextUtils.isEmpty(newName) || TextUtils.isEmpty(newName.trim())) {
                ToastUtil.showToastRes(getActivity(), ImResources.StringResources.im_liveroom_name_null);
                return;
            }

            // 字符去掉头尾空格
            newName = newName.trim();
            // Writing the trimmed text back means the field shows it even when the length check
            // below rejects it.
            editText.setText(newName);

            // 判断text的长度，长度不在5到40之间则给出Toast，不予放行，反之则放行
            if (newName.trim().length() >= 5 && newName.trim().length() <= 40) {
                UpdateLiveRoomNameParam updateLiveRoomNameParam = new UpdateLiveRoomNameParam();
                updateLiveRoomNameParam.liveid = liveRoomId;
                updateLiveRoomNameParam.liveroomname = newName.trim();
                updateLiveRoomNameParam.countryid = countryId;
                updateLiveRoomNameParam.country = this.country;
                updateLiveRoomNameParam.block = this.block;
                updateLiveRoomNameParam.blockid = categoryId;
                // The parameters are posted before the dialog is cancelled, and the cancel reaches
                // onCancel, which posts null to the same LiveData.
                postUpdate(updateLiveRoomNameParam);
                dialog.cancel();
            } else {
                ToastUtil.showToastRes(getActivity(), ImResources.StringResources.im_liveroom_modifyname);
            }
        });

        countrySpinner =  view.findViewById(ImResources.IdResources.country_spinner);
        categorySpinner = view.findViewById(ImResources.IdResources.category_spinner);

        // Options are requested and then observed; the spinners get their adapters only when a
        // successful result arrives, so until then they show nothing.
        loadOptions();
        observeOptions();

        return view;
    }

    private void loadOptions() {
        viewModel.fetchChatRoomOption();
    }

    private void observeOptions() {
        viewModel.getChatRoomOptionLiveData().observe(this, new Observer<Resource<NChatRoomOption>>() {
            @Override
            public void onChanged(Resource<NChatRoomOption> resource) {
                // A null result, or any status other than SUCCESS, is ignored, so spinners built
                // from an earlier success stay as they are.
                if (resource == null) return;
                if (resource.status != Status.SUCCESS) return;

                chatRoomOption = resource.data;

                // Each success replaces chatRoomOption, rebuilds both adapters and reapplies the
                // default selections from the current ids.
                setupCategorySpinner();
                setupCountrySpinner();
            }
        });
    }

    private void setupCategorySpinner() {
        // The adapter is created with no backing list; getCount and getItem read the current
        // chatRoomOption, so the count is 0 until options exist.
        categoryAdapter = new ArrayAdapter<String>(requireContext(), android.R.layout.simple_spinner_item) {
            @Override
            public int getCount() {
                if (LiveRoomNameDialog.this.chatRoomOption == null ||
                        LiveRoomNameDialog.this.chatRoomOption.getBlocklist() == null)
                    return 0;
                return LiveRoomNameDialog.this.chatRoomOption.getBlocklist().size();
            }

            @Nullable
            @Override
            public String getItem(int position) {
                NChatRoomCategory category = getCategory(position);
                return category != null ? category.getBlock() : null;
            }
        };
        categoryAdapter.setDropDownViewResource(ImResources.LayoutResources.im_spinner_drop_down);
        categorySpinner.setAdapter(categoryAdapter);
        categorySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View item, int position, long id) {
                // The reported view can be null, and then neither the styling nor the stored
                // values change; simple_spinner_item inflates a TextView, so the cast holds for
                // this adapter.
                if (item != null) {
                    TextView tv = (TextView)item;
                    tv.setGravity(Gravity.START);
                    tv.setTextColor(getResources().getColor(
                            ImResources.ColorResources.im_black_666666));

                    // After the arguments are read, this listener is the only place that changes
                    // categoryId and block, so the submitted block name always comes from a
                    // reported selection.
                    NChatRoomCategory category = getCategory(position);
                    if (category != null) {
                        categoryId = category.getBlockid();
                        block = category.getBlock();
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        // 设置分类默认值
        if (chatRoomOption != null && chatRoomOption.getBlocklist() != null) {
            // Selects the first entry whose id equals categoryId; if none matches, no selection is
            // set here and the spinner keeps its own default position.
            for (int i = 0; i < chatRoomOption.getBlocklist().size(); ++i) {
                NChatRoomCategory category = chatRoomOption.getBlocklist().get(i);
                if (category != null && category.getBlockid() == categoryId) {
                    categorySpinner.setSelection(i);
                    break;
                }
            }
        }
    }

    private void setupCountrySpinner() {
        // Mirrors setupCategorySpinner for the country list, filling countryId and country instead
        // of categoryId and block.
        countryAdapter = new ArrayAdapter<String>(requireContext(), android.R.layout.simple_spinner_item) {
            @Override
            public int getCount() {
                if (LiveRoomNameDialog.this.chatRoomOption == null ||
                        LiveRoomNameDialog.this.chatRoomOption.getCountrylist() == null)
                    return 0;
                return LiveRoomNameDialog.this.chatRoomOption.getCountrylist().size();
            }

            @Nullable
            @Override
            public String getItem(int position) {
                NChatRoomCountry country = getCountry(position);
                return country != null ? country.getCountry() : null;
            }
        };
        countryAdapter.setDropDownViewResource(ImResources.LayoutResources.im_spinner_drop_down);
        countrySpinner.setAdapter(countryAdapter);
        countrySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View item, int position, long id) {
                if (item != null) {
                    TextView tv = (TextView)item;
                    tv.setGravity(Gravity.START);
                    tv.setTextColor(getResources().getColor(
                            ImResources.ColorResources.im_black_666666));

                    NChatRoomCountry country = getCountry(position);
                    if (country != null) {
                        countryId = country.getCountryid();
                        // Qualified with the outer class because the local variable country
                        // shadows the field.
                        LiveRoomNameDialog.this.country = country.getCountry();
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        // 设置国家默认值
        if (chatRoomOption != null && chatRoomOption.getCountrylist() != null) {
            // Ids are compared as longs; when none matches, countryId keeps its argument value
            // until the spinner reports a selection.
            for (int i = 0; i < chatRoomOption.getCountrylist().size(); ++i) {
                NChatRoomCountry country = chatRoomOption.getCountrylist().get(i);
                if (country != null && country.getCountryid() == countryId) {
                    countrySpinner.setSelection(i);
                    break;
                }
            }
        }
    }


    /**
     * Observers receive the confirmed parameters, or null after any cancel.
     */
    public LiveData<UpdateLiveRoomNameParam> getUpdateLiveData() {
        return updateLiveData;
    }

    public void resetUpdate() {
        // postValue delivers on the main thread, so this can be called from any thread.
        updateLiveData.postValue(null);
    }

    @androidx.annotation.StyleRes
    protected int getThemeResId() {
        return ImResources.StyleResources.confirm_dialog_theme;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The theme comes from getThemeResId, which a subclass can override because it is
        // protected.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), getThemeResId());

        // The content view is built before dialog is assigned; the cancel and confirm handlers
        // read dialog only when clicked, and by then it is set.
        View view = createContentView();
        builder.setView(view);
        builder.setCancelable(true);
        dialog = builder.create();
        // Back presses still cancel the dialog, but touches outside it do not.
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setBackgroundDrawableResource(ImResources.Drawables.im_dialog_bg);
        return dialog;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Every cancel, whether from the cancel button, the back key or the confirm path, clears
        // the LiveData.
        resetUpdate();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public static LiveRoomNameDialog newInstance(long liveRoomId, String liveRoomName,
                                                 long countryId, long categoryId) {
        // The values travel in the arguments bundle, so they are still there when the fragment is
        // recreated, and createContentView reads them from it.
        LiveRoomNameDialog dialogFragment = new LiveRoomNameDialog();
        Bundle args = new Bundle();

        args.putLong(KEY_LIVE_ROOM_ID, liveRoomId);
        args.putString(KEY_LIVE_ROOM_NAME, liveRoomName);

        args.putLong(KEY_COUNTRY_ID, countryId);
        args.putLong(KEY_CATEGORY_ID, categoryId);

        dialogFragment.setArguments(args);
        return dialogFragment;
    }


    public void postUpdate(UpdateLiveRoomNameParam param) {
        // Can also be called from outside the dialog; the confirm handler posts through it too.
        updateLiveData.postValue(param);
    }
}
