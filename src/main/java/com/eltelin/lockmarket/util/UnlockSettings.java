/*
 * Stores and reads the unlock on/off flag and the lock-tone flag in one private SharedPreferences
 * file.
 */
package com.eltelin.lockmarket.util;

import android.content.Context;

public final class UnlockSettings
{
    public static void setUnlockEnabled(Context context, boolean enabled)
    {
        // commit writes synchronously, and its boolean result is not checked.
        context.getSharedPreferences("eltelin_unlock_setting_prefs",
                Context.MODE_PRIVATE).edit().putBoolean("eltelin_unlock_enable",
                enabled).commit();
    }

    public static boolean isUnlockEnabled(Context context)
    {
        // Both reads default to true when the key has never been written.
        return context.getSharedPreferences("eltelin_unlock_setting_prefs",
                Context.MODE_PRIVATE).getBoolean("eltelin_unlock_enable", true);
    }

    public static boolean isLockToneEnabled(Context context)
    {
        return context.getSharedPreferences("eltelin_unlock_setting_prefs",
                Context.MODE_PRIVATE).getBoolean("eltelin_lock_tone_enable", true);
    }
}
