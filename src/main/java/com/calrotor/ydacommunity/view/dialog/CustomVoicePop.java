/*
 * Non-focusable popup shown centered while a voice message records. A chronometer counts the
 * recording, an image reflects the current amplitude, and a text line shows the status. Call show
 * and starTime when recording begins, and displayAmplitude as levels arrive. tooShort, cancelSend
 * or onSend then set the final status, stop the clock and close the popup one second later.
 */
package com.calrotor.ydacommunity.view.dialog;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.calrotor.ydacommunity.R;

public class CustomVoicePop extends PopupWindow {
	/**
	 * Boundaries of six amplitude bands, one per icon in ampIcon, so this array must stay one
	 * entry longer than ampIcon.
	 */
	private static final int ampValue[] = { 0, 20, 30, 45, 60, 85, 100 };
	private static final int ampIcon[] = { R.drawable.community_voice_interphone01, R.drawable.community_voice_interphone02,
			R.drawable.community_voice_interphone03, R.drawable.community_voice_interphone04, R.drawable.community_voice_interphone05,
			R.drawable.community_voice_interphone06 };
	private TextView rVoiceCancleText;
	private View view;
	private ImageView ampImage;
	private Chronometer voice_time;
	private View mVoiceRecRy;
	private ImageView mCancleIcon;

	public CustomVoicePop(Context context) {
		super(context);
		view = LayoutInflater.from(context).inflate(R.layout.community_custom_voice_dialog, null);
		ampImage = (ImageView) view.findViewById(R.id.dialog_img);
		voice_time = (Chronometer) view.findViewById(R.id.voice_time);
		rVoiceCancleText = (TextView) view.findViewById(R.id.voice_rcd_cancel);
		mVoiceRecRy = view.findViewById(R.id.voice_rcd_rl);
		setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setBackgroundDrawable(new BitmapDrawable());
		// Non-focusable, so key focus stays with the window below while the popup shows.
		setFocusable(false);
		setContentView(view);
		setAnimationStyle(R.style.picviewpager_animation);
	}

	public void starTime() {
		voice_time.setBase(SystemClock.elapsedRealtime());
		voice_time.start();
	}

	public void stopTime() {
		voice_time.stop();
		// Rebasing after stop resets the count. The three closing methods stop without rebasing,
		// so gettime still reads the recorded duration after them.
		voice_time.setBase(SystemClock.elapsedRealtime());
	}

	public void show() {
		showAtLocation(view, Gravity.CENTER, 0, 0);
		rVoiceCancleText.setText("向上滑动取消发送！");
	}

	public void tooShort() {
		rVoiceCancleText.setText("录制时间太短！");
		cancelDialog();
	}

	public void cancelSend() {
		rVoiceCancleText.setText("已取消发送！");
		cancelDialog();
	}

	public void onSend() {
		rVoiceCancleText.setText("正在发送！");
		cancelDialog();
	}

	public void displayAmplitude(double maxAmplitude) {
		// 每个区间 [ampValue[i], ampValue[i + 1]) 对应一个图标
		for (int i = 0; i < ampValue.length - 1; i++) {
			// For example, 50 falls in [45, 60), giving i = 3 and the fourth icon. Values below 0,
			// or at 100 and above, match no band and leave the image unchanged.
			if (maxAmplitude >= ampValue[i] && maxAmplitude < ampValue[i + 1]) {
				ampImage.setBackgroundResource(ampIcon[i]);
				break;
			}
		}
	}

	private void cancelDialog() {
		voice_time.stop();
		// The one-second delay keeps the final status text visible before the popup closes.
		rVoiceCancleText.postDelayed(new Runnable() {

			@Override
			public void run() {
				dismiss();
			}
		}, 1000);
	}

	public String gettime() {
		return voice_time.getText().toString();
	}
}
