/*
 * Exercises SettingActivity against a live MainActivity: each switch and image pick must be
 * written to SettingOption.xml on disk and show at once on the main screen's views. saved() reads
 * the file afresh, so assertions check what was persisted, not only what is in memory. Picks are
 * simulated by registering one-colour PNG content under a content URI and returning it as the
 * picker's result, which lets colours be read back from the views. Reset and disclaimer checks
 * drive the dialogs through their buttons.
 */
package jsz.nopi.dmbox.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.widget.Switch;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

import jsz.nopi.dmbox.APPApplication;
import jsz.nopi.dmbox.R;
import jsz.nopi.dmbox.Screens;
import jsz.nopi.dmbox.utils.XMLUtil;

import static jsz.nopi.dmbox.Screens.color;
import static jsz.nopi.dmbox.Screens.idle;
import static jsz.nopi.dmbox.Screens.saved;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingActivityTest {
    MainActivity main;
    SettingActivity settings;

    @Before
    public void openSettingsFromMainScreen() {
        // main is built first, so APPApplication.mainActivity refers to it and its views show what
        // settings change; settings is then built from the intent main's settings entry started.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tv_setting).performClick();
        settings = Robolectric.buildActivity(SettingActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    private Switch menuSwitch(Activity screen) {
        return screen.findViewById(R.id.switch_close_background);
    }

    private Switch navSwitch(Activity screen) {
        return screen.findViewById(R.id.switch_close_left_background);
    }

    /**
     * Reads a switch's stored code from disk, not from APPApplication.doc.
     */
    private String choose(String element) {
        return saved().getChild(element).getChildText("choose");
    }

    @Test
    public void switchesSaveTheirCodesAndChangeMainScreen() {
        // The asset settings leave the main-area switch unchecked.
        assertFalse(menuSwitch(settings).isChecked());
        menuSwitch(settings).performClick();
        navSwitch(settings).performClick();
        // Checking the switches stores 2 and 5, the codes that turn both areas white.
        assertEquals("2", choose("switch_close_background"));
        assertEquals("5", choose("switch_close_left_background"));
        assertEquals(Color.WHITE, color(main.layout_main));
        assertEquals(Color.WHITE, color(main.layout_nav));

        // A new instance must restore the checked state from the saved codes.
        SettingActivity reopened = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertTrue(menuSwitch(reopened).isChecked());
        assertTrue(navSwitch(reopened).isChecked());

        menuSwitch(reopened).performClick();
        navSwitch(reopened).performClick();
        // Unchecking stores 3 and 6, and the bundled defaults return since no image was picked.
        assertEquals("3", choose("switch_close_background"));
        assertEquals("6", choose("switch_close_left_background"));
        assertEquals(Screens.MAIN_DEFAULT, color(main.layout_main));
        assertEquals(Screens.NAV_DEFAULT, color(main.layout_nav));
    }

    /** Clicks the entry, answers the image picker with content of that colour (or cancels). */
    private void pick(int entry, int requestCode, Integer pickedColor) {
        settings.findViewById(entry).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, picker.intent.getAction());
        // The request code tells the settings screen which background the result is for: 4 main
        // area, 7 side bar, 8 side bar header, 9 start page.
        assertEquals(requestCode, picker.requestCode);
        if (pickedColor == null) {
            // A cancelled pick comes back with RESULT_CANCELED and null data.
            shadowOf(settings).receiveResult(picker.intent, Activity.RESULT_CANCELED, null);
            return;
        }
        // One URI per request code, so each registered stream is read by its own pick only.
        Uri image = Uri.parse("content://media/external/images/media/" + requestCode);
        shadowOf(settings.getContentResolver()).registerInputStream(image, new ByteArrayInputStream(Screens.png(pickedColor)));
        shadowOf(settings).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(image));
    }

    @Test
    public void pickedImagesShowAndSurviveRestart() {
        menuSwitch(settings).performClick();
        // Cancelling keeps the switch as the user left it and records no path.
        pick(R.id.tv_change_background, 4, null);
        assertTrue(menuSwitch(settings).isChecked());
        assertEquals("", saved().getChildText("tv_change_background"));

        // Picking a main-area image also unchecks its switch and stores code 3, so the picked
        // image shows.
        pick(R.id.tv_change_background, 4, Color.RED);
        pick(R.id.tv_change_left_background, 7, Color.GREEN);
        pick(R.id.tv_change_left_top_background, 8, Color.BLUE);
        pick(R.id.tv_change_appstart_background, 9, Color.YELLOW);
        assertFalse(menuSwitch(settings).isChecked());
        assertEquals("3", choose("switch_close_background"));
        assertEquals(Color.RED, color(main.layout_main));
        assertEquals(Color.GREEN, color(main.layout_nav));
        assertEquals(Color.BLUE, color(main.image_nav_top));

        // doc is static and outlives activities, so reloading it from disk makes the next screens
        // see only what was saved, as after a process restart.
        APPApplication.doc = XMLUtil.getXMLContentList(main);
        MainActivity restarted = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(Color.RED, color(restarted.layout_main));
        assertEquals(Color.GREEN, color(restarted.layout_nav));
        assertEquals(Color.BLUE, color(restarted.image_nav_top));
        // The start page reads its recorded image, picked with request code 9.
        AppStartActivity start = Robolectric.buildActivity(AppStartActivity.class).setup().get();
        assertEquals(Color.YELLOW, color(start.findViewById(R.id.layout_appstart)));
    }

    @Test
    public void resetRestoresAssetSettingsOnlyWhenConfirmed() throws Exception {
        menuSwitch(settings).performClick();
        pick(R.id.tv_change_left_top_background, 8, Color.BLUE);

        settings.findViewById(R.id.tv_reduce_setting).performClick();
        // Declining the reset keeps both the stored code and the shown header image.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals("2", choose("switch_close_background"));
        assertEquals(Color.BLUE, color(main.image_nav_top));

        settings.findViewById(R.id.tv_reduce_setting).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // After confirming, the files copy equals the asset byte for byte, doc is reloaded from
        // it, and the main screen shows its defaults again.
        idle();
        byte[] asset;
        try (InputStream in = main.getAssets().open("SettingOption.xml")) {
            asset = new byte[in.available()];
            in.read(asset);
        }
        assertArrayEquals(asset, Files.readAllBytes(new File(main.getFilesDir(), "SettingOption.xml").toPath()));
        assertEquals("3", APPApplication.doc.getRootElement().getChild("switch_close_background").getChildText("choose"));
        assertEquals(Screens.MAIN_DEFAULT, color(main.layout_main));
        assertEquals(Screens.NAV_TOP_DEFAULT, color(main.image_nav_top));
        assertEquals("还原成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void disclaimerClosesSettingsAndShowsOnMainScreen() {
        // The disclaimer entry closes settings and leaves showing a dialog titled as in
        // MainActivity.alertDisclaimerDialog.
        settings.findViewById(R.id.tv_disclaimer).performClick();
        assertTrue(settings.isFinishing());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("免责声明", shadowOf(dialog).getTitle());
    }

    @Test
    public void toolbarClosesSettings() {
        settings.findViewById(R.id.toolbar_setting).performClick();
        assertTrue(settings.isFinishing());
    }
}
