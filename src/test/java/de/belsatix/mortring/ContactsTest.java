package de.belsatix.mortring;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;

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
}
