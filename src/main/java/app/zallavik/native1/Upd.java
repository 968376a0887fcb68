/*
 * Offers and performs an in-app self-update. check polls a version file on a background thread
 * and, when its versionCode exceeds the installed one, posts show to the UI thread; show builds
 * the dialog, and its update button starts download, whose progress and completion callbacks drive
 * the dialog and finally call install. The static flags busy, showing and downloading are shared
 * by the UI thread and the worker threads, and any of them being set blocks a new check. resume is
 * the re-entry point after the user returns from the unknown-sources settings screen.
 */
package app.zallavik.native1;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;

import org.json.JSONObject;

/** Self-update: version poll + in-app APK download.
 *  Never installs silently — downloads to app cache, then opens the system installer. */
public class Upd {
  /**
   * Prefix for relative APK paths from the version file, so "/downloads/x.apk" becomes BASE +
   * "/downloads/x.apk".
   */
  static final String BASE = "https://updates.example";
  static boolean busy = false, showing = false, downloading = false;
  /**
   * Set when a poll starts rather than when it succeeds, so a failed automatic poll still
   * throttles the next one.
   */
  static long lastCheck = 0;
  static String pendApk, pendMd5;

  /**
   * Both callback types are invoked on the UI thread by download through runOnUiThread.
   */
  interface ErrCb { void on(String err); }
  interface IntCb { void on(int v); }

  /**
   * On any failure this returns Integer.MAX_VALUE, so no served versionCode can compare greater
   * and no update is offered.
   */
  static int curCode(Activity a) {
    try { return a.getPackageManager().getPackageInfo(a.getPackageName(), 0).versionCode; }
    catch (Throwable e) { return Integer.MAX_VALUE; }
  }

  /** Poll version.json and offer the update if it is newer. Throttled to once per 30 minutes unless manual. */
  static void check(final MainActivity a, final boolean manual) {
    try {
      long now = System.currentTimeMillis();
      if (busy || showing || downloading) return;
      // The throttle is 30 * 60 * 1000 = 1,800,000 ms; a manual check skips it but still respects
      // the busy flags.
      if (!manual && now - lastCheck < 30 * 60 * 1000L) return;
      busy = true; lastCheck = now;
      new Thread(() -> {
        try {
          // The timestamp query parameter makes every request URL unique, so intermediate caches
          // cannot serve a stale version file.
          HttpURLConnection c = (HttpURLConnection) new URL(
              "https://push.example/upd/version.json" +
              "?t=" + System.currentTimeMillis()).openConnection();
          c.setConnectTimeout(8000); c.setReadTimeout(8000);
          c.setUseCaches(false);
          c.setRequestProperty("Cache-Control", "no-cache");
          c.setRequestProperty("User-Agent", "Mozilla/5.0");
          // A non-200 reply clears busy and ends the poll without telling the user, even for a
          // manual check.
          if (c.getResponseCode() != 200) { busy = false; return; }
          ByteArrayOutputStream bo = new ByteArrayOutputStream();
          byte[] b = new byte[4096]; int n;
          try (InputStream in = c.getInputStream()) { while ((n = in.read(b)) > 0) bo.write(b, 0, n); }
          JSONObject j = new JSONObject(bo.toString("UTF-8"));
          int vc = j.optInt("versionCode", 0);
          busy = false;
          // A missing versionCode defaults to 0, which is never newer than an installed build.
          if (vc > curCode(a)) {
            final String apk = j.optString("apk", "/downloads/El-Mal3ab-Native.apk");
            final String md5 = j.optString("md5", "");
            // Dialog work must run on the UI thread, and the isFinishing check avoids attaching a
            // dialog to an activity that is closing.
            a.runOnUiThread(() -> { try { if (!a.isFinishing()) show(a, apk, md5); } catch (Throwable z) {} });
          } else {
            // no update: remove any stale downloaded apk
            try { File dp = UpdProvider.apk(a); if (dp.exists()) dp.delete(); } catch (Throwable z) {}
          }
        } catch (Throwable ignore) { busy = false; }
      }).start();
    } catch (Throwable e) { busy = false; }
  }

  static void show(final MainActivity a, final String apkUrl, final String md5) {
    // The showing flag stays set until the dismiss listener clears it, so only one update dialog
    // exists at a time.
    if (showing) return; showing = true;
    final Dialog d = new Dialog(a); d.requestWindowFeature(Window.FEATURE_NO_TITLE);
    LinearLayout box = a.vbox();
    box.setPadding(a.dp(22), a.dp(22), a.dp(22), a.dp(18));
    GradientDrawable cardGrad = new GradientDrawable(GradientDrawable.Orientation.TL_BR,
        new int[]{MainActivity.C1, MainActivity.G2});
    // Math.max keeps the border at least one pixel wide on low-density screens where dp(1) rounds
    // to 0.
    cardGrad.setCornerRadius(a.dp(22)); cardGrad.setStroke(Math.max(1, a.dp(1)), 0x662F6BFF);
    box.setBackground(cardGrad);
    box.setLayoutDirection(a.rtl() ? View.LAYOUT_DIRECTION_RTL : View.LAYOUT_DIRECTION_LTR);

    TextView t = a.tv("تحديث جديد", 20, MainActivity.TXT, true); t.setGravity(Gravity.CENTER_HORIZONTAL); box.addView(t, a.lp(-1, -2));
    TextView sub = a.tv("يتوفر إصدار أحدث من التطبيق. حدّث الآن للحصول على آخر التحسينات.", 14, MainActivity.MUT, false);
    sub.setGravity(Gravity.CENTER_HORIZONTAL); sub.setLineSpacing(a.dp(3), 1.0f); sub.setPadding(0, a.dp(10), 0, a.dp(16));
    box.addView(sub, a.lp(-1, -2));

    // progress track + fill (hidden until downloading)
    FrameLayout track = new FrameLayout(a);
    track.setBackground(a.box(0xFF0B1220, 6));
    View fill = new View(a); fill.setBackground(a.box(MainActivity.ACC, 6));
    // The fill starts at width 0 and is widened by the progress callback inside the full-width
    // track.
    track.addView(fill, new FrameLayout.LayoutParams(0, -1));
    track.setVisibility(View.GONE);
    LinearLayout.LayoutParams tl = a.lp(-1, a.dp(10)); tl.setMargins(0, 0, 0, a.dp(14));
    box.addView(track, tl);
    final TextView pct = a.tv("0%", 13, MainActivity.TXT, true); pct.setGravity(Gravity.CENTER_HORIZONTAL);
    pct.setVisibility(View.GONE); box.addView(pct, a.lp(-1, -2));

    LinearLayout row = a.hbox(); row.setGravity(Gravity.CENTER);
    final TextView later = a.tv("إلغاء", 15, MainActivity.TXT, true); later.setGravity(Gravity.CENTER);
    later.setPadding(a.dp(8), a.dp(13), a.dp(8), a.dp(13));
    later.setBackground(a.box(MainActivity.C2, 14));
    final TextView upd = a.tv("تحديث الآن", 15, MainActivity.ONA, true); upd.setGravity(Gravity.CENTER);
    upd.setPadding(a.dp(8), a.dp(13), a.dp(8), a.dp(13));
    upd.setBackground(a.box(MainActivity.ACC, 14));
    // The update button is added before the cancel button, so it comes first in the row's layout
    // direction, on the right under RTL.
    LinearLayout.LayoutParams q = new LinearLayout.LayoutParams(0, -2, 1); q.setMargins(a.dp(5), 0, a.dp(5), 0); row.addView(upd, q);
    LinearLayout.LayoutParams q2 = new LinearLayout.LayoutParams(0, -2, 1); q2.setMargins(a.dp(5), 0, a.dp(5), 0); row.addView(later, q2);
    box.addView(row, a.lp(-1, -2));

    d.setContentView(box);
    try { d.getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
          // The window takes 88% of the screen width, e.g. 1080 px wide gives 950 px; failures
          // here leave the default window size.
          d.getWindow().setLayout((int)(a.getResources().getDisplayMetrics().widthPixels*0.88f), ViewGroup.LayoutParams.WRAP_CONTENT); } catch (Throwable z) {}
    d.setOnDismissListener(x -> showing = false);

    later.setOnClickListener(v -> { if (!downloading) d.dismiss(); });
    upd.setOnClickListener(v -> {
      if (downloading) return;
      // Making the dialog non-cancelable stops back or outside taps from dismissing it
      // mid-download, matching the cancel button being ignored while downloading.
      downloading = true; d.setCancelable(false);
      upd.setVisibility(View.GONE); later.setVisibility(View.GONE);
      sub.setText(a.T("جارٍ تنزيل التحديث…"));
      track.setVisibility(View.VISIBLE); pct.setVisibility(View.VISIBLE);
      download(a, apkUrl, md5, v2 -> {
        // Fill width is track width times percent over 100, e.g. a 400 px track at 25% gives a 100
        // px fill.
        try { int tw = track.getWidth();
          ViewGroup.LayoutParams lp = fill.getLayoutParams();
          lp.width = (int)(tw * v2 / 100f); fill.setLayoutParams(lp);
          pct.setText(v2 + "%"); } catch (Throwable z) {}
      }, (err) -> {
        // On success the dialog closes and install runs; on failure the same update button is
        // relabelled for a retry and the dialog becomes cancelable again.
        downloading = false;
        if (err == null) {
          try { d.dismiss(); } catch (Throwable z) {}
          install(a);
        } else {
          sub.setText(a.T("تعذّر تنزيل التحديث. تأكد من الاتصال وحاول مرة أخرى."));
          track.setVisibility(View.GONE); pct.setVisibility(View.GONE);
          upd.setText(a.T("إعادة المحاولة")); upd.setVisibility(View.VISIBLE); later.setVisibility(View.VISIBLE);
          d.setCancelable(true);
        }
      });
    });
    try { d.show(); } catch (Throwable e) { showing = false; }
  }

  /** Download the APK with progress + MD5 verification into app cache. */
  static void download(final MainActivity a, final String apkUrl, final String md5,
                       final IntCb onProgress, final ErrCb onDone) {
    new Thread(() -> {
      // "x" marks failure and null marks success; err only becomes null after every check passes
      // and the rename succeeds.
      String err = "x";
      try {
        File d = new File(a.getCacheDir(), "upd"); d.mkdirs();
        // Bytes go to update.part and are renamed to the final name only after verification, so
        // install never sees a partial or unverified file.
        File part = new File(d, "update.part"), out = UpdProvider.apk(a);
        // clean slate: remove any previous partial or downloaded update
        try { part.delete(); out.delete(); } catch (Throwable z) {}
        String url = apkUrl.startsWith("http") ? apkUrl : BASE + apkUrl;
        HttpURLConnection c = (HttpURLConnection) new URL(
            url + (url.contains("?") ? "&" : "?") + "t=" + System.currentTimeMillis()).openConnection();
        c.setConnectTimeout(15000); c.setReadTimeout(20000);
        c.setUseCaches(false); c.setRequestProperty("User-Agent", "Mozilla/5.0");
        // This early return posts the failure itself and skips the final completion post, so
        // onDone still runs exactly once.
        if (c.getResponseCode() != 200) { a.runOnUiThread(() -> onDone.on("x")); return; }
        // -1 when the server sends no length, which disables progress reports and the size check.
        long total = c.getContentLengthLong();
        MessageDigest md = MessageDigest.getInstance("MD5");
        byte[] buf = new byte[32768]; int n; long got = 0; int lastPct = -1;
        try (InputStream in = c.getInputStream(); FileOutputStream fo = new FileOutputStream(part)) {
          while ((n = in.read(buf)) > 0) {
            fo.write(buf, 0, n); md.update(buf, 0, n); got += n;
            // Progress is posted only when the whole percent changes, e.g. 5,000,000 of 20,000,000
            // bytes gives 25, so at most 101 posts reach the UI.
            if (total > 0) { int p = (int)(got * 100 / total); if (p != lastPct) { lastPct = p; a.runOnUiThread(() -> onProgress.on(p)); } }
          }
          fo.flush();
        }
        StringBuilder sb = new StringBuilder();
        for (byte x : md.digest()) sb.append(String.format("%02x", x));
        // The size must match when a length was sent, the MD5 must match when one was supplied,
        // and files of 100,000 bytes or fewer are rejected; a failed check deletes the part file.
        boolean sizeOk = total <= 0 || got == total;
        boolean md5Ok = md5 == null || md5.isEmpty() || md5.equalsIgnoreCase(sb.toString());
        if (sizeOk && md5Ok && got > 100000 && part.renameTo(out)) err = null;
        else part.delete();
      } catch (Throwable e) { err = "x"; }
      final String fe = err;
      a.runOnUiThread(() -> onDone.on(fe));
    }).start();
  }

  static void install(MainActivity a) {
    try {
      File out = UpdProvider.apk(a); if (!out.exists()) return;
      // From API 26 the app needs the per-app permission to request installs; without it the
      // pending flag is stored for resume to pick up.
      if (Build.VERSION.SDK_INT >= 26 && !a.getPackageManager().canRequestPackageInstalls()) {
        // remember the pending update and open the install-permission screen for this app
        a.getSharedPreferences("n1", 0).edit().putBoolean("updpend", true).apply();
        try { Toast.makeText(a, a.T("فعّل السماح بتثبيت التطبيقات لـ El Mal3ab ثم ارجع للتطبيق"), Toast.LENGTH_LONG).show(); } catch (Throwable e) {}
        a.startActivity(new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, Uri.parse("package:" + a.getPackageName())));
        return;                              // resume() continues the install once the permission is granted
      }
      // The pending flag is cleared before launching so a later resume runs a normal check instead
      // of reopening the installer.
      a.getSharedPreferences("n1", 0).edit().remove("updpend").apply();
      Intent i = new Intent(Intent.ACTION_VIEW);
      i.setDataAndType(Uri.parse("content://app.zallavik.native1.upd/update.apk"), "application/vnd.android.package-archive");
      // The read grant lets the installer open the content URI, and NEW_TASK starts it in its own
      // task.
      i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
      a.startActivity(i);
    } catch (Throwable e) {}
  }

  /** If an install is pending and the install-permission is now granted, finish it;
   *  otherwise run a normal throttled update check. */
  static void resume(MainActivity a) {
    try {
      // Install is resumed only when a pending flag exists and the permission is now granted;
      // otherwise this falls back to the throttled automatic check.
      if (a.getSharedPreferences("n1", 0).getBoolean("updpend", false)
          && Build.VERSION.SDK_INT >= 26 && a.getPackageManager().canRequestPackageInstalls()) {
        install(a);
      } else {
        check(a, false);
      }
    } catch (Throwable e) {}
  }
}
