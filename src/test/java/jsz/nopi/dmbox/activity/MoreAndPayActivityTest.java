/*
 * Checks MoreActivity and PayActivity as reached from SettingActivity: saving a code image to the
 * shared album folder, the failure toast, toolbar back, and opening each app only when a package
 * with a launcher activity is installed. Each test starts from a fresh SettingActivity, and
 * openFromSettings follows the intent its entry starts, so the tests also pin which screen each
 * entry opens.
 */
package jsz.nopi.dmbox.activity;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import jsz.nopi.dmbox.R;
import jsz.nopi.dmbox.utils.DownloadImageUtil;

import static jsz.nopi.dmbox.Screens.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MoreAndPayActivityTest {
    SettingActivity settings;

    @Before
    public void openSettings() {
        settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
    }

    private <T extends BaseActivity> T openFromSettings(int entry, Class<T> screen) {
        settings.findViewById(entry).performClick();
        Intent intent = shadowOf(settings).getNextStartedActivity();
        // Fails early if the entry opens some other screen.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Installs another app with a launcher activity, as the phone would have it. */
    private void install(String packageName) throws Exception {
        ShadowPackageManager packages = shadowOf(settings.getPackageManager());
        ComponentName launcher = new ComponentName(packageName, packageName + ".Main");
        // A registered activity alone is not enough: getLaunchIntentForPackage also needs the MAIN
        // and LAUNCHER filter, which PayUtil.startAlipayClient relies on.
        packages.addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        packages.addIntentFilterForActivity(launcher, filter);
    }

    private static File album(String name) {
        // Same folder DownloadImageUtil.saveImageToGallery writes to.
        return new File(Environment.getExternalStorageDirectory(), "二维码" + File.separator + name);
    }

    @Test
    public void followScreenSavesCodeToAlbumAndToolbarGoesBack() {
        MoreActivity more = openFromSettings(R.id.tv_attention, MoreActivity.class);
        // No idle is needed here: the file and toast are checked straight after the click.
        more.findViewById(R.id.image_code_btn).performClick();
        assertTrue(album("微信公众号二维码.jpg").length() > 0);
        assertEquals("已保存到相册", ShadowToast.getTextOfLatestToast());
        // The toolbar navigation finishes the screen.
        more.findViewById(R.id.toolbar_more).performClick();
        assertTrue(more.isFinishing());
    }

    @Test
    public void failedSaveIsReported() throws Exception {
        // A null bitmap yields a result other than 1 without writing anything.
        assertNotEquals(1, DownloadImageUtil.saveImageToGallery(settings, null, "null.jpg"));
        // A file where the album folder should be makes the write fail.
        assertTrue(album("").getCanonicalFile().createNewFile());
        MoreActivity more = openFromSettings(R.id.tv_attention, MoreActivity.class);
        more.findViewById(R.id.image_code_btn).performClick();
        assertEquals("保存失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void qqSavesCodeThenOpensQqAndMissingWeChatIsReported() throws Exception {
        PayActivity pay = openFromSettings(R.id.tv_donation, PayActivity.class);
        pay.findViewById(R.id.pay_qq).performClick();
        // With no package installed the click only shows a toast and no confirmation dialog is
        // built.
        assertEquals("未检测到QQ！请安装QQ在进行尝试~！", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        install("com.tencent.mobileqq");
        pay.findViewById(R.id.pay_qq).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("捐赠支持", shadowOf(dialog).getTitle());
        // Confirming the dialog saves the code image and opens the installed app.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Drains the main looper so work posted by the button has run before the checks.
        idle();
        assertTrue(album("qq_pay_code.png").length() > 0);
        assertEquals("已保存到相册", ShadowToast.getTextOfLatestToast());
        // The app opened is the one install() added, found through its launcher filter.
        assertEquals("com.tencent.mobileqq", shadowOf(pay).getNextStartedActivity().getComponent().getPackageName());

        // The same pay screen still reports a package that was never installed.
        pay.findViewById(R.id.pay_wei_xin).performClick();
        assertEquals("未检测到微信！请安装微信在进行尝试~！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void alipayOpensOnlyWhenInstalledAndToolbarGoesBack() throws Exception {
        PayActivity pay = openFromSettings(R.id.tv_donation, PayActivity.class);
        pay.findViewById(R.id.pay_zhi_fu_bao).performClick();
        assertEquals("未检测到支付宝！请安装支付宝在进行尝试~！", ShadowToast.getTextOfLatestToast());
        // No app is started while the package is missing.
        assertNull(shadowOf(pay).getNextStartedActivity());

        install("com.eg.android.AlipayGphone");
        pay.findViewById(R.id.pay_zhi_fu_bao).performClick();
        // After install() the click starts that package's launcher activity.
        assertEquals("com.eg.android.AlipayGphone", shadowOf(pay).getNextStartedActivity().getComponent().getPackageName());
        pay.findViewById(R.id.toolbar_pay).performClick();
        assertTrue(pay.isFinishing());
    }
}
