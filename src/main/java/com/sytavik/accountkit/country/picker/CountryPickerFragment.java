/*
 * Shows a searchable, alphabetically sectioned country list with a side letter index, and reports
 * the chosen country to a listener. setCountries sorts the master list with a locale collator and
 * stores the locale; onCreateView copies that list into filteredCountries, which the adapter holds
 * and which filter clears and refills in place on every search edit. After each rebuild,
 * updateSectionHeaders maps each first-letter change to its adapter position and clears the
 * decoration's cached index, so the next draw resamples the index labels and records new touch
 * areas. SectionDecoration reads these shared fields to reserve and paint header bands, dividers,
 * a sticky header and the index bar. The custom RecyclerView sends touches to it first, so taps
 * and drags on the bar scroll to a section.
 */
package com.sytavik.accountkit.country.picker;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sytavik.accountkit.R;
import com.sytavik.accountkit.account.CountryList.Country2;
import com.sytavik.accountkit.ui.CollatorFactory;
import com.sytavik.accountkit.ui.LocaleHelper;
import com.sytavik.accountkit.util.DensityUtil;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class CountryPickerFragment extends Fragment {

    /**
     * Master list, kept sorted by collator order of name; filter reads it and never changes it.
     */
    private List<Country2> allCountries = new ArrayList<>();
    /**
     * Replaced once in onCreateView, after which the adapter shares this same object; update it
     * only in place, or the adapter stops seeing changes.
     */
    private List<Country2> filteredCountries = new ArrayList<>();
    /**
     * Key is the adapter position of the first country in a section, value its upper-cased first
     * letter; positions without a key are ordinary rows.
     */
    private SparseArray<String> sectionHeaders = new SparseArray<>();
    private RecyclerView recyclerView;
    private CountryAdapter adapter;
    private EditText searchEditText;
    private OnCountrySelectedListener listener;
    private SectionDecoration sectionDecoration;
    /**
     * Set by setCountries; SectionDecoration's constructor falls back to English if it is still
     * null.
     */
    private Locale locale;

    /**
     * Scans the filtered list, which is in collator order, and records a header wherever the first
     * letter differs under the collator from the previous one; the "*" seed is not a letter, so
     * the first row opens a section. Example: Albania, Algeria, Belgium gives {0: "A", 2: "B"}.
     */
    private void updateSectionHeaders() {
        sectionHeaders.clear();

        Collator collator = CollatorFactory.getCollator(locale);
        String previousLetter = "*";
        for (int i = 0; i < filteredCountries.size(); i++) {
            // substring(0, 1) needs at least one character, so every name must be non-empty.
            String firstLetter = filteredCountries.get(i).name.substring(0, 1).toUpperCase();
            if (collator.compare(previousLetter, firstLetter) != 0) {
                sectionHeaders.put(i, firstLetter);
                previousLetter = firstLetter;
            }
        }

        // Clearing makes onDrawOver resample the index labels from the new headers and makes
        // drawSectionHeaders record fresh touch areas.
        if (sectionDecoration != null) {
            sectionDecoration.clearSections();
        }
    }

    /**
     * Stores the title in the arguments bundle under "dialogTitle", which the fragment keeps
     * across recreation.
     */
    public static CountryPickerFragment newInstance(String dialogTitle) {
        CountryPickerFragment fragment = new CountryPickerFragment();
        Bundle bundle = new Bundle();
        bundle.putString("dialogTitle", dialogTitle);

        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Keeps a country when its name, lower-cased in the picker locale, contains the lower-cased
     * query, or failing that when its prefix contains it; an empty query keeps every country.
     * Order follows allCountries, so sections stay in collator order. The headers are then rebuilt
     * and the whole list is redrawn.
     */
    private void filter(String query) {
        filteredCountries.clear();

        for (Country2 country : allCountries) {
            if (country.getName().toLowerCase(locale).contains(query.toLowerCase(locale))) {
                filteredCountries.add(country);
            } else if (country.getPrefix().toLowerCase(Locale.US).contains(query.toLowerCase())) {
                filteredCountries.add(country);
            }
        }

        updateSectionHeaders();

        adapter.notifyDataSetChanged();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so the root's XML layout parameters are not resolved
        // against a container.
        View view = inflater.inflate(R.layout.mena_accountkit_country_picker, null);

        searchEditText = view.findViewById(R.id.country_code_picker_search);

        sectionDecoration = new SectionDecoration();

        // Subclassed only to intercept touches: the decoration sees every event first, and when it
        // consumes one on the index bar the list neither scrolls nor clicks.
        recyclerView = new RecyclerView(getContext()) {

            @Override
            public boolean dispatchTouchEvent(MotionEvent ev) {

                // Touches on the side index bar are consumed by the decoration
                if (sectionDecoration.handleTouch(ev)) {
                    return true;
                }

                return super.dispatchTouchEvent(ev);
            }
        };

        ViewGroup listContainer = view.findViewById(R.id.container);
        listContainer.addView(recyclerView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // From here on the adapter shares this object, so countries passed to setCountries later
        // appear only once filter runs.
        filteredCountries = new ArrayList<>(allCountries.size());
        filteredCountries.addAll(allCountries);

        // Runs after the decoration exists, so its cached index is cleared as well.
        updateSectionHeaders();

        adapter = new CountryAdapter(getActivity(), filteredCountries);
        // The indirection lets the fragment's listener be set or swapped after the adapter is
        // built; clicks are dropped while it is null.
        adapter.setListener(new OnCountrySelectedListener() {
            @Override
            public void onSelectCountry(Country2 country) {
                if (listener != null) {
                    listener.onSelectCountry(country);
                }
            }
        });

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayout.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(sectionDecoration);
        recyclerView.setAdapter(adapter);

        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Filters on every edit, using the full current text.
                filter(s.toString());
            }
        });

        Button cancelButton = view.findViewById(R.id.cancel);
        androidx.core.view.ViewCompat.setElevation(cancelButton, 2f);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    // Null signals cancellation, so listeners must accept a null country.
                    listener.onSelectCountry(null);
                }
            }
        });

        // Posted so it runs after the returned view is attached and getView() can return it; focus
        // is then requested for the list container.
        view.post(new Runnable() {
            @Override
            public void run() {
                getView().findViewById(R.id.container).requestFocus();
            }
        });

        return view;
    }

    /**
     * Copies the given elements into the master list, so later changes to the caller's list are
     * not seen, and sorts them by name with the locale collator; updateSectionHeaders relies on
     * this order to group equal first letters.
     */
    public void setCountries(List<Country2> countries, Locale locale) {
        allCountries.clear();
        allCountries.addAll(countries);
        this.locale = locale;

        final Collator collator = CollatorFactory.getCollator(locale);

        Collections.sort(allCountries, new Comparator<Country2>() {
            @Override
            public int compare(Country2 o1, Country2 o2) {

                return collator.compare(o1.name, o2.name);
            }
        });
    }

    public void setListener(OnCountrySelectedListener listener) {
        this.listener = listener;
    }

    /**
     * Draws over the list from the fragment's shared fields: header bands in the space
     * getItemOffsets reserves, one-pixel dividers, a sticky header for the top visible row, and
     * the letter index bar. sectionLabels and sectionBounds are caches that clearSections empties
     * and the next onDrawOver refills, and handleTouch depends on them.
     */
    private class SectionDecoration extends RecyclerView.ItemDecoration {
        private final int textInset;
        private Paint headerBackgroundPaint;
        private Paint headerTextPaint;
        private Paint dividerPaint;
        private Paint pressedPaint;
        final Collator collator;

        private int sectionSpacing;
        private int sideBarWidth;
        private int textBaseline = 0;
        private RectF tempRect;

        /**
         * In pixels; getItemOffsets reserves this under a row and onDraw places the line in it.
         */
        private final int dividerHeight = 1;
        /**
         * Field initialisers run before the constructor body, and getContext() comes from the
         * enclosing fragment, so the decoration must be built while the fragment is attached.
         */
        private final int sectionHeaderHeight = DensityUtil.dpToPx(getContext(), 25);

        private List<String> sectionLabels;
        private List<RectF> sectionBounds;
        /**
         * Adapter position last scrolled to from the index; -1 until the first scroll.
         */
        private int selectedPosition;
        private boolean touching;

        SectionDecoration() {
            textInset = DensityUtil.dpToPx(getContext(), 13);
            collator = CollatorFactory.getCollator(locale);
            // The label pitch that decides how many index samples fit, and the bar width, are both
            // three times the device touch slop.
            sectionSpacing = ViewConfiguration.get(getContext()).getScaledTouchSlop() * 3;
            sideBarWidth = ViewConfiguration.get(getContext()).getScaledTouchSlop() * 3;
            sectionLabels = new ArrayList<>();
            sectionBounds = new ArrayList<>();
            selectedPosition = -1;

            headerTextPaint = new Paint();
            headerTextPaint.setColor(-13421773);
            headerTextPaint.setAntiAlias(true);
            if (locale == null) {
                locale = Locale.ENGLISH;
            }
            headerTextPaint.setTextLocale(locale);
            headerTextPaint.setTextSize(DensityUtil.spToPx(getContext(), 14f));

            dividerPaint = new Paint();
            dividerPaint.setColor(-1118482);
            dividerPaint.setAntiAlias(true);

            headerBackgroundPaint = new Paint();
            headerBackgroundPaint.setStyle(Paint.Style.FILL);
            headerBackgroundPaint.setColor(Color.rgb(241, 241, 241));
            headerBackgroundPaint.setAlpha(255);

            pressedPaint = new Paint(headerBackgroundPaint);
            pressedPaint.setColor(Color.rgb(0, 0, 0));
            pressedPaint.setAlpha(16);

            // Centres text vertically in a header band; ascent is negative, so with a 50px band,
            // ascent -30 and descent 8 the baseline is 25 + 11 = 36.
            textBaseline = (int) (sectionHeaderHeight / 2 - (headerTextPaint.descent() + headerTextPaint.ascent()) / 2);
            tempRect = new RectF();
        }

        // Draws the letter index bar along the side of the list and records its touch areas
        private void drawSectionHeaders(Canvas c, RecyclerView recyclerView) {
            if (sectionLabels.size() <= 0) {
                return;
            }

            // By default the bar's left edge sits sideBarWidth plus textInset in from the right,
            // inside the end padding; when LocaleHelper.isArabicLocale() is true the bar moves to
            // the left side instead.
            int offset = recyclerView.getWidth() - textInset - sideBarWidth - recyclerView.getPaddingEnd();
            int right = offset + sideBarWidth;

            if (LocaleHelper.isArabicLocale()) {
                offset = textInset + recyclerView.getPaddingStart();
                right = offset + sideBarWidth;
            }

            // Pressed highlight covering the full bar height while a touch is on it.
            if (touching) {
                tempRect.set(offset, recyclerView.getPaddingTop() + sectionHeaderHeight + DensityUtil.dpToPx(getContext(), 8), right, recyclerView.getHeight() - recyclerView.getPaddingBottom());
                c.drawRoundRect(tempRect, sideBarWidth / 2, sectionSpacing / 2, pressedPaint);
            }

            int top = recyclerView.getPaddingTop() + sectionHeaderHeight + DensityUtil.dpToPx(getContext(), 8);
            // Splits the bar height below the header band and an 8dp gap equally between labels;
            // for example, 700px and 20 labels gives 35px each, and integer division leaves any
            // remainder unused at the bottom.
            int height = (recyclerView.getHeight() - recyclerView.getPaddingBottom() - recyclerView.getPaddingTop() - sectionHeaderHeight - DensityUtil.dpToPx(getContext(), 8)) / sectionLabels.size();
            // Bounds are recorded only on the first draw after clearSections, so later frames
            // don't append duplicates.
            boolean saveBounds = sectionBounds.isEmpty();

            for (int i = 0; i < sectionLabels.size(); i++) {
                int t = i * height + top;
                int b = t + height;
                int textBaseLine = (int) (height / 2 - (headerTextPaint.descent() + headerTextPaint.ascent()) / 2);
                int dif = sideBarWidth / 2 - 10;

                c.drawText(sectionLabels.get(i), dif + offset, textBaseLine + t, headerTextPaint);

                if (saveBounds) {
                    if (!LocaleHelper.isArabicLocale()) {
                        // Each touch area reaches sideBarWidth past the bar toward the list and
                        // out to the view edge, making the target wider than the drawn column;
                        // handleTouch uses the first rect's left edge as the bar limit.
                        sectionBounds.add(new RectF(offset - sideBarWidth, t, recyclerView.getWidth(), b));
                    } else {
                        sectionBounds.add(new RectF(0, t, right + sideBarWidth, b));
                    }
                }
            }
        }

        @Override
        public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
            super.onDrawOver(c, parent, state);

            // Assumes the LinearLayoutManager set in onCreateView; -1 means no rows are laid out,
            // for example when a search matches nothing, and then nothing is drawn.
            int position = ((LinearLayoutManager) parent.getLayoutManager()).findFirstVisibleItemPosition();
            if (position == -1) {
                return;
            }

            String name = filteredCountries.get(position).name;
            // The sticky header is the stored label whose collator comparison with this first
            // character is zero.
            String sectionName = name.substring(0, 1);

            for (int i = 0; i < sectionHeaders.size(); i++) {
                String label = sectionHeaders.valueAt(i);

                if (collator.compare(sectionName, label) == 0) {
                    String saveStatic = label;
                    // Drawn at the top padding, over the rows, so the current section name stays
                    // pinned while the list scrolls.
                    drawSectionLabel(c, saveStatic, parent.getPaddingLeft(), parent.getPaddingTop(), parent.getWidth() - parent.getPaddingRight(), parent.getHeight() - parent.getPaddingBottom());
                    break;
                }
            }

            // How many labels fit at sectionSpacing pitch in the bar height; for example, 864px
            // usable with 72px spacing gives 12.
            int samples = (parent.getHeight() - parent.getPaddingTop() - parent.getPaddingBottom() - DensityUtil.dpToPx(getContext(), 8) - sectionHeaderHeight) / sectionSpacing;
            // Sampled once per header rebuild; clearSections empties the list to force a resample.
            if (sectionLabels.size() <= 0) {
                sectionLabels = pickSectionSamples(samples);
            }

            drawSectionHeaders(c, parent);
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);

            // -1 when the view has no layout position; no space is reserved then.
            int pos = parent.getChildLayoutPosition(view);
            if (pos == -1) {
                outRect.set(0, 0, 0, 0);
                return;
            }

            if (isSectionHeader(pos)) {
                // Reserves a band above the first row of each section, which onDraw later paints.
                outRect.set(0, sectionHeaderHeight, 0, 0);
            }

            if (shouldDrawDivider(pos)) {
                // Keeps the header's top inset and adds one divider height below.
                outRect.set(outRect.left, outRect.top, outRect.right, outRect.bottom + dividerHeight);
            }
        }

        /**
         * Clears both caches together so the labels and their touch rects stay matched by index.
         */
        void clearSections() {
            sectionLabels.clear();
            sectionBounds.clear();
        }

        @Override
        public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
            // Walks only the attached children. Decorated bounds include the insets from
            // getItemOffsets and the translations follow item animations, so a header band starts
            // at the decorated top, above the row itself.
            super.onDraw(c, parent, state);

            for (int i = 0; i < parent.getChildCount(); i++) {
                View child = parent.getChildAt(i);
                int pos = parent.getChildAdapterPosition(child);
                if (pos == -1) {
                    continue;
                }

                float translationY = child.getTranslationY();
                float translationX = child.getTranslationX();
                float t = parent.getLayoutManager().getDecoratedTop(child) + translationY;
                float l = parent.getLayoutManager().getDecoratedLeft(child) + translationX;
                float b = parent.getLayoutManager().getDecoratedBottom(child) + translationY;
                float r = parent.getLayoutManager().getDecoratedRight(child) + translationX;

                if (isSectionHeader(pos)) {
                    drawSectionLabel(c, sectionHeaders.get(pos), l, t, r, b);
                }

                if (shouldDrawDivider(pos)) {
                    float y = b - dividerHeight;

                    c.drawLine(l, y, r, y, dividerPaint);
                }
            }
        }

        private boolean shouldDrawDivider(int pos) {
            // No divider after the last row or before a row that opens a section, because the
            // header band separates those rows.
            return pos != filteredCountries.size() - 1 && !isSectionHeader(pos + 1);
        }

        private boolean isSectionHeader(int pos) {
            // SparseArray.get returns null for a missing key, which TextUtils.isEmpty treats as no
            // header.
            return !TextUtils.isEmpty(sectionHeaders.get(pos));
        }

        private void drawSectionLabel(Canvas c, String sectionLabel, float l, float t, float r, float b) {
            // The band is always sectionHeaderHeight tall from the given top, whatever b is.
            tempRect.set(l, t, r, sectionHeaderHeight + t);
            c.drawRect(tempRect, headerBackgroundPaint);

            if (!LocaleHelper.isArabicLocale()) {
                c.drawText(sectionLabel, l + textInset, textBaseline + t, headerTextPaint);
            } else {
                // In this locale branch the text starts two text insets in from the right edge.
                Double xOffset = Double.valueOf(r);
                xOffset -= textInset * 2;

                c.drawText(sectionLabel, xOffset.floatValue(), textBaseline + t, headerTextPaint);
            }
        }

        public boolean handleTouch(MotionEvent event) {
            // Reset on every event, so any touch that misses the bar drops the pressed highlight.
            touching = false;
            // There are no bounds until the bar has been drawn since the last clear, so until then
            // touches pass through to the list.
            if (sectionBounds.size() <= 0) {
                return false;
            }
            // Rounds to the nearest pixel.
            int x = (int) (event.getX() + 0.5f);
            int y = (int) (event.getY() + 0.5f);

            if (!LocaleHelper.isArabicLocale()) {
                // Quick reject: every rect shares the first one's horizontal range.
                if (x < sectionBounds.get(0).left) {
                    return false;
                }
            } else {
                if (x > sectionBounds.get(0).right) {
                    return false;
                }
            }

            int i = -1;
            for (int j = 0; j < sectionBounds.size(); j++) {
                if (sectionBounds.get(j).contains(x, y)) {
                    i = j;
                    break;
                }
            }
            if (i < 0) {
                return false;
            }

            touching = true;
            // DOWN always scrolls, MOVE skips repeats of the current section, and UP and every
            // other action end the press and redraw to remove the highlight.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    scrollToSection(i, false);
                    break;
                case MotionEvent.ACTION_MOVE:
                    scrollToSection(i, true);
                    break;
                case MotionEvent.ACTION_UP:
                default:
                    touching = false;
                    recyclerView.invalidate();
                    break;
            }

            // Consumed even on UP, so lifting a finger on the bar never reaches the list as a
            // click.
            return true;
        }

        /**
         * Maps an index slot to its label, finds the header whose letter is collator-equal to it,
         * and scrolls to that header's adapter position.
         */
        private void scrollToSection(int index, final boolean dragging) {
            String label = "";
            // An out-of-range index leaves label empty, and nothing scrolls.
            if (index < sectionLabels.size()) {
                label = sectionLabels.get(index);
            }
            if (TextUtils.isEmpty(label)) {
                return;
            }
            for (int i = 0; i < sectionHeaders.size(); i++) {
                String header = sectionHeaders.valueAt(i);

                if (collator.compare(header, label) == 0) {
                    final int headerPosition = i;
                    // Posted so the scroll runs after the current touch dispatch.
                    recyclerView.post(new Runnable() {
                        @Override
                        public void run() {
                            int adapterPosition = sectionHeaders.keyAt(headerPosition);

                            // While dragging, skip scrolling again to the same section
                            if (dragging && adapterPosition == selectedPosition) {
                                return;
                            }
                            selectedPosition = adapterPosition;

                            // scrollToPosition only brings the row into view, so the section can
                            // land anywhere on screen rather than at the top.
                            recyclerView.scrollToPosition(selectedPosition);
                        }
                    });

                    break;
                }
            }
        }

        /**
         * Collects all header letters, sorts them with the collator and, when there are more than
         * maxSamples, thins them. With 26 letters and 10 slots the distance is 2, so every second
         * letter is kept, 13 in all; with 15 letters and 10 slots the distance is 1, so the first
         * 10 are kept.
         */
        private List<String> pickSectionSamples(int maxSamples) {
            List<String> textList = new ArrayList<>();
            for (int i = 0; i < sectionHeaders.size(); i++) {
                textList.add(sectionHeaders.valueAt(i));
            }

            Collections.sort(textList, new Comparator<String>() {
                @Override
                public int compare(String o1, String o2) {
                    return collator.compare(o1, o2);
                }
            });

            // A bar too short for one label gets no labels, so drawSectionHeaders draws nothing
            // and sectionBounds stays empty.
            if (maxSamples <= 0) {
                return new ArrayList<>();
            }

            if (textList.size() > maxSamples) {
                List<String> maybe;
                int distance = textList.size() / maxSamples;
                if (distance > 1) {
                    maybe = new ArrayList<>();
                    for (int i = 0; i < textList.size(); i += distance) {
                        maybe.add(textList.get(i));
                    }
                } else {
                    // A view backed by textList, not a separate copy.
                    maybe = textList.subList(0, maxSamples);
                }

                return maybe;
            }

            return textList;
        }
    }
}
