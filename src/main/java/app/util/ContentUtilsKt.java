package app.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

public final class ContentUtilsKt {
	/* Reads the "_data" column of the first row the uri yields, or null if there is none. */
	public static final String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
		String[] projection = {"_data"};
		Cursor cursor = null;
		try {
			if (uri != null) {
				// A null uri skips the query, and the method then returns null.
				cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null);
			}
			if (cursor != null && cursor.moveToFirst()) {
				// Throws IllegalArgumentException if the provider's result has no "_data" column.
				return cursor.getString(cursor.getColumnIndexOrThrow("_data"));
			}
			return null;
		} finally {
			// Runs on every return path, so the cursor is closed even when getString throws.
			if (cursor != null) {
				cursor.close();
			}
		}
	}
}
