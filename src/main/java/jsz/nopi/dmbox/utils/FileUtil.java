/*
 * Stream-to-file copying, with a wrapper that takes the stream from the app's assets.
 */
package jsz.nopi.dmbox.utils;

import android.content.Context;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtil {

    //  复制assets中的文件到指定路径
    public static void copyFilesFromAssets(Context context, String assetName, String destPath) {
        try {
            copyFile(context.getAssets().open(assetName), destPath);
        } catch (IOException e) {
            // Errors here are logged and not rethrown, so callers get no failure signal.
            e.printStackTrace();
        }
    }

    //  写入流的全部内容到指定路径，完成后关闭流
    public static void copyFile(InputStream in, String destPath) throws IOException {
        try (InputStream input = in; OutputStream out = new FileOutputStream(destPath)) {
            byte[] buffer = new byte[8192];
            int len;
            // Only len bytes of each read go out, since the last read may fill part of the buffer.
            while ((len = input.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
        }
    }
}
