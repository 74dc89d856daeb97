/*
 * Centered confirm dialog. The title, message and cancel button are hidden when their text is
 * empty, and the confirm label keeps its layout default when no text is given. Both buttons
 * dismiss first and then notify the optional ComentLister: cancel for the cancel button, comfir
 * with two null arguments for the confirm button.
 */
package com.dorrivik.elderlyhealthservices.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.dorrivik.elderlyhealthservices.R;
import com.dorrivik.elderlyhealthservices.databinding.DialogNormalBinding;

public class NormalDialog extends Dialog {
    DialogNormalBinding binding;
    private Context context;

    public NormalDialog(Context context, String title, String content, String cancel, String comfir, ComentLister comentLister) {
        super(context, R.style.Theme_dialog);
        this.context = context;

        this.getWindow().setGravity(Gravity.CENTER);
        binding = DialogNormalBinding.inflate(getLayoutInflater());
        this.setContentView(binding.getRoot());
        Display d = ((Activity) context).getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams p = this.getWindow().getAttributes();
        // Four fifths of the display width; a 1080 px wide display gives 864 px.
        p.width = d.getWidth() * 4 / 5;
        p.dimAmount = 0.5f;
        this.getWindow().setAttributes(p);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        this.setCanceledOnTouchOutside(true);

        if (TextUtils.isEmpty(title)) {
            binding.title.setVisibility(View.GONE);
        } else {
            binding.title.setText(title);
        }
        if (TextUtils.isEmpty(content)) {
            binding.content.setVisibility(View.GONE);
        } else {
            binding.content.setText(content);
        }
        if (TextUtils.isEmpty(cancel)) {
            binding.tvCancle.setVisibility(View.GONE);
        } else {
            binding.tvCancle.setText(cancel);
        }
        // Unlike the other texts, an empty confirm label does not hide its button, so the confirm
        // button is always shown.
        if (!TextUtils.isEmpty(comfir)) {
            binding.tvComfir.setText(comfir);
        }
        // With a null comentLister, either button just closes the dialog.
        binding.tvCancle.setOnClickListener(view -> {
            dismiss();
            if (comentLister != null) {
                comentLister.cancel();
            }
        });
        binding.tvComfir.setOnClickListener(view -> {
            dismiss();
            if (comentLister != null) {
                comentLister.comfir(null, null);
            }
        });
    }
}
