/*
 * Builds a NormalDialog titled 联系客服 with the phone number as its text and 取消/呼叫 buttons, and
 * places the call only when CALL_PHONE is already granted.
 */
package com.dorrivik.elderlyhealthservices.ui.dialog;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import androidx.core.content.ContextCompat;

import com.dorrivik.elderlyhealthservices.bean.event.RefreshEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * Shows the service phone number; 呼叫 calls it, or asks for the call permission first.
 */
public class TelDialog extends NormalDialog {

    public TelDialog(Context context, String phone) {
        super(context, "联系客服", phone, "取消", "呼叫", new ComentLister() {
            @Override
            public void comfir(Object dialog, String msg) {
                // ACTION_CALL dials at once and needs CALL_PHONE, hence the check.
                if (ContextCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                    context.startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone)));
                } else {
                    // Without the permission no call is made; RefreshEvent(-100) with id "3" is
                    // posted instead, and the call is not retried here.
                    RefreshEvent event = new RefreshEvent(-100);
                    event.id = "3";
                    EventBus.getDefault().post(event);
                }
            }
        });
    }
}
