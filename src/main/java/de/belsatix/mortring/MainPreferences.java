/*
 * Preference screen built from the main_preferences XML resource, with a static helper that gives
 * other classes, such as Groups, the app's default SharedPreferences. While the screen is resumed,
 * a change listener is registered on its preferences; onPause removes it, so each registration is
 * paired with a removal.
 */
package de.belsatix.mortring;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

public class MainPreferences extends PreferenceActivity {

	/**
	 * Listener to react on preference changes
	 */
	public OnSharedPreferenceChangeListener onSharedPreferenceListener = 
			new OnSharedPreferenceChangeListener() {		
		@Override
		public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
				String key) {
			findPreference(key);
			
		}
	};
	
	 @Override
     public void onCreate(Bundle icicle) {
         super.onCreate(icicle);
         addPreferencesFromResource(R.xml.main_preferences);
     }

    @Override
    public void onResume() {
        super.onResume();
        getSharedPreferences(this);
        getPreferenceScreen().getSharedPreferences()
        		.registerOnSharedPreferenceChangeListener(onSharedPreferenceListener);
    }

	@Override
	public void onPause() {
		// Unregistered before super.onPause to mirror the registration in onResume.
		getPreferenceScreen().getSharedPreferences()
				.unregisterOnSharedPreferenceChangeListener(
						onSharedPreferenceListener);
		super.onPause();
	}
	
	/**
	 * Gets the preferences.
	 * 
	 * @param ctx
	 *            the context
	 * @return the shared preferences
	 */
	public static final SharedPreferences getSharedPreferences(Context ctx) {
		// Every caller gets the same default preferences file for the context's package, so Groups
		// and this screen share their keys.
		return PreferenceManager.getDefaultSharedPreferences(ctx);
	}
}
