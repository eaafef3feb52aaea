/*
 * Small window helpers: toggles system-bar padding on the content root and paints the status bar.
 */
package jsz.nopi.dmbox.utils;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

public class StatusBarUtil {

    //  设置根布局是否为系统栏留出空间
    public static void setRootViewFitsSystemWindows(Activity activity, boolean fitSystemWindows) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        View rootView = content.getChildAt(0);
        // The content frame has no child before setContentView runs.
        if (rootView != null) {
            rootView.setFitsSystemWindows(fitSystemWindows);
        }
    }

    //  设置状态栏颜色
    public static void setStatusBarColor(Activity activity, int color) {
        // setStatusBarColor has no effect unless the window draws its system bar backgrounds.
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        activity.getWindow().setStatusBarColor(color);
    }
}
