/*
 * Offers one image file to other apps through the system share chooser.
 */
package jsz.nopi.dmbox.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import java.io.File;

public class ShareFileUtil {

    //  通过FileProvider分享图片
    public static void shareImage(Context context, String path) {
        // The authority must match this app's declared provider, and the file must lie under a
        // path it exposes, or getUriForFile throws.
        Uri uri = FileProvider.getUriForFile(context, "jsz.nopi.dmbox.fileProvider", new File(path));
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(Intent.createChooser(intent, "分享二维码"));
    }
}
