/*
 * Exposes the downloaded update file through a read-only content provider so the package installer
 * can open it from a content URI.
 */
package app.zallavik.native1;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;

/** Serves the in-app-downloaded APK to the system installer via a FileProvider-style content URI. */
public class UpdProvider extends ContentProvider {
  /**
   * Same path that download renames the verified file to, so the provider and the updater always
   * agree on the file.
   */
  static File apk(Context c) { return new File(new File(c.getCacheDir(), "upd"), "update.apk"); }

  @Override public boolean onCreate() { return true; }
  /**
   * Ignores the URI and mode and always opens the single update file read-only, throwing when no
   * download exists.
   */
  @Override public ParcelFileDescriptor openFile(Uri u, String mode) throws FileNotFoundException {
    File f = apk(getContext());
    if (!f.exists()) throw new FileNotFoundException();
    return ParcelFileDescriptor.open(f, ParcelFileDescriptor.MODE_READ_ONLY);
  }
  @Override public String getType(Uri u) { return "application/vnd.android.package-archive"; }
  @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
    MatrixCursor mc = new MatrixCursor(new String[]{"_display_name", "_size"});
    // Returns one row with a fixed display name and the file length, which File.length reports as
    // 0 when the file is missing.
    mc.addRow(new Object[]{"El-Mal3ab.apk", apk(getContext()).length()});
    return mc;
  }
  @Override public Uri insert(Uri u, ContentValues v) { return null; }
  @Override public int delete(Uri u, String s, String[] a) { return 0; }
  @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
}
