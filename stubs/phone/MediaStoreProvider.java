// Stand-in for the phone's media store: a content provider for MediaStore's external audio media
// and albums, on SQLite. The start and the tests register it under MediaStore.AUTHORITY.
package phone;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Keeps audio rows and album rows in two SQLite tables, picked from the URI; an item URI adds an
 * _id condition.
 */
public class MediaStoreProvider extends ContentProvider {
	private static final int MEDIA = 1, MEDIA_ID = 2, ALBUMS = 3, ALBUMS_ID = 4;
	private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		MATCHER.addURI(MediaStore.AUTHORITY, "external/audio/media", MEDIA);
		MATCHER.addURI(MediaStore.AUTHORITY, "external/audio/media/#", MEDIA_ID);
		MATCHER.addURI(MediaStore.AUTHORITY, "external/audio/albums", ALBUMS);
		MATCHER.addURI(MediaStore.AUTHORITY, "external/audio/albums/#", ALBUMS_ID);
	}

	private SQLiteOpenHelper mHelper;

	@Override
	public boolean onCreate() {
		mHelper = new SQLiteOpenHelper(getContext(), "media.db", null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT,"
						+ " title TEXT, track INTEGER, duration INTEGER, album_id INTEGER, album TEXT,"
						+ " artist_id INTEGER, artist TEXT, mime_type TEXT, _size INTEGER,"
						+ " is_music INTEGER DEFAULT 0, is_ringtone INTEGER DEFAULT 0,"
						+ " is_alarm INTEGER DEFAULT 0, is_notification INTEGER DEFAULT 0)");
				db.execSQL("CREATE TABLE albums (_id INTEGER PRIMARY KEY AUTOINCREMENT, album TEXT, album_art TEXT)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
		return true;
	}

	private static String table(Uri uri) {
		switch (MATCHER.match(uri)) {
		case MEDIA: case MEDIA_ID: return "audio";
		case ALBUMS: case ALBUMS_ID: return "albums";
		default: throw new IllegalArgumentException("Unknown URI " + uri);
		}
	}

	// Narrows a selection to the row that an item URI names.
	private static String where(Uri uri, String selection) {
		int match = MATCHER.match(uri);
		if (match != MEDIA_ID && match != ALBUMS_ID) return selection;
		String id = "_id=" + ContentUris.parseId(uri);
		return selection == null ? id : "(" + selection + ") AND " + id;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		Cursor c = mHelper.getReadableDatabase().query(table(uri), projection, where(uri, selection),
				selectionArgs, null, null, sortOrder);
		c.setNotificationUri(getContext().getContentResolver(), uri);
		return c;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		long id = mHelper.getWritableDatabase().insert(table(uri), null, values);
		if (id < 0) return null;
		Uri item = ContentUris.withAppendedId(uri, id);
		getContext().getContentResolver().notifyChange(item, null);
		return item;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		// Unlike the platform's media store, an update here sends no change notification, so
		// observers of these URIs hear nothing.
		return mHelper.getWritableDatabase().update(table(uri), values, where(uri, selection), selectionArgs);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int n = mHelper.getWritableDatabase().delete(table(uri), where(uri, selection), selectionArgs);
		getContext().getContentResolver().notifyChange(uri, null);
		return n;
	}

	@Override
	public String getType(Uri uri) {
		// Every URI but an audio item gets the audio directory type here, album URIs and unknown
		// ones included, where the platform gives album URIs an albums type.
		if (MATCHER.match(uri) != MEDIA_ID) return "vnd.android.cursor.dir/audio";
		Cursor c = query(uri, new String[] { "mime_type" }, null, null, null);
		String type = c.moveToFirst() ? c.getString(0) : null;
		c.close();
		return type;
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		Cursor c = query(uri, new String[] { "_data" }, null, null, null);
		String path = c.moveToFirst() ? c.getString(0) : null;
		c.close();
		if (path == null) throw new FileNotFoundException(uri.toString());
		return ParcelFileDescriptor.open(new File(path), ParcelFileDescriptor.parseMode(mode));
	}
}
