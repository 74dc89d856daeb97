/*
 * Builds a centered, dimmed dialog that shows one verification code both as a QR image and as
 * text, with a close icon; touching outside also closes it.
 */
package com.dorrivik.elderlyhealthservices.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.Gravity;
import android.view.WindowManager;

import com.dorrivik.elderlyhealthservices.R;
import com.dorrivik.elderlyhealthservices.databinding.DialogCheckCodeBinding;
import com.dorrivik.elderlyhealthservices.util.ActivityUtil;

/**
 * 出示核验码：二维码图片和文字
 */
public class CheckCodeDialog extends Dialog {
    DialogCheckCodeBinding binding;

    public CheckCodeDialog(Context context, String heCode) {
        super(context, R.style.Theme_dialog);
        this.getWindow().setGravity(Gravity.CENTER);
        binding = DialogCheckCodeBinding.inflate(getLayoutInflater());
        this.setContentView(binding.getRoot());
        // The cast means the context must be an Activity.
        Display d = ((Activity) context).getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams p = this.getWindow().getAttributes();
        // Four fifths of the screen width, e.g. 1080 pixels gives 864.
        p.width = d.getWidth() * 4 / 5;
        p.dimAmount = 0.5f;
        this.getWindow().setAttributes(p);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        this.setCanceledOnTouchOutside(true);

        // The QR bitmap is drawn at the pixel size that dpToPx gives for 165 dp.
        binding.image.setImageBitmap(ActivityUtil.createQRCode(heCode, ActivityUtil.dpToPx(165f)));
        binding.text.setText("核验码：" + heCode);
        binding.closeImg.setOnClickListener(view -> dismiss());
    }
}
