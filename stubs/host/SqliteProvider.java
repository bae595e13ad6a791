package host;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * Common part of the provider stand-ins: an in-memory SQLite database made from the given tables,
 * closed on shutdown. Updates and deletes change nothing unless a stand-in says otherwise.
 */
public abstract class SqliteProvider extends ContentProvider {
	protected SQLiteDatabase db;
	private final String[] tables;

	protected SqliteProvider(String... tables) {
		this.tables = tables;
	}

	@Override
	public boolean onCreate() {
		// The null name keeps the database in memory only, unlike the phone's providers, which
		// keep their data on disk.
		db = new SQLiteOpenHelper(getContext(), null, null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				for (String table : tables) {
					db.execSQL("CREATE TABLE " + table);
				}
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		}.getWritableDatabase();
		return true;
	}

	@Override
	public void shutdown() {
		db.close();
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		// Deletes nothing and reports 0, while the phone's providers remove the matching rows.
		return 0;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}
}
