/*
 * Handles DownloadManager broadcasts. When a download finishes, onReceive builds a fixed APK path
 * and passes it with the download id to installApk, which checks the download and launches the
 * package installer. A tap on the download notification opens the system downloads list instead.
 */
package com.dorrara.network.g4models;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.util.Log;

import com.dorrara.utils.CommonUtil;

import java.io.File;

public class DownloadReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        CommonUtil.log("intent.getAction()==>"+intent.getAction());
        if (intent.getAction().equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)){
            long downId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            // The path is fixed under the app's external files Downloads folder, so the install
            // finds the APK only if the download was saved under exactly this file name.
            String apkPath = context.getExternalFilesDir("").getAbsolutePath() + "/" + Environment.DIRECTORY_DOWNLOADS+ "/dorrara.apk";
            installApk(context, downId, apkPath);
        } else if (intent.getAction().equals(DownloadManager.ACTION_NOTIFICATION_CLICKED)){
            Intent viewDownloadIntent = new Intent(DownloadManager.ACTION_VIEW_DOWNLOADS);
            // A receiver's Context is not an Activity, so starting an activity from it needs
            // FLAG_ACTIVITY_NEW_TASK.
            viewDownloadIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(viewDownloadIntent);
        }
    }
    private static void installApk(Context context, long downId, String apkPath) {

        CommonUtil.log("apkPath==>"+apkPath);
        DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        Intent install = new Intent(Intent.ACTION_VIEW);
        // getUriForDownloadedFile returns null when the id names no successfully finished
        // download; this URI only picks the branch, while the installer is handed apkPath.
        Uri downloadFileUri = downloadManager.getUriForDownloadedFile(downId);
        if (downloadFileUri != null) {
            Log.e("DownloadManager",downloadFileUri.toString());
            // getUriForFile throws IllegalArgumentException if no provider is declared for the
            // authority or the file lies outside its configured paths.
            install.setDataAndType(FileProvider.getUriForFile(context, "com.tortetec.example.fileprovider", new File(apkPath)), "application/vnd.android.package-archive");
            install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Lets the installer read the content URI it is handed.
            install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            context.startActivity(install);
        } else {
            Log.e("DownloadManager","download error");
        }
    }
}
