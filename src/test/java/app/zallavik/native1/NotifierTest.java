/*
 * Robolectric tests for the background notifier. Notifier.check fetches the day's games, posts
 * notifications for favourite teams' matches, then returns and arms the time of the next check;
 * the tests reach it through a boot broadcast, the periodic job, the alarm's PendingIntent and
 * direct calls. Every test starts with seeded favourites, notifications on, device id "dev" and
 * WatchSvc.RUN cleared. The run helper waits for a check to finish, and fresh turns posted
 * notifications into sets holding only the ones not yet reported.
 */
package app.zallavik.native1;

import static app.zallavik.native1.MainActivityTest.DAY;
import static app.zallavik.native1.MainActivityTest.game;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import standin.StandIn;

@RunWith(RobolectricTestRunner.class)
public class NotifierTest {
  static final String GAME = "https://webws.365scores.com/web/game/";
  /**
   * seen holds title|channel plus the post time, so re-posting the same title on the same channel
   * is reported again only with a new when.
   */
  Context ctx; SharedPreferences sp; NotificationManager nm; ShadowAlarmManager alarms; Set<String> seen = new HashSet<>();

  @Before public void setUp() throws Exception {
    StandIn.reset(); ctx = RuntimeEnvironment.getApplication(); sp = ctx.getSharedPreferences("n1", 0);
    nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
    alarms = shadowOf((AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE));
    Data.seed(ctx); sp.edit().putBoolean("notif", true).putString("did", "dev").commit();
    WatchSvc.RUN.set(false);
  }

  /**
   * Drops milliseconds because the format has no field for them. A kickoff built from a
   * whole-second time then parses back to exactly the same value, which the exact alarm assertions
   * need.
   */
  static String at(long t) { SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX", Locale.US); f.setTimeZone(Data.CAIRO); return f.format(new Date(t / 1000 * 1000)); }
  /** Al Ahly (a favourite) at home; ra red cards for the away side. */
  static String ahly(int sg, String clock, long t, int hs, int as, int ra) {
    // The replace hooks onto the away name followed by a comma; game always writes a score after
    // that name, so the insert lands inside awayCompetitor.
    return game(10, 552, "الدوري المصري", sg, clock, at(t), 8200, "الأهلي", hs, 8201, "الزمالك", as).replace("\"الزمالك\",", "\"الزمالك\",\"redCards\":" + ra + ",");
  }
  static void day(String... games) throws Exception { StandIn.json(DAY, "{\"games\":[" + String.join(",", games) + "]}"); }

  /** Notifications posted since the last call, as "title|channel". */
  Set<String> fresh() {
    Set<String> out = new HashSet<>();
    for (Notification n : shadowOf(nm).getAllNotifications()) {
      String k = n.extras.getString(Notification.EXTRA_TITLE) + "|" + n.getChannelId();
      if (seen.add(k + n.when)) out.add(k);
    }
    return out;
  }
  /** Runs trigger and waits until the check it starts has armed (or cancelled) the alarm. */
  void run(Runnable trigger) throws Exception {
    // The alarm is compared by identity, so a new alarm at the same time, or a cancelled one
    // (null), both count as a change. Requiring a new day request as well keeps a stale alarm from
    // ending the wait early.
    Object before = alarms.peekNextScheduledAlarm(); int n = StandIn.sent(DAY).size();
    trigger.run();
    for (int i = 0; i < 300; i++) {
      shadowOf(Looper.getMainLooper()).idle();
      if (StandIn.sent(DAY).size() > n && alarms.peekNextScheduledAlarm() != before) return;
      Thread.sleep(20);
    }
    fail("no check ran");
  }
  /**
   * Fires the currently armed alarm's PendingIntent. Runnable cannot throw checked exceptions, so
   * any failure is rethrown unchecked.
   */
  void alarm() throws Exception { run(() -> { try { alarms.peekNextScheduledAlarm().operation.send(); } catch (Exception e) { throw new RuntimeException(e); } }); }

  /**
   * Kickoff 50 minutes ahead: the boot check posts the lineup notification (from the game detail's
   * lineups) and the one-hour reminder, both on m2_kickoff. It schedules the job and arms the
   * alarm 2 s after kickoff. Running the job straight after adds nothing, because both events were
   * already posted.
   */
  @Test public void periodicCheckPostsEachEventOnceOnItsChannel() throws Exception {
    long kick = System.currentTimeMillis() / 1000 * 1000 + 50 * 60_000;
    day(ahly(2, "", kick, 0, 0, 0));
    StandIn.json(GAME + "?gameId=10", "{\"game\":{\"id\":10,\"members\":[{\"id\":1,\"name\":\"الشناوي\"},{\"id\":2,\"name\":\"عواد\"}],"
        + "\"homeCompetitor\":{\"id\":8200,\"lineups\":{\"status\":\"التشكيلة مؤكدة\",\"formation\":\"4-3-3\",\"members\":[{\"id\":1,\"status\":1}]}},"
        + "\"awayCompetitor\":{\"id\":8201,\"lineups\":{\"status\":\"مؤكدة\",\"members\":[{\"id\":2,\"status\":1}]}}}}");
    run(() -> ctx.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED)));
    assertEquals(Set.of("التشكيلة الرسمية|m2_kickoff", "المباراة بعد ساعة|m2_kickoff"), fresh());
    assertNotNull(((JobScheduler) ctx.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getPendingJob(Notifier.JOB));
    assertEquals(kick + 2000, alarms.peekNextScheduledAlarm().getTriggerAtMs());

    Notifier.NotifJob job = Robolectric.setupService(Notifier.NotifJob.class);
    run(() -> job.onStartJob(null));
    for (int i = 0; i < 100 && !shadowOf(job).getIsJobFinished(); i++) Thread.sleep(20); // jobFinished follows the armed alarm
    assertTrue(shadowOf(job).getIsJobFinished());
    assertEquals(Set.of(), fresh());

    // Columns: statusGroup, clock, home score, away score, away red cards, expected title|channel.
    // Scores go 0-0, then 2-0 (goal), then 1-0 (disallowed goal on m2_var).
    String[][] steps = {
      {"3", "1'", "0", "0", "0", "بدأت المباراة|m2_kickoff"},
      {"3", "20'", "2", "0", "0", "هدف|m2_goal"},
      {"3", "30'", "1", "0", "0", "تم إلغاء هدف|m2_var"},
      {"3", "HT", "1", "0", "0", "نهاية الشوط الأول|m2_halftime"},
      {"3", "46'", "1", "0", "0", "بدأ الشوط الثاني|m2_kickoff"},
      {"3", "60'", "1", "0", "1", "Red card|m2_red"}};
    // Two more live games that started an hour earlier keep the same state in every step, so each
    // step should post only the one Ahly event.
    long old = System.currentTimeMillis() - 60 * 60_000;
    for (String[] s : steps) {
      if (s[5].startsWith("Red")) sp.edit().putString("lang", "en").commit(); // an English user from the red card on
      day(ahly(3, s[1], kick, Integer.parseInt(s[2]), Integer.parseInt(s[3]), Integer.parseInt(s[4])),
          game(11, 552, "الدوري المصري", 3, "60'", at(old), 132, "برشلونة", 0, 133, "س", 1),
          game(12, 552, "الدوري المصري", 3, "60'", at(old), 104, "أرسنال", 1, 131, "ريال مدريد", 0));
      long now = System.currentTimeMillis();
      alarm();
      assertEquals(s[1], Set.of(s[5]), fresh());
      // While a favourite match is live the next check is about 75 s away, within 3 s.
      assertEquals(now + 75_000, alarms.peekNextScheduledAlarm().getTriggerAtMs(), 3000);
    }
    // When all three games finish, each is expected to post one Full time notification, on three
    // different channels. With nothing left to watch, the alarm is cancelled.
    day(ahly(4, "", kick, 1, 0, 1),
        game(11, 552, "الدوري المصري", 4, "", at(old), 132, "برشلونة", 0, 133, "س", 1),
        game(12, 552, "الدوري المصري", 4, "", at(old), 104, "أرسنال", 1, 131, "ريال مدريد", 0));
    alarm();
    assertEquals(Set.of("Full time|m2_win", "Full time|m2_loss", "Full time|m2_fulltime"), fresh());
    assertNull(alarms.peekNextScheduledAlarm());
  }

  /**
   * Next-check rules traced: kickoff 3 h away gives kickoff minus 1 h. A not-started game whose
   * kickoff was 10 minutes ago gives now + 45 s. A failed fetch retries after 15 minutes. An empty
   * favourites list returns Long.MAX_VALUE and clears the alarm.
   */
  @Test public void nextCheckTimeRules() throws Exception {
    long now = System.currentTimeMillis(), kick = now / 1000 * 1000 + 3 * 3600_000;
    day(ahly(2, "", kick, 0, 0, 0));
    assertEquals(kick - 3600_000, Notifier.check(ctx));
    assertEquals(kick - 3600_000, alarms.peekNextScheduledAlarm().getTriggerAtMs());
    day(ahly(2, "", now - 10 * 60_000, 0, 0, 0));
    assertEquals(now + 45_000, Notifier.check(ctx), 3000);
    StandIn.route(DAY, 500, "{}");
    assertEquals(now + 15 * 60_000, Notifier.check(ctx), 3000);
    sp.edit().putString("favs", "[ ]").commit();
    assertEquals(Long.MAX_VALUE, Notifier.check(ctx));
    assertNull(alarms.peekNextScheduledAlarm());
    // With favourites reseeded and push_last set to the current time, check still returns
    // Long.MAX_VALUE.
    Data.seed(ctx); sp.edit().remove("favs").putLong("push_last", System.currentTimeMillis()).commit(); Data.seed(ctx);
    assertEquals(Long.MAX_VALUE, Notifier.check(ctx));
    // With notifications off, check returns without requesting the day list.
    sp.edit().putLong("push_last", 0).putBoolean("notif", false).commit();
    int sent = StandIn.sent(DAY).size();
    assertEquals(Long.MAX_VALUE, Notifier.check(ctx));
    assertEquals(sent, StandIn.sent(DAY).size());
  }

  /**
   * The job has id 4401, repeats every 15 minutes, is persisted across reboots and runs NotifJob;
   * cancel removes it.
   */
  @Test public void scheduleAndCancelThePersistedJob() {
    JobScheduler js = (JobScheduler) ctx.getSystemService(Context.JOB_SCHEDULER_SERVICE);
    Notifier.schedule(ctx);
    JobInfo j = js.getPendingJob(4401);
    assertEquals(15 * 60_000L, j.getIntervalMillis());
    assertTrue(j.isPersisted());
    assertEquals(Notifier.NotifJob.class.getName(), j.getService().getClassName());
    Notifier.cancel(ctx);
    assertNull(js.getPendingJob(4401));
  }

  /**
   * Today's list is empty and the previous day's holds game 20 with a differently spelled home
   * name, yet post still finds the match by normalized names and loads the scorer's picture from
   * the game events. The away crest is fetched exactly once.
   */
  @Test public void postFindsTheMatchByNamesAndDrawsPictures() throws Exception {
    SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy", Locale.US); df.setTimeZone(Data.CAIRO);
    long now = System.currentTimeMillis();
    StandIn.json(DAY + "?startDate=" + df.format(new Date(now)), "{\"games\":[]}");
    StandIn.json(DAY + "?startDate=" + df.format(new Date(now - 86400_000L)), "{\"games\":["
        + game(20, 552, "الدوري المصري", 3, "80'", at(now - 3600_000), 8200, "الاهلى", 1, 8201, "الزمالك", 0) + "]}");
    StandIn.json(GAME + "?gameId=20", "{\"game\":{\"id\":20,\"members\":[{\"id\":1,\"name\":\"إمام عاشور\",\"athleteId\":77}],"
        + "\"events\":[{\"playerId\":1,\"competitorId\":8200,\"gameTime\":80,\"eventType\":{\"id\":1,\"name\":\"هدف\",\"subTypeId\":1}}]}}");
    byte[] png = java.nio.file.Files.readAllBytes(java.nio.file.Paths.get("src/main/res/raw/alahly_crest.png"));
    StandIn.route(Data.crest(8201, 1, 200), 200, "image/png", png);
    StandIn.route(Data.face(77, 1, 200), 200, "image/png", png);
    Notifier.post(ctx, "هدف", "الأهلي 1 - 0 الزمالك", "big", "goal", 99, null, "الأهلي", "الزمالك");
    Notification n = shadowOf(nm).getNotification(99);
    assertNotNull(n.getLargeIcon());
    assertTrue(n.extras.containsKey(Notification.EXTRA_PICTURE) || n.extras.containsKey(Notification.EXTRA_PICTURE_ICON));
    assertEquals("m2_goal", n.getChannelId());
    assertEquals(1, StandIn.sent("https://imagecache.365scores.com/").stream().filter(r -> r[1].endsWith("/Competitors/8201")).count());
    assertTrue(StandIn.sent("https://imagecache.365scores.com/").stream().noneMatch(r -> r[1].endsWith("/Competitors/8200"))); // bundled crest
    // norm folds these forms into the same key: hamza and bare alef, alef maqsura and ya, wasla
    // alef, tatweel, and ta marbuta with ha. Latin text loses accents, spaces and case, so
    // "Atlético Madrid" becomes "atleticomadrid".
    assertEquals(PushService.norm("الأهلي"), PushService.norm("الاهلى"));
    assertEquals("atleticomadrid", PushService.norm("Atlético Madrid"));
    assertEquals(PushService.norm("الاتحاد"), PushService.norm("ٱلاتحـاد"));
    assertEquals(PushService.norm("الأهلية"), PushService.norm("الاهليه"));
  }

  /**
   * A live favourite game makes check start WatchSvc as a foreground service with RUN set. The
   * service keeps polling the day list (the test waits for three more requests), then stops itself
   * once the game is reported finished.
   */
  @Test public void watchServiceRunsWhileAFavouriteMatchIsLive() throws Exception {
    long now = System.currentTimeMillis();
    day(ahly(3, "10'", now - 600_000, 0, 0, 0));
    Notifier.check(ctx);
    assertTrue(WatchSvc.RUN.get());
    Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
    assertEquals(WatchSvc.class.getName(), i.getComponent().getClassName());
    WatchSvc svc = Robolectric.buildService(WatchSvc.class, i).create().startCommand(0, 1).get();
    assertNotNull(shadowOf(svc).getLastForegroundNotification());
    int n = StandIn.sent(DAY).size();
    for (int k = 0; k < 200 && StandIn.sent(DAY).size() < n + 3; k++) Thread.sleep(10);
    assertTrue(WatchSvc.RUN.get()); assertFalse(shadowOf(svc).isStoppedBySelf());
    day(ahly(4, "", now - 600_000, 0, 0, 0));
    for (int k = 0; k < 300 && WatchSvc.RUN.get(); k++) Thread.sleep(10);
    assertFalse(WatchSvc.RUN.get()); assertTrue(shadowOf(svc).isStoppedBySelf());
  }

  /**
   * Waits up to about 3 s for at least n recorded requests under the prefix and returns whatever
   * was recorded, so callers must check the count.
   */
  static List<String[]> await(String prefix, int n) throws InterruptedException {
    for (int k = 0; k < 300 && StandIn.sent(prefix).size() < n; k++) Thread.sleep(10);
    return StandIn.sent(prefix);
  }

  /**
   * Expected outcome: repeated marks are sent once ("n137.x" twice gives one request), and marks
   * or background pings made with no device id send nothing. The id gets a suffix by kind: f for
   * marks and the check status, b for background pings, c for capPing. The check with
   * notifications off reports "n137.stN0". capPing goes to a separate endpoint and is skipped
   * while Data.DID is empty. Together that makes exactly four requests to the app endpoint.
   */
  @Test public void diagnosticMarksReachThePingEndpoint() throws Exception {
    String app = "https://app-backend.example/api/ping", back = "https://backend.example/api/ping";
    Fcm.markRaw(ctx, "n137.x"); Fcm.markRaw(ctx, "n137.x"); Fcm.markRaw(ctx, "n137.y");
    sp.edit().remove("did").commit();
    Fcm.markRaw(ctx, "n137.z"); Notifier.bgPing(ctx, "alm");
    sp.edit().putString("did", "dev").commit();
    Notifier.bgPing(ctx, "job"); Notifier.bgPing(ctx, "job");
    sp.edit().putBoolean("notif", false).commit();
    Notifier.check(ctx);
    Set<String> bodies = new HashSet<>();
    for (String[] r : await(app, 4)) { assertEquals("POST", r[0]); bodies.add(r[2]); }
    assertEquals(Set.of("{\"id\":\"devf\",\"k\":\"apk\",\"v\":\"n137.x\"}", "{\"id\":\"devf\",\"k\":\"apk\",\"v\":\"n137.y\"}",
        "{\"id\":\"devb\",\"k\":\"apk\",\"v\":\"n137.bg.job\"}", "{\"id\":\"devf\",\"k\":\"apk\",\"v\":\"n137.stN0\"}"), bodies);
    Data.DID = ""; Data.capPing("cap0m");
    Data.DID = "dev"; Data.capPing("cap1");
    await(back, 1); Thread.sleep(100);
    List<String[]> caps = StandIn.sent(back);
    assertEquals(1, caps.size());
    assertEquals("{\"id\":\"devc\",\"k\":\"apk\",\"v\":\"n137.cap1\"}", caps.get(0)[2]);
    assertEquals(4, StandIn.sent(app).size());
  }
}
