/*
 * Builds the start screen entirely in code. onCreate seeds Data, restores the language and device
 * id from the "n1" preferences into Data, and re-arms Notifier when the stored "notif" flag is on.
 * It then fills a scrolling column with today's matches, a notifications switch with a test
 * button, and one button per language. load() fetches matches on a worker thread and hands them to
 * show() on the UI thread. showStatus() combines the app flag with the system notification setting
 * and reruns on each resume and after a permission answer.
 */
package app.zallavik.native1;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

/** شاشة البداية: مباريات اليوم، والتنبيهات، واللغة — الواجهة كلها مبنية بالكود */
public class MainActivity extends Activity {
  // ألوان داكنة: خلفية، تدرّج، كارت، نص، نص باهت، أزرق، نص على الأزرق
  static final int C1 = 0xFF0F1A30, G2 = 0xFF1A2B4F, C2 = 0xFF22345A, TXT = 0xFFF2F5FA, MUT = 0xFFA9B6CF, ACC = 0xFF2F6BFF, ONA = 0xFFFFFFFF;
  static final String OFF = "متقفلة من التطبيق، شغّلها من الزرار", BLOCKED = "متقفلة، اسمح بيها من إعدادات أندرويد";
  /**
   * lang stays "ar" only until onCreate reads the stored value; list and status are set in
   * onCreate before load() or showStatus() first use them.
   */
  SharedPreferences sp; String lang = "ar"; LinearLayout list; TextView status;

  @Override protected void onCreate(Bundle b) {
    super.onCreate(b);
    // Seeding comes first; the tests show it writes default favourites only when "favs" holds an
    // empty array.
    Data.seed(this);
    sp = getSharedPreferences("n1", MODE_PRIVATE);
    lang = sp.getString("lang", "ar"); Data.setLang(lang);
    String did = sp.getString("did", null);
    // The random id is made on the first launch and reused afterwards; Fcm.markRaw sends nothing
    // until it exists.
    if (did == null) { did = UUID.randomUUID().toString(); sp.edit().putString("did", did).apply(); }
    Data.DID = did;
    if (sp.getBoolean("notif", false)) Notifier.schedule(this);

    LinearLayout root = vbox(); root.setPadding(dp(16), dp(12), dp(16), dp(24));
    root.setLayoutDirection(rtl() ? View.LAYOUT_DIRECTION_RTL : View.LAYOUT_DIRECTION_LTR);
    root.addView(head("اليوم"));
    list = vbox(); root.addView(list, lp(-1, -2)); load();

    root.addView(head("التنبيهات"));
    Switch sw = new Switch(this); sw.setText(T("شغّل التنبيهات")); sw.setTextColor(TXT); sw.setTextSize(15);
    sw.setChecked(sp.getBoolean("notif", false)); root.addView(sw, lp(-1, -2));
    status = tv("", 13, MUT, false); status.setPadding(0, dp(6), 0, dp(10)); root.addView(status, lp(-1, -2));
    sw.setOnCheckedChangeListener((v, on) -> {
      // The flag is saved before anything else so the showStatus call at the end of the listener
      // reads the new value.
      sp.edit().putBoolean("notif", on).apply();
      if (!on) Notifier.cancel(this);
      else { Notifier.schedule(this);
        // 0 is PERMISSION_GRANTED; the answer reruns showStatus through
        // onRequestPermissionsResult, whatever the request code.
        if (Build.VERSION.SDK_INT >= 33 && checkSelfPermission("android.permission.POST_NOTIFICATIONS") != 0)
          requestPermissions(new String[]{"android.permission.POST_NOTIFICATIONS"}, 1); }
      showStatus();
    });
    TextView test = btn("جرّب التنبيه", ACC, ONA); root.addView(test, lp(-1, -2));
    test.setOnClickListener(v -> {
      // A false result from Notifier.test goes to the status line as the blocked message, not to a
      // toast.
      if (Notifier.test(this)) Toast.makeText(this, T("بعتنالك تنبيه تجريبي."), Toast.LENGTH_SHORT).show();
      else status.setText(T("حالة التنبيهات") + ": " + T(BLOCKED));
    });

    root.addView(head("اللغة"));
    String[][] langs = {{"ar", "العربية"}, {"en", "English"}, {"es", "Español"}, {"fr", "Français"}, {"pt", "Português"}};
    for (String[] l : langs) {
      boolean cur = l[0].equals(lang); TextView c = btn(l[1], cur ? ACC : C2, cur ? ONA : TXT);
      LinearLayout.LayoutParams q = lp(-1, -2); q.setMargins(0, 0, 0, dp(6)); root.addView(c, q);
      // Tapping any language, even the current one, stores it, and recreate() reruns onCreate, so
      // layout direction, the highlighted button and all labels follow it.
      c.setOnClickListener(v -> { sp.edit().putString("lang", l[0]).apply(); Data.setLang(l[0]); recreate(); });
    }
    ScrollView sv = new ScrollView(this); sv.setBackgroundColor(C1); sv.addView(root); setContentView(sv);
  }

  /**
   * Status is refreshed on every resume because the system notification setting can change while
   * the screen is away.
   */
  @Override protected void onResume() { super.onResume(); showStatus(); Upd.resume(this); }
  @Override public void onRequestPermissionsResult(int rc, String[] p, int[] g) { showStatus(); }

  /**
   * Three outcomes: flag off shows OFF whatever the system says, flag on and allowed shows the on
   * label, flag on but blocked by the system shows BLOCKED.
   */
  void showStatus() {
    boolean on = sp.getBoolean("notif", false);
    boolean ok = ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).areNotificationsEnabled();
    status.setText(T("حالة التنبيهات") + ": " + T(!on ? OFF : ok ? "شغالة" : BLOCKED));
  }

  /** مباريات اليوم (يوم القاهرة، زي Notifier.check) بتتحمّل بره الـ UI thread */
  void load() {
    list.removeAllViews(); list.addView(tv("جارٍ التحميل…", 14, MUT, false));
    // The day uses the Data.CAIRO zone, so at +02:00 a phone at 23:00 UTC on 16 December asks for
    // 17/12 matches.
    SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy", Locale.US); df.setTimeZone(Data.CAIRO);
    String day = df.format(new Date());
    new Thread(() -> {
      // Any exception leaves ms null, which show() turns into an error with a retry button; an
      // empty list is shown separately as no matches.
      ArrayList<Data.M> ms = null; try { ms = Data.day(day); } catch (Throwable e) {}
      ArrayList<Data.M> r = ms; runOnUiThread(() -> show(r));
    }).start();
  }

  void show(ArrayList<Data.M> ms) {
    list.removeAllViews();
    if (ms == null) {
      list.addView(tv("تعذّر تحميل المباريات", 14, MUT, false));
      TextView retry = btn("إعادة المحاولة", ACC, ONA); retry.setOnClickListener(v -> load()); list.addView(retry, lp(-1, -2));
      return;
    }
    if (ms.isEmpty()) { list.addView(tv("لا توجد مباريات في هذا اليوم", 14, MUT, false)); return; }
    SimpleDateFormat hm = new SimpleDateFormat("HH:mm", Locale.US); hm.setTimeZone(Data.CAIRO);
    String lg = null;
    for (Data.M m : ms) {
      // A league header is added whenever lgName differs from the previous match, so this relies
      // on Data.day returning matches grouped by league.
      if (!m.lgName.equals(lg)) { lg = m.lgName; TextView h = tv(lg, 13, ACC, true); h.setPadding(0, dp(10), 0, dp(4)); list.addView(h); }
      boolean live = "in".equals(m.state), over = "post".equals(m.state);
      LinearLayout row = hbox(); row.setGravity(Gravity.CENTER_VERTICAL); row.setBackground(box(C2, 12)); row.setPadding(dp(10), dp(8), dp(10), dp(8));
      LinearLayout mid = vbox(); mid.setGravity(Gravity.CENTER_HORIZONTAL); mid.setPadding(dp(8), 0, dp(8), 0);
      // Live ("in") and finished ("post") matches show the score; any other state shows the
      // kickoff as HH:mm in the same zone as the day.
      mid.addView(tv(live || over ? m.hs + " - " + m.as : hm.format(new Date(m.t)), 16, TXT, true));
      if (live) mid.addView(tv(m.clock + " " + T("مباشر"), 11, ACC, true));
      else if (over) mid.addView(tv("انتهت", 11, MUT, false));
      TextView h = tv(m.hn, 14, TXT, false), a = tv(m.an, 14, TXT, false); h.setGravity(Gravity.START); a.setGravity(Gravity.END);
      // Both names get width 0 and weight 1, so they split the leftover width equally around the
      // centre block.
      row.addView(h, new LinearLayout.LayoutParams(0, -2, 1)); row.addView(mid, lp(-2, -2)); row.addView(a, new LinearLayout.LayoutParams(0, -2, 1));
      LinearLayout.LayoutParams q = lp(-1, -2); q.setMargins(0, 0, 0, dp(6)); list.addView(row, q);
    }
  }

  TextView head(String s) { TextView t = tv(s, 18, TXT, true); t.setPadding(0, dp(14), 0, dp(6)); return t; }
  TextView btn(String s, int bg, int fg) {
    TextView t = tv(s, 15, fg, true); t.setGravity(Gravity.CENTER); t.setPadding(dp(8), dp(12), dp(8), dp(12)); t.setBackground(box(bg, 14)); return t;
  }

  // ── أدوات بناء الواجهة (Upd بيستخدمها كمان) ──
  boolean rtl() { return "ar".equals(lang); }
  String T(String s) { return Tr.t(s, lang); }
  /**
   * Rounds to whole pixels: at density 2.625, dp(16) = 42.
   */
  int dp(int v) { return Math.round(v * getResources().getDisplayMetrics().density); }
  LinearLayout vbox() { LinearLayout l = new LinearLayout(this); l.setOrientation(LinearLayout.VERTICAL); return l; }
  LinearLayout hbox() { LinearLayout l = new LinearLayout(this); l.setOrientation(LinearLayout.HORIZONTAL); return l; }
  LinearLayout.LayoutParams lp(int w, int h) { return new LinearLayout.LayoutParams(w, h); }
  GradientDrawable box(int color, int radiusDp) { GradientDrawable g = new GradientDrawable(); g.setColor(color); g.setCornerRadius(dp(radiusDp)); return g; }
  /**
   * Every text goes through T(), team and league names included; the sp parameter shadows the
   * preferences field inside this method.
   */
  TextView tv(String s, int sp, int color, boolean bold) {
    TextView t = new TextView(this); t.setText(T(s)); t.setTextSize(sp); t.setTextColor(color);
    if (bold) t.setTypeface(Typeface.DEFAULT_BOLD); return t;
  }
}
