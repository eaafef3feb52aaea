/*
 * Shows the saved start-page image, or the bundled default when none is recorded, then after two
 * seconds hands over to MainActivity.
 */
package jsz.nopi.dmbox.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import jsz.nopi.dmbox.APPApplication;
import jsz.nopi.dmbox.R;

/**
 * Start page: shows the start background for a moment, then opens MainActivity.
 */
public class AppStartActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_appstart);

        String startBackground = APPApplication.doc.getRootElement().getChildText("tv_change_appstart_background");
        showBackground(findViewById(R.id.layout_appstart), startBackground, R.drawable.appstart_background);

        // Handler() posts to this thread's looper; finish() after startActivity removes the start
        // page from the back stack, so Back on the main screen does not return here.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                startActivity(new Intent(AppStartActivity.this, MainActivity.class));
                finish();
            }
        }, 2000);
    }
}
