/*
 * Shows a screen whose toolbar closes it and whose image button decodes a bundled drawable into a
 * bitmap. The bitmap goes to DownloadImageUtil.saveImageToGallery, and a short toast reports
 * whether the save worked.
 */
package jsz.nopi.dmbox.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import jsz.nopi.dmbox.R;
import jsz.nopi.dmbox.utils.DownloadImageUtil;
import jsz.nopi.dmbox.utils.StatusBarUtil;

public class MoreActivity extends BaseActivity {

    Toolbar toolbar;
    ImageView image_code_btn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more);

        //  设置状态栏和导航栏颜色
        StatusBarUtil.setRootViewFitsSystemWindows(this, false);
        // The root view is set not to fit system windows and the status bar is made white, the
        // same setup PayActivity and SettingActivity use.
        StatusBarUtil.setStatusBarColor(this, Color.WHITE);

        initWidget();
    }

    private void initWidget() {
        // initWidget runs only after setContentView, because findViewById can return views only
        // from the inflated layout.
        toolbar = findViewById(R.id.toolbar_more);
        image_code_btn = findViewById(R.id.image_code_btn);

        //  返回
        toolbar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A click anywhere on the toolbar, not just on a navigation icon, closes the
                // screen.
                finish();
            }
        });

        image_code_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //  保存图片到相册
                Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.weixin_code);
                // The bitmap is decoded again on every click. A return value of 1 counts as
                // success, and any other value shows the failure toast.
                if (DownloadImageUtil.saveImageToGallery(MoreActivity.this, bmp, "微信公众号二维码.jpg") == 1) {
                    Toast.makeText(MoreActivity.this,"已保存到相册",Toast.LENGTH_SHORT).show();
                }else{
                    Toast.makeText(MoreActivity.this,"保存失败",Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

}
