/*
 * Holds the text tokens for emoticons, each a short name inside "[(" and ")]"; the class has only
 * public string constants and no methods. The brackets keep every token distinct as a substring:
 * "[(m1)]" is not found inside "[(m10)]" or "[(wm1)]", although the bare names "m1" and "m10" or
 * "wm1" would overlap. Code that writes or matches these tokens in message text has to use the
 * exact strings, brackets included.
 */
package com.welretra.radella.im.utils;

public class IMSmileUtils {
    /**
     * Twenty-four tokens from "[(m1)]" to "[(m24)]"; the number in each token equals the field's
     * suffix.
     */
    public static final String welretra_man_1 = "[(m1)]";
    public static final String welretra_man_2 = "[(m2)]";
    public static final String welretra_man_3 = "[(m3)]";
    public static final String welretra_man_4 = "[(m4)]";
    public static final String welretra_man_5 = "[(m5)]";
    public static final String welretra_man_6 = "[(m6)]";
    public static final String welretra_man_7 = "[(m7)]";
    public static final String welretra_man_8 = "[(m8)]";
    public static final String welretra_man_9 = "[(m9)]";
    public static final String welretra_man_10 = "[(m10)]";
    public static final String welretra_man_11 = "[(m11)]";
    public static final String welretra_man_12 = "[(m12)]";
    public static final String welretra_man_13 = "[(m13)]";
    public static final String welretra_man_14 = "[(m14)]";
    public static final String welretra_man_15 = "[(m15)]";
    public static final String welretra_man_16 = "[(m16)]";
    public static final String welretra_man_17 = "[(m17)]";
    public static final String welretra_man_18 = "[(m18)]";
    public static final String welretra_man_19 = "[(m19)]";
    public static final String welretra_man_20 = "[(m20)]";
    public static final String welretra_man_21 = "[(m21)]";
    public static final String welretra_man_22 = "[(m22)]";
    public static final String welretra_man_23 = "[(m23)]";
    public static final String welretra_man_24 = "[(m24)]";


    /**
     * Twenty-four tokens from "[(wm1)]" to "[(wm24)]", with the same numbering as the set above.
     */
    public static final String welretra_woman_1 = "[(wm1)]";
    public static final String welretra_woman_2 = "[(wm2)]";
    public static final String welretra_woman_3 = "[(wm3)]";
    public static final String welretra_woman_4 = "[(wm4)]";
    public static final String welretra_woman_5 = "[(wm5)]";
    public static final String welretra_woman_6 = "[(wm6)]";
    public static final String welretra_woman_7 = "[(wm7)]";
    public static final String welretra_woman_8 = "[(wm8)]";
    public static final String welretra_woman_9 = "[(wm9)]";
    public static final String welretra_woman_10 = "[(wm10)]";
    public static final String welretra_woman_11 = "[(wm11)]";
    public static final String welretra_woman_12 = "[(wm12)]";
    public static final String welretra_woman_13 = "[(wm13)]";
    public static final String welretra_woman_14 = "[(wm14)]";
    public static final String welretra_woman_15 = "[(wm15)]";
    public static final String welretra_woman_16 = "[(wm16)]";
    public static final String welretra_woman_17 = "[(wm17)]";
    public static final String welretra_woman_18 = "[(wm18)]";
    public static final String welretra_woman_19 = "[(wm19)]";
    public static final String welretra_woman_20 = "[(wm20)]";
    public static final String welretra_woman_21 = "[(wm21)]";
    public static final String welretra_woman_22 = "[(wm22)]";
    public static final String welretra_woman_23 = "[(wm23)]";
    public static final String welretra_woman_24 = "[(wm24)]";



    /**
     * Four tier tokens with the "rose_" prefix; the field named god holds "[(rose_gold)]", so a
     * search by token and a search by field name differ.
     */
    public static final String welretra_centurion_follower = "[(rose_centurion)]";
    public static final String welretra_platinum_follower = "[(rose_platinum)]";
    public static final String welretra_god_follower = "[(rose_gold)]";
    public static final String welretra_premier_follower = "[(rose_premier)]";

    /**
     * The same four tiers with the "car_" prefix, in the same order, and the same god and gold
     * naming mismatch.
     */
    public static final String welretra_centurion_car = "[(car_centurion)]";
    public static final String welretra_platinum_car = "[(car_platinum)]";
    public static final String welretra_god_car = "[(car_gold)]";
    public static final String welretra_premier_car = "[(car_premier)]";


    /**
     * Twelve tokens from "[(zb1)]" to "[(zb12)]"; the token prefix does not match the field names.
     */
    public static final String welretra_ramadan_1 = "[(zb1)]";
    public static final String welretra_ramadan_2 = "[(zb2)]";
    public static final String welretra_ramadan_3 = "[(zb3)]";
    public static final String welretra_ramadan_4 = "[(zb4)]";
    public static final String welretra_ramadan_5 = "[(zb5)]";
    public static final String welretra_ramadan_6 = "[(zb6)]";
    public static final String welretra_ramadan_7 = "[(zb7)]";
    public static final String welretra_ramadan_8 = "[(zb8)]";
    public static final String welretra_ramadan_9 = "[(zb9)]";
    public static final String welretra_ramadan_10 = "[(zb10)]";
    public static final String welretra_ramadan_11 = "[(zb11)]";
    public static final String welretra_ramadan_12 = "[(zb12)]";


}
