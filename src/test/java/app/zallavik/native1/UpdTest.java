/*
 * Robolectric tests for the in-app updater. Upd.check fetches the version file, offers a dialog
 * when versionCode is 138 but not when it is 137, and deletes a stale downloaded file when nothing
 * newer is offered. A download is checked against the md5 from the version file and then installed
 * through UpdProvider's content URI, going to the unknown-sources settings first if install
 * permission is missing. setUp clears Upd's static throttle and state flags so each test starts
 * unthrottled and idle; until idles the main looper while background work runs.
 */
package app.zallavik.native1;

import static app.zallavik.native1.MainActivityTest.find;
import static app.zallavik.native1.MainActivityTest.texts;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.StandIn;

@RunWith(RobolectricTestRunner.class)
public class UpdTest {
  static final String VER = "https://push.example/upd/version.json", APK = "https://updates.example/downloads/El-Mal3ab-Native.apk";
  Context ctx;

  @Before public void setUp() throws Exception {
    StandIn.reset(); ctx = RuntimeEnvironment.getApplication();
    Upd.lastCheck = 0; Upd.busy = Upd.showing = Upd.downloading = false;
  }

  /**
   * Gives up silently after about 3 s, so callers assert the outcome afterwards.
   */
  static void until(java.util.function.BooleanSupplier ok) throws InterruptedException {
    for (int i = 0; i < 300 && !ok.getAsBoolean(); i++) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(10); }
    shadowOf(Looper.getMainLooper()).idle();
  }
  /**
   * Lower-case hex MD5, the form the version file's md5 field is compared against.
   */
  static String md5(byte[] b) throws Exception {
    StringBuilder sb = new StringBuilder(); for (byte x : MessageDigest.getInstance("MD5").digest(b)) sb.append(String.format("%02x", x)); return sb.toString();
  }

  @Test public void checkOffersANewerVersionOnlyAndIsThrottled() throws Exception {
    ctx.getSharedPreferences("n1", 0).edit().putString("lang", "en").commit();
    StandIn.json(VER, "{\"versionCode\":138}");
    MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
    until(() -> ShadowDialog.getLatestDialog() != null);
    Dialog d = ShadowDialog.getLatestDialog();
    assertTrue(texts(d.getWindow()).containsAll(List.of("New update", "Update now", "Cancel")));
    find(d.getWindow(), "Cancel").performClick(); shadowOf(Looper.getMainLooper()).idle();
    assertFalse(d.isShowing());

    // An unforced check right after the first is throttled and sends no second version request.
    Upd.check(a, false);
    Thread.sleep(100);
    assertEquals(1, StandIn.sent(VER).size());

    StandIn.json(VER, "{\"versionCode\":137}");
    File stale = UpdProvider.apk(a); stale.getParentFile().mkdirs(); Files.write(stale.toPath(), new byte[10]);
    // A forced check with 137 sends a request, shows no new dialog and removes the stale apk.
    Upd.check(a, true);
    until(() -> !stale.exists());
    assertEquals(2, StandIn.sent(VER).size());
    assertFalse(stale.exists());
    assertSame(d, ShadowDialog.getLatestDialog());
  }

  /**
   * A copy with its first byte changed fails the md5 check: the dialog shows a retry button and no
   * file is kept. The correct bytes are written, close the dialog, and set updpend while the
   * install permission is missing.
   */
  @Test public void downloadChecksThenInstallsThroughTheProvider() throws Exception {
    byte[] apk = new byte[150_000]; new java.util.Random(1).nextBytes(apk);
    byte[] bad = apk.clone(); bad[0]++;
    StandIn.json(VER, "{\"versionCode\":138,\"md5\":\"" + md5(apk) + "\"}");
    StandIn.route(APK, 200, "application/octet-stream", bad);
    MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
    until(() -> ShadowDialog.getLatestDialog() != null);
    Dialog d = ShadowDialog.getLatestDialog();
    find(d.getWindow(), "تحديث الآن").performClick();
    assertTrue(texts(d.getWindow()).contains("جارٍ تنزيل التحديث…"));
    until(() -> !Upd.downloading);
    assertTrue(texts(d.getWindow()).contains("إعادة المحاولة"));
    assertFalse(UpdProvider.apk(a).exists());

    StandIn.route(APK, 200, "application/octet-stream", apk);
    find(d.getWindow(), "إعادة المحاولة").performClick();
    until(() -> !Upd.downloading);
    assertFalse(d.isShowing());
    assertArrayEquals(apk, Files.readAllBytes(UpdProvider.apk(a).toPath()));
    Intent perm = shadowOf(a).getNextStartedActivity();
    assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, perm.getAction());
    assertEquals("package:app.zallavik.native1", perm.getDataString());
    assertTrue(ctx.getSharedPreferences("n1", 0).getBoolean("updpend", false));

    shadowOf(ctx.getPackageManager()).setCanRequestPackageInstalls(true);
    // Once installs are allowed, resume starts the installer on the provider URI with read
    // permission granted and clears updpend.
    Upd.resume(a);
    Intent inst = shadowOf(a).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, inst.getAction());
    assertEquals(Uri.parse("content://app.zallavik.native1.upd/update.apk"), inst.getData());
    assertEquals("application/vnd.android.package-archive", inst.getType());
    assertTrue((inst.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    assertFalse(ctx.getSharedPreferences("n1", 0).getBoolean("updpend", false));

    StandIn.route(APK, 200, "application/octet-stream", new byte[5000]);
    String[] err = {"-"};
    // With an empty md5, a direct download of 5000 zero bytes reports "x" through the error
    // callback.
    Upd.download(a, "/downloads/El-Mal3ab-Native.apk", "", p -> {}, e -> err[0] = e);
    until(() -> !"-".equals(err[0]));
    assertEquals("x", err[0]);
  }

  /**
   * The provider throws FileNotFoundException until the apk exists, then serves its bytes. A query
   * returns its display name and size, and the type is the package-archive MIME type.
   */
  @Test public void providerServesTheDownloadedApk() throws Exception {
    Robolectric.setupContentProvider(UpdProvider.class, "app.zallavik.native1.upd");
    Uri u = Uri.parse("content://app.zallavik.native1.upd/update.apk");
    try { ctx.getContentResolver().openInputStream(u); fail(); } catch (FileNotFoundException expected) {}
    File f = UpdProvider.apk(ctx); f.getParentFile().mkdirs(); Files.write(f.toPath(), new byte[]{1, 2, 3});
    try (InputStream in = ctx.getContentResolver().openInputStream(u)) { assertArrayEquals(new byte[]{1, 2, 3}, in.readAllBytes()); }
    try (Cursor c = ctx.getContentResolver().query(u, null, null, null, null)) {
      assertTrue(c.moveToFirst());
      assertEquals("El-Mal3ab.apk", c.getString(c.getColumnIndex("_display_name")));
      assertEquals(3, c.getLong(c.getColumnIndex("_size")));
    }
    assertEquals("application/vnd.android.package-archive", ctx.getContentResolver().getType(u));
  }
}
