package host;

import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;

/**
 * Stand-in for the phone's media provider (authority media), which the host owns. An SQLite table
 * of audio rows (_id, title, mime_type): content://media/internal/audio/media/<id> reads one row
 * and its type, and insert on content://media/internal/audio/media adds one, as the phone's own
 * apps do.
 */
public class MediaProvider extends SqliteProvider {
	public MediaProvider() {
		super("audio (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, mime_type TEXT)");
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		String id = uri.getLastPathSegment();
		if (id != null && id.matches("\\d+")) {
			selection = DatabaseUtils.concatenateWhere(selection, "_id = ?");
			selectionArgs = DatabaseUtils.appendSelectionArgs(selectionArgs, new String[] { id });
		}
		// Every URI reads the one audio table whatever its volume, whereas the phone's media
		// provider keeps the internal and external volumes apart.
		return db.query("audio", projection, selection, selectionArgs, null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return ContentUris.withAppendedId(uri, db.insert("audio", null, values));
	}

	@Override
	public String getType(Uri uri) {
		Cursor cursor = query(uri, new String[] { "mime_type" }, null, null, null);
		String type = cursor.moveToFirst() ? cursor.getString(0) : null;
		cursor.close();
		return type;
	}
}
