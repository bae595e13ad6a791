/*
 * Displays the contacts held by the ContactsBean singleton, narrowed by drawer checkboxes and a
 * group list and ordered by name, by ringtone or by group. A tap opens ContactInfoDialog for one
 * contact. A long press starts a contextual action mode for multi-selection; editing several
 * contacts merges them into a synthetic "MortRing#selection" contact that shows the sounds they
 * share. When the dialog confirms, onContactDlgOk either sets the system default ringtone (for the
 * "MortRing#DefaultRingtone" entry) or writes the contact's ringtone to the contacts provider and
 * its flag and SMS sound to preferences. Filter and sort choices are persisted, and each change
 * rebuilds the list through showContacts.
 */
package de.belsatix.mortring;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.Configuration;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

/**
 * MortRing - Activity class for showing a contact list.
 */
public class Contacts extends Activity {

	/**
	 * Pseudo contact built in onCreate that showContacts always places first. It carries the
	 * system default ringtone and the stored default SMS sound, and its id routes edits to the
	 * default-sound branch of modifyContact.
	 */
	protected ContactData defRingContact;

	protected ListView list;
	protected ListView groupsList;

	protected DrawerLayout navDrawerLayout;
	protected ActionBarDrawerToggle drawerToggle;

	protected CharSequence drawerTitle;

	protected CharSequence title;

	protected View navDrawer;

	/**
	 * Holds the rows currently shown and the multi-selection list that the action mode and
	 * onOkClick work on.
	 */
	protected ContactArrayAdapter adapter;

	/**
	 * Set by onSortSelectedListener. Its concrete class also decides the section labels in
	 * showContacts and whether onOkClick rebuilds the list or only redraws it.
	 */
	protected Comparator<ContactData> comparator;

	/**
	 * True only for sort position 2; it switches showContacts to the grouped branch, where one
	 * contact can appear under several section headings.
	 */
	protected boolean contactGroups;
	protected Spinner sorting;
	protected CheckBox withPhone;
	protected CheckBox withRingtone;
	
	/**
	 * Non-null while the contextual bar is open; itemClickListener uses it to choose between
	 * toggling a selection and opening the dialog.
	 */
	protected ActionMode actionMode = null;
	
	/**
	 * Checkbox list in the drawer; its checked entries form the group filter read by showContacts.
	 */
	protected CheckboxArrayAdapter groupsAdapter;
	
	protected final static int RESULT_RINGTONE = 1;
	
	/**
	 * onCreate reads contacts only when this bean's list is empty, so contacts already loaded into
	 * it are reused instead of read again.
	 */
	protected ContactsBean contactsBean = ContactsBean.getInstance();

	/**
	 * Given to CheckboxArrayAdapter so that checking or unchecking a group rebuilds the contact
	 * list with the new filter.
	 */
	private OnClickListener groupClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			showContacts();
		}
	};
	// Click on the filter criteria.
	private OnClickListener onFilterCheckboxClickListener = new OnClickListener() {
		@Override
		public void onClick(View arg0) {
			// Both checkbox states are saved before the rebuild so that onCreate can restore them;
			// the defaults there are true for withPhone and false for withRingtone.
			SharedPreferences prefs = MainPreferences.getSharedPreferences(Contacts.this);
			Editor edit = prefs.edit();
			edit.putBoolean("withPhone", withPhone.isChecked()); //$NON-NLS-1$
			edit.putBoolean("withRingtone", withRingtone.isChecked()); //$NON-NLS-1$
			edit.commit();

			showContacts();
		}
	};
	// Click on the sorting criteria.
	private OnItemSelectedListener onSortSelectedListener = new OnItemSelectedListener() {
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
			SharedPreferences prefs = MainPreferences.getSharedPreferences(Contacts.this);
			Editor edit = prefs.edit();
			edit.putInt("sorting", pos); //$NON-NLS-1$
			edit.commit();
			// Spinner positions map to orders: 0 by name, 1 by ringtone, 2 grouped by name. Under
			// ringtone sort the ringtone text is hidden because showContacts uses the ringtone
			// file as the section label. Any other position leaves comparator and contactGroups
			// unchanged.
			switch (pos) {
			case 0: // NameComparator
				contactGroups = false;
				comparator = new ContactData.NameComparator();
				adapter.setShowRingtones(true);
				break;
			case 1: // Ringtone
				contactGroups = false;
				comparator = new ContactData.RingtoneComparator();
				adapter.setShowRingtones(false);
				break;
			case 2: // Groups
				contactGroups = true;
				comparator = new ContactData.NameComparator();
				adapter.setShowRingtones(true);
				break;
			}
			showContacts();
		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0) {
		}
	};

	private ActionMode.Callback actionModeCallback = new ActionMode.Callback() {

		// Called when the action mode is created; startActionMode() was
		// called
		@Override
		public boolean onCreateActionMode(ActionMode mode, Menu menu) {
			// Inflate a menu resource providing context menu items
			MenuInflater inflater = mode.getMenuInflater();
			inflater.inflate(R.menu.contact_context, menu);
			return true;
		}

		// Called each time the action mode is shown. Always called after
		// onCreateActionMode, but
		// may be called multiple times if the mode is invalidated.
		@Override
		public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
			// Modify Menu if required
			return false; // Return false if nothing is done
		}

		// Called when the user selects a contextual menu item
		@Override
		public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
			boolean handled = true;

			// opt_edit is the only handled item. With no selection it just closes the bar; with
			// one contact it edits that contact directly; with several it builds a merged contact.
			if (item.getItemId() == R.id.opt_edit) {
				List<ContactData> selectedItems = adapter.getSelectedItems();
				if (selectedItems.size() == 0) {
					mode.finish(); // Action picked, so close the CAB
				} else if (selectedItems.size() == 1) {
					ContactData contact = selectedItems.get(0);
					showContactDialog(contact);
				} else {
					// onOkClick recognises this id and applies the dialog result to every selected
					// contact instead of to this object.
					ContactData contact = new ContactData();
					contact.setId("MortRing#selection");
					contact.setName(getString(R.string.selectedContacts));
					boolean first = true;
					boolean multiRing = false;
					boolean multiSms = false;
					// The first contact seeds the values and each later one is compared with them.
					// A differing URI becomes the "nochange" marker, and the individual flag is
					// ANDed. Example: ringtones A, A, B with one shared SMS sound S give ringtone
					// "nochange" and SMS sound S.
					for (ContactData selContact : selectedItems) {
						if (first) {
							contact.setRingtoneUri(selContact.getRingtoneUri());
							contact.setRingtoneFile(selContact.getRingtoneFile());
							contact.setSmsSoundUri(selContact.getSmsSoundUri());
							contact.setSmsSoundFile(selContact.getSmsSoundFile());
							contact.setIndividual(selContact.isIndividual());
							first = false;
						} else {
							contact.setIndividual(contact.isIndividual() && selContact.isIndividual());
							if (!checkEqual(contact.getRingtoneUri(), selContact.getRingtoneUri())) {
								contact.setRingtoneUri("nochange");
								contact.setRingtoneFile(getString(R.string.noChange));
								multiRing = true;
							}
							if (!checkEqual(contact.getSmsSoundUri(), selContact.getSmsSoundUri())) {
								contact.setSmsSoundUri("nochange");
								contact.setSmsSoundFile(getString(R.string.noChange));
								multiSms = true;
							}
							// Once both sounds differ and the flag is false, no later contact can
							// change the result, so the loop stops early.
							if (multiRing && multiSms && !contact.isIndividual())
								break; // Nothing in common left, stop comparing.
						}
					}
					// Starred here marks that every selected contact was individual; onOkClick
					// reads it to decide whether to apply the individual flag.
					if (contact.isIndividual())
						contact.setStarred(true);
					showContactDialog(contact);
				}
			} else
				handled = false;
			return handled;
		}

		// Called when the user exits the action mode
		@Override
		public void onDestroyActionMode(ActionMode mode) {
			// Ending the action mode replaces the selection with a new empty list. A caller that
			// still needs the old selection keeps its own reference, as onOkClick does.
			adapter.setSelectedItems(new ArrayList<ContactData>());
			// Redraws the rows without selection highlighting.
			adapter.notifyDataSetChanged();
			// Cleared so that the next tap opens the dialog and toggleItemSelection starts a fresh
			// action mode.
			actionMode = null;
		}
	};
	// Click on a contact.
	private OnItemClickListener itemClickListener = new OnItemClickListener() {
		public void onItemClick(AdapterView<?> a, View v, int position, long id) {
			ContactData selectedContact = (ContactData) a.getItemAtPosition(position);
			// Rows whose contact has a null id are neither selectable nor editable; group rows are
			// not opened by a plain tap.
			if (selectedContact.getId() != null) {
				if (actionMode != null) {
					toggleItemSelection(selectedContact);
				} else { // Open edit dialog
					if (!selectedContact.isGroup())
						showContactDialog(selectedContact);
				}
			}
		}
	};
	// Long click on a contact.
	private OnItemLongClickListener itemLongClickListener = new OnItemLongClickListener() {
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
			ContactData item = adapter.getItem(position);

			// toggleItemSelection returns false for a null-id row, so such a long press is
			// reported as not consumed.
			return toggleItemSelection(item);
		}
	};
	// OK clicked in contact dialog
	private ContactInfoDialog.OnClickInterface onContactDlgOk = new ContactInfoDialog.OnClickInterface() {
		public void onOkClick(ContactData contact, boolean individual, String ringtoneUri, String ringtoneFile,
				String smsSoundUri, String smsSoundFile) {
			// Read before actionMode.finish() below, because the merged-selection loop further
			// down still needs these contacts.
			List<ContactData> selectedItems = adapter.getSelectedItems();
			if (actionMode != null)
				actionMode.finish();
			// Nothing is written unless the flag or either URI changed. Example: the same flag,
			// ringtone and SMS sound lead to no write, no dialog and no refresh.
			if (contact.isIndividual() != individual || !checkEqual(contact.getRingtoneUri(), ringtoneUri)
					|| !checkEqual(contact.getSmsSoundUri(), smsSoundUri)) {
				boolean applyIndividual = true;
				// The default entry never takes the individual flag.
				if (contact.getId().equals("MortRing#DefaultRingtone")) {
					applyIndividual = false;
				}
				if (contact.getId().equals("MortRing#selection")) {
					// For a selection, the flag is applied if the dialog enabled it, if every
					// selected contact was individual (starred marker), or if the merged sounds
					// are both null; otherwise each contact keeps its own flag.
					if (individual || contact.isStarred() || (contact.getRingtoneUri() == null && contact.getSmsSoundUri() == null)) {
						applyIndividual = true;
					}
					else {
						applyIndividual = false;
					}
				}
				if (contact.getId().equals("MortRing#selection")) {
					// Collects whether any contact fell back to group sounds. showDialogs is false
					// inside the loop, so one message is shown after it rather than one per
					// contact. modifyContact is evaluated before the OR, so every contact is
					// modified.
					boolean reset = false;
					// A sound left at "nochange" keeps each contact's own.
					boolean keepRing = "nochange".equals(ringtoneUri);
					boolean keepSms = "nochange".equals(smsSoundUri);
					for (ContactData selContact : selectedItems) {
						if (modifyContact(selContact, individual, applyIndividual,
								keepRing ? selContact.getRingtoneUri() : ringtoneUri, keepRing ? selContact.getRingtoneFile() : ringtoneFile,
								keepSms ? selContact.getSmsSoundUri() : smsSoundUri, keepSms ? selContact.getSmsSoundFile() : smsSoundFile, false) || reset)
							reset = true;
					}
					if (reset) {
						showResetToDefaultsMessage();
					}
					SharedPreferences prefs = MainPreferences.getSharedPreferences(Contacts.this);
					// Offers SMS handling only while the handleSms preference is off.
					if (smsSoundUri != null && !prefs.getBoolean("handleSms", false))
					{
						showSmsSoundInformation();
					}
				} else {
					modifyContact(contact, individual, applyIndividual, ringtoneUri, ringtoneFile, smsSoundUri, smsSoundFile, true);
				}
				// Under ringtone sort the changed sound is both the sort key and the section
				// label, so the list is rebuilt; other orders only need a redraw.
				if (comparator instanceof ContactData.RingtoneComparator)
					showContacts();
				else
					adapter.notifyDataSetChanged();
			}
		}
		
		// Writes the new values into the in-memory contact, then persists them. Returns true only
		// when showDialogs is false and searchCurrentSounds reported a match, letting the batch
		// caller show one message.
		protected boolean modifyContact(ContactData contact, boolean individual, boolean applyIndividual, String ringtoneUri,
				String ringtoneFile, String smsSoundUri, String smsSoundFile, boolean showDialogs) {
			boolean resetToDefault = false;
			if (applyIndividual)
				contact.setIndividual(individual);
			contact.setRingtoneUri(ringtoneUri);
			contact.setRingtoneFile(ringtoneFile);
			contact.setSmsSoundUri(smsSoundUri);
			contact.setSmsSoundFile(smsSoundFile);
			// The default entry changes the system ringtone through RingtoneManager, where null
			// clears it. Its SMS sound goes to "smsSoundDefault", with null stored as an empty
			// string; onCreate parses that empty string to a URI of length zero and labels it
			// noSound.
			if (contact.getId().equals("MortRing#DefaultRingtone")) {
				if (ringtoneUri != null)
					RingtoneManager.setActualDefaultRingtoneUri(Contacts.this, RingtoneManager.TYPE_RINGTONE,
							Uri.parse(ringtoneUri));
				else
					RingtoneManager.setActualDefaultRingtoneUri(Contacts.this, RingtoneManager.TYPE_RINGTONE, null);
				SharedPreferences prefs = MainPreferences.getSharedPreferences(Contacts.this);
				SharedPreferences.Editor edit = prefs.edit();

				edit.putString("smsSoundDefault", smsSoundUri == null ? "" : smsSoundUri);
				edit.commit();

				adapter.notifyDataSetChanged();
			} else {
				SharedPreferences prefs = MainPreferences.getSharedPreferences(Contacts.this);
				applyContactChanges(contact, individual, ringtoneUri, smsSoundUri, prefs);
				// Only when the flag was applied, the contact is no longer individual and it
				// belongs to a group or favorites is searchCurrentSounds asked; a true result
				// triggers the group-sounds message or the returned flag.
				if (!contact.isIndividual() && applyIndividual && (contact.getGroups().size() > 0 || contact.isStarred())) {
					if (contactsBean.searchCurrentSounds(Contacts.this, contact, false)) {
						if (showDialogs) {
							showResetToDefaultsMessage();
						}
						else {
							resetToDefault = true;
						}
					}
				}
				if (showDialogs && contact.getSmsSoundUri() != null && !prefs.getBoolean("handleSms", false))
				{
					showSmsSoundInformation();
				}
			}
			return resetToDefault;
		}

		// Both buttons store handleSms and call invalidateOptionsMenu so that onCreateOptionsMenu
		// re-reads the checkbox; cancelling writes nothing.
		protected void showSmsSoundInformation() {
			AlertDialog.Builder dlgAlert  = new AlertDialog.Builder(Contacts.this);		
			dlgAlert.setMessage(R.string.enableSMSInfo);
			dlgAlert.setPositiveButton(R.string.enable, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					SharedPreferences prefs = MainPreferences.getSharedPreferences(Contacts.this);
					SharedPreferences.Editor edit = prefs.edit();
					edit.putBoolean("handleSms", true);
					edit.commit();
					invalidateOptionsMenu();
				} 
			});
			dlgAlert.setNegativeButton(R.string.ignore, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					SharedPreferences prefs = MainPreferences.getSharedPreferences(Contacts.this);
					SharedPreferences.Editor edit = prefs.edit();
					edit.putBoolean("handleSms", false);
					edit.commit();
					invalidateOptionsMenu();
				} 
			});
			dlgAlert.setCancelable(true);
			dlgAlert.create().show();
		}
		
		protected void showResetToDefaultsMessage()
		{
			AlertDialog.Builder dlgAlert  = new AlertDialog.Builder(Contacts.this);		
			dlgAlert.setMessage(R.string.groupSounds);
			dlgAlert.setPositiveButton(android.R.string.ok, null);
			dlgAlert.setCancelable(true);
			dlgAlert.create().show();
		}

		// The flag and SMS sound are keyed by display name ("ind_" and "sms_" plus the name), not
		// by id. A false flag removes the key, and a null SMS sound is stored as an empty string.
		// The ringtone goes to CUSTOM_RINGTONE of the contacts row whose _ID matches, where null
		// stores no custom ringtone.
		protected void applyContactChanges(ContactData contact, boolean individual, String ringtoneUri, String smsSoundUri,
				SharedPreferences prefs) {
			Editor edit = prefs.edit();
			if (individual)
				edit.putBoolean("ind_" + contact.getName(), individual);
			else
				edit.remove("ind_" + contact.getName());
			edit.putString("sms_" + contact.getName(), smsSoundUri == null ? "" : smsSoundUri);
			edit.commit();

			ContentValues values = new ContentValues();
			values.put(ContactsContract.Contacts.CUSTOM_RINGTONE, ringtoneUri);
			getContentResolver().update(ContactsContract.Contacts.CONTENT_URI, values,
					"_ID = ?", new String[] { contact.id });
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contacts);

		// Both titles start equal; the drawer callbacks swap the action bar title between them.
		title = drawerTitle = getTitle();

		navDrawerLayout = (DrawerLayout) findViewById(R.id.navdrawerLayout);
		navDrawer = findViewById(R.id.navdrawer);

		drawerToggle = new ActionBarDrawerToggle(this, navDrawerLayout, R.drawable.ic_drawer, R.string.drawer_open,
				R.string.drawer_close) {
			/** Called when a drawer has settled in a completely closed state. */
			@Override
			public void onDrawerClosed(View view) {
				super.onDrawerClosed(view);
				getActionBar().setTitle(title);
				invalidateOptionsMenu();
			}

			/** Called when a drawer has settled in a completely open state. */
			@Override
			public void onDrawerOpened(View drawerView) {
				super.onDrawerOpened(drawerView);
				getActionBar().setTitle(drawerTitle);
				invalidateOptionsMenu();
			}
		};
		// Set the drawer toggle as the DrawerListener
		navDrawerLayout.setDrawerListener(drawerToggle);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setHomeButtonEnabled(true);

		// Restores filters and sort order with defaults: withPhone true, withRingtone false,
		// sorting position 0.
		SharedPreferences prefs = MainPreferences.getSharedPreferences(this);

		withPhone = (CheckBox) findViewById(R.id.withPhone);
		withPhone.setOnClickListener(onFilterCheckboxClickListener);
		withPhone.setChecked(prefs.getBoolean("withPhone", true)); //$NON-NLS-1$
		withRingtone = (CheckBox) findViewById(R.id.withRingtone);
		withRingtone.setOnClickListener(onFilterCheckboxClickListener);
		withRingtone.setChecked(prefs.getBoolean("withRingtone", false)); //$NON-NLS-1$
		sorting = (Spinner) findViewById(R.id.sorting);
		sorting.setOnItemSelectedListener(onSortSelectedListener);
		sorting.setSelection(prefs.getInt("sorting", 0)); //$NON-NLS-1$

		groupsList = (ListView) findViewById(R.id.groups);
		groupsAdapter = new CheckboxArrayAdapter(this, new ArrayList<String>(), groupClickListener);
		groupsList.setAdapter(groupsAdapter);
		
		list = (ListView) findViewById(android.R.id.list);
		adapter = new ContactArrayAdapter(this, new ArrayList<ContactData>(), null);
		list.setAdapter(adapter);
		list.setOnItemClickListener(itemClickListener);
		list.setOnItemLongClickListener(itemLongClickListener);

		// Name order is the starting order for the first showContacts call; the sort listener may
		// replace it.
		comparator = new ContactData.NameComparator();

		Uri defaultRingtone = RingtoneManager.getActualDefaultRingtoneUri(getApplicationContext(),
				RingtoneManager.TYPE_RINGTONE);
		Uri defaultSmsSound = RingtoneManager.getActualDefaultRingtoneUri(getApplicationContext(),
				RingtoneManager.TYPE_NOTIFICATION);
		// A stored SMS default overrides the system notification sound, even when the stored value
		// is an empty string.
		if (prefs.getString("smsSoundDefault", null) != null)
			defaultSmsSound = Uri.parse(prefs.getString("smsSoundDefault", null));

		defRingContact = new ContactData();
		defRingContact.setName(getString(R.string.defaults));
		if (defaultRingtone != null) {
			defRingContact.setRingtoneUri(defaultRingtone.toString());
			defRingContact.setRingtoneFile(contactsBean.getTitleFromURI(this, defaultRingtone, true));
		} else {
			defRingContact.setRingtoneUri(null);
			defRingContact.setRingtoneFile(getString(R.string.noRingtone));
		}
		if (defaultSmsSound != null) {
			defRingContact.setSmsSoundUri(defaultSmsSound.toString());
			if (defRingContact.getSmsSoundUri().length() == 0)
				defRingContact.setSmsSoundFile(getString(R.string.noSound)); //$NON-NLS-1$
			else
				defRingContact.setSmsSoundFile(contactsBean.getTitleFromURI(this, defaultSmsSound, true));
		} else {
			defRingContact.setSmsSoundUri(null);
			defRingContact.setSmsSoundFile(getString(R.string.defaultNotificationSound)); //$NON-NLS-1$
		}
		// The id is what onOkClick and modifyContact compare to route edits of this entry.
		defRingContact.setId("MortRing#DefaultRingtone");

		// Read the contacts.
		if (contactsBean.getAllContacts().size() == 0)
			readAllContacts();

		showContacts();
	}

	@SuppressLint("InlinedApi")
	protected void readAllContacts()
	{
		contactsBean.readAllContacts(this);
	}
	
	/**
	 * Rebuilds the drawer group list first, then refills the contact adapter from the bean
	 * according to filters, sort order and grouping.
	 */
	protected void showContacts() {
		// Show groups
		List<String> groups = contactsBean.getAllGroups();
		// Sorts the list returned by getAllGroups in place, ignoring case, so both the drawer and
		// the grouped sections use that order.
		Collections.sort(groups, String.CASE_INSENSITIVE_ORDER);

		// Checked entries are saved, the list is refilled with every entry checked, and only saved
		// entries that still exist are restored. Example: if only "Work" was checked and that
		// group is gone, nothing survives, so all stay checked and no filter applies.
		if (groups.size() != 0 || contactsBean.getContactsFavorites().size() != 0) {
			findViewById(R.id.groupSeparator).setVisibility(View.VISIBLE);
			groupsList.setVisibility(View.VISIBLE);
			Collection<String> checkedItems = groupsAdapter.getCheckedItems();
			groupsAdapter.clear();
			Set<String> tmpGroups = new HashSet<String>(groups);
			// Entry order is "no group", then favorites, then the sorted groups; each of the first
			// two appears only when it has contacts.
			if (contactsBean.getContactsWithoutGroup().size() != 0) {
				groupsAdapter.add(getString(R.string.noGroup), true);
				tmpGroups.add(getString(R.string.noGroup));
			}
			if (contactsBean.getContactsFavorites().size() != 0) {
				groupsAdapter.add(getString(R.string.favorites), true);
				tmpGroups.add(getString(R.string.favorites));
			}
			for (String group : groups)
				groupsAdapter.add(group, true);
			checkedItems.retainAll(tmpGroups);
			if (checkedItems.size() > 0)
				groupsAdapter.setCheckedItems(checkedItems);
		} else {
			groupsAdapter.clear();
			findViewById(R.id.groupSeparator).setVisibility(View.GONE);
			groupsList.setVisibility(View.GONE);
		}

		Collection<String> selectedGroups = groupsAdapter.getCheckedItems();
		// No checked entry, or every entry of the group list checked, means no filtering. A
		// null selectedGroups turns off group filtering in checkGroups and in the grouped branch.
		if (selectedGroups.size() == 0 || selectedGroups.size() == groupsAdapter.getCount())
			selectedGroups = null;
		
		adapter.clear();
		list.setFastScrollEnabled(false);

		// The default entry is added before filtering, so it is shown under every filter and
		// order.
		adapter.add(defRingContact);

		// The flat branch sorts the bean's master list in place. The ringtone filter keeps only
		// individual contacts, the phone filter only contacts with a phone, and checkGroups
		// applies the group filter. Labels are the first letter under name order (for example
		// "Anna" gives "A") or the ringtone file name, falling back to defaultRingtone, under
		// ringtone order.
		if (!contactGroups) {
			Collections.sort(contactsBean.getAllContacts(), comparator);
			for (ContactData contact : contactsBean.getAllContacts()) {
				if (!(withRingtone.isChecked() && !contact.isIndividual()) // CheckBox
																			// "Only
																			// individual
																			// ringtones"?
						&& !(withPhone.isChecked() && !contact.isHasPhone()) // CheckBox
																				// "Only
																				// dialable
																				// numbers"?
						&& checkGroups(contact, selectedGroups)) {
					if (comparator instanceof ContactData.NameComparator)
						adapter.add(contact, contact.getName().substring(0, 1));
					else if (comparator instanceof ContactData.RingtoneComparator) {
						if (contact.getRingtoneFile() == null)
							adapter.add(contact, getString(R.string.defaultRingtone));
						else
							adapter.add(contact, contact.getRingtoneFile());
					}
				}
			}
		} else {
			// In the grouped branch the ringtone filter drops contacts whose URI is null or
			// SYSTEM_RINGTONE, unlike the individual-flag test of the flat branch. The group
			// filter is applied per section, so a contact in two selected groups is listed twice.
			if (contactsBean.getContactsWithoutGroup() != null && contactsBean.getContactsWithoutGroup().size() > 0 && (selectedGroups == null ||
					selectedGroups.contains(getString(R.string.noGroup)))) {
				Collections.sort(contactsBean.getContactsWithoutGroup(), comparator);
				String label = getString(R.string.noGroup);
				for (ContactData contact : contactsBean.getContactsWithoutGroup()) {
					if (!(withRingtone.isChecked() && (contact.getRingtoneUri() == null || contact.getRingtoneUri().equals(ContactsBean.SYSTEM_RINGTONE))) // CheckBox
																														// "Only
																														// individual
																														// ringtones"?
							&& !(withPhone.isChecked() && !contact.isHasPhone()) // CheckBox
																					// "Only
																					// dialable
																					// numbers"?
							&& !(withRingtone.isChecked() && (contact.getRingtoneUri() == null || contact.getRingtoneUri().equals(ContactsBean.SYSTEM_RINGTONE))) // CheckBox
																														// "Only
																														// individual
																														// ringtones"?
							&& !(withPhone.isChecked() && !contact.isHasPhone())) // CheckBox
																					// "Only
																					// dialable
																					// numbers"?
						adapter.add(contact, label);
				}
			}
			if (contactsBean.getContactsFavorites() != null && contactsBean.getContactsFavorites().size() > 0 && (selectedGroups == null ||
					selectedGroups.contains(getString(R.string.favorites)))) {
				String label = getString(R.string.favorites);
				for (ContactData contact : contactsBean.getContactsFavorites()) {
					if (!(withRingtone.isChecked() && (contact.getRingtoneUri() == null || contact.getRingtoneUri().equals(ContactsBean.SYSTEM_RINGTONE))) // CheckBox
																														// "Only
																														// individual
																														// ringtones"?
							&& !(withPhone.isChecked() && !contact.isHasPhone())) // CheckBox
																					// "Only
																					// dialable
																					// numbers"?
						adapter.add(contact, label);
				}
			}
	
			for (String group : groups) {
				if (selectedGroups == null || selectedGroups.contains(group)) {
					// Each group's list from getContactsByGroup is sorted in place before its
					// section is added.
					List<ContactData> contacts = contactsBean.getContactsByGroup().get(group);
					Collections.sort(contacts, comparator);
					for (ContactData contact : contacts) {
						if (!(withRingtone.isChecked() && (contact.getRingtoneUri() == null || contact.getRingtoneUri().equals(ContactsBean.SYSTEM_RINGTONE))) // CheckBox
																														// "Only
																														// individual
																														// ringtones"?
								&& !(withPhone.isChecked() && !contact.isHasPhone())) // CheckBox
																						// "Only
																						// dialable
																						// numbers"?
							adapter.add(contact, group);
					}
				}
			}
		}
		adapter.notifyDataSetChanged();
		list.setFastScrollEnabled(true);
	}


	/**
	 * A null selection always passes. Otherwise a contact passes if it has no groups, is not
	 * starred and "no group" is checked; or it is starred and favorites is checked; or at least
	 * one of its groups is checked. Example: groups [Work, Family] with {Family} checked leaves
	 * [Family] and passes. The copy keeps retainAll from altering the contact's own list.
	 */
	private boolean checkGroups(ContactData contact, Collection<String> selectedGroups) {
		boolean result = true;
		if (selectedGroups != null) {
			List<String> groups = new ArrayList<String>(contact.getGroups());
			if (!((groups == null || groups.size() == 0) && !contact.isStarred() && selectedGroups.contains(getString(R.string.noGroup))) &&
					!(contact.isStarred() && selectedGroups.contains(getString(R.string.favorites))))
			{
				groups.retainAll(selectedGroups);
				if (groups.size() <= 0)
					result = false;
			}
		}
		return result;
	}
	
	/**
	 * Null-id items return false and change nothing. Removing the last selected item closes the
	 * action mode, and adding the first one starts it.
	 */
	protected boolean toggleItemSelection(ContactData item) {
		boolean result = true;
		if (item.getId() == null)
			result = false;
		else {
			List<ContactData> selectedItems = adapter.getSelectedItems();
			if (selectedItems.contains(item)) {
				selectedItems.remove(item);
				if (selectedItems.size() == 0 && actionMode != null)
					actionMode.finish();
			} else {
				selectedItems.add(item);
				if (selectedItems.size() == 1)
					actionMode = startActionMode(actionModeCallback);
			}
			adapter.notifyDataSetChanged();
		}
		return result;
	}
	
	/**
	 * Removes any earlier "dialog" fragment in the same transaction that shows the new one, so
	 * this method never stacks two such dialogs.
	 */
	protected void showContactDialog(ContactData contact) {
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		Fragment prev = getFragmentManager().findFragmentByTag("dialog");
		if (prev != null) {
			ft.remove(prev);
		}
		ft.addToBackStack(null);
		ContactInfoDialog newInstance = ContactInfoDialog.newInstance(contact, onContactDlgOk);
		newInstance.show(ft, "dialog");
	}

	/**
	 * Returns a LinkedHashMap in descending order of value, since the comparison is negated;
	 * insertion order preserves the sort. Example: {a=1, b=3, c=2} yields b, c, a. A null value
	 * makes compareTo fail.
	 */
	public static <K extends Comparable, V extends Comparable> Map<K, V> sortByValues(final Map<K, V> map) {
		List<Entry<K, V>> entries = new LinkedList<Entry<K, V>>(map.entrySet());
		Collections.sort(entries, new Comparator<Entry<K, V>>() {
			@Override
			public int compare(Entry<K, V> o1, Entry<K, V> o2) {
				return -(o1.getValue()).compareTo(o2.getValue());
			}
		});

		Map<K, V> sortedMap = new LinkedHashMap<K, V>();
		for (Entry<K, V> entry : entries) {
			sortedMap.put(entry.getKey(), entry.getValue());
		}
		return sortedMap;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Hides the groups and SMS items while the drawer is open; the drawer callbacks invalidate
		// the menu so this runs again on each change.
		boolean drawerOpen = navDrawerLayout.isDrawerOpen(navDrawer);
		menu.findItem(R.id.opt_groups).setVisible(!drawerOpen);
		menu.findItem(R.id.opt_sms).setVisible(!drawerOpen);
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Sync the toggle state after onRestoreInstanceState has occurred.
		drawerToggle.syncState();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		drawerToggle.onConfigurationChanged(newConfig);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.main_actions, menu);
		SharedPreferences prefs = MainPreferences.getSharedPreferences(this);
		MenuItem smsOption = menu.findItem(R.id.opt_sms);
		// The SMS item's check mark is restored from handleSms each time the menu is built.
		smsOption.setChecked(prefs.getBoolean("handleSms", false));
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onResume() {
		// Only redraws the rows; contacts are not re-read here.
		super.onResume();
		// Refresh the list.
		if (adapter != null)
			adapter.notifyDataSetChanged();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		// The drawer toggle gets the home button first; other items are handled only if it
		// declines.
		if (!drawerToggle.onOptionsItemSelected(item)) {
			switch (item.getItemId()) {
			case R.id.opt_refresh:
				// Re-reads every contact into the bean before rebuilding, unlike onCreate, which
				// reads only when the bean is empty.
				readAllContacts();
				showContacts();
				break;
			case R.id.opt_groups:
				// The Groups screen opens only if favorites or groups exist; otherwise a message
				// is shown.
				if (contactsBean.getContactsFavorites().size() == 0 && contactsBean.getContactsByGroup().size() == 0) {
					AlertDialog.Builder dlgAlert  = new AlertDialog.Builder(this);		
					dlgAlert.setMessage(R.string.noGroupsAssigned);
					dlgAlert.setPositiveButton(android.R.string.ok, null);
					dlgAlert.setCancelable(true);
					dlgAlert.create().show();
				}
				else
				{
					Intent intent = new Intent(this, Groups.class);
					startActivity(intent);
					break;
				}
				break;
			case R.id.opt_sms:
				// The checkable item does not toggle itself, so it is flipped here and the new
				// state saved to handleSms; turning it on also shows the info message.
				item.setChecked(!item.isChecked());
				if (item.isChecked())
				{
					AlertDialog.Builder dlgAlert  = new AlertDialog.Builder(this);		
					dlgAlert.setMessage(R.string.enableSMSInfo);
					dlgAlert.setPositiveButton(android.R.string.ok, null);
					dlgAlert.setCancelable(true);
					dlgAlert.create().show();
				}
				SharedPreferences prefs = MainPreferences.getSharedPreferences(this);
				SharedPreferences.Editor edit = prefs.edit();
				edit.putBoolean("handleSms", item.isChecked());
				edit.commit();
				break;
			default:
				handled = super.onOptionsItemSelected(item);
			}
		}
		return handled;
	}

	/**
	 * Null-safe equality: two nulls are equal, while null against "x" is not.
	 */
	public static boolean checkEqual(Object a, Object b) {
		return a == b || (a != null && a.equals(b));
	}
}
