/*
 * Drives the Contacts activity end to end against the Phone fixtures. It covers the list under
 * each sort mode and filter, editing one or several contacts through ContactInfoDialog, the
 * defaults row, the options menu and the navigation drawer. Each test reads results back from the
 * adapter rows, the preferences and the Phone provider, so one UI action is checked in every place
 * it is stored. Row strings follow AppTest.rows: "== header" or "name / ringtone / sms sound".
 */
package de.belsatix.mortring;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.media.RingtoneManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import host.Phone;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

public class ContactsTest extends AppTest {
	private static List<String> rows(Contacts contacts) {
		return rows(contacts.adapter);
	}

	private static void tap(Contacts contacts, int position) {
		// The tap goes through the list's item-click path with the visible row view, so the
		// activity handles it as a real tap.
		contacts.list.performItemClick(child(contacts, android.R.id.list, position), position, 0);
	}

	@Test
	public void startShowsDefaultsThenContactsUnderLetters() {
		// Row 0 is the defaults entry, shown ahead of every section; Anna's Bells ringtone comes
		// from the fixture phone book.
		Contacts contacts = start(Contacts.class);
		assertEquals(Arrays.asList("Defaults / No ringtone / Default notification sound",
				"== A", "Anna / Bells / Default SMS sound",
				"== B", "Bert / Default ringtone / Default SMS sound",
				"== D", "Dora / Default ringtone / Default SMS sound",
				"== F", "Finn / Default ringtone / Default SMS sound"),
				rows(((ListView) contacts.findViewById(android.R.id.list)).getAdapter()));
	}

	@Test
	public void editOfSeveralSelectedContactsAppliesToEach() {
		// Anna gets an SMS sound beforehand so the test can show that an edit keeps the fields the
		// dialog leaves unchanged.
		prefs().edit().putString("sms_Anna", WHISTLE).commit();
		Contacts contacts = start(Contacts.class);
		// With headers at positions 1 and 3, positions 2 and 4 are Anna and Bert. Long clicks
		// select them and start an action mode.
		child(contacts, android.R.id.list, 2).performLongClick();
		child(contacts, android.R.id.list, 4).performLongClick();
		ContactData anna = contacts.adapter.getItem(2);
		ContactData bert = contacts.adapter.getItem(4);
		assertEquals(Arrays.asList(anna, bert), contacts.adapter.getSelectedItems());
		idle();
		// After the redraw the selected row's background is the solid colour 0xFF186D8C.
		assertEquals(0xFF186D8C, ((ColorDrawable) child(contacts, android.R.id.list, 4).getBackground()).getColor());

		contacts.actionMode.getMenu().performIdentifierAction(R.id.opt_edit, 0);
		// When several contacts are edited, the ringtone field shows "(no change)" instead of any
		// one contact's value.
		assertEquals("(no change)", ((TextView) contactDialog(contacts).findViewById(R.id.ringtone)).getText().toString());
		pick(contacts, R.id.ringtoneArea, CHIMES);
		ok(contacts);

		// Both contacts get the new ringtone, become individual and have it written to the
		// provider. Anna's Whistle survives because only the ringtone was changed.
		for (ContactData contact : Arrays.asList(anna, bert)) {
			assertEquals(CHIMES, contact.getRingtoneUri());
			assertEquals("Chimes", contact.getRingtoneFile());
			assertTrue(contact.isIndividual());
			assertEquals(CHIMES, Phone.customRingtone(contact.getId()));
		}
		assertEquals("Anna / Chimes / Whistle", rows(contacts).get(2));
		assertEquals("Bert / Chimes / Default SMS sound", rows(contacts).get(4));
		// Confirming the edit clears the selection and ends the action mode.
		assertTrue(contacts.adapter.getSelectedItems().isEmpty());
		assertNull(contacts.actionMode);
	}

	@Test
	public void sortModesAreSavedAndRestored() {
		Contacts contacts = start(Contacts.class);
		// Selection 1 groups contacts under their ringtone titles and turns off the ringtone
		// column. Selection 2 groups them by contact group and is saved as 2 under "sorting".
		contacts.sorting.setSelection(1);
		idle();
		assertEquals(Arrays.asList("Defaults / No ringtone / Default notification sound",
				"== Bells", "Anna / Bells / Default SMS sound",
				"== Default ringtone", "Bert / Default ringtone / Default SMS sound",
				"Dora / Default ringtone / Default SMS sound", "Finn / Default ringtone / Default SMS sound"),
				rows(contacts));
		assertFalse(contacts.adapter.isShowRingtones());
		contacts.sorting.setSelection(2);
		idle();
		assertEquals(2, prefs().getInt("sorting", 0));

		// A contact in several groups appears under each of them, as Bert does under Favorites and
		// Work. Contacts in no group go under "No group".
		List<String> grouped = Arrays.asList("Defaults / No ringtone / Default notification sound",
				"== No group", "Finn / Default ringtone / Default SMS sound",
				"== Favorites", "Bert / Default ringtone / Default SMS sound",
				"== Family", "Anna / Bells / Default SMS sound", "Dora / Default ringtone / Default SMS sound",
				"== Work", "Bert / Default ringtone / Default SMS sound", "Dora / Default ringtone / Default SMS sound");
		assertEquals(grouped, rows(contacts));
		// A freshly started activity restores the saved sort mode and shows the same rows.
		assertEquals(grouped, rows(start(Contacts.class)));
	}

	@Test
	public void phoneAndRingtoneFiltersAreSavedAndRestored() {
		// ind_Anna makes Anna individual, so she is the only contact the ringtone filter keeps.
		prefs().edit().putBoolean("ind_Anna", true).commit();
		Contacts contacts = start(Contacts.class);
		// The phone filter starts checked; unchecking it reveals Carl, who is hidden while it is
		// on.
		contacts.withPhone.performClick();
		assertTrue(rows(contacts).contains("Carl / Default ringtone / Default SMS sound"));
		contacts.withRingtone.performClick();
		assertEquals(Arrays.asList("Defaults / No ringtone / Default notification sound",
				"== A", "Anna / Bells / Default SMS sound"), rows(contacts));

		contacts = start(Contacts.class);
		assertFalse(contacts.withPhone.isChecked());
		assertTrue(contacts.withRingtone.isChecked());
		// Three rows remain (defaults, header A, Anna), so both saved filter states were restored.
		assertEquals(3, rows(contacts).size());
	}

	@Test
	public void uncheckedGroupsNarrowTheListAndStayUnchecked() {
		Contacts contacts = start(Contacts.class);
		assertEquals(Arrays.asList("No group", "Favorites", "Family", "Work"), contacts.groupsAdapter.items);
		// Clicking the text of rows 2 and 3 unchecks Family and Work. Only contacts in Favorites
		// or in no group remain: Bert and Finn.
		child(contacts, R.id.groups, 2).findViewById(R.id.text).performClick();
		child(contacts, R.id.groups, 3).findViewById(R.id.text).performClick();
		List<String> narrowed = Arrays.asList("Defaults / No ringtone / Default notification sound",
				"== B", "Bert / Default ringtone / Default SMS sound",
				"== F", "Finn / Default ringtone / Default SMS sound");
		assertEquals(narrowed, rows(contacts));

		// Toggling the ringtone filter twice rebuilds the list. The narrowed rows and the
		// unchecked Family show that the group selection survives a rebuild.
		contacts.withRingtone.performClick();
		contacts.withRingtone.performClick();
		assertEquals(narrowed, rows(contacts));
		assertFalse(contacts.groupsAdapter.getCheckedItems().contains("Family"));
	}

	@Test
	public void editOneContactWritesProviderAndPreferences() {
		Contacts contacts = start(Contacts.class);
		// Position 4 is Bert, a real contact, so the dialog shows the individual checkbox; it is
		// hidden for the defaults row.
		tap(contacts, 4);
		AlertDialog dialog = contactDialog(contacts);
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.idividual).getVisibility());
		pick(contacts, R.id.ringtoneArea, CHIMES);
		pick(contacts, R.id.smsSoundArea, WHISTLE);
		ok(contacts);

		ContactData bert = contacts.adapter.getItem(4);
		assertEquals("Bert / Chimes / Whistle", rows(contacts).get(4));
		assertEquals(CHIMES, Phone.customRingtone(bert.getId()));
		assertTrue(prefs().getBoolean("ind_Bert", false));
		assertEquals(WHISTLE, prefs().getString("sms_Bert", null));
		// Picking an SMS sound brings up the enableSMSInfo dialog, and its positive button turns
		// handleSms on.
		AlertDialog enable = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(context.getString(R.string.enableSMSInfo), shadowOf(enable).getMessage());
		enable.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(prefs().getBoolean("handleSms", false));

		tap(contacts, 4);
		// Choosing the system default notification URI stores an empty string under sms_Bert
		// rather than the URI, and the row shows "Default SMS sound".
		pick(contacts, R.id.smsSoundArea, Settings.System.DEFAULT_NOTIFICATION_URI.toString());
		ok(contacts);
		assertEquals("Bert / Chimes / Default SMS sound", rows(contacts).get(4));
		assertEquals("", prefs().getString("sms_Bert", null));
	}

	@Test
	public void dialogRecreatedAfterRotationIsClosed() {
		// recreate stands for a rotation. The restored dialog fragment must be dismissed, and a
		// later tap must still open a fresh dialog.
		ActivityController<Contacts> controller = Robolectric.buildActivity(Contacts.class).setup();
		tap(controller.get(), 4);
		contactDialog(controller.get());
		controller.recreate();
		idle();
		assertNull(controller.get().getFragmentManager().findFragmentByTag("dialog"));
		tap(controller.get(), 4);
		assertTrue(contactDialog(controller.get()).isShowing());
	}

	@Test
	public void contactNoLongerIndividualGetsGroupSounds() {
		// Dora starts as individual, and the only saved group, Family, is checked with Chimes as
		// ringtone and Whistle as SMS sound.
		prefs().edit().putBoolean("ind_Dora", true).commit();
		saveGroups("Family", CHIMES, WHISTLE, true);
		Contacts contacts = start(Contacts.class);
		// With headers at positions 1, 3 and 5, position 6 is Dora.
		tap(contacts, 6);
		((CheckBox) contactDialog(contacts).findViewById(R.id.idividual)).setChecked(false);
		ok(contacts);

		ContactData dora = contacts.adapter.getItem(6);
		assertFalse(dora.isIndividual());
		// Unchecking individual gives Dora the group SMS sound Whistle and removes ind_Dora
		// instead of setting it to false.
		assertEquals(WHISTLE, dora.getSmsSoundUri());
		assertFalse(prefs().contains("ind_Dora"));
		// A groupSounds message is among the shown dialogs. Answering the latest dialog with its
		// negative button stores handleSms explicitly as false, so the key exists.
		assertTrue(shownMessages().contains(context.getString(R.string.groupSounds)));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		assertTrue(prefs().contains("handleSms"));
		assertFalse(prefs().getBoolean("handleSms", true));
	}

	@Test
	public void defaultsEntrySetsSystemRingtoneAndSmsDefault() {
		Contacts contacts = start(Contacts.class);
		tap(contacts, 0);
		// The defaults row hides the individual checkbox. Its ringtone goes to the system default
		// ringtone, and a null SMS sound is stored as "" under smsSoundDefault, shown as "No
		// sound".
		assertEquals(View.GONE, contactDialog(contacts).findViewById(R.id.idividual).getVisibility());
		pick(contacts, R.id.ringtoneArea, CHIMES);
		pick(contacts, R.id.smsSoundArea, null);
		ok(contacts);

		assertEquals(CHIMES, RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE).toString());
		assertEquals("", prefs().getString("smsSoundDefault", null));
		assertEquals("Defaults / Chimes / No sound", rows(start(Contacts.class)).get(0));
	}

	@Test
	public void refreshReadsNewContacts() {
		Contacts contacts = start(Contacts.class);
		// A contact added to the fixtures after start appears only once opt_refresh reloads the
		// list.
		Phone.contact("Gina", true, false, null);
		shadowOf(contacts).clickMenuItem(R.id.opt_refresh);
		assertTrue(rows(contacts).contains("Gina / Default ringtone / Default SMS sound"));
	}

	@Test
	public void smsMenuFlipsHandlingAndInformsWhenTurnedOn() {
		Contacts contacts = start(Contacts.class);
		MenuItem sms = shadowOf(contacts).getOptionsMenu().findItem(R.id.opt_sms);
		// The handler is called directly twice. The first call turns handling on and shows
		// enableSMSInfo. The second turns it off and shows no new dialog, so the dialog count
		// stays the same.
		contacts.onOptionsItemSelected(sms);
		assertTrue(prefs().getBoolean("handleSms", false));
		assertEquals(context.getString(R.string.enableSMSInfo), latestMessage());
		int shown = ShadowDialog.getShownDialogs().size();
		contacts.onOptionsItemSelected(sms);
		assertFalse(prefs().getBoolean("handleSms", true));
		assertEquals(shown, ShadowDialog.getShownDialogs().size());
	}

	@Test
	public void groupsMenuOpensGroupsOrTellsThereAreNone() {
		Contacts contacts = start(Contacts.class);
		shadowOf(contacts).clickMenuItem(R.id.opt_groups);
		Intent next = shadowOf(contacts).getNextStartedActivity();
		assertEquals(Groups.class.getName(), next.getComponent().getClassName());

		// Phone.register resets the fixtures without refilling them, so after the refresh Zoe is
		// the only contact. The groups item then starts nothing and shows noGroupsAssigned
		// instead.
		Phone.register();
		Phone.contact("Zoe", true, false, null);
		shadowOf(contacts).clickMenuItem(R.id.opt_refresh);
		shadowOf(contacts).clickMenuItem(R.id.opt_groups);
		assertNull(shadowOf(contacts).getNextStartedActivity());
		assertEquals(context.getString(R.string.noGroupsAssigned), latestMessage());
	}

	/** Robolectric draws no frames; a frame's draw pass is what moves the drawer. */
	private static void slide(Contacts contacts) {
		// Each of the 30 steps advances the clock 20 ms and then runs computeScroll, which moves
		// the drawer one step.
		for (int i = 0; i < 30; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			contacts.navDrawerLayout.computeScroll();
		}
	}

	@Test
	public void homeButtonTogglesDrawerAndHidesGroupAndSmsItems() {
		Contacts contacts = start(Contacts.class);
		shadowOf(contacts).clickMenuItem(android.R.id.home);
		slide(contacts);
		// While the drawer is open, the groups and SMS items are hidden; closing it shows them
		// again.
		assertTrue(contacts.navDrawerLayout.isDrawerOpen(contacts.navDrawer));
		Menu menu = shadowOf(contacts).getOptionsMenu();
		assertFalse(menu.findItem(R.id.opt_groups).isVisible());
		assertFalse(menu.findItem(R.id.opt_sms).isVisible());

		shadowOf(contacts).clickMenuItem(android.R.id.home);
		slide(contacts);
		assertFalse(contacts.navDrawerLayout.isDrawerOpen(contacts.navDrawer));
		assertTrue(shadowOf(contacts).getOptionsMenu().findItem(R.id.opt_groups).isVisible());
	}
}
