/*
 * Runs a foreground service that keeps calling Notifier.check while a favourite match seems live.
 * start() lets a launch through only while RUN is false, and resets RUN if the launch throws.
 * onStartCommand posts a low-importance ongoing notification and starts a worker loop that clears
 * RUN and stops the service when it ends.
 */
package app.zallavik.native1;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.os.IBinder;
import android.os.SystemClock;

import java.util.concurrent.atomic.AtomicBoolean;

/** متابعة الماتشات الشغالة: خدمة أمامية بتفحص لحد ما مايبقاش في ماتش مفضل شغال. */
public class WatchSvc extends Service {
  static final AtomicBoolean RUN = new AtomicBoolean(false);

  static void start(Context ctx) {
    if (!RUN.compareAndSet(false, true)) return;
    try { ctx.startForegroundService(new Intent(ctx, WatchSvc.class)); } catch (Throwable e) { RUN.set(false); }
  }

  @Override public int onStartCommand(Intent i, int flags, int id) {
    try {
      String lang = getSharedPreferences("n1", MODE_PRIVATE).getString("lang", "ar");
      NotificationManager nm = getSystemService(NotificationManager.class);
      nm.createNotificationChannel(new NotificationChannel("watch", Tr.t("إشعارات المباريات", lang), NotificationManager.IMPORTANCE_LOW));
      Notification n = new Notification.Builder(this, "watch").setSmallIcon(Notifier.ico(this))
          .setContentTitle(Tr.t("مباشر", lang)).setOngoing(true).build();
      if (Build.VERSION.SDK_INT >= 29) startForeground(4404, n, ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC);
      else startForeground(4404, n);
    } catch (Throwable ignored) {}
    new Thread(() -> {
      try {
        // ماتش مفضل شغال → check بيرجّع بعد ٧٥ث؛ أبعد من دقيقتين يبقى مفيش حاجة شغالة
        while (true) {
          // Example: check returning now + 75 s sleeps 75 s; now + 3 min gives 180000 > 120000 and
          // ends the loop; a time already past still sleeps 1 s.
          long wait = Notifier.check(getApplicationContext()) - System.currentTimeMillis();
          if (wait > 120_000) break;
          SystemClock.sleep(Math.max(wait, 1000));
        }
      } catch (Throwable ignored) {}
      // RUN is cleared before stopSelf so the next start() can launch again, also after check
      // throws.
      RUN.set(false); stopSelf();
    }).start();
    return START_NOT_STICKY;
  }

  @Override public IBinder onBind(Intent i) { return null; }
}
