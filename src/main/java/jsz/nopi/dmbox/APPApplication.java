/*
 * On launch, copies the bundled SettingOption.xml into the app's files folder only when no copy
 * exists there, so choices saved later survive restarts, then loads it into doc for every screen.
 */
package jsz.nopi.dmbox;

import android.app.Application;

import org.jdom.Document;

import java.io.File;

import jsz.nopi.dmbox.activity.MainActivity;
import jsz.nopi.dmbox.utils.FileUtil;
import jsz.nopi.dmbox.utils.XMLUtil;

/**
 * Holds the settings document every screen reads and the running MainActivity.
 */
public class APPApplication extends Application {
    /**
     * Set by MainActivity.onCreate; null until then.
     */
    public static MainActivity mainActivity;
    public static Document doc;

    @Override
    public void onCreate() {
        super.onCreate();
        //  首次启动时从assets复制设置文件
        String settingOptionPath = getFilesDir() + File.separator + "SettingOption.xml";
        if (!new File(settingOptionPath).exists()) {
            FileUtil.copyFilesFromAssets(this, "SettingOption.xml", settingOptionPath);
        }
        doc = XMLUtil.getXMLContentList(this);
    }
}
