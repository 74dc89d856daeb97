/*
 * Centered dialog that shows an invite link as text and as a QR code, copies the link when it is
 * tapped, and saves the QR image on confirm. The constructor does all setup: it sizes the window
 * to four fifths of the display width and wires the copy, save and close listeners.
 */
package com.dorrivik.elderlyhealthservices.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.luck.picture.lib.config.SelectMimeType;
import com.luck.picture.lib.permissions.PermissionChecker;
import com.dorrivik.elderlyhealthservices.R;
import com.dorrivik.elderlyhealthservices.bean.event.RefreshEvent;
import com.dorrivik.elderlyhealthservices.util.ActivityUtil;

import org.greenrobot.eventbus.EventBus;

public class InviteDialog extends Dialog {
    private TextView confirmTv;

    public InviteDialog(Context context, String title, String inviteUrl) {
        super(context, R.style.Theme_dialog);
        this.getWindow().setGravity(Gravity.CENTER);
        this.setContentView(R.layout.dialog_invite);
        // The cast requires an Activity context; for example, a 1080 px wide display gives an 864
        // px dialog.
        Display d = ((Activity) context).getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams p = this.getWindow().getAttributes();
        p.width = d.getWidth() * 4 / 5;
        p.dimAmount = 0.5f;
        this.getWindow().setAttributes(p);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        this.setCanceledOnTouchOutside(true);

        TextView inviteTxt = findViewById(R.id.inviteUrl);
        inviteTxt.setText(inviteUrl);

        inviteTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ActivityUtil.copy(context, inviteTxt.getText().toString());
            }
        });

        ImageView invitePic = findViewById(R.id.invitePic);
        // The QR side is 165 dp converted to pixels, so the code keeps the same physical size
        // across screen densities.
        invitePic.setImageBitmap(ActivityUtil.createQRCode(inviteUrl, ActivityUtil.dpToPx(165f)));

        confirmTv = findViewById(R.id.confirmTv);
        confirmTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only a BitmapDrawable has a bitmap to save; with any other drawable the button
                // does nothing.
                if (invitePic.getDrawable() instanceof BitmapDrawable) {
                    // Without read-storage permission for images, it posts a RefreshEvent with
                    // code -100 and id "2" for a subscriber elsewhere and leaves the dialog open.
                    // With permission, it saves the bitmap as invite.png and closes.
                    if (!PermissionChecker.isCheckReadStorage(SelectMimeType.ofImage(), context)) {
                        RefreshEvent refreshEvent = new RefreshEvent(-100);
                        refreshEvent.id = "2";
                        EventBus.getDefault().post(refreshEvent);
                    } else {
                        ActivityUtil.saveImg(context, ((BitmapDrawable) invitePic.getDrawable()).getBitmap(), "invite.png");
                        dismiss();
                    }
                }
            }
        });

        findViewById(R.id.closeImg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }
}
