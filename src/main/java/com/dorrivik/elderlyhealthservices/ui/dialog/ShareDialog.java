/*
 * Bottom sheet offering three ways to share. One option opens GroupCreateActivity in single-select
 * mode with the caller's json. The other two call ActivityUtil.shareWxLink with the same invite
 * link but different mode values, 1 and 2. The link carries the invite code stored under shareCode
 * in SharePrefUtil, read at tap time. Only the close button and the group option dismiss the
 * sheet; the two link options leave it open.
 */
package com.dorrivik.elderlyhealthservices.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.Display;
import android.view.Gravity;
import android.view.WindowManager;

import com.dorrivik.elderlyhealthservices.R;
import com.dorrivik.elderlyhealthservices.databinding.DialogShareBinding;
import com.dorrivik.elderlyhealthservices.ui.msg.GroupCreateActivity;
import com.dorrivik.elderlyhealthservices.util.ActivityUtil;
import com.dorrivik.elderlyhealthservices.util.SharePrefUtil;

public class ShareDialog extends Dialog {
    DialogShareBinding binding;
    private Context context;

    public ShareDialog(Context context, String json, ComentLister comentLister) {
        super(context, R.style.Theme_dialog);
        this.context = context;

        this.getWindow().setGravity(Gravity.BOTTOM);
        binding = DialogShareBinding.inflate(getLayoutInflater());
        this.setContentView(binding.getRoot());
        // The cast requires an Activity context; the sheet spans the full display width at the
        // bottom with a 50% dim behind it.
        Display d = ((Activity) context).getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams p = this.getWindow().getAttributes();
        p.width = d.getWidth();
        p.dimAmount = 0.5f;
        this.getWindow().setAttributes(p);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        this.setCanceledOnTouchOutside(true);

        binding.ivClose.setOnClickListener(view -> dismiss());

        binding.tvShare3.setOnClickListener(view -> {
            Intent intent = new Intent(context, GroupCreateActivity.class);
            // The json argument is passed through unchanged as the "json" extra, next to
            // dataSource 9 and the single-select flag.
            intent.putExtra("dataSource", 9);
            intent.putExtra("json", json);
            intent.putExtra("isSingleSelectMode", true);
            context.startActivity(intent);
            dismiss();
        });
        binding.tvShare1.setOnClickListener(view -> {
            // The code is read on each tap, so a value saved after the sheet opened is used. When
            // none is saved, getString falls back to an empty default.
            ActivityUtil.shareWxLink(context, "分享", "",
                    "https://www.share-host.example/h5/index.html#/?invitCode=" + SharePrefUtil.getString("shareCode", ""), 1);
        });
        // Same link as the option above; only the final mode argument differs.
        binding.tvShare2.setOnClickListener(view -> {
            ActivityUtil.shareWxLink(context, "分享", "",
                    "https://www.share-host.example/h5/index.html#/?invitCode=" + SharePrefUtil.getString("shareCode", ""), 2);
        });
    }
}
