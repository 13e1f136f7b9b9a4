/*
 * Builds the age filter dialog in code: a text line showing the range and two seek bars whose
 * progress counts years above the minimum age. The bars move independently and may cross; the text
 * always shows them in bar order, and only on confirm are they sorted into a from-to range. The
 * result carries the ages only, leaving country, constellation and hobby unset.
 */
package com.welretra.radella.ui.home.search;

import android.app.Dialog;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.welretra.radella.R;

/**
 * The user search filter: an age range between the given bounds, handed to the listener as
 * {@link SearchFilterParams} when confirmed.
 */
public class SliderDialogFragment extends DialogFragment {

    public interface Listener {
        void onFilterConfirmed(SearchFilterParams params);
    }

    /** A search filter: an age range and the VIP filter's country, constellation and hobby. */
    public static class SearchFilterParams {
        /**
         * Have no setters; only this dialog writes them, on confirm.
         */
        private int fromAge;
        private int toAge;
        private String country;
        private String constellation;
        private String hobby;

        public int getFromAge() {
            return fromAge;
        }

        public int getToAge() {
            return toAge;
        }

        public String getCountry() {
            return country;
        }

        public void setCountry(String country) {
            this.country = country;
        }

        public String getConstellation() {
            return constellation;
        }

        public void setConstellation(String constellation) {
            this.constellation = constellation;
        }

        public String getHobby() {
            return hobby;
        }

        public void setHobby(String hobby) {
            this.hobby = hobby;
        }
    }

    /**
     * Kept only in this field, not in the arguments, so a dialog the system rebuilds has no
     * listener until setListener is called again.
     */
    private Listener listener;

    /** Ages run from minAge to maxAge; fromAge and toAge are the range shown at first. */
    public static SliderDialogFragment newInstance(int minAge, int maxAge, int fromAge, int toAge) {
        SliderDialogFragment fragment = new SliderDialogFragment();
        Bundle args = new Bundle();
        // Packed in the order minAge, maxAge, fromAge, toAge; onCreateDialog reads them back by
        // index.
        args.putIntArray("ages", new int[]{minAge, maxAge, fromAge, toAge});
        fragment.setArguments(args);
        return fragment;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final int[] ages = getArguments().getIntArray("ages");
        final TextView range = new TextView(getContext());
        final SeekBar from = new SeekBar(getContext());
        final SeekBar to = new SeekBar(getContext());
        SeekBar.OnSeekBarChangeListener showRange = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Reads both bars whatever bar moved: with minimum 18, progress 2 and 12 shows "20
                // - 30".
                range.setText((ages[0] + from.getProgress()) + " - " + (ages[0] + to.getProgress()));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        };
        for (SeekBar bar : new SeekBar[]{from, to}) {
            // Both bars span the whole range: ages 18 to 60 give a max of 42.
            bar.setMax(ages[1] - ages[0]);
            bar.setOnSeekBarChangeListener(showRange);
        }
        // Set after the listener is attached, so a change from the initial progress of 0 fills the
        // range text.
        from.setProgress(ages[2] - ages[0]);
        to.setProgress(ages[3] - ages[0]);
        LinearLayout content = new LinearLayout(getContext());
        content.setOrientation(LinearLayout.VERTICAL);
        content.addView(range);
        content.addView(from);
        content.addView(to);
        return new AlertDialog.Builder(requireContext())
                .setView(content)
                .setPositiveButton(R.string.confirm, (dialog, which) -> {
                    SearchFilterParams params = new SearchFilterParams();
                    // Sorts the bars' values, so crossed bars still give an ordered range: minimum
                    // 18 with progress 12 and 2 gives fromAge 20 and toAge 30.
                    params.fromAge = ages[0] + Math.min(from.getProgress(), to.getProgress());
                    params.toAge = ages[0] + Math.max(from.getProgress(), to.getProgress());
                    // Without a listener, confirming just closes the dialog.
                    if (listener != null) {
                        listener.onFilterConfirmed(params);
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .create();
    }
}
