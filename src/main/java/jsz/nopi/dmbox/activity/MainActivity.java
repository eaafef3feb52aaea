/*
 * Builds the main screen from APPApplication.doc: the main area and side bar each show a stored
 * image, a bundled default or plain white, chosen by two switch codes and recorded paths, and the
 * side bar header shows an image or its default. The set*Background methods take an image picker's
 * result Intent, copy the picked content into the files folder, record its path in the document,
 * save it and redraw, keeping the document, the XML file and the screen in step. The activity also
 * publishes itself in APPApplication.mainActivity and starts a silent update check.
 */
package jsz.nopi.dmbox.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.jdom.Element;

import java.io.File;
import java.io.IOException;

import jsz.nopi.dmbox.APPApplication;
import jsz.nopi.dmbox.R;
import jsz.nopi.dmbox.utils.FileUtil;
import jsz.nopi.dmbox.utils.StatusBarUtil;
import jsz.nopi.dmbox.utils.UpdateUtil;
import jsz.nopi.dmbox.utils.XMLUtil;

/**
 * Main screen: a drawer whose main area, side bar and side bar header show the backgrounds chosen
 * in SettingActivity.
 */
public class MainActivity extends BaseActivity {

    /**
     * Found once in onCreate; initBackground and setDrawerLayoutBackground write to them, so
     * neither may run before that.
     */
    LinearLayout layout_main, layout_nav;
    ImageView image_nav_top;
    TextView tv_setting;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        //  设置状态栏和导航栏颜色
        StatusBarUtil.setRootViewFitsSystemWindows(this, false);
        StatusBarUtil.setStatusBarColor(this, Color.WHITE);
        APPApplication.mainActivity = this;

        layout_main = findViewById(R.id.layout_main);
        layout_nav = findViewById(R.id.layout_nav);
        image_nav_top = findViewById(R.id.image_nav_top);
        tv_setting = findViewById(R.id.tv_setting);

        //  设置
        tv_setting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(MainActivity.this, SettingActivity.class));
            }
        });

        initBackground();

        //  静默检测更新
        new UpdateUtil(this);
        // execute() returns at once and the check runs off the main thread, so onCreate is not
        // held up.
        new UpdateUtil.StartCheckUpdateAsyncTask().execute();
    }

    //  按设置文件设置全部背景
    public void initBackground() {
        Element root = APPApplication.doc.getRootElement();
        String menuBackground = root.getChildText("tv_change_background");
        String navBackground = root.getChildText("tv_change_left_background");
        // Each switch's stored choose code is applied in turn, and parseInt throws
        // NumberFormatException if a value is not a number. Example: main code 2 and side bar code
        // 6 give a white main area and the side bar image or its default.
        setDrawerLayoutBackground(Integer.parseInt(root.getChild("switch_close_background").getChildText("choose")), menuBackground, navBackground);
        setDrawerLayoutBackground(Integer.parseInt(root.getChild("switch_close_left_background").getChildText("choose")), menuBackground, navBackground);
        showBackground(image_nav_top, root.getChildText("tv_change_left_top_background"), R.drawable.nav_top_background);
    }

    /**
     * 2 and 3 close or show the main area's background, 5 and 6 the side bar's.
     */
    public void setDrawerLayoutBackground(int code, String menuBackground, String navBackground) {
        // Codes other than 2, 3, 5 and 6 fall through and change nothing.
        switch (code) {
            case 2:
                layout_main.setBackgroundColor(Color.WHITE);
                break;
            case 3:
                showBackground(layout_main, menuBackground, R.drawable.main_background);
                break;
            case 5:
                layout_nav.setBackgroundColor(Color.WHITE);
                break;
            case 6:
                showBackground(layout_nav, navBackground, R.drawable.nav_background);
                break;
        }
    }

    public void setMenuBackground(Intent data) {
        keepBackground(data, "tv_change_background");
    }

    public void setNavBackground(Intent data) {
        keepBackground(data, "tv_change_left_background");
    }

    public void setTopBackground(Intent data) {
        keepBackground(data, "tv_change_left_top_background");
    }

    /**
     * The start page reads this path on its next launch; initBackground does not use it.
     */
    public void setStartBackground(Intent data) {
        keepBackground(data, "tv_change_appstart_background");
    }

    //  复制选取的图片到files文件夹，记录路径并刷新背景
    private void keepBackground(Intent data, String name) {
        // One fixed file per setting name, so a new pick overwrites the last and the recorded path
        // stays the same.
        String path = getFilesDir() + File.separator + name;
        try {
            FileUtil.copyFile(getContentResolver().openInputStream(data.getData()), path);
        } catch (IOException e) {
            e.printStackTrace();
            // On a failed copy nothing is recorded or redrawn, so the old background and saved
            // setting stay.
            return;
        }
        // The file is written before its path goes into the document, and the document is saved
        // before redrawing, so the disk copy matches what is shown.
        APPApplication.doc.getRootElement().getChild(name).setText(path);
        XMLUtil.saveXML(this, APPApplication.doc);
        initBackground();
    }

    //  免责声明
    public void alertDisclaimerDialog() {
        new AlertDialog.Builder(this)
                .setTitle("免责声明")
                .setIcon(R.drawable.ic_launcher)
                .setMessage("本应用仅供学习交流使用，应用内的资源均来自互联网，版权归原作者所有。请勿用于商业用途，如有侵权请联系删除。")
                .setPositiveButton("知道了", null)
                .show();
    }
}
