/*
 * Stand-in for the XBH platform middleware's content provider, which the panel's platform serves and this app
 * only reads and writes. It keeps in memory what `update` on userinfo/<column> sets and returns it from `query`
 * as one row. At first: no password, switch "false", picture path " ".
 */
package xbh.platform.middleware.contentprovider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.LinkedHashMap;
import java.util.Map;

public class XBHContentProvider extends ContentProvider {
    private final Map<String, String> userinfo = new LinkedHashMap<>();

    @Override
    public boolean onCreate() {
        userinfo.put("lock_passwd", null);
        userinfo.put("lock_passwd_enable", "false");
        userinfo.put("lock_pic_path", " ");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(userinfo.keySet().toArray(new String[0]));
        cursor.addRow(userinfo.values().toArray());
        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        String column = uri.getLastPathSegment();
        userinfo.put(column, values.getAsString(column));
        return 1;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
