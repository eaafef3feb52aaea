package jsz.nopi.dmbox.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class DownloadImageUtil {

    /**
     * Saves the bitmap as 二维码/fileName on external storage and tells the album about it.
     * Returns 1 on success, 0 for a null bitmap or a write error.
     */
    public static int saveImageToGallery(Context context, Bitmap bmp, String fileName) {
        if (bmp == null) {
            return 0;
        }
        File dir = new File(Environment.getExternalStorageDirectory(), "二维码");
        // The result is ignored. If a file blocks the folder, the stream below throws and 0 is
        // returned.
        dir.mkdirs();
        File file = new File(dir, fileName);
        // Only a .png name gives PNG; anything else is written as JPEG.
        Bitmap.CompressFormat format = fileName.endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
        try (FileOutputStream out = new FileOutputStream(file)) {
            bmp.compress(format, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
            return 0;
        }
        //  通知相册更新
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
        return 1;
    }
}
