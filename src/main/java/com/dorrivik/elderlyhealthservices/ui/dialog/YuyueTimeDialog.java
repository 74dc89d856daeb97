/*
 * Full-width bottom dialog with a date picker limited to today onward and a 24-hour time picker.
 * 确定 closes it and hands both formatted values to the listener; 取消 only closes it.
 */
package com.dorrivik.elderlyhealthservices.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.WindowManager;

import com.dorrivik.elderlyhealthservices.R;
import com.dorrivik.elderlyhealthservices.databinding.DialogYuyueTimeBinding;

/**
 * 选择预约日期和时间，确定后回调 comfir("yyyy-MM-dd", "yyyy-MM-dd HH:mm")
 */
public class YuyueTimeDialog extends Dialog {
    DialogYuyueTimeBinding binding;

    public YuyueTimeDialog(Context context, ComentLister<String> comentLister) {
        super(context, R.style.Theme_dialog);
        this.getWindow().setGravity(Gravity.BOTTOM);
        binding = DialogYuyueTimeBinding.inflate(getLayoutInflater());
        this.setContentView(binding.getRoot());
        WindowManager.LayoutParams p = this.getWindow().getAttributes();
        p.width = WindowManager.LayoutParams.MATCH_PARENT;
        p.dimAmount = 0.5f;
        this.getWindow().setAttributes(p);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        // Days before today cannot be chosen.
        binding.datePicker.setMinDate(System.currentTimeMillis() - 1000);
        binding.timePicker.setIs24HourView(true);

        binding.tvCancle.setOnClickListener(view -> dismiss());
        binding.tvComfir.setOnClickListener(view -> {
            dismiss();
            // getMonth is zero-based, hence the + 1; %02d pads, so month index 0 becomes "01".
            String date = String.format("%d-%02d-%02d", binding.datePicker.getYear(), binding.datePicker.getMonth() + 1, binding.datePicker.getDayOfMonth());
            // Hour 9 and minute 5 give "... 09:05"; the date string is reused, so both values
            // share the same day.
            comentLister.comfir(date, String.format("%s %02d:%02d", date, binding.timePicker.getHour(), binding.timePicker.getMinute()));
        });
    }
}
