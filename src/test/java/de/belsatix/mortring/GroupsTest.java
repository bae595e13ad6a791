/*
 * Tests the Groups activity. It covers how saved entries order the group rows, reordering by
 * dragging a row's grabber in the TouchListView, and editing a group's sounds through the contact
 * dialog. It also covers the per-row checkbox, the apply-now button and the menu actions.
 * savedNames reads the numbered group entries back in order, so the saved priority can be compared
 * with what the list shows.
 */
package de.belsatix.mortring;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;

import host.Phone;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class GroupsTest extends AppTest {
	private static CheckBox checkBox(Groups groups, int position) {
		return (CheckBox) child(groups, R.id.list, position).findViewById(R.id.checkBox);
	}
	private static List<String> names(Groups groups) {
		List<String> names = new ArrayList<String>();
		for (ContactData group : groups.adapter.getItems()) {
			names.add(group.getName());
		}
		return names;
	}

	private List<String> savedNames() {
		List<String> names = new ArrayList<String>();
		// Keys run from 1 to group_ringtones, matching the numbering saveGroups writes.
		for (int i = 1; i <= prefs().getInt("group_ringtones", 0); i++) {
			names.add(prefs().getString("group_name_" + i, null));
		}
		return names;
	}

	private static void touch(View view, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		// Events go through dispatchTouchEvent, so the list's onInterceptTouchEvent sees the press
		// as it would on a device.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}

	private static void drag(View list, float x, float fromY, float toY) {
		// Press, one move and a release at the target, then idle so the reorder and its save run.
		touch(list, MotionEvent.ACTION_DOWN, x, fromY);
		touch(list, MotionEvent.ACTION_MOVE, x, toY);
		touch(list, MotionEvent.ACTION_UP, x, toY);
		idle();
	}

	@Test
	public void dragByGrabberReordersAndSavesPriority() {
		saveGroups("Family", BELLS, null, true, "Work", BELLS, null, true, "Favorites", BELLS, null, true);
		Groups groups = start(Groups.class);
		assertEquals(Arrays.asList("Family", "Work", "Favorites"), names(groups));
		View list = groups.listView;
		View lastRow = child(groups, R.id.list, 2);
		// first is 5 pixels into row 0, and last is the middle of row 2, where the press starts.
		float first = child(groups, R.id.list, 0).getTop() + 5;
		float last = lastRow.getTop() + lastRow.getHeight() / 2;

		// The first drag presses 5 pixels from the right edge, where the grabber is hit, and moves
		// Favorites to the top and into the saved order. The second drag presses mid-row, outside
		// the grabber, and changes nothing.
		drag(list, list.getWidth() - 5, last, first);
		assertEquals(Arrays.asList("Favorites", "Family", "Work"), names(groups));
		assertEquals(Arrays.asList("Favorites", "Family", "Work"), savedNames());

		drag(list, list.getWidth() / 2, last, first);
		assertEquals(Arrays.asList("Favorites", "Family", "Work"), names(groups));
	}

	@Test
	public void applyNowGivesNonIndividualMembersTheGroupSounds() {
		// Anna is individual and keeps her Bells ringtone; Dora, the other Family member, takes
		// the group's Chimes, so the message counts 1 contact.
		prefs().edit().putBoolean("ind_Anna", true).commit();
		saveGroups("Family", CHIMES, null, true);
		Groups groups = start(Groups.class);
		groups.applyNow.performClick();
		idle();

		List<ContactData> family = ContactsBean.getInstance().getContactsByGroup().get("Family");
		assertEquals(2, family.size());
		ContactData anna = family.get(0);
		ContactData dora = family.get(1);
		assertEquals(BELLS, anna.getRingtoneUri());
		assertEquals(BELLS, Phone.customRingtone(anna.getId()));
		assertEquals(CHIMES, dora.getRingtoneUri());
		assertEquals("Chimes", dora.getRingtoneFile());
		assertEquals(CHIMES, Phone.customRingtone(dora.getId()));
		// Family's SMS sound is null, so Dora's SMS sound is null too.
		assertNull(dora.getSmsSoundUri());
		assertEquals("Group sounds assigned to 1 contacts.", latestMessage());
	}

	@Test
	public void savedEntriesComeFirstThenFavoritesThenOtherGroupsByName() {
		// Work comes first because it was saved first; Favorites and Family follow. Gone and
		// Hidden are left out.
		saveGroups("Work", CHIMES, null, true, "Gone", CHIMES, null, true, "Hidden", CHIMES, null, false);
		Groups groups = start(Groups.class);
		assertEquals(Arrays.asList("Work", "Favorites", "Family"), names(groups));
		// With ringtones hidden, getView sets the row's SMS sound view to GONE.
		groups.adapter.setShowRingtones(false);
		View row = groups.adapter.getView(0, child(groups, R.id.list, 0), groups.listView);
		assertEquals(View.GONE, row.findViewById(R.id.smssound).getVisibility());

		ContactsBean.getInstance().clear();
		Phone.register();
		// After the reset, Club is the only group. The saved Favorites entry names no existing
		// group, so Club alone is listed.
		Phone.contact("Zoe", true, false, null, Phone.group("Club", true));
		saveGroups("Favorites", CHIMES, null, true);
		assertEquals(Arrays.asList("Club"), names(start(Groups.class)));
	}

	@Test
	public void dialogSoundsCheckTheRowAndAreSaved() {
		Groups groups = start(Groups.class);
		// descArea opens the dialog for Family, which hides the individual checkbox. Picking a
		// ringtone checks the row and saves Family as entry 1.
		child(groups, R.id.list, 1).findViewById(R.id.descArea).performClick();
		assertEquals(View.GONE, contactDialog(groups).findViewById(R.id.idividual).getVisibility());
		pick(groups, R.id.ringtoneArea, CHIMES);
		ok(groups);
		ContactData family = groups.adapter.getItem(1);
		assertEquals("Chimes", family.getRingtoneFile());
		assertEquals(Arrays.asList(family), new ArrayList<ContactData>(groups.adapter.getCheckedItems()));
		assertEquals(Arrays.asList("Family"), savedNames());
		assertEquals(CHIMES, prefs().getString("group_ringtone_1", null));
		assertTrue(prefs().getBoolean("group_checked_1", false));

		child(groups, R.id.list, 1).findViewById(R.id.descArea).performClick();
		// Picking the default ringtone URI unchecks the row and drops the entry, leaving a count
		// of 0.
		pick(groups, R.id.ringtoneArea, Settings.System.DEFAULT_RINGTONE_URI.toString());
		ok(groups);
		assertTrue(groups.adapter.getCheckedItems().isEmpty());
		assertEquals(0, prefs().getInt("group_ringtones", -1));
	}

	@Test
	public void checkBoxOfGroupWithSoundIsSavedAtOnce() {
		// Family has a sound but is saved unchecked. Its checkbox at row 0 is enabled, while Work
		// at row 2, which has no sound, is disabled. Each click is written at once.
		saveGroups("Family", CHIMES, null, false);
		Groups groups = start(Groups.class);
		assertEquals(Arrays.asList("Family", "Favorites", "Work"), names(groups));
		assertFalse(checkBox(groups, 2).isEnabled());
		assertTrue(checkBox(groups, 0).isEnabled());
		checkBox(groups, 0).performClick();
		assertTrue(prefs().getBoolean("group_checked_1", false));
		checkBox(groups, 0).performClick();
		assertFalse(prefs().getBoolean("group_checked_1", true));
	}

	@Test
	public void applyNowWithoutCheckedGroupTellsSo() {
		Groups groups = start(Groups.class);
		// With no checked group only the noGroupRingtones message appears, and Dora (index 1 in
		// Family) keeps a null ringtone.
		groups.applyNow.performClick();
		assertTrue(shownMessages().contains(context.getString(R.string.noGroupRingtones)));
		assertNull(ContactsBean.getInstance().getContactsByGroup().get("Family").get(1).getRingtoneUri());
	}

	@Test
	public void refreshReadsNewGroupsAndUpReturnsToContacts() {
		Groups groups = start(Groups.class);
		Phone.contact("Zoe", true, false, null, Phone.group("Club", true));
		// After the refresh Club is listed: Favorites first, then the other groups by name.
		shadowOf(groups).clickMenuItem(R.id.opt_refresh);
		assertEquals(Arrays.asList("Favorites", "Club", "Family", "Work"), names(groups));

		// The up button starts Contacts and finishes Groups.
		shadowOf(groups).clickMenuItem(android.R.id.home);
		Intent up = shadowOf(groups).getNextStartedActivity();
		assertEquals(Contacts.class.getName(), up.getComponent().getClassName());
		assertTrue(groups.isFinishing());
	}
}
