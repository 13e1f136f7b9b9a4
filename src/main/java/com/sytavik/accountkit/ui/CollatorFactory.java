/*
 * Builds Collator instances at PRIMARY strength, so strings that differ only in case or accents
 * usually compare as equal.
 */
package com.sytavik.accountkit.ui;

import java.text.Collator;
import java.util.Locale;

public class CollatorFactory {

    private CollatorFactory() {

    }

    public static Collator getCollator(Locale locale) {
        // A null locale falls back to English, so getCollator(null) behaves like
        // getEnglishCollator().
        Collator collator = Collator.getInstance(locale == null ? Locale.ENGLISH : locale);
        collator.setStrength(Collator.PRIMARY);
        return collator;
    }

    public static Collator getEnglishCollator() {
        Collator defaultCollator = Collator.getInstance(Locale.ENGLISH);
        defaultCollator.setStrength(Collator.PRIMARY);
        return defaultCollator;
    }

    public static Collator getArabicCollator() {
        final Collator arabicCollator = Collator.getInstance(new Locale("ar"));
        arabicCollator.setStrength(Collator.PRIMARY);
        return arabicCollator;
    }

}
