// Start command (stubs/): starts the app as a person would, under Robolectric (its host here),
// against the network stand-in (standin.StandIn). Compiled with the tests only, never into the app.
//   mvn -q test -Dtest=Start [-Droutes=path/to/routes.json] [-Dshot=path/to/screen.png]
package app.zallavik.native1;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import standin.StandIn;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start {
  @Test public void start() throws Exception {
    StandIn.reset();
    StandIn.load(Paths.get(System.getProperty("routes", "stubs/routes.json")));
    MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
    View root = a.getWindow().getDecorView();
    String loading = a.T("جارٍ التحميل…"), shown = "";
    for (int i = 0; i < 300 && (i == 0 || shown.contains(loading)); i++) {
      shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(20);
      StringBuilder out = new StringBuilder(); print(root, out); shown = out.toString();
    }
    System.out.print(shown);
    Bitmap b = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
    root.draw(new Canvas(b));
    String shot = System.getProperty("shot", "target/start.png");
    try (FileOutputStream f = new FileOutputStream(shot)) { b.compress(Bitmap.CompressFormat.PNG, 100, f); }
    System.out.println("screen: " + Paths.get(shot).toAbsolutePath());
  }

  static void print(View v, StringBuilder out) {
    if (!v.isShown()) return;
    if (v instanceof TextView) out.append(((TextView) v).getText()).append('\n');
    if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) print(((ViewGroup) v).getChildAt(i), out);
  }
}
