package com.calrotor.ydacommunity.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.calrotor.ydacommunity.util.SharedPreferencesUtils;

/**
 * 免打扰时段：选开始和结束的整点（0-23），"确定" 时存进设置 start_time / end_time 再调 ok，
 * "取消" 或返回键调 cancel。没设过时默认 22 点到 8 点。界面在代码里搭。
 */
public class CustomNoRemindDialog extends Dialog {

    private boolean handled = false;

    public CustomNoRemindDialog(Context context, final View.OnClickListener ok, final View.OnClickListener cancel) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        float density = context.getResources().getDisplayMetrics().density;
        int pad = (int) (16 * density);

        int start = SharedPreferencesUtils.getSharedPreferencesInt("start_time");
        int end = SharedPreferencesUtils.getSharedPreferencesInt("end_time");
        if (start == 0 && end == 0) {
            start = 22;
            end = 8;
        }

        LinearLayout root = CustomDialog.panel(context, density);

        CustomDialog.addText(root, "免打扰时段", 0xff333333, 17, pad, 0);

        LinearLayout pickers = new LinearLayout(context);
        pickers.setOrientation(LinearLayout.HORIZONTAL);
        pickers.setGravity(Gravity.CENTER);
        pickers.setPadding(pad, pad, pad, pad);
        final NumberPicker startPicker = hourPicker(context, start);
        final NumberPicker endPicker = hourPicker(context, end);
        pickers.addView(startPicker);
        TextView to = new TextView(context);
        to.setText("点  至  ");
        to.setTextColor(0xff666666);
        pickers.addView(to);
        pickers.addView(endPicker);
        TextView unit = new TextView(context);
        unit.setText("点");
        unit.setTextColor(0xff666666);
        pickers.addView(unit);
        root.addView(pickers, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        int height = (int) (45 * density);
        TextView btnCancel = CustomDialog.button(context, "取消", 0xff666666);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handled = true;
                dismiss();
                if (cancel != null) {
                    cancel.onClick(v);
                }
            }
        });
        TextView btnOk = CustomDialog.button(context, "确定", 0xff1e88e5);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handled = true;
                SharedPreferencesUtils.setSharedPreferencesInt("start_time", startPicker.getValue());
                SharedPreferencesUtils.setSharedPreferencesInt("end_time", endPicker.getValue());
                dismiss();
                if (ok != null) {
                    ok.onClick(v);
                }
            }
        });
        buttons.addView(btnCancel, new LinearLayout.LayoutParams(0, height, 1));
        buttons.addView(btnOk, new LinearLayout.LayoutParams(0, height, 1));
        root.addView(buttons, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        setContentView(root);
        setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (!handled && cancel != null) {
                    handled = true;
                    cancel.onClick(null);
                }
            }
        });
        CustomDialog.fitWindow(this, context);
    }

    private static NumberPicker hourPicker(Context context, int value) {
        NumberPicker picker = new NumberPicker(context);
        picker.setMinValue(0);
        picker.setMaxValue(23);
        picker.setValue(Math.max(0, Math.min(23, value)));
        picker.setWrapSelectorWheel(true);
        return picker;
    }
}
