/*
 * Static helpers for the screens: input checks, toast and string-resource shortcuts, an activity
 * launcher, a premium flag read from private shared preferences, soft-keyboard show and hide, and
 * a bounded random int. The only shared state is one Random, so the helpers can be called in any
 * order.
 */
package com.belrorio.randomteamgenerator.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import java.util.List;
import java.util.Random;

/**
 * Helpers shared by the screens
 */
public class Globals {

    /**
     * One generator serves every call to getUniqueId.
     */
    private static final Random RANDOM = new Random();

    public static boolean isValidValue(String value) {
        // Trimming first makes a whitespace-only string such as "  " invalid, like null or "".
        return value != null && !value.trim().isEmpty();
    }

    public static boolean isValidValue(List<?> list) {
        return list != null && !list.isEmpty();
    }

    public static boolean isValidValue(String[] values) {
        return values != null && values.length > 0;
    }

    public static void showToastMessage(String message, Context context) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static String getStringFromResources(int resourceId, Context context) {
        return context.getResources().getString(resourceId);
    }

    /**
     * Start an activity of the given class with the extras and flags
     */
    public static void startGenericActivity(Context context, Bundle extras, int flags, Class<?> activityClass) {
        Intent intent = new Intent(context, activityClass);
        intent.putExtras(extras);
        // setFlags replaces any flags already on the intent rather than adding to them, so callers
        // pass the full set.
        intent.setFlags(flags);
        context.startActivity(intent);
    }

    /**
     * Return whether the premium purchase is stored. No billing exists here, so nothing sets it.
     */
    public static boolean isPremiumUser(Context context) {
        // Gives false when the key was never written.
        return context.getSharedPreferences(Constants.INAPP_XML_FILENAME, Context.MODE_PRIVATE)
                .getBoolean(Constants.ITEM_SKU_PREMIUM, false);
    }

    public static void hideKeyboard(Activity activity, View view) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void showKeyboard(Activity activity, View view) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * Return a random int from min to max, both included
     */
    public static int getUniqueId(int min, int max) {
        // nextInt(max - min + 1) yields 0 to max - min. With min 1 and max 6 that is nextInt(6), 0
        // to 5, so the result is 1 to 6. When max < min the bound is 0 or less and nextInt throws
        // IllegalArgumentException. Results can repeat between calls.
        return min + RANDOM.nextInt(max - min + 1);
    }
}
