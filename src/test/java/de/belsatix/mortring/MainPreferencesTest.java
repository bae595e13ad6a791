/*
 * Checks that the system's app-preferences intent resolves to MainPreferences, and that its
 * preference change listener hears changes only while the activity is resumed.
 */
package de.belsatix.mortring;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.content.SharedPreferences;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

public class MainPreferencesTest extends AppTest {
	@Test
	public void systemOpensPreferencesAndListenerRunsWhileShown() {
		Intent intent = new Intent(Intent.ACTION_APPLICATION_PREFERENCES)
				.setPackage(context.getPackageName());
		String name = context.getPackageManager().queryIntentActivities(intent, 0).get(0).activityInfo.name;
		assertEquals(MainPreferences.class.getName(), name);

		ActivityController<MainPreferences> controller = Robolectric.buildActivity(MainPreferences.class, intent).create().start();
		MainPreferences preferences = controller.get();
		assertNotNull(preferences.findPreference("handleSms"));
		final List<String> changed = new ArrayList<String>();
		// The field is replaced after create but before resume, so the listener in place while
		// resumed is this recorder.
		preferences.onSharedPreferenceListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
			@Override
			public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
				changed.add(key);
			}
		};
		controller.resume();
		prefs().edit().putBoolean("handleSms", true).commit();
		controller.pause();
		prefs().edit().putBoolean("handleSms", false).commit();
		// Only the change made between resume and pause is recorded; the one after pause is not.
		assertEquals(1, changed.size());
	}
}
