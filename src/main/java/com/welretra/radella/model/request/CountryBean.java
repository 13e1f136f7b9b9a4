/*
 * Holds one country as three strings, with a comparator that orders CountryBeans by display name.
 * Because it is Serializable, a bean can be put into an Intent or Bundle as a whole.
 */
package com.welretra.radella.model.request;

import java.io.Serializable;
import java.util.Comparator;

/** A country of the country pickers: ISO code, phone code and display name. */
public class CountryBean implements Serializable {
    private String iso;
    private String phonecode;
    private String nicename;

    public String getIso() {
        return iso;
    }

    public void setIso(String iso) {
        this.iso = iso;
    }

    public String getPhonecode() {
        return phonecode;
    }

    public void setPhonecode(String phonecode) {
        this.phonecode = phonecode;
    }

    public String getNicename() {
        return nicename;
    }

    public void setNicename(String nicename) {
        this.nicename = nicename;
    }

    /** By display name, ignoring case. */
    public static class CountryBeanComparator implements Comparator<CountryBean> {
        @Override
        public int compare(CountryBean lhs, CountryBean rhs) {
            // Both beans need a non-null nicename, or this throws NullPointerException. Case is
            // ignored, so "france" sorts before "Germany".
            return lhs.getNicename().compareToIgnoreCase(rhs.getNicename());
        }
    }
}
