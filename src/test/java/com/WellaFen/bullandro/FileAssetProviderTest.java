/*
 * Checks the content provider that serves packaged assets under content URIs: a query reports
 * display name, size and MIME type; opening returns the asset's bytes; a missing asset fails with
 * a message naming the URI; and Glide initialises. AppJobs reuses uriOf and read for its share and
 * wallpaper checks.
 */
package com.WellaFen.bullandro;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import com.bumptech.glide.Glide;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

@RunWith(RobolectricTestRunner.class)
public class FileAssetProviderTest {
    /**
     * An asset that exists in the packaged assets, used as the sample for each check.
     */
    static final String ASSET = "Gallery170941/gallery_703774_656757_170941/a.jpg";

    static Uri uriOf(String assetPath) {
        // The provider authority is followed by the asset path, so the URI path mirrors the path
        // under assets.
        return Uri.parse("content://com.WellaFen.bullandro.provider.FileAssetProvider/" + assetPath);
    }

    static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int len;
        // Copies in 4096-byte chunks until read returns -1, then closes the caller's stream.
        while ((len = in.read(buf)) != -1) {
            out.write(buf, 0, len);
        }
        in.close();
        return out.toByteArray();
    }

    @Test
    public void queryGivesNameSizeAndType() throws IOException {
        Context context = RuntimeEnvironment.getApplication();
        // The expected size comes from reading the whole asset, not from the file system.
        long size = read(context.getAssets().open(ASSET)).length;
        Cursor cursor = context.getContentResolver().query(uriOf(ASSET), null, null, null, null);
        assertTrue(cursor.moveToFirst());
        assertEquals("a.jpg", cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
        assertEquals(size, cursor.getLong(cursor.getColumnIndex(OpenableColumns.SIZE)));
        // The MIME type column is read by its literal name, and it must agree with getType.
        assertEquals("image/jpeg", cursor.getString(cursor.getColumnIndex("mime_type")));
        assertEquals("image/jpeg", context.getContentResolver().getType(uriOf(ASSET)));
        cursor.close();
    }

    @Test
    public void openReadsTheAssetBytes() throws IOException {
        Context context = RuntimeEnvironment.getApplication();
        byte[] expected = read(context.getAssets().open(ASSET));
        assertArrayEquals(expected, read(context.getContentResolver().openInputStream(uriOf(ASSET))));
    }

    @Test
    public void missingAssetNamesTheUri() throws IOException {
        Context context = RuntimeEnvironment.getApplication();
        ContentResolver resolver = context.getContentResolver();
        Uri missing = uriOf("Gallery170941/none.jpg");
        try {
            // Opening an asset that does not exist must throw FileNotFoundException whose message
            // is unable_to_open_file formatted with the URI.
            resolver.openAssetFileDescriptor(missing, "r");
            fail();
        } catch (FileNotFoundException e) {
            assertEquals(context.getString(R.string.unable_to_open_file, missing), e.getMessage());
        }
        Cursor cursor = resolver.query(missing, null, null, null, null);
        // A query for a missing asset still returns a cursor, but one without a SIZE column, so
        // getColumnIndex gives -1.
        assertEquals(-1, cursor.getColumnIndex(OpenableColumns.SIZE));
        cursor.close();
    }

    @Test
    public void glideRunsWithTheRegisteredModule() {
        // Passes when Glide builds its instance with the app's registered module without throwing.
        assertNotNull(Glide.get(RuntimeEnvironment.getApplication()));
    }
}
