// Stand-in for com.bigkoo.pickerview's OptionsPickerView (not served by any registry here): a bottom
// dialog with one or two NumberPicker columns; 确定 reports the chosen indexes to the listener.
package com.bigkoo.pickerview.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.bigkoo.pickerview.listener.OnOptionsSelectListener;

import java.util.List;

public class OptionsPickerView<T> {
    private final OnOptionsSelectListener listener;
    private final Dialog dialog;
    private final TextView title;
    private final NumberPicker picker1, picker2;
    private List<List<T>> options2;
    private View clicked;

    public OptionsPickerView(Context context, OnOptionsSelectListener listener, int cancelColor, int submitColor) {
        this.listener = listener;
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        LinearLayout bar = new LinearLayout(context);
        TextView cancel = button(context, "取消", cancelColor);
        title = button(context, "", Color.BLACK);
        TextView submit = button(context, "确定", submitColor);
        bar.addView(cancel);
        bar.addView(title, new LinearLayout.LayoutParams(0, -2, 1));
        bar.addView(submit);
        root.addView(bar);
        LinearLayout columns = new LinearLayout(context);
        // Plain NumberPicker columns stand in for the library's wheel views. There is no third
        // column, so the third index passed to the listener is always 0.
        picker1 = new NumberPicker(context);
        picker2 = new NumberPicker(context);
        columns.addView(picker1, new LinearLayout.LayoutParams(0, -2, 1));
        columns.addView(picker2, new LinearLayout.LayoutParams(0, -2, 1));
        root.addView(columns);
        picker1.setOnValueChangedListener((p, oldVal, newVal) -> {
            if (options2 != null && newVal < options2.size()) setValues(picker2, options2.get(newVal));
        });
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(root);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        cancel.setOnClickListener(v -> dialog.dismiss());
        submit.setOnClickListener(v -> {
            int o1 = picker1.getValue();
            int o2 = 0;
            if (options2 != null && o1 < options2.size()) {
                o2 = Math.max(0, Math.min(picker2.getValue(), options2.get(o1).size() - 1));
            }
            dialog.dismiss();
            listener.onOptionsSelect(o1, o2, 0, clicked);
        });
    }

    private static TextView button(Context context, String text, int color) {
        TextView tv = new TextView(context);
        tv.setText(text);
        tv.setTextColor(color);
        tv.setTextSize(16);
        tv.setGravity(Gravity.CENTER);
        tv.setPadding(40, 30, 40, 30);
        return tv;
    }

    public void setTitleText(String text) {
        title.setText(text);
    }

    public void setPicker(List<T> options1) {
        setPicker(options1, null);
    }

    public void setPicker(List<T> options1, List<List<T>> options2) {
        this.options2 = options2;
        setValues(picker1, options1);
        picker1.setValue(0);
        picker2.setVisibility(options2 == null ? View.GONE : View.VISIBLE);
        if (options2 != null) {
            setValues(picker2, options2.isEmpty() ? null : options2.get(0));
            picker2.setValue(0);
        }
    }

    private void setValues(NumberPicker picker, List<T> items) {
        int size = items == null ? 0 : items.size();
        String[] values = new String[Math.max(1, size)];
        values[0] = "";
        for (int i = 0; i < size; i++) values[i] = String.valueOf(items.get(i));
        picker.setDisplayedValues(null);
        picker.setMinValue(0);
        picker.setMaxValue(values.length - 1);
        picker.setDisplayedValues(values);
        picker.setWrapSelectorWheel(false);
    }

    public void show() {
        show(null);
    }

    public void show(View v) {
        clicked = v;
        dialog.show();
    }
}
