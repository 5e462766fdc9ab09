/*
 * Static helpers that turn a color resource id into a color int through ContextCompat and a
 * dimension resource id into its pixel value as a float.
 */
package com.synezo.calllogmanager.PatternLock.utils;

import android.content.Context;
import android.support.annotation.ColorRes;
import android.support.annotation.DimenRes;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;

public class ResourceUtils {

    public static int resolveColor(@NonNull Context context, @ColorRes int id) {
        return ContextCompat.getColor(context, id);
    }

    public static float resolveDimension(@NonNull Context context, @DimenRes int id) {
        return context.getResources().getDimension(id);
    }
}
