/*
 * Lists three donation options and sends all their clicks through one onClick switch. For two of
 * the options, PayUtil.hasInstalledAPPClient first checks that a given package is installed.
 * savePayCode then shows a confirm dialog whose positive button copies an asset image into the
 * gallery and launches that package. The third option uses PayUtil's own install check and
 * launcher and saves no image. If an app is missing, the user only sees a toast.
 */
package jsz.nopi.dmbox.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;

import jsz.nopi.dmbox.R;
import jsz.nopi.dmbox.utils.DownloadImageUtil;
import jsz.nopi.dmbox.utils.PayUtil;
import jsz.nopi.dmbox.utils.StatusBarUtil;

public class PayActivity extends BaseActivity implements View.OnClickListener{

    Toolbar toolbar;
    LinearLayout pay_qq,pay_wei_xin,pay_zhi_fu_bao;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay);

        //  设置状态栏和导航栏颜色
        StatusBarUtil.setRootViewFitsSystemWindows(this, false);
        StatusBarUtil.setStatusBarColor(this, Color.WHITE);

        initWidget();
    }

    private void initWidget(){
        toolbar = findViewById(R.id.toolbar_pay);
        pay_qq = findViewById(R.id.pay_qq);
        pay_wei_xin = findViewById(R.id.pay_wei_xin);
        pay_zhi_fu_bao = findViewById(R.id.pay_zhi_fu_bao);

        // The activity is the single listener for all four views, so onClick needs a case for each
        // id, and an id with no case does nothing.
        toolbar.setOnClickListener(this);
        pay_qq.setOnClickListener(this);
        pay_wei_xin.setOnClickListener(this);
        pay_zhi_fu_bao.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            //  返回
            case R.id.toolbar_pay:
                finish();
                break;
            case R.id.pay_qq:

                // The same package string drives both the install check and the later launch, so
                // the two arguments must match.
                if (PayUtil.hasInstalledAPPClient(PayActivity.this,"com.tencent.mobileqq")) {
                    savePayCode("qq_pay_code.png","com.tencent.mobileqq");
                }else{
                    Toast.makeText(PayActivity.this,"未检测到QQ！请安装QQ在进行尝试~！",Toast.LENGTH_SHORT).show();
                }

                break;
            case R.id.pay_wei_xin:

                if(PayUtil.hasInstalledAPPClient(PayActivity.this,"com.tencent.mm")) {
                    savePayCode("wei_xin_pay_code.png","com.tencent.mm");
                }else{
                    Toast.makeText(PayActivity.this,"未检测到微信！请安装微信在进行尝试~！",Toast.LENGTH_SHORT).show();
                }

                break;
            case R.id.pay_zhi_fu_bao:

                // This option launches the app directly, with no dialog and no image saved.
                if (PayUtil.hasInstalledAlipayClient(PayActivity.this)) {
                    PayUtil.startAlipayClient(PayActivity.this);
                }else{
                    Toast.makeText(PayActivity.this,"未检测到支付宝！请安装支付宝在进行尝试~！",Toast.LENGTH_SHORT).show();
                }

                break;
        }
    }

    /**
     * codeName is used twice: as the asset file to open and as the file name given to the gallery
     * saver. The parameters are final so the dialog's anonymous listener can capture them. Nothing
     * happens until the positive button is tapped, and cancelling the dialog just closes it.
     */
    public void savePayCode(final String codeName, final String packageName){
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle("捐赠支持")
                .setIcon(R.drawable.ic_launcher)
                .setMessage("点击确定，保存二维码，会自动跳转应用，点击扫一扫，从相册中选取二维码，选择或输入金额捐赠，非常感谢一直以来的支持！")
                .setCancelable(true)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //  保存图片到相册
                        try (InputStream inputStream = getResources().getAssets().open(codeName)) {
                            Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
                            // The target app is launched only after a save that returns 1, so
                            // after a failed save the user stays on this screen.
                            if (DownloadImageUtil.saveImageToGallery(PayActivity.this, bitmap,codeName) == 1) {
                                Toast.makeText(PayActivity.this,"已保存到相册",Toast.LENGTH_SHORT).show();

                                //  启动Intent调转应用
                                PackageManager packageManager = getPackageManager();
                                // The launch intent is looked up by package name when the button
                                // is tapped, so it uses the package that passed the install check
                                // in onClick.
                                Intent intent = packageManager.getLaunchIntentForPackage(packageName);
                                startActivity(intent);
                            }else{
                                Toast.makeText(PayActivity.this,"保存失败",Toast.LENGTH_SHORT).show();
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }).show();
        //  修改按钮文字颜色
        Button btn_pos = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        // rgb(33,33,33) sets a dark grey text on the positive button.
        btn_pos.setTextColor(Color.rgb(33,33,33));
    }

}
