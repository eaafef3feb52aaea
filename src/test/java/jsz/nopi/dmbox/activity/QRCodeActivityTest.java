/*
 * Checks that the share entry in settings opens QRCodeActivity, which on start shows a code, saves
 * it as a JPEG in the album folder and offers it through the system share chooser. The saved file
 * is decoded with zxing's reader to prove it is still a readable code holding the expected
 * download address.
 */
package jsz.nopi.dmbox.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.widget.ImageView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import jsz.nopi.dmbox.R;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QRCodeActivityTest {

    @Test
    public void shareShowsSavesAndSharesTheDownloadCode() throws Exception {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.tv_share).performClick();
        Intent intent = shadowOf(settings).getNextStartedActivity();
        QRCodeActivity qr = Robolectric.buildActivity(QRCodeActivity.class, intent).setup().get();

        // The bitmap the screen displays, used to check that the saved file keeps its width.
        Bitmap shown = ((BitmapDrawable) ((ImageView) qr.findViewById(R.id.qr_image)).getDrawable()).getBitmap();
        File saved = new File(Environment.getExternalStorageDirectory(), "二维码/DM盒子APP二维码.jpg");
        byte[] jpeg = Files.readAllBytes(saved.toPath());
        Bitmap image = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        // JPEG is lossy, so the saved image is compared by width and by decoding, not pixel by
        // pixel.
        assertEquals(shown.getWidth(), image.getWidth());
        int[] pixels = new int[image.getWidth() * image.getHeight()];
        image.getPixels(pixels, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
        // HybridBinarizer thresholds the grey levels back to black and white before the reader
        // looks for the code.
        BinaryBitmap code = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(image.getWidth(), image.getHeight(), pixels)));
        assertEquals("https://app-download.example/b000000", new QRCodeReader().decode(code).getText());
        assertEquals("已保存到相册", ShadowToast.getTextOfLatestToast());

        // The chooser wraps the real ACTION_SEND intent in EXTRA_INTENT.
        Intent chooser = shadowOf(qr).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        Uri shared = share.getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream is a content URI under the app's FileProvider authority, not a file URI.
        assertEquals("jsz.nopi.dmbox.fileProvider", shared.getAuthority());
    }
}
