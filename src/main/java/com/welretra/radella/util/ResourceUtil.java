/*
 * Looks up resource ids by name at run time in the app's own package. Each typed getter passes its
 * resource type name to getResourceId, which calls Resources.getIdentifier with the context's
 * package name. getIdentifier returns 0 when no resource of that name and type exists, so callers
 * must treat 0 as not found.
 */
package com.welretra.radella.util;

import android.content.Context;

public class ResourceUtil {

    /**
     * Each constant is the resource type name getIdentifier expects, matching the R inner class,
     * e.g. "drawable" for R.drawable.
     */
    private static final String ID_TYPE = "id";
    private static final String STRING_TYPE = "string";
    private static final String DRAWABLE_TYPE = "drawable";
    private static final String LAYOUT_TYPE = "layout";
    private static final String STYLE_TYPE = "style";
    private static final String COLOR_TYPE = "color";
    private static final String DIMEN_TYPE = "dimen";
    private static final String ANIM_TYPE = "anim";
    private static final String MENU_TYPE = "menu";
    private static final String MIPMAP_TYPE = "mipmap";

    public static int getAnimId(Context context, String idName) {
        return getResourceId(context, idName, ANIM_TYPE);
    }

    public static int getColorId(Context context, String idName) {
        return getResourceId(context, idName, COLOR_TYPE);
    }

    public static int getDimenId(Context context, String idName) {
        return getResourceId(context, idName, DIMEN_TYPE);
    }

    public static int getDrawableId(Context context, String idName) {
        return getResourceId(context, idName, DRAWABLE_TYPE);
    }

    public static int getViewId(Context context, String idName) {
        return getResourceId(context, idName, ID_TYPE);
    }

    public static int getLayoutId(Context context, String idName) {
        return getResourceId(context, idName, LAYOUT_TYPE);
    }

    public static int getMenuId(Context context, String idName) {
        return getResourceId(context, idName, MENU_TYPE);
    }

    public static int getMipmapId(Context context, String idName) {
        return getResourceId(context, idName, MIPMAP_TYPE);
    }

    public static int getStringId(Context context, String idName) {
        return getResourceId(context, idName, STRING_TYPE);
    }

    public static int getStyleId(Context context, String idName) {
        return getResourceId(context, idName, STYLE_TYPE);
    }

    public static int getResourceId(Context context, String idName, String type) {
        // For example, getDrawableId(context, "icon") looks up a drawable named icon in the
        // package from getPackageName(). It gives the value of R.drawable.icon, or 0 if there is
        // none.
        return context.getResources().getIdentifier(idName, type, context.getPackageName());
    }
}
