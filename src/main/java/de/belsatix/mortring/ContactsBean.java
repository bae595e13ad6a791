/*
 * Keeps one shared in-memory copy of the device's contacts, their visible contact groups, and the
 * ringtone and SMS sound for each, built from the Android contacts provider and the app's shared
 * preferences. readAllContacts first reloads the per-group sound settings. It then splits the
 * provider groups into visible and hidden ones and passes each contact row to createContactData,
 * which fills the group and favorites collections as it goes. A static ReentrantLock is held by
 * each method that replaces these collections, and because it is reentrant, readAllContacts can
 * call readAllGroupContacts while holding it. Resolved sound titles are cached per URI across
 * reads.
 */
package de.belsatix.mortring;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class ContactsBean {
	/**
	 * URI of the system default ringtone; getTitleFromURI returns null for it unless a default
	 * title is requested.
	 */
	public static final String SYSTEM_RINGTONE = "content://settings/system/ringtone";

	private static ContactsBean instance = null;
	/**
	 * Held by the methods that swap the collections below; the getters return the fields without
	 * taking it.
	 */
	public static Lock lock = new ReentrantLock();
	protected List<String> allGroups;
	protected List<ContactData> allContacts;
    protected List<ContactData> contactsWithoutGroup;
    protected List<ContactData> contactsFavorites;
    protected Map<String, List<ContactData>> contactsByGroup;
    /**
     * Group sound settings keyed by group name, in preference index order; null until
     * readAllGroupContacts runs.
     */
    protected LinkedHashMap<String,ContactData> groupContacts = null;
    /**
     * Subset of groupContacts whose checked flag is set, with a missing flag counting as checked;
     * searchCurrentSounds reads only this map.
     */
    protected LinkedHashMap<String,ContactData> checkedGroupContacts = null;
    /**
     * Cache for getTitleFromURI; neither clear nor a reload empties it.
     */
    protected Map<Uri, String> ringtonesByUri = new HashMap<Uri, String>();
	private ContactsBean() {
	    clear();
	}

	public static ContactsBean getInstance() {
		if (instance == null)
			instance = new ContactsBean();
		return instance;
	}

	/**
	 * Leaves the group sound maps and the title cache as they are.
	 */
	public void clear()
	{
	    lock.lock();
        try {
            allContacts = new ArrayList<ContactData>();
            allGroups = new ArrayList<String>();
            contactsWithoutGroup = new ArrayList<ContactData>();
            contactsFavorites  = new ArrayList<ContactData>();
            contactsByGroup = new HashMap<String, List<ContactData>>();
        } finally {
            lock.unlock();
        }
	}
	/**
	 * Stores the given collections as they are, so changes the caller makes to them later show
	 * through the getters.
	 */
	public void setAll(List<String> allGroups, List<ContactData> allContacts, Map<String, List<ContactData>> contactsByGroup, 
	        List<ContactData> contactsWithoutGroup, List<ContactData> contactsFavorites)
	{
        lock.lock();
        try {
            this.allContacts = allContacts;
            this.allGroups = allGroups;
            this.contactsWithoutGroup = contactsWithoutGroup;
            this.contactsFavorites = contactsFavorites;
            this.contactsByGroup = contactsByGroup;
        } finally {
            lock.unlock();
        }
	}

	public void readAllContacts(Context context)
	{
	    lock.lock();
	    try {
         SharedPreferences sharedPref;
         // Loaded first so that searchCurrentSounds, reached from createContactData, sees the
         // current checked groups.
         readAllGroupContacts(context);
         allContacts = new ArrayList<ContactData>();
         contactsWithoutGroup = new ArrayList<ContactData>();
         contactsFavorites = new ArrayList<ContactData>();
         contactsByGroup = new HashMap<String, List<ContactData>>();
         // Visible groups map provider id to title, and only these titles end up in contact group
         // lists; hidden group ids are kept to drop contacts that belong only to them.
         Map<String, String> allGroupsById = new HashMap<String, String>();
         List<String> invisibleGroups = new ArrayList<String>();
     	 ContentResolver cr = context.getContentResolver();
     	 Cursor groupCursor = cr.query(ContactsContract.Groups.CONTENT_URI, 
     	         new String[] {ContactsContract.Groups._ID, ContactsContract.Groups.TITLE, ContactsContract.Groups.GROUP_VISIBLE}, 
     	        null, null, null);
         while (groupCursor.moveToNext()) {
           // Only a visibility value of "1" counts as visible; any other group id goes to
           // invisibleGroups.
           if (groupCursor.getString(groupCursor.getColumnIndex(ContactsContract.Groups.GROUP_VISIBLE)).equals("1"))
           {
              allGroupsById.put(groupCursor.getString(groupCursor.getColumnIndex(ContactsContract.Groups._ID)),
                      groupCursor.getString(groupCursor.getColumnIndex(ContactsContract.Groups.TITLE)));
           }
           else
           {
               invisibleGroups.add(groupCursor.getString(groupCursor.getColumnIndex(ContactsContract.Groups._ID)));
           }
         }
         groupCursor.close();
     	 Cursor cur = cr.query(ContactsContract.Contacts.CONTENT_URI,
     			 null, null, null, null);
     	// With an empty cursor nothing is read and all lists stay empty.
     	if (cur.getCount() > 0) {
            sharedPref = MainPreferences.getSharedPreferences(context);
     		while (cur.moveToNext()) {
     		    // Null means the contact belongs only to hidden groups, so it is left out of these
     		    // lists, though if starred it was already added to contactsFavorites inside
     		    // createContactData.
     		    ContactData pcd = createContactData(cur, cr, context, sharedPref, allGroupsById, invisibleGroups);
     			if (pcd != null)
     			{
         			// Only a contact with no visible group that is also not starred goes here;
         			// starred ones are reached through contactsFavorites.
         			if (pcd.getGroups().size()==0 && !pcd.isStarred())
         			{
         				contactsWithoutGroup.add(pcd);
         			}
         			allContacts.add(pcd);
     			}
     		}
     	}
     	cur.close();
     	// Names come from the keys of contactsByGroup, so a visible group without members is not
     	// listed, and the order follows the HashMap rather than the provider.
     	allGroups = new ArrayList<String>(contactsByGroup.keySet());
	    } finally {
	        lock.unlock();
	    }
	}

    /**
     * Builds pseudo contacts for groups from group_name_i, group_ringtone_i, group_sms_i and
     * group_checked_i, for i from 1 to group_ringtones. Example: with group_ringtones 2, entry 1
     * has a name and an SMS sound but no checked flag, and entry 2 has a name and neither sound.
     * Entry 1 goes into both maps with the no-ringtone text, and entry 2 is skipped.
     */
    public void readAllGroupContacts(Context context)
    {
        lock.lock();
        try {
            SharedPreferences sharedPref = MainPreferences.getSharedPreferences(context);
             int nr = sharedPref.getInt("group_ringtones", 0);
             groupContacts = new LinkedHashMap<String, ContactData>();
             checkedGroupContacts = new LinkedHashMap<String, ContactData>();
             for (int i=1;i<=nr;i++)
             {
              String group=sharedPref.getString("group_name_"+i, null);
              String ringtone=sharedPref.getString("group_ringtone_"+i, null);
              String smssound=sharedPref.getString("group_sms_"+i, null);
              boolean checked = sharedPref.getBoolean("group_checked_"+i, true);
              if (group!=null && (ringtone!=null || smssound!=null))
              {
               ContactData pcd = new ContactData();
               pcd.setGroup(true);
               pcd.setName(group);
               pcd.setId(group);
               pcd.setRingtoneUri(ringtone);
               if (ringtone == null)
               {
                   pcd.setRingtoneFile(context.getString(R.string.noRingtoneAssigned));
               }
               else
               {
                   pcd.setRingtoneFile(getTitleFromURI(context, Uri.parse(ringtone), false));
               }
               pcd.setSmsSoundUri(smssound);
               if (smssound == null)
               {
                   pcd.setSmsSoundFile(context.getString(R.string.noSmsSoundAssigned));
               }
               else
               {
                   // An empty string is an explicit choice of no sound, while null means nothing
                   // was assigned.
                   if (smssound.length()==0)
                   {
                       pcd.setSmsSoundFile(context.getString(R.string.noSound));
                   }
                   else
                   {
                       pcd.setSmsSoundFile(getTitleFromURI(context, Uri.parse(smssound), false));
                   }
               }
               if (checked)
               {
                   // Keyed by name, so a later entry with the same name replaces the value but
                   // keeps the earlier insertion position.
                   checkedGroupContacts.put(pcd.name, pcd);
               }
               groupContacts.put(pcd.name, pcd);
              }
             }
        } finally {
            lock.unlock();
        }
    }
	
    /**
     * Builds one contact from the row cur is currently on. It also adds the contact to
     * contactsFavorites when starred and to contactsByGroup under each visible group, so these
     * fields change even when null is returned.
     */
    protected ContactData createContactData(Cursor cur, ContentResolver cr, Context context,
            SharedPreferences sharedPref, Map<String, String> allGroupsById, List<String> invisibleGroups) {
        ContactData pcd = new ContactData();
        pcd.setId(cur.getString(cur.getColumnIndex(ContactsContract.Contacts._ID)));
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
        {
            pcd.setName(cur.getString(cur.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME)));
        }
        else
        {
            pcd.setName(cur.getString(cur.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME)));
        }
        // HAS_PHONE_NUMBER holds a count as text; any value above zero counts as having a number.
        pcd.setHasPhone(Integer.parseInt(cur.getString(
        cur.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER))) > 0);
        // Per-contact preferences are keyed by display name, so contacts sharing a name share the
        // individual flag and SMS sound.
        pcd.setIndividual(sharedPref.getBoolean("ind_"+pcd.getName(), false));
        if (cur.getInt(cur.getColumnIndex(ContactsContract.Contacts.STARRED))==1)
        {
            contactsFavorites.add(pcd);
            pcd.setStarred(true);
        }
		else
		{
		    pcd.setStarred(false);
		}
        boolean inInvisibleGroups = false;
        try {
        // Membership rows for this contact; each group id is looked up first among visible groups,
        // then among hidden ones.
        Cursor groupCur = cr.query(
        		ContactsContract.Data.CONTENT_URI,
        		new String[] { ContactsContract.Data.CONTACT_ID, 
        				ContactsContract.CommonDataKinds.GroupMembership.GROUP_ROW_ID },
        				ContactsContract.Data.CONTACT_ID + " = ? AND " +
        						ContactsContract.Data.MIMETYPE + " = ?",
        						new String[]{pcd.getId(),
        							ContactsContract.CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE},
        							null);
        while (groupCur.moveToNext())
        {
        	String groupId = groupCur.getString(groupCur.getColumnIndex(
        			ContactsContract.CommonDataKinds.GroupMembership.GROUP_ROW_ID));
        	if (groupId != null)
        	{
        		String group = allGroupsById.get(groupId);
        		if (group != null)
        		{
        			pcd.getGroups().add(group);
        			List<ContactData> list = contactsByGroup.get(group);
        			if (list == null)
        			{
        				list = new ArrayList<ContactData>();
        				contactsByGroup.put(group, list);
        			}
        			list.add(pcd);
        		}
        		else
        		{
        		    if (invisibleGroups.contains(groupId))
        		    {
        		        inInvisibleGroups = true;
        		    }
        		}
        	}
        }
        groupCur.close();
        }
        catch (Exception e)
        {
            // The contact is still returned, with whatever groups were collected before the
            // failure.
            Log.e("MortRing", "Error getting groups", e);
        }
        pcd.setRingtoneUri(cur.getString(
        		cur.getColumnIndex(ContactsContract.Contacts.CUSTOM_RINGTONE)));
        // The ringtone comes from the provider's custom ringtone column, while the SMS sound comes
        // from the app preference sms_ plus the display name.
        pcd.setSmsSoundUri(sharedPref.getString("sms_"+pcd.getName(), null));
        // A grouped or starred contact not marked individual takes the SMS sound of its first
        // matching checked group, even when that sound is null; with useIfSet false, its provider
        // ringtone is kept.
        if (!pcd.isIndividual())
        {
            if (pcd.getGroups().size()>0 || pcd.isStarred())
            {
                searchCurrentSounds(context, pcd, false);
            }
        }
        if (pcd.getRingtoneUri() != null)
        {
            pcd.setRingtoneFile(getTitleFromURI(context, Uri.parse(pcd.getRingtoneUri()), false));
        }
        else
        {
            pcd.setRingtoneFile(context.getString(R.string.defaultRingtone));
        }
        if (pcd.getSmsSoundUri() != null)
        {
            if (pcd.getSmsSoundUri().length()==0)
            {
                pcd.setSmsSoundFile(context.getString(R.string.noSound));
            }
            else
            {
                pcd.setSmsSoundFile(getTitleFromURI(context, Uri.parse(pcd.getSmsSoundUri()), false));
            }
        }
        else
        {
            pcd.setSmsSoundFile(context.getString(R.string.defaultSmsSound));
        }
        // Example: a contact in one hidden group and no visible group gives null, while one in
        // both a hidden and a visible group is kept, as is a contact in no group at all.
        if (pcd.getGroups().size()==0 && inInvisibleGroups)
        {
            pcd = null;
        }
        return pcd;
    }

    /**
     * Looks up the cache first, then the MediaStore title column, then RingtoneManager, and if
     * that throws, uses a fallback string chosen by allowDefaultTitle. Any non-null title is
     * cached under the URI alone, so a later call with the other flag value gets whichever title
     * was stored first.
     */
    public String getTitleFromURI (Context context, Uri mediaUri, boolean allowDefaultTitle) {
	    String ret = null;
	    if (!mediaUri.toString().equals(SYSTEM_RINGTONE) || allowDefaultTitle)
	    {
	    	Log.d("MortRing", "Get title for "+mediaUri);
	    	ret = ringtonesByUri.get(mediaUri);
	    	if (ret == null)
	    	{
		        Cursor cursor = null;
		        try {
			        // Any failure here, such as a null or empty cursor or a missing column, is
			        // logged and leaves ret null so the RingtoneManager step runs.
			        try {
			            String[] proj = { MediaStore.Audio.Media.TITLE };
			            cursor = context.getContentResolver( ).query (mediaUri, proj, null, null, null);
			            int column_index = cursor.getColumnIndexOrThrow (MediaStore.Audio.Media.TITLE);
			            cursor.moveToFirst( );
			            ret = cursor.getString (column_index);
			        } catch (Exception e)
			        {
			        	Log.d("MortRing", "No media entry for "+mediaUri, e);
			        }
			        finally {
			            if (cursor != null) {
			                cursor.close( );
			            }
			        }
			        if (ret == null)
			        {
			        	Ringtone r = RingtoneManager.getRingtone (context, mediaUri);
			        	ret = r.getTitle(context);
			        }
		        } catch (Exception e)
		        {
		            // Fallback for unresolvable files
		        	if (allowDefaultTitle)
		        	{
		        		ret = context.getString(R.string.defaultUnresolved);
		        	}
		        	else
		        	{
		        		ret = context.getString(R.string.unknownMedia);
		        	}
		        }
		        if (ret != null)
		        {
		        	ringtonesByUri.put(mediaUri, ret);		        	
		        }
	    	}
	    }
        return ret;
	}

	/**
	 * A later read replaces these fields, so references obtained earlier keep the old data.
	 */
	public List<String> getAllGroups() {
		return allGroups;
	}

	public List<ContactData> getAllContacts() {
		return allContacts;
	}

	public Map<String, List<ContactData>> getContactsByGroup() {
		return contactsByGroup;
	}

	public List<ContactData> getContactsWithoutGroup() {
		return contactsWithoutGroup;
	}

	public List<ContactData> getContactsFavorites() {
		return contactsFavorites;
	}

	public String getRingtoneByUri(Uri uri) {
		return ringtonesByUri.get(uri);
	}

	public LinkedHashMap<String, ContactData> getGroupContacts() {
		return groupContacts;
	}
	public LinkedHashMap<String, ContactData> getCheckedGroupContacts() {
		return checkedGroupContacts;
	}

	/**
	 * Returns null when no row matches or when createContactData drops the contact, and like a
	 * full read, it adds to the shared contactsByGroup and contactsFavorites.
	 */
	public ContactData readSingleContact(Context context, String contactId) {
        lock.lock();
        try {
             ContentResolver cr = context.getContentResolver();
             Map<String, String> allGroupsById = new HashMap<String, String>();
             List<String> invisibleGroups = new ArrayList<String>();
             ContactData cd = null;
             Cursor groupCursor = cr.query(ContactsContract.Groups.CONTENT_URI, 
                     new String[] {ContactsContract.Groups._ID, ContactsContract.Groups.TITLE, ContactsContract.Groups.GROUP_VISIBLE}, 
                    null, null, null);
             while (groupCursor.moveToNext()) {
               if (groupCursor.getString(groupCursor.getColumnIndex(ContactsContract.Groups.GROUP_VISIBLE)).equals("1"))
               {
                  allGroupsById.put(groupCursor.getString(groupCursor.getColumnIndex(ContactsContract.Groups._ID)),
                          groupCursor.getString(groupCursor.getColumnIndex(ContactsContract.Groups.TITLE)));
               }
               else
               {
                   invisibleGroups.add(groupCursor.getString(groupCursor.getColumnIndex(ContactsContract.Groups._ID)));
               }
             }
             groupCursor.close();
             Cursor cur = cr.query(ContactsContract.Contacts.CONTENT_URI,
                     null, ContactsContract.Contacts._ID + " = ?", new String[]{contactId}, null);
            if (cur.getCount() > 0) {
                SharedPreferences sharedPref = MainPreferences.getSharedPreferences(context);
                cur.moveToNext();
                cd = createContactData(cur, cr, context, sharedPref, allGroupsById, invisibleGroups);
            }
            cur.close();
            return cd;
        } finally {
            lock.unlock();
        }
    }

    /**
     * Uses the first checked group, in preference order, that contains the contact, or the group
     * named like the localized favorites string if the contact is starred. The SMS sound is copied
     * even when null, and the ringtone is copied only with useIfSet. Returns whether any group
     * matched.
     */
    public boolean searchCurrentSounds(Context context, ContactData pcd, boolean useIfSet) {
        boolean found = false;
        if (checkedGroupContacts == null)
        {
            readAllGroupContacts(context);
        }
        String fav = context.getString(R.string.favorites);
        for (Map.Entry<String, ContactData> entry : checkedGroupContacts.entrySet())
        {
            String group=entry.getKey();
            if (pcd.getGroups().contains(group) || (group.equals(fav) && pcd.isStarred()))
            {
                if (useIfSet)
                {
                    pcd.setRingtoneUri(entry.getValue().getRingtoneUri());
                }
                pcd.setSmsSoundUri(entry.getValue().getSmsSoundUri());
                found = true;
                break;
            }
        }
        return found;
    }

}
