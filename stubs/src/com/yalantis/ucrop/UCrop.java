// Stand-in for uCrop's UCrop (not served by any registry here): there is no cropping screen, so start()
// copies the source image to the destination and hands the destination back to the fragment's
// onActivityResult as the crop result (extra "com.yalantis.ucrop.OutputUri", read by PictureSelector).
package com.yalantis.ucrop;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * Copies the source to the destination on a background thread with no crop screen, unlike uCrop.
 * It then hands RESULT_OK with the output URI, or RESULT_ERROR with the exception, to the
 * fragment's onActivityResult on the main thread, but only while the fragment is added.
 */
public class UCrop {
    public static final int RESULT_ERROR = 96;
    public static final String EXTRA_OUTPUT_URI = "com.yalantis.ucrop.OutputUri";
    public static final String EXTRA_ERROR = "com.yalantis.ucrop.Error";
    private final Uri source, destination;

    private UCrop(Uri source, Uri destination) {
        this.source = source;
        this.destination = destination;
    }

    public static UCrop of(Uri source, Uri destination, ArrayList<String> dataSource) {
        return new UCrop(source, destination);
    }

    public void start(Context context, Fragment fragment, int requestCode) {
        ContentResolver resolver = context.getApplicationContext().getContentResolver();
        Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            Intent data = new Intent();
            int resultCode;
            try (InputStream in = isFile(source) ? new FileInputStream(source.getPath()) : resolver.openInputStream(source);
                 OutputStream out = isFile(destination) ? new FileOutputStream(destination.getPath()) : resolver.openOutputStream(destination)) {
                if (in == null || out == null) throw new IOException("cannot open " + source + " or " + destination);
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) != -1; ) out.write(buf, 0, n);
                data.putExtra(EXTRA_OUTPUT_URI, destination);
                resultCode = Activity.RESULT_OK;
            } catch (Exception e) {
                data.putExtra(EXTRA_ERROR, e);
                resultCode = RESULT_ERROR;
            }
            int code = resultCode;
            main.post(() -> {
                if (fragment.isAdded()) fragment.onActivityResult(requestCode, code, data);
            });
        }).start();
    }

    private static boolean isFile(Uri uri) {
        return uri.getScheme() == null || ContentResolver.SCHEME_FILE.equals(uri.getScheme());
    }
}
