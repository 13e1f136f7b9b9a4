/*
 * Shows a duration picker whose confirm button publishes a day count through a LiveData stream.
 * onCreateDialog builds an AlertDialog around the view from createContentView. That view maps the
 * first four labels of a string array to 1, 7, 30 and 180, and tracks the spinner choice in
 * selectedDuration. On confirm it looks up the choice, passes it to postSelectedDays and cancels
 * the dialog. Callers get the stream from getDayLiveData and observe it before showing the dialog.
 */
package com.welretra.radella.im.livebroadcast;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.StyleRes;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import app.locale.SingleLiveEvent;

import com.welretra.radella.im.ImResources;

import java.util.HashMap;

public class ForbiddenDurationDialog extends DialogFragment {

    /**
     * Backs getDayLiveData. The mutable field type lets postSelectedDays call setValue, while
     * callers only receive the read-only LiveData type.
     */
    private MutableLiveData<Integer> dayLiveData = new SingleLiveEvent<>();

    /**
     * Label currently chosen in the spinner. It starts at the first label, so confirming without
     * touching the spinner posts 1.
     */
    private String selectedDuration;

    private Dialog dialog;

    private View createContentView() {
        HashMap<String,Integer> dayMap = new HashMap<>();
        String []days = requireContext().getResources().getStringArray(ImResources.ArrayResources.im_forbidden_day);
        // Labels are the keys, so the array must hold at least four entries, or the indexing
        // throws. The labels should also differ: if days[0] equals days[1], the later put wins and
        // both resolve to 7. Entries past index 3 appear in the spinner but have no mapping.
        dayMap.put(days[0], 1);
        dayMap.put(days[1], 7);
        dayMap.put(days[2], 30);
        dayMap.put(days[3], 180);
        selectedDuration = days[0];

        View v = LayoutInflater.from(requireContext()).inflate(ImResources.LayoutResources.im_forbidden_dialog,null);
        EditText editText = v.findViewById(ImResources.IdResources.edit);
        // The dialog field is read at click time. It is assigned in onCreateDialog after this view is built.
        v.findViewById(ImResources.IdResources.cancel).setOnClickListener(view -> {
            dialog.cancel();
        });
        v.findViewById(ImResources.IdResources.confirm).setOnClickListener(view -> {
            // Picking the second label, for example, looks up 7, posts it and then closes the
            // dialog.
            int day = dayMap.get(selectedDuration);
            postSelectedDays(day);
            dialog.cancel();
        });

        Spinner spinner = v.findViewById(ImResources.IdResources.spinner);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(requireContext(),android.R.layout.simple_spinner_item,days);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // view can be null here. In that case the selection is not recorded and
                // selectedDuration keeps its previous label. Otherwise the shown item is
                // right-aligned and recoloured before the label is stored.
                if (view != null){
                    TextView textView = (TextView) view;
                    textView.setGravity(Gravity.END);
                    textView.setTextColor(getResources().getColor(ImResources.ColorResources.im_black_666666));
                    selectedDuration = days[position];
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                parent.setVisibility(View.VISIBLE);

            }
        });
        return v;
    }

    public static ForbiddenDurationDialog newInstance(){
        return new ForbiddenDurationDialog();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public void postSelectedDays(int days){
        // setValue must run on the main thread; it is reached here from a click listener.
        dayLiveData.setValue(days);
    }

    public LiveData<Integer> getDayLiveData(){
        return dayLiveData;
    }

    @StyleRes
    protected int getThemeResId() {
        return ImResources.StyleResources.confirm_dialog_theme;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(getActivity(),
                getThemeResId());
        builder.setView(createContentView());
        builder.setCancelable(true);
        // The created dialog is kept in the field so the button listeners and the returned dialog
        // are the same instance.
        dialog = builder.create();
        // Back press and outside taps both cancel without posting a value; only the confirm button
        // posts.
        dialog.setCanceledOnTouchOutside(true);
        dialog.getWindow().setBackgroundDrawableResource(ImResources.DrawableResources.im_dialog_bg);
        return dialog;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        //disable onCancel event
    }
}
