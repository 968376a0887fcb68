package app.zallavik.native1;

import java.text.Normalizer;
import java.util.Locale;

/** مفتاح مقارنة أسماء الفرق (Notifier.findM): "الأهلي" و"الاهلى" يبقوا نفس المفتاح. */
public class PushService {
  static String norm(String s) {
    if (s == null) return "";
    StringBuilder b = new StringBuilder();
    // NFD بيفصل الهمزة والمدة عن الألف والتشكيل عن الحروف اللاتيني؛ العلامات مش حروف فبتتشال
    for (char c : Normalizer.normalize(s.toLowerCase(Locale.ROOT), Normalizer.Form.NFD).toCharArray()) {
      if (c == 'ٱ') c = 'ا'; else if (c == 'ة') c = 'ه'; else if (c == 'ى') c = 'ي';
      if (c != 'ـ' && Character.isLetterOrDigit(c)) b.append(c);
    }
    return b.toString();
  }
}
