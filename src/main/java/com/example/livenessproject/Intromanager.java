package com.example.livenessproject;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Remembers in SharedPreferences whether the intro is still to be shown. Check() is true until
 * setFirst(false) is stored.
 */
public class Intromanager {
    private final SharedPreferences preferences;

    public Intromanager(Context context) {
        preferences = context.getSharedPreferences("intro", Context.MODE_PRIVATE);
    }

    public void setFirst(boolean isFirst) {
        preferences.edit().putBoolean("first", isFirst).apply();
    }

    public boolean Check() {
        return preferences.getBoolean("first", true);
    }
}
