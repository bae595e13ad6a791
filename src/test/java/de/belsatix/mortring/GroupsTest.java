package de.belsatix.mortring;

import static org.junit.Assert.assertEquals;

import static org.junit.Assert.assertNull;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import host.Phone;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class GroupsTest extends AppTest {
	/** Saves group entries as the groups screen does: name, ringtone, SMS sound, checked. */
	private void saveGroups(Object... entries) {
		android.content.SharedPreferences.Editor edit = prefs().edit();
		edit.putInt("group_ringtones", entries.length / 4);
		for (int i = 0; i < entries.length / 4; i++) {
			edit.putString("group_name_" + (i + 1), (String) entries[i * 4]);
			edit.putString("group_ringtone_" + (i + 1), (String) entries[i * 4 + 1]);
			edit.putString("group_sms_" + (i + 1), (String) entries[i * 4 + 2]);
			edit.putBoolean("group_checked_" + (i + 1), (Boolean) entries[i * 4 + 3]);
		}
		edit.commit();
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
		for (int i = 1; i <= prefs().getInt("group_ringtones", 0); i++) {
			names.add(prefs().getString("group_name_" + i, null));
		}
		return names;
	}

	private static void touch(View view, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}

	private static void drag(View list, float x, float fromY, float toY) {
		touch(list, MotionEvent.ACTION_DOWN, x, fromY);
		touch(list, MotionEvent.ACTION_MOVE, x, toY);
		touch(list, MotionEvent.ACTION_UP, x, toY);
		idle();
	}

	@Test
	public void dragByGrabberReordersAndSavesPriority() {
		String bells = "content://media/internal/audio/media/1";
		saveGroups("Family", bells, null, true, "Work", bells, null, true, "Favorites", bells, null, true);
		Groups groups = start(Groups.class);
		assertEquals(Arrays.asList("Family", "Work", "Favorites"), names(groups));
		View list = groups.listView;
		View lastRow = child(groups, R.id.list, 2);
		float first = child(groups, R.id.list, 0).getTop() + 5;
		float last = lastRow.getTop() + lastRow.getHeight() / 2;

		drag(list, list.getWidth() - 5, last, first);
		assertEquals(Arrays.asList("Favorites", "Family", "Work"), names(groups));
		assertEquals(Arrays.asList("Favorites", "Family", "Work"), savedNames());

		drag(list, list.getWidth() / 2, last, first);
		assertEquals(Arrays.asList("Favorites", "Family", "Work"), names(groups));
	}

	@Test
	public void applyNowGivesNonIndividualMembersTheGroupSounds() {
		String bells = "content://media/internal/audio/media/1";
		String chimes = "content://media/internal/audio/media/2";
		prefs().edit().putBoolean("ind_Anna", true).commit();
		saveGroups("Family", chimes, null, true);
		Groups groups = start(Groups.class);
		groups.applyNow.performClick();
		idle();

		List<ContactData> family = ContactsBean.getInstance().getContactsByGroup().get("Family");
		assertEquals(2, family.size());
		ContactData anna = family.get(0);
		ContactData dora = family.get(1);
		assertEquals(bells, anna.getRingtoneUri());
		assertEquals(bells, Phone.customRingtone(anna.getId()));
		assertEquals(chimes, dora.getRingtoneUri());
		assertEquals("Chimes", dora.getRingtoneFile());
		assertEquals(chimes, Phone.customRingtone(dora.getId()));
		assertNull(dora.getSmsSoundUri());
		assertEquals("Group sounds assigned to 1 contacts.", latestMessage());
	}
}
