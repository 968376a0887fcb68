/*
 * Watches today's matches for the user's favourite teams in the background and posts a
 * notification when a match's stored state changes. The periodic job, the alarm receiver and the
 * boot receiver all call check. check saves a compact state string for each match in the "n1ns"
 * preferences and compares it with the previous run to find kickoffs, goals, half-time changes and
 * final results. check also returns the next moment worth checking, and its finally block arms an
 * alarm for that moment, so the checks keep rescheduling themselves. Red cards go through red,
 * which reads the static CTX and LANG that check sets first. Notifications pass from send to post,
 * which adds images, and then to postRaw, which picks a channel for each sound.
 */
package app.zallavik.native1;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;

import org.json.JSONArray;

/**
 * فحص مباريات الفرق المفضلة في الخلفية (JobScheduler + منبّه)، ومقارنتها بآخر حالة محفوظة،
 * وإرسال إشعار عند: (هدف • إلغاء هدف • بداية/نهاية • شوطين • تشكيلة • كارت أحمر).
 */
public class Notifier {

    /**
     * JobScheduler replaces a pending job that has the same id, so calling schedule again never
     * queues a second periodic job.
     */
    static final int JOB = 4401;
    /**
     * In the code shown, this id is used only so that chan can delete the old channel.
     */
    static final String CH = "matches";

    /** جدولة المهمة الدورية (كل 15 دقيقة، وتفضل بعد إعادة التشغيل) */
    static void schedule(Context ctx) {
        // setPersisted needs the RECEIVE_BOOT_COMPLETED permission or build/schedule throws; any
        // such failure is swallowed, so scheduling can fail without any sign.
        try {
            JobScheduler js = (JobScheduler) ctx.getSystemService(Context.JOB_SCHEDULER_SERVICE);
            JobInfo ji = new JobInfo.Builder(JOB, new ComponentName(ctx, NotifJob.class))
                    .setPeriodic(15 * 60 * 1000L) // 15 دقيقة
                    .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                    .setPersisted(true)
                    .build();
            js.schedule(ji);
        } catch (Exception ignored) {}
    }

    static void cancel(Context ctx) {
        // Only the job is cancelled. An alarm already armed still fires, and check then returns
        // early if notifications are off, which lets arm cancel the alarm.
        try { ((JobScheduler) ctx.getSystemService(Context.JOB_SCHEDULER_SERVICE)).cancel(JOB); } catch (Exception ignored) {}
    }

    // ─── تشخيص: نبضة أونلاين بتسجل إن الخلفية اشتغلت ───
    static void bgPing(final Context ctx, final String src) {
        try {
            final SharedPreferences p =
                    ctx.getApplicationContext().getSharedPreferences("n1", Context.MODE_PRIVATE);
            long now = System.currentTimeMillis();
            // مرة واحدة كل 10 دقايق لكل مصدر
            if (now - p.getLong("bg_" + src, 0) < 10 * 60 * 1000) return;
            // The timestamp is saved before the request, so a send that fails still counts toward
            // the ten-minute window.
            p.edit().putLong("bg_" + src, now).apply();
            final String did = p.getString("did", null);
            // Without a stored device id there is nothing to report, although the throttle
            // timestamp has already been updated.
            if (did == null) return;
            final String id = did + "b";
            final String k = "n137.bg." + src;
            // The POST runs on its own thread so that the network wait never delays the check that
            // follows.
            new Thread(new Runnable() { public void run() {
                try {
                    HttpURLConnection h = (HttpURLConnection)
                            new URL("https://app-backend.example/api/ping").openConnection();
                    h.setConnectTimeout(5000); h.setReadTimeout(5000);
                    h.setRequestMethod("POST"); h.setDoOutput(true);
                    h.setRequestProperty("content-type", "application/json");
                    h.getOutputStream().write(
                            ("{\"id\":\"" + id + "\",\"k\":\"apk\",\"v\":\"" + k + "\"}").getBytes("UTF-8"));
                    // The response code is read to make the request actually complete before the
                    // connection is closed.
                    h.getResponseCode(); h.disconnect();
                } catch (Throwable ignored) {}
            }}).start();
        } catch (Throwable ignored) {}
    }

    /** يفحص مباريات اليوم للفرق المفضلة ويبعت الإشعارات، ويرجّع وقت الفحص الجاي (ويضبط المنبّه عليه) */
    static long check(Context ctx) {
        Data.seed(ctx);
        // === حالة الجهاز بتتسجل للتشخيص ===
        SharedPreferences sp = ctx.getSharedPreferences("n1", Context.MODE_PRIVATE);
        // The flag is read with a default of true here, so this marker is written only when false
        // was explicitly stored.
        if (!sp.getBoolean("notif", true)) Fcm.markRaw(ctx, "n137.stN0");
        if (ctx.checkSelfPermission("android.permission.POST_NOTIFICATIONS")
            == android.content.pm.PackageManager.PERMISSION_GRANTED) Fcm.markRaw(ctx, "n137.stP0");
        if (WatchSvc.RUN.get()) Fcm.markRaw(ctx, "n137.stS0");
        // red has no context parameter and reads CTX, so CTX must be set before the match loop.
        CTX = ctx;
        // If no match needs another look, this stays at Long.MAX_VALUE and arm cancels the alarm.
        long earliest = Long.MAX_VALUE; // أقرب لحظة محتاجين فيها نفحص تاني
        // Every return below, including the early ones, goes through the finally block, so arm
        // always runs with the final value of earliest.
        try {
        // Here the flag defaults to false, so a missing setting also stops the check.
        if (!sp.getBoolean("notif", false)) return Long.MAX_VALUE; // موقوفة
        // تهدئة ٣ ساعات بعد آخر push
        long nowPush = System.currentTimeMillis();
        // This is a three-hour cooldown (10,800,000 ms) after the last push. While it runs,
        // nothing is checked and the alarm is cancelled.
        if (nowPush - sp.getLong("push_last", 0) < 3 * 60 * 60 * 1000) return Long.MAX_VALUE;
        String pushLang = sp.getString("lang", "ar");
        Data.setLang(pushLang);
        // LANG is the language that red passes on to its notifications.
        LANG = pushLang;
        // قائمة المفضلة
        HashSet<Long> favIds = new HashSet<Long>();
        try {
            // favs must be a JSON array of objects with an "id". Any parse error leaves the set
            // empty, and the check then stops.
            JSONArray fa = new JSONArray(sp.getString("favs", "[]"));
            for (int i = 0; i < fa.length(); i++) favIds.add(fa.getJSONObject(i).getLong("id"));
        } catch (Exception ignored) {}
        if (favIds.isEmpty()) return Long.MAX_VALUE; // مفيش مفضلة
        SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
        // The day is formatted in Cairo time, so near midnight it can differ from the device's
        // date.
        df.setTimeZone(Data.CAIRO);
        ArrayList<Data.M> list = Data.day(df.format(new Date()));
        // This file holds each match's state string plus the once-only "lu" and "pre" flags. All
        // of these go through ed and are saved only by the apply after the loop.
        SharedPreferences np = ctx.getSharedPreferences("n1ns", Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = np.edit();
        long now = System.currentTimeMillis();
        boolean hasLive = false;
        for (Data.M m : list) {
            if (!((m.h != null && favIds.contains(m.h.id)) ||
                (m.a != null && favIds.contains(m.a.id)))) continue; // مش من المفضلة
            // red keeps its own red-card counts and commits them through a separate editor.
            red(m);
            if ("in".equals(m.state)) hasLive = true;
            long nx = Long.MAX_VALUE;     // مفيش داعي نفحصها تاني قريب
            boolean live = "in".equals(m.state);
            // The next check is planned per match. For kickoff in two hours: nx = t+2s, hourBefore
            // = now+1h, which is under nx, so nx becomes now+1h.
            if (live) nx = now + 75_000;   // ماتش شغال → افحص بعد ٧٥ث
            else if ("pre".equals(m.state) && m.t > 0) {
                if (m.t > now) {
                    nx = m.t + 2_000;     // بعد ميعاد البداية بثانيتين
                    long hourBefore = m.t - 3_600_000;   // ساعة قبل البداية
                    // If kickoff is 30 minutes away, hourBefore is already past, so nx stays at
                    // kickoff plus two seconds.
                    if (hourBefore > now + 20_000 && hourBefore < nx) nx = hourBefore;
                }
                else if (now - m.t < 30 * 60 * 1000) nx = now + 45_000; // الميعاد فات والماتش لسه مبدأش
            }
            if (nx < earliest) earliest = nx;
            String key = "m" + m.id;
            String curClock = (m.clock == null) ? "" : m.clock.replace("|", " ");
            // Pipes in the clock are turned into spaces so the stored string splits into at most
            // four fields, for example "in|1|0|45'".
            String cur = m.state + "|" + m.hs + "|" + m.as + "|" + curClock;
            String old = np.getString(key, null);
            // The new state is queued before the comparison, so the next run compares against this
            // run's values.
            ed.putString(key, cur);
            String title = m.hn + " " + m.hs + " - " + m.as + " " + m.an;
            // قبل البداية: التشكيلة الرسمية (من ٢٠ لـ ٩٥ دقيقة) وتنبيه "بعد ساعة" (من ٢٥ لـ ٨٠ دقيقة)
            long toK = m.t > 0 ? (m.t - now) / 60000 : Long.MAX_VALUE;
            if ("pre".equals(m.state) && m.t > 0) {
                if (toK >= 20 && toK <= 95) {
                    // "lu" is set only after both lineups are found and confirmed, so every check
                    // inside the 20–95 minute window retries until that happens.
                    boolean gotLu = np.getBoolean("lu" + m.id, false);
                    if (!gotLu) {
                        try {
                            Data.Detail d = Data.detail(m.id);
                            if (d != null && !d.hl.isEmpty() && !d.al.isEmpty()
                                && conf(d.hst) && conf(d.ast)) {
                                ed.putBoolean("lu" + m.id, true);
                                String msg = m.hn + (d.hf != null && !d.hf.isEmpty() ? " (" + d.hf + ")" : "") + ": " + names(d.hl) + "\n"
                                    + m.an + (d.af != null && !d.af.isEmpty() ? " (" + d.af + ")" : "") + ": " + names(d.al);
                                // This sends one notification listing each team, with its
                                // formation in brackets when one exists.
                                send(ctx, pushLang, m, "التشكيلة الرسمية", msg, "kickoff");
                            }
                        } catch (Exception ignored) {}
                    }
                }
                if (toK >= 25 && toK <= 80) {
                    // The "pre" flag makes the one-hour notice fire once. The check planned for
                    // one hour before kickoff falls inside this 25–80 minute window.
                    if (!np.getBoolean("pre" + m.id, false)) {
                        ed.putBoolean("pre" + m.id, true);
                        send(ctx, pushLang, m, "المباراة بعد ساعة", m.hn + " - " + m.an, "kickoff");
                    }
                }
            }
            if (old == null) {
                // On first sight of a match, the state is only stored. A kickoff notice is sent
                // only if the match is live and no more than 7 minutes (420,000 ms) past its start
                // time.
                if (m.state.equals("in") && m.t > 0 && now - m.t <= 7 * 60 * 1000)
                    send(ctx, pushLang, m, "بدأت المباراة", title, "kickoff"); // البداية (أول ٧ دقايق بس)
                continue; // أول مرة نشوفه → نثبّت الحالة بس
            }
            // The -1 limit keeps empty trailing fields, and older three-field strings give an
            // empty previous clock.
            String[] prev = old.split("\\|", -1);
            String os = prev[0];
            String pc = prev.length > 3 ? prev[3] : "";
            int poh = 0; int poa = 0; int ph = 0; int pa = 0;
            // If a score is not a number, it stays 0 for the comparison.
            try { poh = Integer.parseInt(prev[1]); poa = Integer.parseInt(prev[2]); } catch (Exception ignored) {}
            try { ph = Integer.parseInt(m.hs); pa = Integer.parseInt(m.as); } catch (Exception ignored) {}
            // استراحة بين الشوطين: دلوقتي وفي الفحص اللي فات
            boolean nowHt = isHt(curClock), wasHt = isHt(pc);
            // Only the first matching event in this chain is sent per check, in this order:
            // kickoff, goal, cancelled goal, half-time, second half, full time.
            if (os.equals("pre") && m.state.equals("in"))
                send(ctx, pushLang, m, "بدأت المباراة", m.hn + " - " + m.an, "kickoff");
            else if (m.state.equals("in") && (ph + pa) > (poh + poa))
                send(ctx, pushLang, m, "هدف", title, "goal");
            else if (m.state.equals("in") && (ph + pa) < (poh + poa))
                send(ctx, pushLang, m, "تم إلغاء هدف", title, "var");
            else if (m.state.equals("in") && nowHt && !wasHt)
                send(ctx, pushLang, m, "نهاية الشوط الأول", title, "halftime");
            else if (m.state.equals("in") && wasHt && !nowHt)
                send(ctx, pushLang, m, "بدأ الشوط الثاني", title, "kickoff");
            else if (os.equals("in") && !m.state.equals("in") && !m.state.equals("pre")) {
                // Win or loss needs exactly one favourite side and no draw. For example, home
                // favourite at 2-1 gives "win", and if both sides are favourites the result is
                // "fulltime". rs also names the sound.
                boolean hFav = m.h != null && favIds.contains(m.h.id);
                boolean aFav = m.a != null && favIds.contains(m.a.id);
                String rs = "fulltime";
                if (ph != pa && hFav != aFav)
                    rs = (hFav ? ph > pa : pa > ph) ? "win" : "loss";
                send(ctx, pushLang, m, "انتهت المباراة", title, rs);
            }
        }
        ed.apply();
        // WatchSvc is started whenever any favourite match is live; in the code shown, nothing
        // stops it here.
        if (hasLive) WatchSvc.start(ctx); // في ماتش شغال → شغّل خدمة المتابعة
        return earliest;
        } catch (Throwable e) {
            // أي خطأ → نحاول تاني بعد ١٥ دقيقة
            earliest = System.currentTimeMillis() + 15 * 60 * 1000;
            return earliest;
        } finally {
            try { arm(ctx.getApplicationContext(), earliest); } catch (Throwable ignored) {}
        }
    }

    /**
     * The same request code and Intent let FLAG_UPDATE_CURRENT reuse a single PendingIntent, so
     * each arm replaces the previous alarm.
     */
    static final int ALARM = 4403;
    static void arm(Context ctx, long when) {
        try {
            AlarmManager am = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
            PendingIntent pi = PendingIntent.getBroadcast(ctx, ALARM,
                    new Intent(ctx, AlarmRcv.class), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            // الوقت قريب (خلال ٢٦ ساعة) → منبّه مضبوط لو مسموح، وإلا تقريبي؛ غير كده المنبّه يتلغى
            if (when != Long.MAX_VALUE && when <= System.currentTimeMillis() + 26 * 3600 * 1000L) {
                // Times in the past or too close are pushed to at least 20 s from now.
                long t = Math.max(when, System.currentTimeMillis() + 20_000);
                boolean can = Build.VERSION.SDK_INT < 31; // قبل 31 مش محتاج تصريح
                // From API 31, exact alarms need the user's permission. Without it, an inexact
                // alarm that can still wake the device is used.
                if (!can) { try { can = am.canScheduleExactAlarms(); } catch (Throwable ignored) {} }
                if (can) am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, t, pi);
                else am.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, t, pi);
            } else am.cancel(pi);
        } catch (Throwable ignored) {}
    }
    public static class AlarmRcv extends BroadcastReceiver {
        @Override public void onReceive(final Context ctx, Intent i) {
            // goAsync keeps the broadcast alive while the thread works. finish is in its own try
            // so it runs even if check throws.
            final PendingResult pr = goAsync();
            new Thread(() -> {
                try { bgPing(ctx.getApplicationContext(), "alm"); check(ctx.getApplicationContext()); } catch (Throwable x) {}
                try { pr.finish(); } catch (Throwable x) {}
            }).start();
        }
    }

    /** أيقونة الإشعار: ic_stat لو موجودة، وإلا أيقونة التطبيق */
    static int ico(Context ctx) {
        int id = 0;
        try {
            // getIdentifier returns 0 when no drawable has that name, which selects the app icon
            // instead.
            id = ctx.getResources().getIdentifier("ic_stat", "drawable", ctx.getPackageName());
        } catch (Exception ignored) {}
        return id == 0 ? ctx.getApplicationInfo().icon : id;
    }

    /** الساعة بتقول استراحة بين الشوطين؟ */
    static boolean isHt(String ck) {
        if (ck == null) return false;
        String low = ck.trim().toLowerCase();
        // "ht" must match exactly after trimming and lowercasing, while the other markers match
        // anywhere in the clock text.
        return low.equals("ht") || low.contains("استراحة") || low.contains("half") || low.contains("بين الشوطين");
    }

    // التشكيلة مؤكدة (مش متوقعة)
    static boolean conf(String s) {
        // The text must contain the confirmation word and neither negating word; null counts as
        // not confirmed.
        return s != null && s.contains("مؤكد") && !s.contains("ليس") && !s.contains("غير");
    }
    // أسماء اللاعبين مفصولة بفاصلة
    static String names(ArrayList<Data.Pl> list) {
        StringBuilder b = new StringBuilder();
        for (Data.Pl p : list) {
            if (b.length() > 0) b.append("، ");
            b.append(p.name);
        }
        return b.toString();
    }
    static void send(Context ctx, String lang, Data.M m, String key, String sub, String rawName) {
        // The id is the hash of match id plus key, so a repeat of the same event for the same
        // match, such as a second goal, replaces the earlier notification.
        post(ctx, Tr.t(key, lang), sub, sub, rawName,
                (m.id + key).hashCode(), m, null, null);
    }

    /** تحميل صورة من رابط (بحد أقصى حوالي 2MB) */
    static Bitmap fetch(String u, int px) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(u).openConnection();
            c.setConnectTimeout(6000); c.setReadTimeout(8000);
            c.setRequestProperty("User-Agent", "Mozilla/5.0");
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] b = new byte[8192]; int n;
            // Reading stops once the buffer reaches 2,000,000 bytes, and it may go past that by up
            // to one 8192-byte chunk. A cut-off image may fail to decode and yield null.
            try (InputStream in = c.getInputStream()) { while ((n = in.read(b)) > 0 && bos.size() < 2_000_000) bos.write(b, 0, n); }
            finally { c.disconnect(); }
            byte[] d = bos.toByteArray();
            return BitmapFactory.decodeByteArray(d, 0, d.length);
        } catch (Throwable e) { return null; }
    }

    /** شعار الفريق: الأهلي من الموارد المحلية لو موجود، وإلا تحميل */
    static Bitmap crestBmp(Context ctx, Data.Team t) {
        try {
            // This one team id is tried from a bundled raw resource first. A missing or
            // undecodable resource falls back to downloading the 200 px crest.
            if (t.id == 8200) {
                int rid = ctx.getResources().getIdentifier("alahly_crest", "raw", ctx.getPackageName());
                if (rid != 0) {
                    InputStream in = ctx.getResources().openRawResource(rid);
                    Bitmap bm = BitmapFactory.decodeStream(in);
                    in.close();
                    if (bm != null) return bm;
                }
            }
        } catch (Throwable ignored) {}
        return fetch(Data.crest(t.id, t.iv, 200), 200);
    }

    /** صورة المواجهة: شعار صاحب الأرض شمال، والضيف يمين، و VS بينهم */
    static Bitmap vsPic(Bitmap home, Bitmap away) {
        try {
            int W = 720, H = 360;
            Bitmap out = Bitmap.createBitmap(W, H, Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(out);
            c.drawColor(0xFF0F1A30);
            Paint p = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
            // Crests are 210 px squares with top y = (360-210)/2 = 75. Home fills x 90–300 and
            // away fills x 420–630, around a 104×68 badge at the centre.
            int cs = 210, y = (H - cs) / 2;
            if (home != null) c.drawBitmap(home, null, new Rect(90, y, 90 + cs, y + cs), p);
            if (away != null) c.drawBitmap(away, null, new Rect(W - 90 - cs, y, W - 90, y + cs), p);
            p.setColor(0xFF2F6BFF);
            c.drawRoundRect(new RectF(W / 2f - 52, H / 2f - 34, W / 2f + 52, H / 2f + 34), 22, 22, p);
            p.setColor(0xFFFFFFFF); p.setTextAlign(Paint.Align.CENTER);
            p.setTypeface(Typeface.DEFAULT_BOLD); p.setTextSize(46);
            c.drawText("VS", W / 2f, H / 2f + 16, p);
            return out;
        } catch (Throwable e) { return null; }
    }

    /** قص دائري من نص الصورة */
    static Bitmap circle(Bitmap b) {
        try {
            int s = Math.min(b.getWidth(), b.getHeight());
            Bitmap sq = Bitmap.createBitmap(b, (b.getWidth()-s)/2, (b.getHeight()-s)/2, s, s);
            Bitmap out = Bitmap.createBitmap(s, s, Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(out);
            Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
            // The opaque circle is drawn first, and SRC_IN then keeps the image's pixels only
            // inside it. A 300×200 image gives s=200, cropped from x=50.
            c.drawCircle(s/2f, s/2f, s/2f, p);
            p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            c.drawBitmap(sq, 0, 0, p);
            return out;
        } catch (Throwable e) { return b; }
    }

    /** يدوّر على الماتش بأسماء الفريقين في مباريات اليوم وامبارح */
    static Data.M findM(String home, String away) {
        try {
            String h = PushService.norm(home), a = PushService.norm(away);
            // Names shorter than two characters after normalising are rejected, since the
            // substring test below would match too loosely.
            if (h.length() < 2 || a.length() < 2) return null;
            SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
            df.setTimeZone(Data.CAIRO); // يوم القاهرة — مش يوم الجهاز
            for (int d = 0; d < 2; d++) { // اليوم + امبارح
                // This checks today and then yesterday, in Cairo days 86,400,000 ms apart. The
                // first match whose two names are equal or contain one another wins.
                for (Data.M m : Data.day(df.format(new Date(System.currentTimeMillis() - d * 86400000L)))) {
                    String hn = PushService.norm(m.hn), an = PushService.norm(m.an);
                    if ((hn.equals(h) || hn.contains(h) || h.contains(hn)) &&
                        (an.equals(a) || an.contains(a) || a.contains(an))) return m;
                }
            }
        } catch (Throwable ignored) {}
        return null;
    }

    static String chan(Context ctx, NotificationManager nm, String k, Uri snd, String lang) {
        // قناة لكل صوت
        String id = "m2_" + k;
        try {
            if (Build.VERSION.SDK_INT >= 26) {
                // حذف القنوات القديمة
                try {
                    if (nm.getNotificationChannel("n_" + k) != null) nm.deleteNotificationChannel("n_" + k);
                    if (nm.getNotificationChannel(CH) != null) nm.deleteNotificationChannel(CH);
                } catch (Throwable ignored) {}
                NotificationChannel ch = nm.getNotificationChannel(id);
                // An existing channel is reused as it is, with its sound and name unchanged even
                // if the language has changed since.
                if (ch == null) {
                    ch = new NotificationChannel(id, "news".equals(k) ? Tr.t("الأخبار", lang)
                          : Tr.t("إشعارات المباريات", lang) + " - " + k,
                        NotificationManager.IMPORTANCE_HIGH);
                    if (snd != null) ch.setSound(snd, new AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                        .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).build());
                    ch.enableVibration(true);
                    nm.createNotificationChannel(ch);
                }
            }
        } catch (Throwable ignored) {}
        return id;
    }
    static void post(Context ctx, String title, String body, String big, String rawName, int id) {
        // Callers without match data get a notification with no crest or player image unless rawH
        // and rawA are given.
        post(ctx, title, body, big, rawName, id, null, null, null);
    }

    /** يجهز الصور (مواجهة الشعارين، وصورة صاحب الهدف) وبعدين يبعت الإشعار */
    static void post(Context ctx, String title, String body, String big, String soundRaw,
                     int id, Data.M match, String rawH, String rawA) {
        Bitmap bm = null, pic = null;
        try {
            String lang2 = ctx.getSharedPreferences("n1", Context.MODE_PRIVATE).getString("lang", "ar");
        Data.M fm = match;
        // البحث بالأسماء العربي، وبعدها ترجع اللغة المختارة
        if (fm == null && rawH != null && rawA != null)
            { Data.setLang("ar"); try { fm = findM(rawH, rawA); } finally { Data.setLang(lang2); } }
        if (fm != null && fm.h != null && fm.a != null) {
            Bitmap bmh = crestBmp(ctx, fm.h), bma = crestBmp(ctx, fm.a);
            if (bmh != null || bma != null) bm = vsPic(bmh, bma);
            if ("goal".equals(soundRaw)) {
                Data.Detail dd = Data.detail(fm.id);
                Data.Ev he = null;
                // The event chosen has the highest ord among those with ty 1, no var, sty other
                // than 2 and a nonzero ath; on equal ord, the later one in the list wins.
                if (dd != null) for (Data.Ev ev : dd.ev)
                    if (ev.ty == 1 && !ev.var && ev.sty != 2 && ev.ath != 0 &&
                        (he == null || ev.ord >= he.ord)) he = ev;
                if (he != null) { Bitmap fb = fetch(Data.face(he.ath, 1, 200), 200); if (fb != null) pic = circle(fb); }
            }
        }
        } catch (Throwable ignored) {}
        // A failure while building images still posts the notification, with whatever images were
        // ready.
        postRaw(ctx, title, body, big, soundRaw, id, bm, pic);
    }

    /** بناء الإشعار وإرساله بالصور الجاهزة */
    static void postRaw(Context ctx, String title, String body, String big, String soundRaw,
                        int id, Bitmap bm, Bitmap pic) {
        try {
            NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
            String lang = ctx.getSharedPreferences("n1", Context.MODE_PRIVATE).getString("lang", "ar");
            // soundRaw must name a raw resource for a custom sound; otherwise snd is null and the
            // channel keeps its default sound.
            int raw = ctx.getResources().getIdentifier(soundRaw, "raw", ctx.getPackageName());
            Uri snd = raw != 0 ? Uri.parse("android.resource://" + ctx.getPackageName() + "/" + raw) : null;
            String chan = chan(ctx, nm, soundRaw, snd, lang);
            // Every notification shares request code 0, so they all open MainActivity through the
            // same PendingIntent.
            PendingIntent pi = PendingIntent.getActivity(ctx, 0, new Intent(ctx, MainActivity.class),
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            // قبل 26 الصوت بيتحط على الإشعار نفسه، بعدها على القناة
            Notification.Builder b = Build.VERSION.SDK_INT >= 26 ? new Notification.Builder(ctx, chan)
                    : new Notification.Builder(ctx);
            if (Build.VERSION.SDK_INT < 26 && snd != null) b.setSound(snd);
            b.setSmallIcon(ico(ctx))
             .setContentTitle(title)
             .setContentText(body)
             .setContentIntent(pi)
             .setAutoCancel(true)
             .setShowWhen(true)
             .setWhen(System.currentTimeMillis());
            // The crest image, when present, takes the big picture style with big as its summary;
            // otherwise big is shown as expanded text.
            b.setStyle(bm != null ? new Notification.BigPictureStyle().bigPicture(bm).setSummaryText(big)
                                  : new Notification.BigTextStyle().bigText(big));
            if (pic != null) b.setLargeIcon(pic);
            nm.notify(id, b.build());
        } catch (Exception ignored) {}
    }

    /** إشعار تجريبي للتأكد إن التنبيهات شغالة */
    static boolean test(Context ctx) {
        try {
            NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
            // Returns false when notifications are blocked for the app or any step throws. The
            // fixed id 4402 makes repeated tests replace one another.
            if (!nm.areNotificationsEnabled()) return false;
            String lang = ctx.getSharedPreferences("n1", Context.MODE_PRIVATE).getString("lang", "ar");
            int raw = ctx.getResources().getIdentifier("kickoff", "raw", ctx.getPackageName());
            Uri snd = raw != 0 ? Uri.parse("android.resource://" + ctx.getPackageName() + "/" + raw) : null;
            String chan = chan(ctx, nm, "kickoff", snd, lang);
            PendingIntent pi = PendingIntent.getActivity(ctx, 0, new Intent(ctx, MainActivity.class),
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            Notification.Builder b = Build.VERSION.SDK_INT >= 26 ? new Notification.Builder(ctx, chan)
                    : new Notification.Builder(ctx);
            if (Build.VERSION.SDK_INT < 26 && snd != null) b.setSound(snd);
            b.setSmallIcon(ico(ctx))
             .setContentTitle("الملعب")
             .setContentText("التنبيهات شغالة")
             .setContentIntent(pi)
             .setAutoCancel(true)
             .setShowWhen(true)
             .setWhen(System.currentTimeMillis());
            nm.notify(4402, b.build());
            return true;
        } catch (Exception e) { return false; }
    }

    /**
     * Set by each check and read by red. They hold the context and language of the most recent
     * check.
     */
    static Context CTX; static String LANG;
    /** الكروت الحمرا: مقارنة عددها بآخر قيمة محفوظة للماتش الشغال */
    static void red(Data.M m) {
        try {
            if (CTX == null) return;
            String lang = LANG;
            // Only live matches are tracked. The first sighting stores "home|away" counts as a
            // baseline without notifying.
            if (m.state != null && "in".equals(m.state)) {
                SharedPreferences np = CTX.getSharedPreferences("n1ns", Context.MODE_PRIVATE);
                SharedPreferences.Editor ed = np.edit();
                String rk = "rc_" + m.id;
                String old = np.getString(rk, "");
                int rh = m.rh, ra = m.ra;
                if (!old.isEmpty()) { // في قيمة قديمة نقارن بيها
                    String[] o = old.split("\\|", -1);
                    if (o.length >= 2) {
                        int orh = Integer.parseInt(o[0]), ora = Integer.parseInt(o[1]);
                        // Each side is compared separately. Stored "0|1" with counts now 1 and 1
                        // fires only for the home side.
                        if (rh > orh) redFire(CTX, m, lang, 0, rh);
                        if (ra > ora) redFire(CTX, m, lang, 1, ra);
                    }
                }
                // If the stored value fails to parse, the exception skips this write and the old
                // value stays.
                ed.putString(rk, rh + "|" + ra);
                ed.apply();
            }
        } catch (Throwable ignored) {}
    }
    static void redFire(Context ctx, Data.M m, String lang, int side, int cards) {
        try {
            String tn = side == 0 ? m.hn : m.an;
            if (tn != null)
                send(ctx, lang, m, "بطاقة حمراء", tn + " - " + m.hs + "-" + m.as, "red");
        } catch (Throwable ignored) {}
    }

    /** بعد تشغيل الجهاز: إعادة الجدولة وفحص فوري */
    public static class BootRcv extends BroadcastReceiver {
        @Override public void onReceive(final Context ctx, Intent i) {
            // The job is rescheduled right away on the main thread; the ping and check then run on
            // a worker under goAsync.
            try { schedule(ctx.getApplicationContext()); } catch (Throwable t) {}
            final PendingResult pr = goAsync();
            new Thread(() -> {
                try { bgPing(ctx.getApplicationContext(), "boot"); check(ctx.getApplicationContext()); } catch (Throwable t) {}
                try { pr.finish(); } catch (Throwable t) {}
            }).start();
        }
    }

    public static class NotifJob extends JobService {
        @Override public boolean onStartJob(final JobParameters p) {
            // The work runs off the main thread, and returning true tells the system the job is
            // still running until jobFinished is called.
            new Thread(() -> {
                try { bgPing(getApplicationContext(), "job"); check(getApplicationContext()); } catch (Exception e) {}
                // false asks for no retry of this run, since the periodic schedule brings the next
                // one.
                jobFinished(p, false);
            }).start();
            return true;
        }
        /**
         * Returning true asks the system to reschedule the job if it is stopped before it
         * finishes.
         */
        @Override public boolean onStopJob(JobParameters p) { return true; }
    }
}
