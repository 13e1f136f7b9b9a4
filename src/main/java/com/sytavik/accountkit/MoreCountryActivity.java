/*
 * Shows a dialog-styled country picker. It takes the country list from the intent and hands it to
 * CountryPickerFragment with a locale for display. It returns the chosen country under COUNTRY
 * with RESULT_OK. A null selection just finishes and keeps the RESULT_CANCELED set in onCreate.
 */
package com.sytavik.accountkit;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentTransaction;

import com.sytavik.accountkit.account.CountryList;
import com.sytavik.accountkit.ui2.ThemedActivity;
import com.sytavik.accountkit.ui.LocaleHelper;
import com.sytavik.accountkit.ui.WindowSizeHelper;
import com.sytavik.accountkit.country.picker.CountryPickerFragment;
import com.sytavik.accountkit.country.picker.OnCountrySelectedListener;

import java.util.List;
import java.util.Locale;

public class MoreCountryActivity extends ThemedActivity implements OnCountrySelectedListener {

    public static final String COUNTRY_LIST = "list";
    public static final String COUNTRY = "country";

    private CountryPickerFragment picker;
    private List<CountryList.Country2> countryList;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        applyOrientation = false;
        dialogStyle = true;

        // 设置弹窗属性
        WindowSizeHelper.applyWindowSize(this);
        super.onCreate(savedInstanceState);

        // The result defaults to cancel, so a back press or null selection reports no country.
        setResult(RESULT_CANCELED, (Intent)null);
        setContentView(R.layout.mena_accountkit_more_country);

        Intent intent = getIntent();
        // Null when the caller gave no list extra.
        countryList = intent.getParcelableArrayListExtra(COUNTRY_LIST);

        picker = CountryPickerFragment.newInstance(getString(R.string.mena_accountkit_more_country_title));
        // Only two display locales are used: Arabic when LocaleHelper reports an Arabic locale,
        // and English for every other device locale.
        Locale locale = Locale.ENGLISH;
        if (LocaleHelper.isArabicLocale()) {
            locale = new Locale("ar");
        }
        picker.setCountries(countryList, locale);
        picker.setListener(this);

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.your_placeholder, picker);
        transaction.commit();
    }

    @Override
    public void onSelectCountry(CountryList.Country2 country) {
        // Null means the picker closed without a choice; finishing keeps the cancel result.
        if (country == null) {
            finish();
        } else {
            Intent intent = new Intent();
            intent.putExtra(COUNTRY, country);
            setResult(RESULT_OK, intent);
            finish();
        }
    }
}
