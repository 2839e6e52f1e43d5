/*
 * A dialog with an indeterminate spinner over optional message text, built in code on a
 * translucent dark rounded panel. The static showProgressDialog and hideProgressDialog manage one
 * shared instance in current. Showing always closes the previous one first, and both methods lock
 * on the class so they cannot interleave. Failures to show or dismiss are logged instead of being
 * thrown to the caller.
 */
package com.calrotor.ydacommunity.view.progress;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 转圈加文字的进度框（界面在代码里搭）。showProgressDialog / hideProgressDialog 管理一个全局的框，
 * 新开的会先关掉旧的。
 */
public class CustomProgress extends Dialog {

    /**
     * At most one dialog is tracked at a time; hideProgressDialog clears it even when dismissing
     * fails.
     */
    private static CustomProgress current;

    public CustomProgress(Context context, String message) {
        super(context);
        // Must come before setContentView, which Dialog requires for window features.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        float density = context.getResources().getDisplayMetrics().density;
        // dp converted by hand, e.g. density 3.0 gives 60 px of padding.
        int pad = (int) (20 * density);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER);
        root.setPadding(pad, pad, pad, pad);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(0xcc000000);
        bg.setCornerRadius(8 * density);
        root.setBackgroundDrawable(bg);

        ProgressBar bar = new ProgressBar(context);
        bar.setIndeterminate(true);
        root.addView(bar, new LinearLayout.LayoutParams((int) (40 * density), (int) (40 * density)));

        TextView tv = new TextView(context);
        tv.setTextColor(Color.WHITE);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        tv.setGravity(Gravity.CENTER);
        tv.setPadding(0, (int) (10 * density), 0, 0);
        // A null or empty message hides the text, leaving only the spinner.
        if (TextUtils.isEmpty(message)) {
            tv.setVisibility(android.view.View.GONE);
        } else {
            tv.setText(message);
        }
        root.addView(tv, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        setContentView(root);
        if (getWindow() != null) {
            // The transparent window background leaves only the rounded panel visible.
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            getWindow().setDimAmount(0.2f);
        }
        // Back cancels the dialog; touching outside it does not.
        setCancelable(true);
        setCanceledOnTouchOutside(false);
    }

    public static synchronized void showProgressDialog(Context context, String message) {
        // Runs before the null check, so a null context still closes the old dialog.
        hideProgressDialog();
        if (context == null) {
            return;
        }
        try {
            current = new CustomProgress(context, message);
            current.show();
        } catch (Exception e) {
            // If show throws, current still holds the dialog; a later hide finds it not showing
            // and just clears it.
            Log.e("CustomProgress", "not shown", e);
        }
    }

    public static synchronized void hideProgressDialog() {
        if (current != null) {
            try {
                if (current.isShowing()) {
                    current.dismiss();
                }
            } catch (Exception e) {
                Log.e("CustomProgress", "not dismissed", e);
            }
            // Cleared whatever the dismiss outcome, so the next show starts fresh.
            current = null;
        }
    }
}
