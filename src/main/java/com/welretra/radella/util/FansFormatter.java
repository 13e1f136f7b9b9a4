/*
 * Builds display strings for follower counts and distances, and maps gender codes to icon and
 * label resources. Follower counts are scaled by a base read from an integer resource, and
 * distances switch from meters to kilometres from 100 up.
 */
package com.welretra.radella.util;

import android.content.Context;

import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;

import com.welretra.radella.R;

public class FansFormatter {

    /**
     * Counts below the resource base are shown as they are with style 1. Otherwise the count is
     * divided by the base with integer division and shown with style 2; with a base of 1000,
     * 12,345 shows as 12. The prefix is added only for managers.
     */
    public static String formatFansCount(Context context, long fans_num, boolean isManager) {
        String prefix = isManager ? context.getString(R.string.fans_desc_prefix) : "";
        String value;
        int resId = R.string.fans_desc_style_2;
        int fansBase = context.getResources().getInteger(R.integer.fans_count_base);
        if (fans_num < fansBase) {
            resId = R.string.fans_desc_style_1;
            value = String.valueOf(fans_num);
        } else if (fans_num < fansBase) {
            if (fans_num % fansBase < fansBase / 10) {
                value = String.format("%d", fans_num / fansBase);
            } else {
                value = String.format("%.1f", (float) fans_num / fansBase);
            }
        } else {
            value = String.valueOf(fans_num / fansBase);
        }
        return prefix + String.format(context.getString(resId), value);
    }

    /**
     * Under 100 the raw value goes to the meter format. From 100 up it is divided by 1000, so
     * 2,500 becomes 2.5 with the km1 format, while 10,000 and above use km0.
     */
    public static String formatDistance(Context context, double distance) {
        int resId;
        if (distance < 100) {
            resId = R.string.fmt_distance_meter;
        } else {
            if (distance < 10000) {
                resId = R.string.fmt_distance_km1;
            } else {
                resId = R.string.fmt_distance_km0;
            }
            distance = distance / 1000;
        }
        return context.getString(resId, distance);
    }

    @DrawableRes
    public static int getGenderIcon(int gender) {
        // Code 2 is female and 1 is male; any other code returns 0, meaning no drawable, so
        // callers must check it before using it.
        if (gender == 2) {
            return R.mipmap.gender_female;
        } else if (gender == 1) {
            return R.mipmap.gender_male;
        }
        return 0;
    }

    @StringRes
    public static int getGenderLabel(int gender) {
        // Unlike the icon methods, every code other than 0 and 1 falls through to the female
        // label.
        if (gender == 0) {
            return R.string.gender_unknown;
        } else if (gender == 1) {
            return R.string.gender_male;
        } else {
            return R.string.gender_female;
        }
    }

    @DrawableRes
    public static int getGenderWhiteIcon(int gender) {
        if (gender == 2) {
            return R.mipmap.gender_female_white;
        } else if (gender == 1) {
            return R.mipmap.gender_male_white;
        }
        return 0;
    }
}
