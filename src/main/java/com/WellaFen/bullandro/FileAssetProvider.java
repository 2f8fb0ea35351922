/*
 * Serves packaged assets to other apps through content URIs whose path is the asset path with a
 * leading slash. openAssetFile and openTypedAssetFile strip that slash and open the asset as a
 * file descriptor from the AssetManager taken in onCreate. Any open failure becomes a
 * FileNotFoundException carrying a localized message. query answers with a one-row cursor holding
 * the name, a fixed JPEG type and, when the asset's length can be read and is nonzero, its size.
 * Writes are not supported: insert returns null, and update and delete report zero rows.
 */
package com.WellaFen.bullandro;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

import java.io.FileNotFoundException;
import java.io.IOException;

public class FileAssetProvider extends ContentProvider{
	private AssetManager assetManager;

	/**
	 * Formats the unable_to_open_file string with the URI through the application singleton, not
	 * the provider's own context.
	 */
	private static String buildErrorMessage(Uri uri) {
		final AndromoApplication andromoApplication = AndromoApplication.getInstance();
		return andromoApplication.getString(com.WellaFen.bullandro.R.string.unable_to_open_file, uri);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public String getType(Uri uri) {
		// Every URI is reported as JPEG, the same type that query puts in its MIME column.
		return "image/jpeg";
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public boolean onCreate() {
		// Every open and query reads this field, so they depend on onCreate having run first,
		// which the platform does for providers before serving requests.
		assetManager = getContext().getAssets();
		return true;
	}

	@Override
	public AssetFileDescriptor openAssetFile(Uri uri, String mode) throws FileNotFoundException {
		// The URI path starts with a slash, so dropping the first character gives the
		// asset-relative path; for example /Gallery170941/a.jpg becomes Gallery170941/a.jpg.
		final String path = uri.getPath().substring(1);
		if(path == null) {
			throw new FileNotFoundException(buildErrorMessage(uri));
		}

		try {
			// openFd works only for assets stored uncompressed in the package; otherwise it throws
			// IOException, which is turned into FileNotFoundException below.
			return(assetManager.openFd(path));
		}
		catch(IOException ex) {
			throw new FileNotFoundException(buildErrorMessage(uri));
		}
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) {
		return(null);
	}

	@Override
	public AssetFileDescriptor openTypedAssetFile(android.net.Uri uri, String mimeTypeFilter, Bundle opts) throws FileNotFoundException {
		// Same lookup as openAssetFile; mimeTypeFilter and opts do not change the result.
		final String path = uri.getPath().substring(1);
		if(path == null) {
			throw new FileNotFoundException(buildErrorMessage(uri));
		}
		try {
			return(assetManager.openFd(path));
		}
		catch(IOException ex) {
			throw new FileNotFoundException(buildErrorMessage(uri));
		}
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		String path = uri.getPath().substring(1);
		// Stays zero when the asset cannot be opened or reports no length, and the SIZE column is
		// then left out below.
		long fileLength = 0;
		if(path != null) {
			try {
				final AssetFileDescriptor pfd = assetManager.openFd(path);
				if(pfd != null) {
					fileLength = pfd.getLength();

					try {
						// The descriptor is opened only to read its length, so it is closed at
						// once; a failure to close is ignored.
						pfd.close();
					}
					catch(IOException e) {
					}

				}
			}
			catch(IOException ex) {

			}
		}
		final String[] columnNames;
		// A zero length is treated as unknown, so the cursor leaves out SIZE instead of reporting
		// 0; the two column layouts and the two rows below must keep the same order.
		if(fileLength == 0){
			columnNames = new String[] {
					OpenableColumns.DISPLAY_NAME,
					MediaStore.Images.Media.MIME_TYPE,
					MediaStore.Images.Media.DATA
			};
		}
		else {
			columnNames = new String[] {
					OpenableColumns.DISPLAY_NAME,
					OpenableColumns.SIZE,
					MediaStore.Images.Media.MIME_TYPE,
					MediaStore.Images.Media.DATA
			};
		}
		final MatrixCursor cursor = new MatrixCursor(columnNames);
		if(fileLength == 0) {
			// The display name and the DATA column both get the last path segment, e.g. a.jpg for
			// /Gallery170941/a.jpg.
			cursor.addRow(new Object[] {
					uri.getLastPathSegment(),
					"image/jpeg",
					uri.getLastPathSegment()
			});
		}
		else {
			cursor.addRow(new Object[] {
					uri.getLastPathSegment(),
					fileLength,
					"image/jpeg",
					uri.getLastPathSegment()
			});
		}
		return cursor;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
