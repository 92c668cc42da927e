/*
 * Keeps analytics off until they are first initialized, then records that in the activity's
 * preferences so that later fresh launches start analytics automatically.
 */
package com.dormedor.completeanatomy;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

public abstract class MainActivityChina extends MainActivity {

    @Override
    public void initializeAnalytics() {
        super.initializeAnalytics();
        SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
        final SharedPreferences.Editor prefsEditor = prefs.edit();
        // Storing the flag here is what makes onCreate initialize analytics again on the next
        // fresh launch.
        prefsEditor.putBoolean("ANALYTICS_ENABLED_KEY", true);
        prefsEditor.apply();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        // A null bundle means a fresh start; when the activity is recreated with saved state, this
        // check is skipped.
        if (savedInstanceState == null) {
            SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
            // initialize analytics only if it was enabled before
            if (prefs.getBoolean("ANALYTICS_ENABLED_KEY", false)) {
                initializeAnalytics();
            }
        }
    }
}
