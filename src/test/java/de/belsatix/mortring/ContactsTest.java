package de.belsatix.mortring;

import static org.junit.Assert.assertEquals;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.TextView;

import host.Phone;

import org.junit.Test;

import java.util.Arrays;

public class ContactsTest extends AppTest {
	@Test
	public void startShowsDefaultsThenContactsUnderLetters() {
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
		Contacts contacts = start(Contacts.class);
		child(contacts, android.R.id.list, 2).performLongClick();
		child(contacts, android.R.id.list, 4).performLongClick();
		ContactData anna = contacts.adapter.getItem(2);
		ContactData bert = contacts.adapter.getItem(4);
		assertEquals(Arrays.asList(anna, bert), contacts.adapter.getSelectedItems());

		contacts.actionMode.getMenu().performIdentifierAction(R.id.opt_edit, 0);
		assertEquals("(no change)", ((TextView) contactDialog(contacts).findViewById(R.id.ringtone)).getText().toString());
		String chimes = "content://media/internal/audio/media/2";
		pick(contacts, R.id.ringtoneArea, chimes);
		ok(contacts);

		for (ContactData contact : Arrays.asList(anna, bert)) {
			assertEquals(chimes, contact.getRingtoneUri());
			assertEquals("Chimes", contact.getRingtoneFile());
			assertTrue(contact.isIndividual());
			assertEquals(chimes, Phone.customRingtone(contact.getId()));
		}
		assertTrue(contacts.adapter.getSelectedItems().isEmpty());
		assertNull(contacts.actionMode);
	}
}
