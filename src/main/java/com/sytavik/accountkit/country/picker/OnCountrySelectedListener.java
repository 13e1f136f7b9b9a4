/*
 * Callback for a picked country; the picker passes null on cancel.
 */
package com.sytavik.accountkit.country.picker;

import com.sytavik.accountkit.account.CountryList.Country2;

public interface OnCountrySelectedListener {
    void onSelectCountry(Country2 country);
}
