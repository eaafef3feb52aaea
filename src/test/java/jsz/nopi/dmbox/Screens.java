package jsz.nopi.dmbox;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;

import org.jdom.Element;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;

import jsz.nopi.dmbox.utils.XMLUtil;

import static org.robolectric.Shadows.shadowOf;

/** Shared test helpers: what a screen shows, and what SettingOption.xml holds on disk. */
public final class Screens {
    /**
     * Colours the default background drawables show; the launch and settings tests compare against
     * them.
     */
    public static final int MAIN_DEFAULT = 0xFFBBDEFB;
    public static final int NAV_DEFAULT = 0xFFC8E6C9;
    public static final int NAV_TOP_DEFAULT = 0xFFFFAB91;
    public static final int START_DEFAULT = 0xFFE1BEE7;

    /** The colour a view's background shows (tests run with native graphics). */
    public static int color(View view) {
        Drawable background = view.getBackground();
        if (background instanceof ColorDrawable) {
            return ((ColorDrawable) background).getColor();
        }
        // Reads the top-left pixel, which is enough because every expected background is one
        // colour. Other drawable types fail the cast.
        return ((BitmapDrawable) background).getBitmap().getPixel(0, 0);
    }

    /** A small PNG of one colour, as an image picker's content would be. */
    public static byte[] png(int color) {
        Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /** SettingOption.xml read afresh from the files folder. */
    public static Element saved() {
        // Reads the file on disk rather than APPApplication.doc, so it proves what was saved.
        return XMLUtil.getXMLContentList(RuntimeEnvironment.getApplication()).getRootElement();
    }

    public static void idle() {
        // Runs what is already queued on the main looper without advancing the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
