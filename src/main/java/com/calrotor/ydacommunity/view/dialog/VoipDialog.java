package com.calrotor.ydacommunity.view.dialog;

import android.content.Context;
import android.view.View;

/**
 * 无标题的确认框：内容 message，按钮依次为 okText（ok）和 cancelText（cancel）。
 */
public class VoipDialog extends CustomDialog {

    public VoipDialog(String message, Context context, String okText, String cancelText,
                      View.OnClickListener ok, View.OnClickListener cancel) {
        super(null, message, context, okText, cancelText, ok, cancel);
    }
}
