package host;

import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

/**
 * Stand-in for the phone's contacts provider (authority com.android.contacts), which the host
 * owns. An SQLite database with the tables groups, contacts and data; the first path segment of a
 * URI names the table. It answers queries and updates, and its insert lets a run fill it as the
 * phone's own apps do.
 */
public class ContactsProvider extends SqliteProvider {
	public ContactsProvider() {
		super("groups (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, group_visible INTEGER)",
				"contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, display_name TEXT, has_phone_number INTEGER,"
						+ " starred INTEGER, custom_ringtone TEXT)",
				"data (_id INTEGER PRIMARY KEY AUTOINCREMENT, contact_id INTEGER, mimetype TEXT, data1 TEXT)");
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		return db.query(uri.getPathSegments().get(0), projection, selection, selectionArgs, null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// Adds a row to whichever table the URI names, contacts included, whereas the phone's
		// contacts provider refuses inserts on the contacts URI.
		return ContentUris.withAppendedId(uri, db.insert(uri.getPathSegments().get(0), null, values));
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return db.update(uri.getPathSegments().get(0), values, selection, selectionArgs);
	}
}
