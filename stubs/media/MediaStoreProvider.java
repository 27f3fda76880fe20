// Stand-in for Android's media provider (authority "media"), which Robolectric lacks: the image
// and video tables list the files of those types under external storage, found afresh on every
// query, with _id, _data, _display_name and date_modified (seconds). Selection, arguments and sort
// order are applied as given, through SQLite. Register it with
// Robolectric.setupContentProvider(MediaStoreProvider.class, "media").
package media;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Each query rebuilds an in-memory table, so _id is just the file's place in path order and can
 * change when files are added or removed, whereas Android's media provider keeps a row's _id; a
 * path segment other than video (audio, say) also gives images here.
 */
public class MediaStoreProvider extends ContentProvider {

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        List<String> segments = uri.getPathSegments();
        // external/images/media[/id] or external/video/media[/id]
        String kind = segments.size() > 1 && segments.get(1).equals("video") ? "video/" : "image/";
        List<File> files = new ArrayList<>();
        collect(Environment.getExternalStorageDirectory(), kind, files);
        files.sort(null);
        SQLiteDatabase db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE media (_id INTEGER PRIMARY KEY, _data TEXT, _display_name TEXT, date_modified INTEGER)");
        for (int i = 0; i < files.size(); i++) {
            ContentValues values = new ContentValues();
            values.put("_id", i + 1);
            values.put("_data", files.get(i).getAbsolutePath());
            values.put("_display_name", files.get(i).getName());
            values.put("date_modified", files.get(i).lastModified() / 1000);
            db.insert("media", null, values);
        }
        if (segments.size() > 3) {
            List<String> args = new ArrayList<>();
            args.add(segments.get(3));
            if (selectionArgs != null) {
                args.addAll(java.util.Arrays.asList(selectionArgs));
            }
            selection = "_id=?" + (selection == null ? "" : " AND (" + selection + ")");
            selectionArgs = args.toArray(new String[0]);
        }
        return db.query("media", projection, selection, selectionArgs, null, null, sortOrder);
    }

    private static void collect(File dir, String kind, List<File> files) {
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (child.isDirectory()) {
                collect(child, kind, files);
            } else {
                String name = child.getName();
                String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substring(name.lastIndexOf('.') + 1).toLowerCase());
                if (type != null && type.startsWith(kind)) {
                    files.add(child);
                }
            }
        }
    }

    @Override
    public String getType(Uri uri) {
        // Gives null for every URI, where Android's media provider returns the MIME type of its
        // item and directory URIs.
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Inserting, deleting and updating all throw here, while Android's media provider supports
        // these writes.
        throw new UnsupportedOperationException("the media stand-in only lists files");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("the media stand-in only lists files");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("the media stand-in only lists files");
    }
}
