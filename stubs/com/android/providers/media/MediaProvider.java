/*
 * Stand-in for the system's media provider (authority "media"), which a device has and
 * Robolectric lacks. It answers MediaStore.scanFile's call, which the framework also makes for a
 * file:// EXTRA_OUTPUT of an image capture: it records the scanned path and returns a content Uri
 * of its own for it, the same Uri for the same path. It opens that file for whoever holds its Uri,
 * as the camera does to write the picture.
 */
package com.android.providers.media;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.LinkedHashMap;
import java.util.Map;

public class MediaProvider extends ContentProvider {

	private final Map<String, Uri> scanned = new LinkedHashMap<String, Uri>();

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Bundle call(String method, String arg, Bundle extras) {
		if (!"scan_file".equals(method)) return super.call(method, arg, extras);
		Uri uri;
		synchronized (scanned) {
			uri = scanned.get(arg);
			if (uri == null) {
				uri = Uri.parse("content://media/external/images/media/" + (scanned.size() + 1));
				scanned.put(arg, uri);
			}
		}
		Bundle out = new Bundle();
		out.putParcelable(Intent.EXTRA_STREAM, uri);
		return out;
	}

	/** The Uri that a scan of this path returned, or null if none scanned it. */
	public Uri getScannedUri(String path) {
		synchronized (scanned) {
			return scanned.get(path);
		}
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		synchronized (scanned) {
			for (Map.Entry<String, Uri> entry : scanned.entrySet()) {
				if (entry.getValue().equals(uri)) {
					return ParcelFileDescriptor.open(new File(entry.getKey()), ParcelFileDescriptor.parseMode(mode));
				}
			}
		}
		throw new FileNotFoundException("Nothing scanned has the Uri " + uri);
	}

	/**
	 * Always null here, unlike the device's media provider, which answers queries from its
	 * database.
	 */
	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		return null;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	/**
	 * Inserts, deletes and updates do nothing in this stub, where the device's provider changes
	 * its media records.
	 */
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
