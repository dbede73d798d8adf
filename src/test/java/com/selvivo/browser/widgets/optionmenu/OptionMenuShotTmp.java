package com.selvivo.browser.widgets.optionmenu;
import org.junit.Test; import org.junit.runner.RunWith;
import org.robolectric.Robolectric; import org.robolectric.RobolectricTestRunner; import org.robolectric.annotation.GraphicsMode;
import android.graphics.*; import android.view.View; import java.io.FileOutputStream;
import com.selvivo.browser.main.SuperBrowserActivity;
import unnamed.*;
@RunWith(RobolectricTestRunner.class) @GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OptionMenuShotTmp {
  @Test public void plain() { android.app.Activity a = Robolectric.buildActivity(android.app.Activity.class).setup().get(); System.out.println("--before panel"); new OptionMenuPanel(a, null, null); System.out.println("--after panel"); }
  @Test public void shot() throws Exception { SuperBrowserActivity a = Robolectric.buildActivity(SuperBrowserActivity.class).setup().get();
    AppSettings.getInstance(a).isDefaultBrowser = false;
    a.toggleOptionMenu(); a.optionMenu.menuView.findViewById(com.selvivo.browser.R.id.menu_quick_mode).performClick(); a.toggleOptionMenu();
    org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
    View v = a.getWindow().getDecorView(); v.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY)); v.layout(0,0,480,800);
    Bitmap b = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888); v.draw(new Canvas(b));
    try (FileOutputStream o = new FileOutputStream("/tmp/menu_helper/shot.png")) { b.compress(Bitmap.CompressFormat.PNG, 100, o); } }
}
