/*
 * Edits the app's display settings, which live in the shared XML document APPApplication.doc. They
 * are applied to the main screen through the MainActivity held in APPApplication.mainActivity. The
 * two switches write a code into a "choose" element, save the document with XMLUtil.saveXML and
 * ask mainActivity to redraw its backgrounds. Four entries open the image picker with request
 * codes 4, 7, 8 and 9, and onActivityResult passes each picked image to the matching mainActivity
 * setter. Other entries reset the file from assets, check for updates, open the follow, donation
 * and QR screens, or show the disclaimer.
 */
package jsz.nopi.dmbox.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;

import jsz.nopi.dmbox.APPApplication;
import jsz.nopi.dmbox.R;
import jsz.nopi.dmbox.utils.CodeUtil;
import jsz.nopi.dmbox.utils.FileUtil;
import jsz.nopi.dmbox.utils.StatusBarUtil;
import jsz.nopi.dmbox.utils.UpdateUtil;
import jsz.nopi.dmbox.utils.XMLUtil;

public class SettingActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener,View.OnClickListener{

    Toolbar toolbar;
    Switch switch_close_background,switch_close_left_background;
    TextView tv_change_background,tv_change_left_background,tv_change_left_top_background,tv_change_appstart_background,tv_reduce_setting,tv_attention,tv_update,tv_donation,tv_share,tv_disclaimer;

    /**
     * Holds the last values read for the two background entries. They are read again from the
     * document before each setDrawerLayoutBackground call.
     */
    String menuBackground,navBackground;
    /**
     * Taken from APPApplication in onCreate, so that static must already be set when this screen
     * opens. Every background change goes through it.
     */
    MainActivity mainActivity;
    /**
     * A new UpdateUtil is built with this activity each time the screen resumes.
     */
    UpdateUtil updateUtil;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);

        //  设置状态栏和导航栏颜色
        StatusBarUtil.setRootViewFitsSystemWindows(this, false);
        StatusBarUtil.setStatusBarColor(this, Color.WHITE);
        mainActivity = APPApplication.mainActivity;

        initWidget();
    }

    private void initWidget() {
        toolbar = findViewById(R.id.toolbar_setting);
        switch_close_background = findViewById(R.id.switch_close_background);
        tv_change_background = findViewById(R.id.tv_change_background);
        switch_close_left_background = findViewById(R.id.switch_close_left_background);
        tv_change_left_background = findViewById(R.id.tv_change_left_background);
        tv_change_left_top_background = findViewById(R.id.tv_change_left_top_background);
        tv_change_appstart_background = findViewById(R.id.tv_change_appstart_background);
        tv_reduce_setting = findViewById(R.id.tv_reduce_setting);
        tv_attention = findViewById(R.id.tv_attention);
        tv_update = findViewById(R.id.tv_update);
        tv_donation = findViewById(R.id.tv_donation);
        tv_share = findViewById(R.id.tv_share);
        tv_disclaimer = findViewById(R.id.tv_disclaimer);

        // Each switch keeps its state as number text under a "choose" child: 2 or 3 for the main
        // background switch, and 5 or 6 for the side bar switch.
        String menu_backgroundswitch = APPApplication.doc.getRootElement().getChild("switch_close_background").getChildText("choose");
        String nav_backgroundswitch = APPApplication.doc.getRootElement().getChild("switch_close_left_background").getChildText("choose");

        // Both values go through the same setSwitchStates, which tells them apart by value, so the
        // two switches must keep separate codes. These calls run before the listeners are
        // attached, so restoring the saved state does not rewrite the XML or redraw the main
        // screen.
        setSwitchStates(Integer.parseInt(menu_backgroundswitch));
        setSwitchStates(Integer.parseInt(nav_backgroundswitch));

        //  设置启用或关闭背景
        switch_close_background.setOnCheckedChangeListener(this);
        switch_close_left_background.setOnCheckedChangeListener(this);

        //  替换背景
        tv_change_background.setOnClickListener(this);
        tv_change_left_background.setOnClickListener(this);
        tv_change_left_top_background.setOnClickListener(this);
        tv_change_appstart_background.setOnClickListener(this);

        //  还原设置
        tv_reduce_setting.setOnClickListener(this);
        //  关注公众号
        tv_attention.setOnClickListener(this);
        //  检测更新
        tv_update.setOnClickListener(this);
        //  捐赠
        tv_donation.setOnClickListener(this);
        //  创建二维码
        tv_share.setOnClickListener(this);
        //  免责声明
        tv_disclaimer.setOnClickListener(this);
        //  返回
        toolbar.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        updateUtil = new UpdateUtil(SettingActivity.this);
    }

    //  设置开关状态
    private void setSwitchStates(int checkedIndex){
        // For example, 2 checks the main switch and 3 unchecks it, while 5 and 6 do the same for
        // the side bar switch. Any other value, such as 4, changes neither switch.
        if(checkedIndex == 2){
            switch_close_background.setChecked(true);
        }else if(checkedIndex == 3){
            switch_close_background.setChecked(false);
        }

        if(checkedIndex == 5){
            switch_close_left_background.setChecked(true);
        }else if(checkedIndex == 6){
            switch_close_left_background.setChecked(false);
        }
    }

    /**
     * This runs for user toggles and also for setChecked calls made after the listeners are
     * attached, such as those in onActivityResult. Each branch writes its code, saves the whole
     * document, then reads both background entries again so mainActivity gets the current paths
     * along with the code.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.switch_close_background:
                if (isChecked) {
                    //  设置XML文件数据
                    APPApplication.doc.getRootElement().getChild("switch_close_background").getChild("choose").setText("2");
                    // The file is saved right after the change, so the in-memory document and the
                    // file hold the same code.
                    XMLUtil.saveXML(SettingActivity.this,APPApplication.doc);
                    //  更新主界面背景
                    menuBackground = APPApplication.doc.getRootElement().getChildText("tv_change_background");
                    navBackground = APPApplication.doc.getRootElement().getChildText("tv_change_left_background");
                    // The code passed here is the one just written, so mainActivity and the file
                    // agree.
                    mainActivity.setDrawerLayoutBackground(2, menuBackground, navBackground);
                } else {
                    //  设置XML文件数据
                    APPApplication.doc.getRootElement().getChild("switch_close_background").getChild("choose").setText("3");
                    XMLUtil.saveXML(SettingActivity.this,APPApplication.doc);
                    //  更新主界面背景
                    menuBackground = APPApplication.doc.getRootElement().getChildText("tv_change_background");
                    navBackground = APPApplication.doc.getRootElement().getChildText("tv_change_left_background");
                    mainActivity.setDrawerLayoutBackground(3, menuBackground, navBackground);
                }
                break;
            case R.id.switch_close_left_background:
                if (isChecked) {
                    //  设置XML文件数据
                    APPApplication.doc.getRootElement().getChild("switch_close_left_background").getChild("choose").setText("5");
                    XMLUtil.saveXML(SettingActivity.this,APPApplication.doc);
                    //  更新侧边栏背景
                    menuBackground = APPApplication.doc.getRootElement().getChildText("tv_change_background");
                    navBackground = APPApplication.doc.getRootElement().getChildText("tv_change_left_background");
                    mainActivity.setDrawerLayoutBackground(5, menuBackground, navBackground);
                } else {
                    //  设置XML文件数据
                    APPApplication.doc.getRootElement().getChild("switch_close_left_background").getChild("choose").setText("6");
                    XMLUtil.saveXML(SettingActivity.this,APPApplication.doc);
                    //  更新侧边栏背景
                    menuBackground = APPApplication.doc.getRootElement().getChildText("tv_change_background");
                    navBackground = APPApplication.doc.getRootElement().getChildText("tv_change_left_background");
                    mainActivity.setDrawerLayoutBackground(6, menuBackground, navBackground);
                }
                break;
        }
    }

    /**
     * The request codes match those in onClick: 4 for the main background, 7 for the side bar, 8
     * for the side bar header and 9 for the start screen. A null data intent leaves the settings
     * unchanged.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            //  主界面设置背景
            case 4:
                if (data != null){
                    // If the switch was on, unchecking it first fires onCheckedChanged, which
                    // stores code 3 and redraws, before the picked image is applied. If it was
                    // already off, no change event fires.
                    switch_close_background.setChecked(false);
                    mainActivity.setMenuBackground(data);
                }
                break;
            //  左侧边栏设置背景
            case 7:
                if (data != null){
                    switch_close_left_background.setChecked(false);
                    mainActivity.setNavBackground(data);
                }
                break;
            //  左侧边栏头部设置背景
            case 8:
                // The header and the start screen have no switch, so only the picked image is
                // passed on.
                if (data != null)
                    mainActivity.setTopBackground(data);
                break;
            //  启动页设置背景
            case 9:
                if (data != null)
                    mainActivity.setStartBackground(data);
                break;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            //  返回
            case R.id.toolbar_setting:
                finish();
                break;
            //  主界面设置背景
            case R.id.tv_change_background:
            {
                // ACTION_PICK on the external image store opens the image picker, and its result
                // comes back to onActivityResult with request code 4.
                Intent intent =new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(intent, 4);
            }
                break;
            //  左侧边栏设置背景
            case R.id.tv_change_left_background:
            {
                Intent intent =new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(intent, 7);
            }
                break;
            //  左侧边栏头部设置背景
            case R.id.tv_change_left_top_background:
            {
                Intent intent =new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(intent, 8);
            }
                break;
            //  启动页设置背景
            case R.id.tv_change_appstart_background:
            {
                Intent intent =new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(intent, 9);
            }
                break;
            //  恢复默认设置
            case R.id.tv_reduce_setting:
                AlertDialog dialog = new AlertDialog.Builder(this)
                        .setTitle("还原设置")
                        .setIcon(R.drawable.ic_launcher)
                        .setMessage("是否还原设置?")
                        .setCancelable(true)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                //  还原复制XML文件，清除背景图片
                                File file = new File(getFilesDir() + File.separator + "SettingOption.xml");
                                if (file.exists()) {
                                    file.delete();
                                    String settingOptionPath = getApplicationContext().getFilesDir()+File.separator+"SettingOption.xml";
                                    // This check passes only when the delete above worked;
                                    // otherwise the copy, reload and toast are all skipped.
                                    if(!new File(settingOptionPath).exists()){
                                        FileUtil.copyFilesFromAssets(SettingActivity.this,"SettingOption.xml",settingOptionPath);
                                        // The static document must be replaced so that this screen
                                        // and the main screen stop reading the old settings.
                                        APPApplication.doc = XMLUtil.getXMLContentList(getApplicationContext());
                                        mainActivity.initBackground();
                                        Toast.makeText(SettingActivity.this, "还原成功", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }
                        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).show();
                //  修改按钮文字颜色
                Button btn_pos = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                Button btn_neg = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                btn_pos.setTextColor(Color.rgb(33,33,33));
                btn_neg.setTextColor(Color.rgb(33,33,33));
                break;
            //  检测更新
            case R.id.tv_update:
                //  检测更新
                new UpdateUtil.CheckUpdateAsyncTask().execute();
                break;
            //  关注公众号
            case R.id.tv_attention:
                startActivity(new Intent(SettingActivity.this, MoreActivity.class));
                break;
            //  捐赠
            case R.id.tv_donation:
                startActivity(new Intent(SettingActivity.this,PayActivity.class));
                break;
            //  生成二维码
            case R.id.tv_share:
            {
                // QR code creation is left to CodeUtil, with this activity passed as the context.
                CodeUtil.setCode(SettingActivity.this);
            }
                break;
            //  免责声明
            case R.id.tv_disclaimer:
            {
                // The disclaimer is shown through the main screen, and this screen closes so the
                // dialog is visible there.
                mainActivity.alertDisclaimerDialog();
                finish();
            }
                break;
        }
    }

}
