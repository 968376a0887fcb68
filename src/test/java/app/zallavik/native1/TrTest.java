/*
 * Checks Tr.t for one key in all five language codes, that a key registered twice returns its
 * later translation, and that an unregistered key comes back unchanged.
 */
package app.zallavik.native1;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class TrTest {
  @Test public void fiveLanguagesAndUnknownKey() {
    String k = "شغّل التنبيهات";
    assertEquals(k, Tr.t(k, "ar"));
    assertEquals("Turn on notifications", Tr.t(k, "en"));
    assertEquals("Activar notificaciones", Tr.t(k, "es"));
    assertEquals("Activer les notifications", Tr.t(k, "fr"));
    assertEquals("Ativar notificações", Tr.t(k, "pt"));
    assertEquals("Finished", Tr.t("انتهت", "en")); // the later registration wins
    assertEquals("كلمة غير مسجلة", Tr.t("كلمة غير مسجلة", "fr"));
  }
}
