/*
 * Produces bitmaps: decodes a resource drawable, encodes text as a black-and-white QR bitmap with
 * an optional centred logo, and frames a finished code on a stretched background.
 */
package jsz.nopi.dmbox.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.HashMap;
import java.util.Map;

public class BitmapUtil {

    /**
     * Returns the resource decoded at the device's density, or null if it cannot be decoded.
     */
    public static Bitmap gainBitmap(Context context, int resId) {
        return BitmapFactory.decodeResource(context.getResources(), resId);
    }

    /**
     * A QR code of content, width by height, with the logo a fifth of its width in the centre; the
     * highest error correction keeps the covered modules readable.
     */
    public static Bitmap makeQRImage(Bitmap logo, String content, int width, int height) throws WriterException {
        Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
        hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
        hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
        // A one-module quiet zone around the code.
        hints.put(EncodeHintType.MARGIN, 1);
        BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, width, height, hints);
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Row-major: pixel (x, y) sits at y * width + x; a set module is black, the rest
                // white.
                pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        if (logo != null) {
            int size = width / 5;
            // Logo side is width / 5, centred. Example: a 500 by 500 code gets a 100 pixel logo
            // scaled into Rect(200, 200, 300, 300).
            new Canvas(bitmap).drawBitmap(logo, null, new Rect((width - size) / 2, (height - size) / 2, (width + size) / 2, (height + size) / 2), null);
        }
        return bitmap;
    }

    //  把二维码画在背景中央，背景拉伸到二维码四周各留八分之一
    public static Bitmap addBackground(Bitmap code, Bitmap background) {
        // Margin comes from the code's width and is used on both axes. Example: a 400 by 400 code
        // gets margin 50, a 500 by 500 result with the background stretched over all of it and the
        // code drawn from (50, 50).
        int margin = code.getWidth() / 8;
        Bitmap bitmap = Bitmap.createBitmap(code.getWidth() + 2 * margin, code.getHeight() + 2 * margin, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawBitmap(background, null, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), null);
        canvas.drawBitmap(code, margin, margin, null);
        return bitmap;
    }
}
