package host;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.provider.Settings;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.util.DataSource;

/**
 * The phone's part of a run: registers the stand-ins for the contacts and media providers and
 * fills them through their insert, as the phone's own apps do.
 */
public class Phone {
	private static ContentProvider contacts;
	private static ContentProvider media;

	/** Registers empty stand-ins, in place of those registered before. */
	public static void register() {
		if (contacts != null) {
			contacts.shutdown();
			media.shutdown();
		}
		contacts = Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
		media = Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
		// The system's default sounds play whichever file they are set to.
		playable(Settings.System.DEFAULT_RINGTONE_URI);
		playable(Settings.System.DEFAULT_NOTIFICATION_URI);
	}

	private static void playable(Uri uri) {
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), uri), new MediaInfo());
	}

	private static ContentResolver resolver() {
		return RuntimeEnvironment.getApplication().getContentResolver();
	}

	/** Adds a playable audio file with its title; returns its URI. */
	public static String audio(String title) {
		ContentValues values = new ContentValues();
		values.put(MediaStore.Audio.Media.TITLE, title);
		values.put(MediaStore.Audio.Media.MIME_TYPE, "audio/ogg");
		Uri uri = resolver().insert(MediaStore.Audio.Media.INTERNAL_CONTENT_URI, values);
		playable(uri);
		return uri.toString();
	}

	/** Adds a group; returns its row id. */
	public static String group(String title, boolean visible) {
		ContentValues values = new ContentValues();
		values.put(ContactsContract.Groups.TITLE, title);
		values.put(ContactsContract.Groups.GROUP_VISIBLE, visible ? 1 : 0);
		return resolver().insert(ContactsContract.Groups.CONTENT_URI, values).getLastPathSegment();
	}

	/** Adds a contact with its group memberships; returns its id. */
	public static String contact(String name, boolean hasPhone, boolean starred, String ringtone, String... groupIds) {
		ContentValues values = new ContentValues();
		values.put(ContactsContract.Contacts.DISPLAY_NAME, name);
		values.put(ContactsContract.Contacts.HAS_PHONE_NUMBER, hasPhone ? 1 : 0);
		values.put(ContactsContract.Contacts.STARRED, starred ? 1 : 0);
		values.put(ContactsContract.Contacts.CUSTOM_RINGTONE, ringtone);
		String id = resolver().insert(ContactsContract.Contacts.CONTENT_URI, values).getLastPathSegment();
		for (String groupId : groupIds) {
			ContentValues member = new ContentValues();
			member.put(ContactsContract.Data.CONTACT_ID, id);
			member.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE);
			member.put(ContactsContract.CommonDataKinds.GroupMembership.GROUP_ROW_ID, groupId);
			resolver().insert(ContactsContract.Data.CONTENT_URI, member);
		}
		return id;
	}

	/** The contact's custom_ringtone as the provider holds it. */
	public static String customRingtone(String id) {
		Cursor cursor = resolver().query(ContactsContract.Contacts.CONTENT_URI,
				new String[] { ContactsContract.Contacts.CUSTOM_RINGTONE }, "_id = ?", new String[] { id }, null);
		cursor.moveToFirst();
		String result = cursor.getString(0);
		cursor.close();
		return result;
	}

	/**
	 * A small phone book: three audio titles; groups Family and Work (visible) and Hidden; Anna
	 * (Family, own ringtone Bells), Bert (Work, starred), Carl (no phone, no group), Dora (Family and
	 * Work), Eve (only Hidden) and Finn (no group).
	 */
	public static void fill() {
		String bells = audio("Bells");
		audio("Chimes");
		audio("Whistle");
		String family = group("Family", true);
		String work = group("Work", true);
		String hidden = group("Hidden", false);
		contact("Anna", true, false, bells, family);
		contact("Bert", true, true, null, work);
		contact("Carl", false, false, null);
		contact("Dora", true, false, null, family, work);
		contact("Eve", true, false, null, hidden);
		contact("Finn", true, false, null);
	}
}
