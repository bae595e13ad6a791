/*
 * Calls the bean, GroupHelper and Contacts helpers directly against the fixture phone book. It
 * covers reading one contact by id and finding the sounds a contact inherits from its first
 * checked group. It also covers loading saved group entries, resolving sound URIs to titles, and
 * the sort and compare helpers.
 */
package de.belsatix.mortring;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.Settings;

import host.Phone;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

public class PublicCallsTest extends AppTest {
	private final ContactsBean bean = ContactsBean.getInstance();

	@Test
	public void groupHelperTakesTheFirstCheckedGroupOfTheContact() {
		// Work is unchecked, so contact 4 takes the sounds of Family, its first checked group. The
		// ringtone becomes Bells, and Family's null SMS sound replaces Whistle. Contact 6 gets
		// false from the same call.
		saveGroups("Work", CHIMES, null, false, "Family", BELLS, null, true);
		ContactData dora = bean.readSingleContact(context, "4");
		dora.setSmsSoundUri(WHISTLE);
		assertTrue(GroupHelper.searchCurrentSounds(context, dora));
		assertEquals(BELLS, dora.getRingtoneUri());
		assertNull(dora.getSmsSoundUri());
		assertFalse(GroupHelper.searchCurrentSounds(context, bean.readSingleContact(context, "6")));
	}

	@Test
	public void readSingleContactKeepsVisibleGroupsAndDropsHiddenOnes() {
		ContactData dora = bean.readSingleContact(context, "4");
		assertEquals("Dora", dora.getName());
		assertEquals(Arrays.asList("Family", "Work"), dora.getGroups());
		assertTrue(dora.isHasPhone());
		assertEquals("Default ringtone", dora.getRingtoneFile());
		assertEquals("Bells", bean.readSingleContact(context, "1").getRingtoneFile());
		// Ids 5 and 99 both yield null.
		assertNull(bean.readSingleContact(context, "5"));
		assertNull(bean.readSingleContact(context, "99"));
	}

	@Test
	public void searchCurrentSoundsTakesFirstCheckedGroupAndFavorites() {
		// Favorites is the first checked group that applies to Bert. Reading him already gives the
		// Whistle SMS sound but no ringtone; searchCurrentSounds then fills in Chimes.
		saveGroups("Work", BELLS, BELLS, false, "Favorites", CHIMES, WHISTLE, true, "Family", BELLS, null, true);
		bean.readAllGroupContacts(context);
		ContactData bert = bean.readSingleContact(context, "2");
		assertEquals(WHISTLE, bert.getSmsSoundUri());
		assertNull(bert.getRingtoneUri());
		assertTrue(bean.searchCurrentSounds(context, bert, true));
		assertEquals(CHIMES, bert.getRingtoneUri());
		assertFalse(bean.searchCurrentSounds(context, bean.readSingleContact(context, "6"), true));
	}

	@Test
	public void readAllGroupContactsSkipsEntriesWithoutNameOrSound() {
		// The first entry has no name and the second has neither sound, so only Work is kept. Work
		// is unchecked, so no checked groups remain. Its missing ringtone reads "No ringtone
		// assigned", and its "" SMS sound reads "No sound".
		saveGroups(null, BELLS, null, true, "Family", null, null, true, "Work", null, "", false);
		bean.readAllGroupContacts(context);
		assertEquals(Arrays.asList("Work"), new ArrayList<String>(bean.getGroupContacts().keySet()));
		assertTrue(bean.getCheckedGroupContacts().isEmpty());
		ContactData work = bean.getGroupContacts().get("Work");
		assertEquals("No ringtone assigned", work.getRingtoneFile());
		assertEquals("No sound", work.getSmsSoundFile());
	}

	@Test
	public void titleFromUriTriesMediaThenRingtoneManagerThenFallsBackAndCaches() {
		Uri bells = Uri.parse(BELLS);
		// Bells resolves to its media title. SYSTEM_RINGTONE gives null. The default notification
		// URI shows the title of the current default. An unknown media id gives "Unknown media",
		// or "Default (unresolved)" when the flag is true. The last lookup, made after the
		// fixtures are reset, still returns Bells, so titles are cached.
		assertEquals("Bells", bean.getTitleFromURI(context, bells, false));
		assertNull(bean.getTitleFromURI(context, Uri.parse(ContactsBean.SYSTEM_RINGTONE), false));
		RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_NOTIFICATION, bells);
		assertEquals("Default (Bells)", bean.getTitleFromURI(context, Settings.System.DEFAULT_NOTIFICATION_URI, false));
		assertEquals("Unknown media", bean.getTitleFromURI(context, Uri.parse(BELLS + "99"), false));
		assertEquals("Default (unresolved)", bean.getTitleFromURI(context, Uri.parse(BELLS + "98"), true));
		Phone.register();
		assertEquals("Bells", bean.getTitleFromURI(context, bells, false));
	}

	@Test
	public void sortByValuesDescendsAndCheckEqualIsNullSafe() {
		Map<String, Integer> map = new LinkedHashMap<String, Integer>();
		map.put("a", 1);
		map.put("b", 3);
		map.put("c", 2);
		map.put("d", 3);
		// Values are ordered from largest to smallest, and equal values keep insertion order, so b
		// comes before d.
		assertEquals(Arrays.asList("b", "d", "c", "a"), new ArrayList<String>(Contacts.sortByValues(map).keySet()));
		assertTrue(Contacts.checkEqual(null, null));
		assertTrue(Contacts.checkEqual("x", "x"));
		assertFalse(Contacts.checkEqual(null, "x"));
		assertFalse(Contacts.checkEqual("x", null));
	}
}
