/*
 * Drives a full cold start under Robolectric: the first activity is resolved from the package's
 * launcher intent, so the manifest's entry point is what gets tested, then the main looper's clock
 * is moved past the start page's delay and MainActivity is built from the intent the start page
 * sent. Native graphics mode lets background colours be read from real pixels.
 */
package jsz.nopi.dmbox;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

import jsz.nopi.dmbox.activity.MainActivity;
import jsz.nopi.dmbox.activity.SettingActivity;

import static jsz.nopi.dmbox.Screens.color;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as a phone's home screen does and saves a picture of the main screen, with its
 * side bar open, to target/main-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchTest {

    @Test
    @SuppressWarnings("unchecked")
    public void launcherOpensStartPageThenMainScreenWhoseSideBarOpensSettings() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // Unchecked cast: the launcher component's class is loaded by name.
        Class<? extends Activity> startClass = (Class<? extends Activity>) Class.forName(launcher.getComponent().getClassName());
        Activity start = Robolectric.buildActivity(startClass, launcher).setup().get();
        assertEquals(Screens.START_DEFAULT, color(start.findViewById(R.id.layout_appstart)));

        // Advancing two seconds runs the start page's delayed hand-over.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(start.isFinishing());
        // Building from the captured intent reproduces exactly what the start page launched.
        Intent next = shadowOf(start).getNextStartedActivity();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // With the asset's settings, all three views show their bundled default drawables.
        assertEquals(Screens.MAIN_DEFAULT, color(main.findViewById(R.id.layout_main)));
        assertEquals(Screens.NAV_DEFAULT, color(main.findViewById(R.id.layout_nav)));
        assertEquals(Screens.NAV_TOP_DEFAULT, color(main.findViewById(R.id.image_nav_top)));

        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        // false opens the drawer without animation, so the side bar is fully open when the decor
        // view is drawn.
        drawer.openDrawer(GravityCompat.START, false);
        View screen = main.getWindow().getDecorView();
        // setup() has laid the window out, so the decor view has a real size for the bitmap.
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        main.findViewById(R.id.tv_setting).performClick();
        assertEquals(SettingActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
