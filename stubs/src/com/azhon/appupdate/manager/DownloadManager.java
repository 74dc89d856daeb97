// Stand-in for com.azhon.appupdate's DownloadManager (not served by any registry here): download()
// fetches apkUrl into the app's cache dir only when apkVersionCode is above the app's versionCode.
package com.azhon.appupdate.manager;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class DownloadManager {
    private final Builder b;

    private DownloadManager(Builder builder) {
        b = builder;
    }

    public void download() {
        int current;
        try {
            current = b.activity.getPackageManager().getPackageInfo(b.activity.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            current = 0;
        }
        if (b.apkVersionCode <= current) {
            if (b.showNewerToast) Toast.makeText(b.activity, "当前已是最新版本", Toast.LENGTH_SHORT).show();
            return;
        }
        File dir = b.activity.getExternalCacheDir() != null ? b.activity.getExternalCacheDir() : b.activity.getCacheDir();
        File apk = new File(dir, b.apkName);
        Handler main = new Handler(Looper.getMainLooper());
        // Starts downloading at once on a plain thread and only toasts the outcome; the library
        // first shows its update dialog, downloads in a service with a notification and then opens
        // the installer.
        new Thread(() -> {
            String result;
            try (Response response = new OkHttpClient().newCall(new Request.Builder().url(b.apkUrl).build()).execute()) {
                if (!response.isSuccessful()) throw new IOException("HTTP " + response.code());
                try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(apk)) {
                    byte[] buf = new byte[8192];
                    for (int n; (n = in.read(buf)) != -1; ) out.write(buf, 0, n);
                }
                result = "新版本已下载";
            } catch (Exception e) {
                apk.delete();
                result = "新版本下载失败";
            }
            String msg = result;
            main.post(() -> Toast.makeText(b.activity, msg, Toast.LENGTH_SHORT).show());
        }).start();
    }

    public static class Builder {
        private final Activity activity;
        private String apkUrl, apkName = "appupdate.apk";
        private int apkVersionCode;
        private boolean showNewerToast;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder apkUrl(String apkUrl) {
            this.apkUrl = apkUrl;
            return this;
        }

        public Builder apkName(String apkName) {
            this.apkName = apkName;
            return this;
        }

        /**
         * apkDescription, smallIcon and forcedUpgrade are ignored in this stub; the library uses
         * them for its update dialog text, the notification icon and a dialog with no cancel
         * option.
         */
        public Builder apkDescription(String apkDescription) {
            return this;
        }

        public Builder apkVersionCode(int apkVersionCode) {
            this.apkVersionCode = apkVersionCode;
            return this;
        }

        public Builder smallIcon(int smallIcon) {
            return this;
        }

        public Builder forcedUpgrade(boolean forcedUpgrade) {
            return this;
        }

        public Builder showNewerToast(boolean showNewerToast) {
            this.showNewerToast = showNewerToast;
            return this;
        }

        public DownloadManager build() {
            return new DownloadManager(this);
        }
    }
}
