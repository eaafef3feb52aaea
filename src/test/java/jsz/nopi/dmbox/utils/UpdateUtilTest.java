/*
 * Exercises the app's update check against a local HTTPS MockWebServer under Robolectric. Before
 * each test, setup issues a self-signed certificate, makes it the JVM's default trust, and starts
 * the server on port 443. Every request gets the status and body last set through answer(). Async
 * work runs inline, so each idle() on the main looper finishes a check. The tests cover the manual
 * check from the settings screen, the download and signature-checked install, and the silent check
 * when the main screen starts.
 */
package jsz.nopi.dmbox.utils;

import android.app.AlertDialog;
import android.app.Application;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Environment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.security.KeyStore;
import java.util.concurrent.Executor;

import jsz.nopi.dmbox.R;
import jsz.nopi.dmbox.activity.MainActivity;
import jsz.nopi.dmbox.activity.SettingActivity;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;

import static jsz.nopi.dmbox.Screens.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * MockWebServer stands in for the update server at the code's own https://updates.example address,
 * which the test JVM's hosts file points at this machine.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateUtilTest {
    static final String APK_URL = "https://updates.example/dmbox/DM.apk";
    MockWebServer server = new MockWebServer();
    /**
     * The dispatcher reads these on the server's own threads while the test thread writes them, so
     * volatile makes each new answer visible to the next request.
     */
    volatile int code;
    volatile String body;

    @Before
    public void startUpdateServer() throws Exception {
        // The subject alternative name matches the host the update code requests, so HTTPS
        // hostname verification succeeds against this certificate.
        HeldCertificate certificate = new HeldCertificate.Builder().addSubjectAlternativeName("updates.example").build();
        // Builds a PKCS12 store holding only this certificate and points the JVM trust properties
        // at it, so a client relying on default trust settings accepts the mock server.
        KeyStore trust = KeyStore.getInstance("PKCS12");
        trust.load(null, null);
        trust.setCertificateEntry("updates.example", certificate.certificate());
        File trustFile = File.createTempFile("trust", ".p12");
        try (FileOutputStream out = new FileOutputStream(trustFile)) {
            trust.store(out, "secret".toCharArray());
        }
        System.setProperty("javax.net.ssl.trustStore", trustFile.getAbsolutePath());
        System.setProperty("javax.net.ssl.trustStorePassword", "secret");
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");

        // The second argument, false, serves HTTPS directly rather than as a tunnelling proxy.
        server.useHttps(new HandshakeCertificates.Builder().heldCertificate(certificate).build().sslSocketFactory(), false);
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // The response is read at request time, so a later answer() call changes what the
                // next check sees without restarting the server.
                return new MockResponse().setResponseCode(code).setBody(body);
            }
        });
        // Port 443 is the default HTTPS port, so a URL with no explicit port reaches this server.
        server.start(InetAddress.getByName("127.0.0.1"), 443);
        // The task's background work runs at once, so its result waits only for the main looper.
        ShadowPausedAsyncTask.overrideExecutor(new Executor() {
            @Override
            public void execute(Runnable command) {
                command.run();
            }
        });
    }

    @After
    public void stopUpdateServer() throws Exception {
        server.shutdown();
    }

    private void answer(int code, String body) {
        this.code = code;
        this.body = body;
    }

    /**
     * Builds the JSON the update code parses; for example, version("2.0") yields a version field
     * of "2.0" and a url field equal to APK_URL.
     */
    private static String version(String version) {
        return "{\"version\":\"" + version + "\",\"url\":\"" + APK_URL + "\"}";
    }

    /**
     * Clicks the settings update entry and checks that a progress dialog is shown while the
     * request runs and dismissed once the looper drains. It then returns the newest alert dialog,
     * which callers use only when an update dialog is expected.
     */
    private static AlertDialog checkFromSettings(SettingActivity settings) {
        settings.findViewById(R.id.tv_update).performClick();
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        idle();
        assertFalse(progress.isShowing());
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void manualCheckReportsEachAnswerOfTheServer() {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // The test expects a "1.0" answer to count as no update and produce the up-to-date toast.
        answer(200, version("1.0"));
        checkFromSettings(settings);
        assertEquals("当前已是最新版本", ShadowToast.getTextOfLatestToast());
        // A non-JSON 200 body and a 500 status both end in the same error toast.
        answer(200, "<html>not json</html>");
        checkFromSettings(settings);
        assertEquals("更新出现问题，请稍后重试", ShadowToast.getTextOfLatestToast());
        answer(500, "");
        checkFromSettings(settings);
        assertEquals("更新出现问题，请稍后重试", ShadowToast.getTextOfLatestToast());

        // A "2.0" answer opens a dialog titled with that version; its neutral button launches a
        // browser view of the download page rather than downloading.
        answer(200, version("2.0"));
        AlertDialog dialog = checkFromSettings(settings);
        assertEquals("发现新版本:2.0", shadowOf(dialog).getTitle());
        assertEquals("取消更新", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText());
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        idle();
        Intent browser = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(Uri.parse("https://downloads.example/dmbox"), browser.getData());
    }

    @Test
    public void autoUpdateDownloadsAndInstallsOnlyThisAppsSignedApk() {
        Application app = RuntimeEnvironment.getApplication();
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        answer(200, version("2.0"));
        // The positive button is the in-app download path, which should enqueue exactly one
        // DownloadManager request.
        checkFromSettings(settings).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();

        ShadowDownloadManager downloads = shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE));
        assertEquals(1, downloads.getRequestCount());
        ShadowDownloadManager.ShadowRequest request = shadowOf(downloads.getRequest(0));
        assertEquals(Uri.parse(APK_URL), request.getUri());
        // The APK is expected under the app's external Downloads directory with a fixed file name,
        // so the completion step can find it at a known path.
        File apk = new File(app.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "DM盒子最新版.apk");
        assertEquals(apk.getAbsolutePath(), request.getDestination().getPath());

        ShadowPackageManager packages = shadowOf(app.getPackageManager());
        // The installed package and the downloaded archive get two different signatures first, so
        // the completion broadcast must not start an install.
        Signature ours = new Signature("0a0b0c");
        packages.getInternalMutablePackageInfo(app.getPackageName()).signatures = new Signature[]{ours};
        PackageInfo archive = new PackageInfo();
        archive.packageName = app.getPackageName();
        archive.signatures = new Signature[]{new Signature("0d0e0f")};
        packages.setPackageArchiveInfo(apk.getAbsolutePath(), archive);
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        idle();
        assertNull(shadowOf(app).getNextStartedActivity());

        // With the archive signature now equal to the installed one, the same broadcast should
        // start a package-archive view intent served through the app's file provider.
        archive.signatures = new Signature[]{ours};
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        idle();
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("jsz.nopi.dmbox.fileProvider", install.getData().getAuthority());
    }

    @Test
    public void silentCheckAtStartShowsDialogOnlyForAnotherVersion() {
        // The first two starts, one with a "1.0" answer and one with a 500 status, must show no
        // dialog at all, not even an error.
        answer(200, version("1.0"));
        Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        answer(500, "");
        Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        answer(200, version("2.0"));
        Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        assertEquals("发现新版本:2.0", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        // Three main-screen starts produced three requests, one silent check per start.
        assertEquals(3, server.getRequestCount());
    }
}
