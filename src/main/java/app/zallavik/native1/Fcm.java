package app.zallavik.native1;

import android.content.Context;
import android.content.SharedPreferences;

/** علامات تشخيص من ناحية الإشعارات: التاج بيتبعت زي ما هو لنقطة الـ ping اللي Notifier.bgPing بيبعت لها. */
public class Fcm {
  static void markRaw(Context ctx, String tag) {
    try {
      SharedPreferences p = ctx.getApplicationContext().getSharedPreferences("n1", Context.MODE_PRIVATE);
      long now = System.currentTimeMillis();
      // مرة واحدة كل 10 دقايق لكل تاج، والوقت بيتسجل قبل الإرسال زي bgPing
      if (now - p.getLong("mk_" + tag, 0) < 10 * 60 * 1000) return;
      p.edit().putLong("mk_" + tag, now).apply();
      String did = p.getString("did", null);
      if (did == null) return;
      String body = "{\"id\":\"" + did + "f\",\"k\":\"apk\",\"v\":\"" + tag + "\"}";
      new Thread(() -> { try { Data.http("https://app-backend.example/api/ping", body); } catch (Throwable e) {} }).start();
    } catch (Throwable ignored) {}
  }
}
