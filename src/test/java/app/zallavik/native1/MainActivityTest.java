/*
 * Robolectric tests that drive MainActivity only through the text it shows. Each test builds the
 * activity, then settle idles the main looper until the loading label is gone, reading every shown
 * TextView in the window tree. StandIn supplies the HTTP responses and records requests, and it is
 * reset before each test. Preferences file "n1" carries state between activity starts: the seeded
 * favourites, device id, language and notification flag. Whether the notifier job exists is read
 * from JobScheduler's pending job Notifier.JOB.
 */
package app.zallavik.native1;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Switch;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import standin.StandIn;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
  /**
   * Request URL prefix for the day's game list; StandIn routes and request logs use it as a key,
   * and the last test finds the startDate query parameter in the recorded URL.
   */
  static final String DAY = "https://webws.365scores.com/web/games/allscores/";
  Context ctx; SharedPreferences sp;

  @Before public void setUp() throws Exception {
    StandIn.reset(); ctx = RuntimeEnvironment.getApplication(); sp = ctx.getSharedPreferences("n1", 0);
  }

  /**
   * Builds one game object by plain concatenation, so names must not contain quotes or
   * backslashes. The tests use statusGroup 2 for not started (kickoff time shown), 3 for live
   * (score plus clock and a live tag) and 4 for finished.
   */
  static String game(int id, int comp, String lg, int sg, String clock, String start, long hid, String hn, int hs, long aid, String an, int as) {
    return "{\"id\":" + id + ",\"competitionId\":" + comp + ",\"competitionDisplayName\":\"" + lg + "\",\"statusGroup\":" + sg
        + ",\"gameTimeDisplay\":\"" + clock + "\",\"startTime\":\"" + start + "\",\"homeCompetitor\":{\"id\":" + hid + ",\"name\":\"" + hn
        + "\",\"score\":" + hs + "},\"awayCompetitor\":{\"id\":" + aid + ",\"name\":\"" + an + "\",\"score\":" + as + "}}";
  }

  /**
   * Depth-first, parent before its children, so texts and find see views in layout order; the
   * ordered sublist assertion in todaysMatchesInLeagueOrder depends on this.
   */
  static List<View> views(View v) {
    List<View> out = new ArrayList<>(); out.add(v);
    if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(views(((ViewGroup) v).getChildAt(i)));
    return out;
  }
  /**
   * Only views whose isShown() is true count, so hidden loading, error or empty views do not
   * appear.
   */
  static List<String> texts(Window w) {
    List<String> out = new ArrayList<>();
    for (View v : views(w.getDecorView())) if (v instanceof TextView && v.isShown()) out.add(((TextView) v).getText().toString());
    return out;
  }
  /**
   * Needs an exact full-text match and also searches hidden views; on failure the message lists
   * the visible texts.
   */
  static TextView find(Window w, String text) {
    for (View v : views(w.getDecorView())) if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) return (TextView) v;
    throw new AssertionError("no view " + text + " in " + texts(w));
  }
  /** Idles the main looper until the day's list has left its loading state. */
  static List<String> settle(MainActivity a) throws InterruptedException {
    for (int i = 0; i < 200; i++) {
      shadowOf(Looper.getMainLooper()).idle();
      List<String> t = texts(a.getWindow());
      if (!t.contains(a.T("جارٍ التحميل…"))) return t;
      Thread.sleep(20);
    }
    throw new AssertionError("still loading");
  }
  /**
   * setup() runs create, start and resume, so the first fetch has already begun when this returns.
   */
  MainActivity start() { return Robolectric.buildActivity(MainActivity.class).setup().get(); }
  boolean scheduled() { return ((JobScheduler) ctx.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getPendingJob(Notifier.JOB) != null; }

  /**
   * On first start the activity seeds favourites containing team 8200 and creates a device id,
   * kept both in preferences and in Data.DID. Notifications are off by default, so no job is
   * scheduled until the second start turns them on.
   */
  @Test public void startSeedsKeepsDeviceIdAndAppliesSettings() throws Exception {
    start();
    assertTrue(sp.getString("favs", "").contains("\"id\":8200"));
    String did = sp.getString("did", null);
    assertNotNull(did); assertEquals(did, Data.DID);
    assertFalse(scheduled());

    sp.edit().putBoolean("notif", true).putString("lang", "en").commit();
    // Clearing the in-memory id shows the second start reloads the stored id instead of making a
    // new one.
    Data.DID = "";
    MainActivity a = start();
    assertEquals(did, sp.getString("did", null)); assertEquals(did, Data.DID);
    assertTrue(scheduled());
    // With "en" chosen the query string carries langId=1, and the layout is left to right.
    assertTrue(Data.Q.contains("langId=1&"));
    assertFalse(a.rtl());
    assertTrue(settle(a).contains("Notifications"));
  }

  /**
   * The status line has three states: switched off in the app, on, and blocked by the system. The
   * switch and the test button each update it.
   */
  @Test public void notificationSwitchStatusAndTestButton() throws Exception {
    MainActivity a = start(); settle(a);
    String head = "حالة التنبيهات: ";
    assertTrue(texts(a.getWindow()).contains(head + "متقفلة من التطبيق، شغّلها من الزرار"));
    Switch sw = (Switch) find(a.getWindow(), "شغّل التنبيهات");
    sw.performClick();
    assertTrue(sp.getBoolean("notif", false)); assertTrue(scheduled());
    assertTrue(texts(a.getWindow()).contains(head + "شغالة"));

    NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
    find(a.getWindow(), "جرّب التنبيه").performClick();
    // The test notification is posted under id 4402, with a toast confirming it.
    assertNotNull(shadowOf(nm).getNotification(4402));
    assertEquals("بعتنالك تنبيه تجريبي.", ShadowToast.getTextOfLatestToast());

    // Once the system blocks notifications, the test button posts nothing and the status line
    // shows the blocked state.
    nm.cancelAll(); shadowOf(nm).setNotificationsEnabled(false);
    find(a.getWindow(), "جرّب التنبيه").performClick();
    assertNull(shadowOf(nm).getNotification(4402));
    assertTrue(texts(a.getWindow()).contains(head + "متقفلة، اسمح بيها من إعدادات أندرويد"));

    // A second click turns the flag off and removes the scheduled job.
    sw.performClick();
    assertFalse(sp.getBoolean("notif", true)); assertFalse(scheduled());
    assertTrue(texts(a.getWindow()).contains(head + "متقفلة من التطبيق، شغّلها من الزرار"));
  }

  /**
   * Picking French stores "fr", switches the query to langId=15 and rebuilds the screen in French.
   * The idle after the click lets that rebuild happen before settle reads the texts.
   */
  @Test public void languageChoiceSavesAndShowsScreenAgain() throws Exception {
    ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
    settle(c.get());
    find(c.get().getWindow(), "Français").performClick();
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals("fr", sp.getString("lang", null));
    assertTrue(Data.Q.contains("langId=15&"));
    List<String> t = settle(c.get());
    assertTrue(t.toString(), t.contains("Langue") && t.contains("Notifications") && t.contains("Activer les notifications"));
  }

  /**
   * Six games are expected to show as follows. Competition 552 comes first, then 7, then 78, and
   * within a league games are sorted by start time (18:30 before 22:00). Games from competitions
   * 42 and 999 are left out, even though one of them is live. Each league header appears once.
   * Each game shows home, then score or time, then status, then away. The 18 entries end at the
   * notifications section label.
   */
  @Test public void todaysMatchesInLeagueOrder() throws Exception {
    StandIn.json(DAY, "{\"games\":["
        + game(1, 7, "الدوري الإنجليزي", 2, "", "2026-12-16T22:00:00+02:00", 104, "أرسنال", 0, 105, "تشيلسي", 0) + ","
        + game(2, 42, "محظور", 3, "10'", "2026-12-16T20:00:00+02:00", 1, "س", 0, 2, "ص", 0) + ","
        + game(3, 999, "غير مدرج", 2, "", "2026-12-16T20:00:00+02:00", 3, "ع", 0, 4, "ف", 0) + ","
        + game(4, 78, "دوري إضافي", 4, "", "2026-12-16T14:00:00+02:00", 5, "ق", 1, 6, "ك", 1) + ","
        + game(5, 552, "الدوري المصري", 3, "63'", "2026-12-16T19:00:00+02:00", 8200, "الأهلي", 2, 8201, "الزمالك", 1) + ","
        + game(6, 7, "الدوري الإنجليزي", 2, "", "2026-12-16T18:30:00+02:00", 132, "برشلونة", 0, 131, "ريال مدريد", 0) + "]}");
    List<String> t = settle(start());
    int i = t.indexOf("الدوري المصري");
    assertEquals(List.of("الدوري المصري", "الأهلي", "2 - 1", "63' مباشر", "الزمالك",
        "الدوري الإنجليزي", "برشلونة", "18:30", "ريال مدريد", "أرسنال", "22:00", "تشيلسي",
        "دوري إضافي", "ق", "1 - 1", "انتهت", "ك", "التنبيهات"), t.subList(i, i + 18));
    assertFalse(t.contains("محظور") || t.contains("غير مدرج"));
    // The day request asks for today's date as dd/MM/yyyy in the Cairo zone, not the device zone.
    assertTrue(StandIn.sent(DAY).get(0)[1].contains("startDate=" + new java.text.SimpleDateFormat("dd/MM/yyyy") {{ setTimeZone(Data.CAIRO); }}.format(new java.util.Date())));
  }

  /**
   * An empty games array shows the empty-day message. HTTP 500 shows the load error with a retry
   * button, and the retry refetches and replaces the error with the list.
   */
  @Test public void emptyDayAndFailureWithRetry() throws Exception {
    StandIn.json(DAY, "{\"games\":[]}");
    assertTrue(settle(start()).contains("لا توجد مباريات في هذا اليوم"));

    StandIn.route(DAY, 500, "{}");
    MainActivity a = start();
    assertTrue(settle(a).contains("تعذّر تحميل المباريات"));
    StandIn.json(DAY, "{\"games\":[" + game(5, 552, "الدوري المصري", 4, "", "2026-12-16T19:00:00+02:00", 8200, "الأهلي", 2, 8201, "الزمالك", 1) + "]}");
    find(a.getWindow(), "إعادة المحاولة").performClick();
    List<String> t = settle(a);
    assertTrue(t.contains("الأهلي") && !t.contains("تعذّر تحميل المباريات"));
  }
}
