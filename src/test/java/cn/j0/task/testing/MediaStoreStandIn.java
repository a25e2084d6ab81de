package cn.j0.task.testing;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

import java.util.HashMap;
import java.util.Map;

/**
 * Stands in for the system's media provider, which Android asks (MediaStore.scanFile) for a content
 * address of the camera's output file before it starts the camera; it remembers which file each
 * address stands for, as the media store does, so the test's "camera" can write the photo there.
 */
public class MediaStoreStandIn extends ContentProvider {

    private static final Map<Uri, String> files = new HashMap<Uri, String>();

    public static void install() {
        Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
    }

    /** The file a content address of the media store stands for */
    public static String fileOf(Uri uri) {
        synchronized (files) {
            return files.get(uri);
        }
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        Uri uri = Uri.parse("content://media/external/images/media/" + Math.abs(arg.hashCode()));
        synchronized (files) {
            files.put(uri, arg);
        }
        Bundle out = new Bundle();
        out.putParcelable(Intent.EXTRA_STREAM, uri);
        return out;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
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
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
