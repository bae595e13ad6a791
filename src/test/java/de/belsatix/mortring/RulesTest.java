/*
 * Checks the ordering and list rules under the screens: the two ContactData comparators, the
 * section headers ContactArrayAdapter inserts, and how CheckboxArrayAdapter handles duplicates and
 * checked state.
 */
package de.belsatix.mortring;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class RulesTest extends AppTest {
	private static ContactData contact(String id, String name, String ringtoneFile) {
		ContactData contact = new ContactData();
		contact.setId(id);
		contact.setName(name);
		contact.setRingtoneFile(ringtoneFile);
		return contact;
	}

	private static List<String> names(List<ContactData> contacts) {
		List<String> names = new ArrayList<String>();
		for (ContactData contact : contacts) {
			// A null element prints "-", so where the comparator places null contacts can be
			// asserted.
			names.add(contact == null ? "-" : contact.getName() + "/" + contact.getRingtoneFile());
		}
		return names;
	}

	@Test
	public void nameComparatorPutsNullsFirstAndIgnoresCaseAndSpaces() {
		List<ContactData> contacts = new ArrayList<ContactData>(Arrays.asList(contact("1", "bert", null),
				contact("2", null, null), null, contact("3", " Anna", null)));
		Collections.sort(contacts, new ContactData.NameComparator());
		// A contact with a null name sorts before a null element. Names are then compared ignoring
		// case and surrounding spaces.
		assertEquals(Arrays.asList("null/null", "-", " Anna/null", "bert/null"), names(contacts));
		assertEquals(0, new ContactData.NameComparator().compare(contact("1", "Anna ", null), contact("2", " anna", null)));
	}

	@Test
	public void ringtoneComparatorPutsNullsLastAndKeepsCase() {
		List<ContactData> contacts = new ArrayList<ContactData>(Arrays.asList(contact("1", "a", "bells"),
				contact("2", "b", null), contact("3", "c", "Bells")));
		Collections.sort(contacts, new ContactData.RingtoneComparator());
		// The ringtone comparator puts "Bells" before "bells" and a null ringtone file last.
		assertEquals(Arrays.asList("c/Bells", "a/bells", "b/null"), names(contacts));
	}

	@Test
	public void contactAdapterAddsOneHeaderPerNewSection() {
		Activity activity = Robolectric.buildActivity(Activity.class).create().get();
		ContactArrayAdapter adapter = new ContactArrayAdapter(activity, new ArrayList<ContactData>(), null);
		// The defaults entry, added without a section, gets no header. Each new section inserts
		// one header before its first contact, so Alf shares header A with Anna.
		adapter.add(contact("MortRing#DefaultRingtone", "Defaults", null));
		adapter.add(contact("1", "Anna", null), "A");
		adapter.add(contact("2", "Alf", null), "A");
		adapter.add(contact("3", "Bert", null), "B");
		assertEquals(Arrays.asList("Defaults/null", "A/null", "Anna/null", "Alf/null", "B/null", "Bert/null"), names(adapter.items));
		assertEquals(Arrays.asList("A", "B"), Arrays.asList(adapter.getSections()));
		// Section B starts at position 4 and position 3 still belongs to section A. View type 2 is
		// the defaults entry, 0 a header and 1 a contact.
		assertEquals(4, adapter.getPositionForSection(1));
		assertEquals(0, adapter.getSectionForPosition(3));
		assertEquals(1, adapter.getSectionForPosition(4));
		assertEquals(2, adapter.getItemViewType(0));
		assertEquals(0, adapter.getItemViewType(1));
		assertEquals(1, adapter.getItemViewType(2));
		adapter.clear();
		// After clear the sections start over, so one contact gives a header at position 0 and two
		// rows in total.
		adapter.add(contact("1", "Anna", null), "A");
		assertEquals(2, adapter.getCount());
		assertEquals(0, adapter.getPositionForSection(0));
	}

	@Test
	public void checkboxAdapterKeepsOneEntryPerTextAndItsLastCheck() {
		Activity activity = Robolectric.buildActivity(Activity.class).create().get();
		CheckboxArrayAdapter adapter = new CheckboxArrayAdapter(activity, new ArrayList<String>(), null);
		adapter.add("Family", true);
		adapter.add("Work", true);
		// Adding Family a second time keeps one row but replaces its check with false, leaving
		// only Work checked.
		adapter.add("Family", false);
		assertEquals(2, adapter.getCount());
		assertEquals(Arrays.asList("Work"), adapter.getCheckedItems());
		adapter.getCheckedItems().clear();
		adapter.setCheckedItems(Arrays.asList("Family"));
		assertEquals(Arrays.asList("Family"), adapter.getCheckedItems());
		adapter.clear();
		adapter.add("Work", false);
		// clear removes both the items and their checks.
		assertTrue(adapter.getCheckedItems().isEmpty());
		assertFalse(adapter.items.contains("Family"));
	}
}
