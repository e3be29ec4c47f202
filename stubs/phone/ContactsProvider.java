// Stand-in for the phone's contacts: a content provider for ContactsContract's contacts (id,
// display name, starred, custom ringtone), on SQLite.
package phone;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.ContactsContract;

/**
 * Keeps contacts in one SQLite table of four columns; query and update take the collection URI or
 * an item URI.
 */
public class ContactsProvider extends ContentProvider {
	private static final int CONTACTS = 1, CONTACTS_ID = 2;
	private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		MATCHER.addURI(ContactsContract.AUTHORITY, "contacts", CONTACTS);
		MATCHER.addURI(ContactsContract.AUTHORITY, "contacts/#", CONTACTS_ID);
	}

	private SQLiteOpenHelper mHelper;

	@Override
	public boolean onCreate() {
		mHelper = new SQLiteOpenHelper(getContext(), "contacts.db", null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, display_name TEXT,"
						+ " starred INTEGER DEFAULT 0, custom_ringtone TEXT)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
		return true;
	}

	// Narrows a selection to the contact that an item URI names.
	private static String where(Uri uri, String selection) {
		switch (MATCHER.match(uri)) {
		case CONTACTS: return selection;
		case CONTACTS_ID:
			String id = "_id=" + ContentUris.parseId(uri);
			return selection == null ? id : "(" + selection + ") AND " + id;
		default: throw new IllegalArgumentException("Unknown URI " + uri);
		}
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		Cursor c = mHelper.getReadableDatabase().query("contacts", projection, where(uri, selection),
				selectionArgs, null, null, sortOrder);
		c.setNotificationUri(getContext().getContentResolver(), uri);
		return c;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		Uri item = ContentUris.withAppendedId(uri, mHelper.getWritableDatabase().insert("contacts", null, values));
		getContext().getContentResolver().notifyChange(item, null);
		return item;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		int n = mHelper.getWritableDatabase().update("contacts", values, where(uri, selection), selectionArgs);
		getContext().getContentResolver().notifyChange(uri, null);
		return n;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		// Deleting always throws here, whereas the platform's contacts provider deletes contacts.
		throw new UnsupportedOperationException();
	}

	@Override
	public String getType(Uri uri) {
		// Throws for every URI, where the platform's provider returns a MIME type for contact
		// URIs.
		throw new UnsupportedOperationException();
	}
}
