/*
 * Creates a DividerDecoration with the light white divider color from resources, the fixed value
 * 76 and white as its default color.
 */
package com.welretra.radella.util;

import android.content.Context;
import android.graphics.Color;

import com.welretra.radella.R;
import com.welretra.radella.recyclerview.DividerDecoration;

public class ListDividerFactory {

    private static int defaultColor = Color.WHITE;

    public static DividerDecoration createDivider(Context context){
        int color = context.getResources().getColor(R.color.line_divider_light_white);
        return new DividerDecoration(
                context, color,  76, defaultColor);
    }
}
