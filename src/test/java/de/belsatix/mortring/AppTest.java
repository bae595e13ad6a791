/*
 * Base for the Robolectric tests. Before each test it resets the ContactsBean singleton and the
 * Phone provider fixtures. Its helpers write group entries into preferences the way the groups
 * screen stores them, start activities, and drain the main looper. Others find, fill in and
 * confirm the ContactInfoDialog, including answering its ringtone picker. Dialogs and fragments
 * appear through posted main-thread work, so the helpers idle before looking them up or after
 * clicking.
 */
package de.belsatix.mortring;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import host.Phone;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Each test starts with the small phone book of {@link Phone#fill()} in the provider stand-ins
 * and an empty ContactsBean.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	/**
	 * The tests expect these media URIs to resolve to the titles "Bells", "Chimes" and "Whistle".
	 */
	static final String BELLS = "content://media/internal/audio/media/1";
	static final String CHIMES = "content://media/internal/audio/media/2";
	static final String WHISTLE = "content://media/internal/audio/media/3";

	protected Context context = RuntimeEnvironment.getApplication();

	@Before
	public void phone() {
		// The bean is a process-wide singleton, so cached contacts from a previous test must go
		// before the fixtures are registered and filled again.
		ContactsBean.getInstance().clear();
		Phone.register();
		Phone.fill();
	}

	protected SharedPreferences prefs() {
		return MainPreferences.getSharedPreferences(context);
	}

	/** Saves group entries as the groups screen does: name, ringtone, SMS sound, checked. */
	protected void saveGroups(Object... entries) {
		// Entries come in fours, and the count is entries.length / 4, so a trailing incomplete set
		// is ignored. Keys are numbered from 1: with eight entries, group_ringtones is 2 and the
		// second name is stored under group_name_2.
		SharedPreferences.Editor edit = prefs().edit().putInt("group_ringtones", entries.length / 4);
		for (int i = 0; i < entries.length / 4; i++) {
			edit.putString("group_name_" + (i + 1), (String) entries[i * 4]);
			edit.putString("group_ringtone_" + (i + 1), (String) entries[i * 4 + 1]);
			edit.putString("group_sms_" + (i + 1), (String) entries[i * 4 + 2]);
			edit.putBoolean("group_checked_" + (i + 1), (Boolean) entries[i * 4 + 3]);
		}
		// commit writes synchronously, so an activity started right afterwards reads these values.
		edit.commit();
	}

	protected static <T extends Activity> T start(Class<T> activityClass) {
		// setup runs the activity through its start-up lifecycle; the idle that follows runs work
		// it posted, such as loading the list.
		T activity = Robolectric.buildActivity(activityClass).setup().get();
		idle();
		return activity;
	}

	protected static void idle() {
		// The main looper is paused under Robolectric, so posted tasks run only when it is idled.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Rows of a contact list: "== header" or "name / ringtone / sms sound". */
	protected static List<String> rows(ListAdapter adapter) {
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			// Header rows are ContactData entries with a null id; their name is the section title.
			ContactData row = (ContactData) adapter.getItem(i);
			rows.add(row.getId() == null ? "== " + row.getName()
					: row.getName() + " / " + row.getRingtoneFile() + " / " + row.getSmsSoundFile());
		}
		return rows;
	}

	protected static CharSequence latestMessage() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage();
	}

	/** Messages of every alert dialog shown so far. */
	protected static List<CharSequence> shownMessages() {
		List<CharSequence> messages = new ArrayList<CharSequence>();
		// Not every shown dialog is an AlertDialog, and only AlertDialogs have a message to
		// collect.
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog instanceof AlertDialog) {
				messages.add(shadowOf((AlertDialog) dialog).getMessage());
			}
		}
		return messages;
	}

	/** The shown ContactInfoDialog's own dialog. */
	protected static AlertDialog contactDialog(Activity activity) {
		// Idling first lets a dialog fragment committed by a click attach and create its dialog
		// before the lookup by tag "dialog".
		idle();
		return (AlertDialog) ((ContactInfoDialog) activity.getFragmentManager().findFragmentByTag("dialog")).getDialog();
	}

	/** Taps the dialog's ringtone (R.id.ringtoneArea) or SMS sound row and answers the picker. */
	protected static void pick(Activity activity, int area, String uri) {
		// Clicking the area starts the picker for a result. The helper takes that intent and feeds
		// back RESULT_OK with the chosen URI. A null uri puts a null extra, which the defaults
		// test shows as "No sound".
		contactDialog(activity).findViewById(area).performClick();
		ShadowActivity shadow = shadowOf(activity);
		Intent picker = shadow.getNextStartedActivityForResult().intent;
		Intent result = new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, uri == null ? null : Uri.parse(uri));
		shadow.receiveResult(picker, Activity.RESULT_OK, result);
	}

	protected static void ok(Activity activity) {
		// Idling after the click runs the follow-up work of the confirm, such as list refreshes
		// and info dialogs.
		contactDialog(activity).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
	}

	protected static View child(Activity activity, int listId, int position) {
		ListView list = (ListView) activity.findViewById(listId);
		// Only visible rows have views, so the adapter position is translated to a child index, as
		// in TouchListView.
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}
}
