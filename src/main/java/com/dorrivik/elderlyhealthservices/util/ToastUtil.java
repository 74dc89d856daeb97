/*
 * Shows a short toast through App's application context, so callers need no activity at hand.
 */
package com.dorrivik.elderlyhealthservices.util;

import android.widget.Toast;

import com.dorrivik.elderlyhealthservices.App;

public class ToastUtil {
    public static void toastForShort(String msg) {
        Toast.makeText(App.getContext(), msg, Toast.LENGTH_SHORT).show();
    }
}
