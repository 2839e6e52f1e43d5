package com.calrotor.ydacommunity.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 确认框：标题（空则不显示）、内容和左右两个按钮（文字为空的按钮不显示）。
 * 点按钮先关掉对话框，再调对应的监听（可为 null）。界面在代码里搭。
 */
public class CustomDialog extends Dialog {

    public CustomDialog(String title, String message, Context context, String leftText, String rightText,
                        final View.OnClickListener leftClick, final View.OnClickListener rightClick) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        float density = context.getResources().getDisplayMetrics().density;
        int pad = (int) (16 * density);

        LinearLayout root = panel(context, density);

        if (!TextUtils.isEmpty(title)) {
            addText(root, title, 0xff333333, 17, pad, 0);
        }
        addText(root, message, 0xff666666, 15, pad, pad);
        addLine(root, density);

        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        int height = (int) (45 * density);
        boolean hasLeft = !TextUtils.isEmpty(leftText);
        boolean hasRight = !TextUtils.isEmpty(rightText);
        if (hasLeft) {
            buttons.addView(button(context, leftText, 0xff666666, leftClick),
                    new LinearLayout.LayoutParams(0, height, 1));
        }
        if (hasLeft && hasRight) {
            buttons.addView(line(context), new LinearLayout.LayoutParams(Math.max(1, (int) (0.5f * density)), height));
        }
        if (hasRight) {
            buttons.addView(button(context, rightText, 0xff1e88e5, rightClick),
                    new LinearLayout.LayoutParams(0, height, 1));
        }
        root.addView(buttons, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        setContentView(root);
        fitWindow(this, context);
    }

    private TextView button(Context context, String text, int color, final View.OnClickListener listener) {
        TextView tv = button(context, text, color);
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) {
                    listener.onClick(v);
                }
            }
        });
        return tv;
    }

    /* 下面几块是本包几个在代码里搭界面的对话框（确认框、选项列表框、免打扰时段）共用的 */

    /** 白底圆角的竖直根布局 */
    static LinearLayout panel(Context context, float density) {
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.WHITE);
        bg.setCornerRadius(8 * density);
        root.setBackgroundDrawable(bg);
        return root;
    }

    /** 在 root 里加一行居中的文字（标题或内容），左右上为 pad、下为 bottomPad */
    static void addText(LinearLayout root, String text, int color, int sp, int pad, int bottomPad) {
        TextView tv = new TextView(root.getContext());
        tv.setText(text);
        tv.setTextColor(color);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        tv.setGravity(Gravity.CENTER);
        tv.setPadding(pad, pad, pad, bottomPad);
        root.addView(tv, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /** 灰色分隔线 */
    static View line(Context context) {
        View line = new View(context);
        line.setBackgroundColor(0xffdddddd);
        return line;
    }

    /** 在 root 里加一条横的分隔线 */
    static void addLine(LinearLayout root, float density) {
        root.addView(line(root.getContext()), new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                Math.max(1, (int) (0.5f * density))));
    }

    /** 底部的按钮文字 */
    static TextView button(Context context, String text, int color) {
        TextView tv = new TextView(context);
        tv.setText(text);
        tv.setTextColor(color);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        tv.setGravity(Gravity.CENTER);
        tv.setClickable(true);
        return tv;
    }

    /** 窗口背景透明，宽为屏宽的 0.8 */
    static void fitWindow(Dialog dialog, Context context) {
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setLayout((int) (context.getResources().getDisplayMetrics().widthPixels * 0.8f),
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }
}
