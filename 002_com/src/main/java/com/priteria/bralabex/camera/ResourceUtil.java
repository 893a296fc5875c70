/*
 * Looks up resource IDs by name at runtime within the app's own package, one method per resource
 * type, each passing its type name to Resources.getIdentifier. getIdentifier returns 0 when no
 * resource of that type and name exists, so callers must treat 0 as not found.
 */
package com.priteria.bralabex.camera;

import android.content.Context;

/**
 * 按名称获取资源ID的工具类
 */
public class ResourceUtil {

    /**
     * paramString is the bare resource name, as in a layout file name without its extension.
     */
    public static int getLayoutId(Context context, String paramString) {
        return context.getResources().getIdentifier(paramString, "layout",
                context.getPackageName());
    }

    public static int getStringId(Context context, String paramString) {
        return context.getResources().getIdentifier(paramString, "string",
                context.getPackageName());
    }

    public static int getDrawableId(Context context, String paramString) {
        return context.getResources().getIdentifier(paramString, "drawable",
                context.getPackageName());
    }

    public static int getStyleId(Context context, String paramString) {
        return context.getResources().getIdentifier(paramString, "style",
                context.getPackageName());
    }

    /**
     * The "id" type resolves view IDs declared in layouts.
     */
    public static int getId(Context context, String paramString) {
        return context.getResources().getIdentifier(paramString, "id",
                context.getPackageName());
    }

    public static int getColorId(Context context, String paramString) {
        return context.getResources().getIdentifier(paramString, "color",
                context.getPackageName());
    }

    public static int getArrayId(Context context, String paramString) {
        return context.getResources().getIdentifier(paramString, "array",
                context.getPackageName());
    }

}
