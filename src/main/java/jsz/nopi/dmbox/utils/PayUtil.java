/*
 * Checks whether a package is installed and opens the app behind ALIPAY_PACKAGE through its
 * launcher intent.
 */
package jsz.nopi.dmbox.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

public class PayUtil {
    private static final String ALIPAY_PACKAGE = "com.eg.android.AlipayGphone";

    //  判断应用是否已安装
    public static boolean hasInstalledAPPClient(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            // A missing package surfaces as NameNotFoundException, which maps to false.
            return false;
        }
    }

    public static boolean hasInstalledAlipayClient(Context context) {
        return hasInstalledAPPClient(context, ALIPAY_PACKAGE);
    }

    //  打开支付宝
    public static void startAlipayClient(Activity activity) {
        // getLaunchIntentForPackage returns null for a package with no launcher activity.
        activity.startActivity(activity.getPackageManager().getLaunchIntentForPackage(ALIPAY_PACKAGE));
    }
}
