/*
 * Gives every screen one way to show either a stored image file or a bundled drawable as a view's
 * background.
 */
package jsz.nopi.dmbox.activity;

import android.graphics.drawable.Drawable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

/**
 * Base class of every screen.
 */
public class BaseActivity extends AppCompatActivity {

    //  设置背景：path为空时使用默认图片
    protected void showBackground(View view, String path, int defaultResId) {
        if (path == null || path.isEmpty()) {
            view.setBackgroundResource(defaultResId);
        } else {
            // createFromPath returns null for an unreadable file, which clears the background.
            view.setBackground(Drawable.createFromPath(path));
        }
    }
}
