/*
 * Shows the contact groups, plus a favorites pseudo-group, in a drag-sortable list where each row
 * can carry a ringtone, an SMS sound and a checked flag. readGroups fills the adapter from the
 * shared ContactsBean singleton: stored assignments come first, then favorites, then the remaining
 * groups. Each reorder, check-box click or dialog change calls saveGroupSettings, which writes
 * numbered keys to the default shared preferences. The apply button copies each checked group's
 * sounds onto its member contacts, leaving out contacts marked individual and contacts already
 * handled by an earlier checked group.
 */
package de.belsatix.mortring;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.ContentValues;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.NavUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Groups extends Activity {
	/**
	 * Constants for calling the sound picker intentions.
	 */
	protected final static int RESULT_RINGTONE = 1;
	/**
	 * Language independent URI for system ringtone database
	 */
	protected final static String SYSTEM_RINGTONE = "content://settings/system/ringtone";

	protected GroupArrayAdapter adapter;
	protected TouchListView listView;
	/**
	 * Shared singleton: readGroups and the apply listener read contacts and groups from it, and
	 * the apply listener changes its ContactData objects in place.
	 */
	protected ContactsBean contactsBean = ContactsBean.getInstance();
	protected Button applyNow;

	/**
	 * Count the valid assigments
	 */
	protected int validAssignments = 0;

	/**
	 * Clicked contact to edit
	 */
	protected ContactData selectedGroup = null;

	/**
	 * Listener of the move view
	 */
	private TouchListView.DropListener onDropListener = new TouchListView.DropListener() {
		@Override
		public void drop(int from, int to) {
			// Moves the row by removing it and reinserting it at `to`, then saves at once so the
			// stored settings match the list.
			ContactData item = adapter.getItem(from);
			adapter.remove(item);
			adapter.insert(item, to);
			adapter.notifyDataSetChanged();
			saveGroupSettings();
		};
	};

	/**
	 * Listener of the check boxes
	 */
	private OnClickListener checkBoxClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// save changes
			saveGroupSettings();
		}
	};

	/**
	 * Listener of the sound buttons for contact assignments
	 */
	private OnClickListener itemButtonClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// get contact and initiate ringtone selection
			selectedGroup = adapter.getClickedItem();
			// Any dialog already shown under the "dialog" tag is removed in the same transaction,
			// so only one contact dialog is open at a time; the back stack entry lets Back dismiss
			// it.
			FragmentTransaction ft = getFragmentManager()
					.beginTransaction();

			// Create and show the dialog.
			Fragment prev = getFragmentManager().findFragmentByTag("dialog");
			if (prev != null) {
				ft.remove(prev);
			}
			ft.addToBackStack(null);

			ContactInfoDialog newFragment = ContactInfoDialog.newInstance(
					selectedGroup, onContactDlgOk);
			newFragment.show(ft, "dialog");
		}
	};

	/**
	 * Listener when contact dialog is closed with the Ok button
	 */
	private ContactInfoDialog.OnClickInterface onContactDlgOk = new ContactInfoDialog.OnClickInterface() {
		// The dialog values are written only if the individual flag or a sound URI differs; a
		// change to file names alone, with equal URIs, is ignored.
		@Override
		public void onOkClick(ContactData contact, boolean individual,
				String ringtoneUri, String ringtoneFile, String smsSoundUri,
				String smsSoundFile) {
			// only if something changed
			if (contact.isIndividual() != individual
					|| (!checkEqual(contact.getRingtoneUri(), ringtoneUri))
					|| (!checkEqual(contact.getSmsSoundUri(), smsSoundUri))) {
				// update contact data
				contact.setRingtoneUri(ringtoneUri);
				contact.setRingtoneFile(ringtoneFile);
				contact.setSmsSoundUri(smsSoundUri);
				contact.setSmsSoundFile(smsSoundFile);

				// mark list item as modified
				if (contact.getRingtoneUri() == null
						&& contact.getSmsSoundUri() == null) {
					adapter.removeCheckedItem(contact);
				} else {
					adapter.addCheckedItem(contact);
				}
				adapter.notifyDataSetChanged();

				saveGroupSettings();
			}
		}
	};

	/**
	 * Listener for the apply now button.
	 */
	private OnClickListener applyNowListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// With no checked group there is nothing to apply, so only a notice is shown.
			int count = adapter.getCheckedItems().size();
			if (count == 0) {
				AlertDialog.Builder dlgAlert = new AlertDialog.Builder(
						Groups.this);
				dlgAlert.setMessage(R.string.noGroupRingtones);
				dlgAlert.setPositiveButton(android.R.string.ok, null);
				dlgAlert.setCancelable(true);
				dlgAlert.create().show();
				return;
			}

			// check every contact group
			List<ContactData> remainingContacts = new ArrayList<ContactData>(
					contactsBean.getAllContacts());
			// don't check individual contacts
			List<ContactData> individualContacts = new ArrayList<ContactData>();
			// Collected first and removed afterwards, because removing from remainingContacts
			// while iterating over it would throw.
			for (ContactData contact : remainingContacts) {
				if (contact.isIndividual()) {
					individualContacts.add(contact);
				}
			}
			// Individual contacts leave the candidate set, so no group overwrites their own
			// sounds.
			remainingContacts.removeAll(individualContacts);

			// assigned number of contacts
			int modified = 0;

			// loop through all checked contact entries
			for (ContactData group : adapter.getCheckedItems()) {
				List<ContactData> groupContacts;
				// The favorites pseudo-group is keyed by the localized favorites string, so its
				// members come from the bean's favorites list rather than the group map.
				if (group.getId().equals(getString(R.string.favorites))) {
					// read favorite contacts
					groupContacts = contactsBean.getContactsFavorites();
				} else {
					// read contacts of the group
					groupContacts = contactsBean.getContactsByGroup().get(
							group.getId());
				}

				// only assign those contacts not already assigned; a copy keeps the bean's lists
				groupContacts = new ArrayList<ContactData>(groupContacts);
				// Keeps only contacts still unassigned. For example, with checked groups A and B
				// both holding one contact, if A is visited first the contact gets A's sounds, and
				// after the removeAll below, B's pass skips it.
				groupContacts.retainAll(remainingContacts);
				for (ContactData contact : groupContacts) {
					boolean isModified = false;
					if (!checkEqual(contact.getRingtoneUri(),
							group.getRingtoneUri())) {
						// Only the ringtone goes to the contacts provider's custom_ringtone
						// column; the SMS sound is changed on the ContactData object alone.
						ContentValues values = new ContentValues();
						values.put("custom_ringtone", group.getRingtoneUri());
						getContentResolver()
								.update(ContactsContract.Contacts.CONTENT_URI, values,
										"_ID = ?",
										new String[] { String.valueOf(contact.id) });
						// update contact data
						contact.setRingtoneFile(group.getRingtoneFile());
						contact.setRingtoneUri(group.getRingtoneUri());
						isModified = true;
					}
					if (!checkEqual(contact.getSmsSoundUri(),
							group.getSmsSoundUri())) {
						// update contact data
						contact.setSmsSoundFile(group.getSmsSoundFile());
						contact.setSmsSoundUri(group.getSmsSoundUri());
						isModified = true;
					}
					// Counts contacts, not fields: a contact whose ringtone and SMS sound both
					// change adds one.
					if (isModified) {
						modified++;
					}
				}

				// remove all contacts owned by this group
				remainingContacts.removeAll(groupContacts);
			}

			// show a dialog with the number of assignments
			AlertDialog.Builder dlgAlert = new AlertDialog.Builder(Groups.this);
			// `modified` is passed to getString as its format argument, so String.format receives
			// a message that is already formatted.
			dlgAlert.setMessage(String.format(
					getString(R.string.groupRingtonesAssigned, modified)));
			dlgAlert.setPositiveButton(android.R.string.ok, null);
			dlgAlert.setCancelable(true);
			dlgAlert.create().show();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.groups);

		// The adapter starts empty; readGroups fills it once the views are wired.
		adapter = new GroupArrayAdapter(this, new ArrayList<ContactData>(),
				itemButtonClickListener, checkBoxClickListener);

		listView = (TouchListView) findViewById(R.id.list);
		// Drags start only from the grabber view inside each row.
		listView.setGrabberId(R.id.grabber);
		listView.setAdapter(adapter);
		listView.setDropListener(onDropListener);

		// Show the Up button in the action bar.
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setHomeButtonEnabled(true);

		applyNow = (Button) findViewById(R.id.applyNow);
		applyNow.setOnClickListener(applyNowListener);

		readGroups();
	}

	@Override
	public void onResume() {
		super.onResume();
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Reads all groups and favorites
	 */
	protected void readGroups() {
		// Contacts are loaded only when the bean holds none; the refresh menu item forces a
		// reload.
		if (contactsBean.getAllContacts().size() == 0) {
			contactsBean.readAllContacts(this);
		}
		adapter.clear();
		// Names of groups already added, so the favorites and sorted-group passes below add no
		// duplicate rows.
		HashSet<String> assigned = new HashSet<String>();
		String favorites = getString(R.string.favorites);
		validAssignments = 0;

		// read all assigned groups
		Set<ContactData> checkedItems = new HashSet<ContactData>();
		// Stored group assignments are re-read on every call, so the list reflects the latest
		// saved state.
		contactsBean.readAllGroupContacts(this);
		for (Map.Entry<String, ContactData> groupEntry : contactsBean
				.getGroupContacts().entrySet()) {
			String group = groupEntry.getKey();
			ContactData groupContact = groupEntry.getValue();

			// display only existing groups
			if (contactsBean.getAllGroups().contains(group)
					|| (group.equals(favorites) && contactsBean
							.getContactsFavorites().size() > 0)) {
				// A stored assignment is shown only while its group still exists, or, for
				// favorites, while at least one favorite exists; other stored entries get no row.
				adapter.add(groupContact);
				assigned.add(group);

				if (contactsBean.getCheckedGroupContacts().containsKey(group)) {
					// mark as checked
					checkedItems.add(groupContact);
				}
			}
		}

		// take over previous checks
		adapter.setCheckedItems(checkedItems);
		validAssignments = checkedItems.size();

		// Favorites is added after the stored assignments and, unlike ordinary groups, gets no
		// default sound file names.
		if (contactsBean.getContactsFavorites() != null
				&& contactsBean.getContactsFavorites().size() > 0
				&& !assigned.contains(favorites)) {
			// if favorites exists add this group, too
			ContactData groupContact = new ContactData();
			groupContact.setGroup(true);
			groupContact.setName(favorites);
			groupContact.setId(favorites);
			adapter.add(groupContact);
		}

		List<String> groups = contactsBean.getAllGroups();
		// Case-insensitive, so "family" sorts before "Friends", whereas plain String order would
		// put "Friends" first.
		Collections.sort(groups, String.CASE_INSENSITIVE_ORDER);
		for (String group : groups) {
			if (!assigned.contains(group)) {
				// add all other groups
				ContactData groupContact = new ContactData();
				groupContact.setGroup(true);
				groupContact.setName(group);
				groupContact.setId(group);
				// New rows get the default display names but no URIs, so they count as having no
				// sound until one is chosen.
				groupContact
						.setRingtoneFile(getString(R.string.defaultRingtone));
				groupContact.setSmsSoundFile(getString(R.string.defaultSmsSound));
				adapter.add(groupContact);
			}
		}
	}

	/**
	 * Save the name the group settings
	 */
	protected void saveGroupSettings() {
		// store the current settings
		SharedPreferences prefs = MainPreferences.getSharedPreferences(this);
		SharedPreferences.Editor editor = prefs.edit();
		// Entries are numbered from 1, checked groups first and then unchecked groups that have a
		// sound. For example, with A checked and B sounded but unchecked: group_name_1=A, checked
		// true; group_name_2=B, checked false.
		editor.putInt("group_ringtones", adapter.getItemsWithSound().size());
		int i = 1;

		// just store the checked groups
		for (ContactData group : adapter.getCheckedItems()) {
			editor.putString("group_name_" + i, group.getId());
			editor.putString("group_ringtone_" + i, group.getRingtoneUri());
			editor.putString("group_sms_" + i, group.getSmsSoundUri());
			editor.putBoolean("group_checked_" + i, true);
			i++;
		}

		// mark this ringtones as disabled
		Collection<ContactData> unchecked = adapter.getItemsWithSound();
		// Removing the checked groups leaves the groups that have a sound but are switched off.
		unchecked.removeAll(adapter.getCheckedItems());

		for (ContactData group : unchecked) {
			editor.putString("group_name_" + i, group.getId());
			editor.putString("group_ringtone_" + i, group.getRingtoneUri());
			editor.putString("group_sms_" + i, group.getSmsSoundUri());
			editor.putBoolean("group_checked_" + i, false);
			i++;
		}
		// apply writes asynchronously and does not report failure.
		editor.apply();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.main_actions, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem i) {
		switch (i.getItemId()) {
		case R.id.opt_refresh:
			// Unlike readGroups' lazy check, this always reloads contacts before rebuilding the
			// list.
			contactsBean.readAllContacts(this);
			readGroups();
			break;
		case android.R.id.home:
			NavUtils.navigateUpFromSameTask(this);
			break;
		default:
			// Unhandled items go to the superclass; handled ones return true below.
			return super.onOptionsItemSelected(i);
		}
		return true;
	}

	/**
	 * Test for object equality
	 */
	public static boolean checkEqual(Object val1, Object val2) {
		// Null-safe equality: two nulls are equal, null against non-null is false, and otherwise
		// equals decides.
		return val1 == val2 || (val1 != null && val1.equals(val2));
	}
}
