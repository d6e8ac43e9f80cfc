package com.caldalin.caldalin.utils;

import android.content.Context;

/**
 * Keeps the push registration id in the "GlobalSettings" preferences, so logout clears it.
 */
public class GcmHelper {
    private static final String PROPERTY_REG_ID = "registration_id";

    /**
     * Returns "" when no id is stored.
     */
    public static String getRegistrationId(Context context) {
        return context.getSharedPreferences("GlobalSettings", Context.MODE_PRIVATE).getString(PROPERTY_REG_ID, "");
    }

    public static void storeRegistrationId(Context context, String regId) {
        context.getSharedPreferences("GlobalSettings", Context.MODE_PRIVATE).edit().putString(PROPERTY_REG_ID, regId).commit();
    }
}
