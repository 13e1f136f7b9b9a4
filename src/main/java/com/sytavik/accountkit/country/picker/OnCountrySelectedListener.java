package com.sytavik.accountkit.country.picker;

import com.sytavik.accountkit.account.CountryList.Country;

/**
 * Receives the picked country. The picker's cancel button passes null, so implementations must
 * accept null.
 */
public interface OnCountrySelectedListener {
    void onSelectCountry(Country country);
}
