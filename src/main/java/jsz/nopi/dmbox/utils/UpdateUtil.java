/*
 * Checks a remote JSON version file, offers an update dialog when the reported version string
 * differs from the installed one, and downloads and installs the new APK through the system
 * DownloadManager. All static members share one Context that the constructor stores, so an
 * UpdateUtil must be constructed before getVersionName, download or either AsyncTask runs. A check
 * task fetches and parses the JSON off the main thread. It then compares versions on the UI thread
 * and shows the dialog. The dialog's automatic-update button calls download, which enqueues the
 * file and registers a DownloadBroadcast that later verifies the APK's signature and opens the
 * installer.
 */
package jsz.nopi.dmbox.utils;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.widget.Toast;

import com.google.gson.Gson;

import java.io.File;
import java.util.Arrays;

import jsz.nopi.dmbox.R;
import jsz.nopi.dmbox.bean.AppUpdate;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class UpdateUtil {
    /**
     * The receiver currently registered on the application context, kept so the next download call
     * can unregister it before registering a replacement.
     */
    private static DownloadBroadcast mDownloadBroadcast;
    /**
     * Shared by every static method and both tasks; the dialogs built from it need a context that
     * can show windows, such as an Activity.
     */
    private static Context context;

    public UpdateUtil(Context context) {
        // Each new UpdateUtil replaces the shared context for every caller.
        UpdateUtil.context = context;
    }

    /**
     * Returns the installed app's versionName, or an empty string if the package lookup fails; the
     * tasks compare that empty string like any other version, so any non-empty server version
     * would then count as different.
     */
    public static String getVersionName() {
        String versionName = "";
        try {
            versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    /**
     * Enqueues a DownloadManager request into the app's external Downloads directory and registers
     * a receiver on the application context that opens the installer when a download completes;
     * each call first unregisters the previous receiver, so at most one is registered.
     */
    public static void download(String url) {
        // Both branches build the same request and receiver and differ only in the file name. From
        // M up a fixed APK name is used; below M the absolute path of the internal "dl" file
        // serves as the title and as the subpath under the external Downloads directory.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            //设置下载地址
            DownloadManager.Request down = new DownloadManager.Request(Uri.parse(url));
            //设置一些基本显示信息
            down.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            down.setTitle("DM盒子最新版.apk");
            down.setMimeType("application/vnd.android.package-archive");
            //设置保存路径
            File file = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "DM盒子最新版.apk");
            // The receiver opens whatever file sits at this path, so removing an earlier copy
            // first keeps it from launching a stale APK once this download completes.
            if (file.exists())
                file.delete();
            // The destination given here and the File handed to DownloadBroadcast must name the
            // same location, or the signature check and the installer would read a different file.
            down.setDestinationInExternalFilesDir(context, Environment.DIRECTORY_DOWNLOADS, "DM盒子最新版.apk");
            //将下载请求放入队列
            downloadManager.enqueue(down);
            // Only ACTION_DOWNLOAD_COMPLETE leads to any action in DownloadBroadcast; the other
            // two actions are received and ignored.
            IntentFilter intentFilter = new  IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
            intentFilter.addAction(DownloadManager.ACTION_NOTIFICATION_CLICKED);
            intentFilter.addAction(DownloadManager.ACTION_VIEW_DOWNLOADS);
            // 注册广播接收者，监听下载状态
            if (mDownloadBroadcast != null)
                context.getApplicationContext().unregisterReceiver(mDownloadBroadcast);
            // Registered on the application context so it keeps receiving after the calling
            // Activity finishes; it stays registered until download runs again and replaces it.
            mDownloadBroadcast = new DownloadBroadcast(file);
            context.getApplicationContext().registerReceiver(mDownloadBroadcast,intentFilter);
        }else {
            // new File(parent, name) appends this full path string beneath the Downloads
            // directory, so the File built below matches the destination passed to
            // setDestinationInExternalFilesDir.
            String name = new File(context.getFilesDir(), "dl").getAbsolutePath();
            DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            //设置下载地址
            DownloadManager.Request down = new DownloadManager.Request(Uri.parse(url));
            //设置一些基本显示信息
            down.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            down.setTitle(name);
            down.setMimeType("application/vnd.android.package-archive");
            //设置保存路径
            File file = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), name);
            if (file.exists())
                file.delete();
            down.setDestinationInExternalFilesDir(context, Environment.DIRECTORY_DOWNLOADS, name);
            //将下载请求放入队列
            downloadManager.enqueue(down);
            IntentFilter intentFilter = new  IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
            intentFilter.addAction(DownloadManager.ACTION_NOTIFICATION_CLICKED);
            intentFilter.addAction(DownloadManager.ACTION_VIEW_DOWNLOADS);
            // 注册广播接收者，监听下载状态
            if (mDownloadBroadcast != null)
                context.getApplicationContext().unregisterReceiver(mDownloadBroadcast);
            mDownloadBroadcast = new DownloadBroadcast(file);
            context.getApplicationContext().registerReceiver(mDownloadBroadcast,intentFilter);
        }
    }

    /**
     * Returns true only when the archive at apk parses with at least one signature, declares this
     * app's package name, and has a signature array equal to the installed one element by element
     * in the same order. A parse failure, a different package or any exception gives false, and
     * then the installer is not opened.
     */
    private static boolean hasSameSignature(Context context, File apk) {
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
            if (archive == null || archive.signatures == null || archive.signatures.length == 0) {
                return false;
            }
            PackageInfo installed = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            return context.getPackageName().equals(archive.packageName)
                    && Arrays.equals(installed.signatures, archive.signatures);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Holds the path chosen in download. It does not look at which download finished, so every
     * completed-download broadcast it receives triggers the signature check on mFile.
     */
    private static class DownloadBroadcast extends BroadcastReceiver {
        private final File mFile;
        public DownloadBroadcast(File path) {
            mFile = path;
        }
        /**
         * Runs on the main thread for each action in the filter, but acts only when the action is
         * download-complete and the file passes hasSameSignature.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            //下载完成时打开安装界面
            if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(intent.getAction())
                    && hasSameSignature(context, mFile)) {
                // FLAG_ACTIVITY_NEW_TASK is needed because the receiver's context is not an
                // Activity, and starting an activity from such a context requires it.
                Intent install = new Intent(Intent.ACTION_VIEW);
                //在新的task中启动，不影响本身的task栈
                install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M){
                    install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    // The authority must match the FileProvider the app declares, and mFile must
                    // lie under a path that provider exposes, or getUriForFile throws.
                    Uri contentUri = FileProvider.getUriForFile(context, "jsz.nopi.dmbox.fileProvider", mFile);
                    install.setDataAndType(contentUri, "application/vnd.android.package-archive");
                }else
                    install.setDataAndType(Uri.fromFile(mFile), "application/vnd.android.package-archive");
                // If no activity can handle the install intent, the exception is caught and only
                // logged.
                try {
                    context.startActivity(install);//如果没有，可使用catch处理
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Silent check: it shows nothing while fetching, on a failed fetch, or when the versions
     * match; only a differing version produces the dialog.
     */
    public static class StartCheckUpdateAsyncTask extends AsyncTask<Void, Void, AppUpdate> {
        private String update_url = "https://updates.example/dmbox/version/version.json";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Runs off the main thread, and execute() blocks until the response arrives. Any
         * exception, whether a network error, a missing body or malformed JSON, becomes null,
         * which onPostExecute treats as failure.
         */
        @Override
        protected AppUpdate doInBackground(Void... voids) {
            try {
                OkHttpClient okHttpClient = new OkHttpClient();
                Request request = new Request.Builder()
                        .url(update_url)
                        .build();
                Response response = okHttpClient.newCall(request).execute();
                String json = response.body().string();
                Gson gson = new Gson();
                return gson.fromJson(json, AppUpdate.class);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        /**
         * Runs on the UI thread. The comparison is plain string inequality, so a server "1.1"
         * against an installed "1.2" also shows the dialog, while "1.2" against "1.2" shows
         * nothing.
         */
        @Override
        protected void onPostExecute(AppUpdate appUpdate) {
            super.onPostExecute(appUpdate);
            if (appUpdate == null) {
                return;
            }
            if (!getVersionName().equals(appUpdate.getVersion())) {
                // The later setCancelable(false) overrides setCancelable(true), so Back does not
                // dismiss the dialog and one of the three buttons must be chosen.
                AlertDialog updateDialog = new AlertDialog.Builder(context)
                        .setTitle("发现新版本:" + appUpdate.getVersion())
                        .setIcon(R.drawable.ic_launcher)
                        .setMessage("是否现在更新?")
                        .setCancelable(true)
                        .setPositiveButton("自动更新", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                download(appUpdate.getUrl());
                            }
                        })
                        .setNegativeButton("取消更新", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                            }
                        })
                        .setNeutralButton("手动更新", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // Opens the download page in whatever app handles the link; no
                                // download is started from this button.
                                Uri uri = Uri.parse("https://downloads.example/dmbox");
                                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                context.startActivity(intent);
                            }
                        }).setCancelable(false).show();
                // getButton returns the buttons only after show() has created them, so the colours
                // can be set only after the dialog is shown.
                updateDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(Color.rgb(33, 33, 33));
                updateDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(Color.rgb(33, 33, 33));
                updateDialog.getButton(DialogInterface.BUTTON_NEUTRAL).setTextColor(Color.rgb(33, 33, 33));
            }
        }
    }

    /**
     * Interactive check: it shows a progress dialog while fetching, a toast on failure or when
     * already up to date, and otherwise the same update dialog as StartCheckUpdateAsyncTask.
     */
    public static class CheckUpdateAsyncTask extends AsyncTask<Void, Void, AppUpdate> {
        private String update_url = "https://updates.example/dmbox/version/version.json";
        /**
         * Created in onPreExecute and dismissed at the start of onPostExecute, on both the failure
         * path and the success path.
         */
        private ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = ProgressDialog.show(context, "更新", "正在检查更新...");
        }

        @Override
        protected AppUpdate doInBackground(Void... voids) {
            try {
                OkHttpClient okHttpClient = new OkHttpClient();
                Request request = new Request.Builder()
                        .url(update_url)
                        .build();
                Response response = okHttpClient.newCall(request).execute();
                String json = response.body().string();
                Gson gson = new Gson();
                return gson.fromJson(json, AppUpdate.class);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(AppUpdate appUpdate) {
            super.onPostExecute(appUpdate);
            // Dismissed before the early return so the progress dialog never stays up after a
            // failed fetch.
            progressDialog.dismiss();
            if (appUpdate == null) {
                Toast.makeText(context, "更新出现问题，请稍后重试", Toast.LENGTH_SHORT).show();
                return;
            }
            if (!getVersionName().equals(appUpdate.getVersion())) {
                AlertDialog updateDialog = new AlertDialog.Builder(context)
                        .setTitle("发现新版本:" + appUpdate.getVersion())
                        .setIcon(R.drawable.ic_launcher)
                        .setMessage("是否现在更新?")
                        .setCancelable(true)
                        .setPositiveButton("自动更新", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                download(appUpdate.getUrl());
                            }
                        })
                        .setNegativeButton("取消更新", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                            }
                        })
                        .setNeutralButton("手动更新", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                Uri uri = Uri.parse("https://downloads.example/dmbox");
                                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                context.startActivity(intent);
                            }
                        }).setCancelable(false).show();
                updateDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(Color.rgb(33, 33, 33));
                updateDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(Color.rgb(33, 33, 33));
                updateDialog.getButton(DialogInterface.BUTTON_NEUTRAL).setTextColor(Color.rgb(33, 33, 33));
            } else {
                Toast.makeText(context, "当前已是最新版本", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
