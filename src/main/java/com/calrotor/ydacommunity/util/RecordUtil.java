/*
 * Builds a call or flower record as an IMChatMessageDetail keyed by the call id, sets its session
 * to the VoIP account and a Chinese summary text, then saves it with xUtils DbUtils on a
 * background task; save failures are only printed.
 */
package com.calrotor.ydacommunity.util;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;
import com.calrotor.ydacommunity.App;
import com.calrotor.ydacommunity.model.IMChatMessageDetail;

import java.io.Serializable;

/**
 * <p>类描述：保存通话记录</p>
 */
public class RecordUtil {

	public static void savePhoneRecord(boolean isCalled, boolean isConnect,
			String mCurrentCallId, String mVoipAccount, final String time) {
		// The second argument is 3 when isCalled is true and 1 otherwise, so incoming and outgoing
		// records differ only there.
		final IMChatMessageDetail detail = IMChatMessageDetail
				.getGroupItemMessage(1,
						isCalled ? 3 : 1, mCurrentCallId);
		detail.setSessionId(mVoipAccount);
		// An unconnected call stores time unchanged; a connected outgoing call with time "05:12"
		// becomes 与对方进行时长05:12的通话.
		String content = isConnect ? isCalled ? "接受了对方时长" + time + "的通话"
				: "与对方进行时长" + time + "的通话" : time;
		detail.setMessageContent(content);
		Util.asynTask(new IAsynTask() {

			@Override
			public void updateUI(Serializable runData) {
			}

			@Override
			public Serializable run() {
				try {
					DbUtils.create(App.getContext()).saveBindingId(detail);
				} catch (DbException e) {
					e.printStackTrace();
				}
				return null;
			}
		});

	}

	public static void saveFlowerRecord(boolean isCalled,
			String mCurrentCallId, String mVoipAccount) {
		final IMChatMessageDetail detail = IMChatMessageDetail
				.getGroupItemMessage(1,
						isCalled ? 3 : 1, mCurrentCallId);
		detail.setSessionId(mVoipAccount);
		String content = isCalled ? "收到对方送的一朵花" : "送了一朵花给对方";
		detail.setMessageContent(content);
		Util.asynTask(new IAsynTask() {

			@Override
			public void updateUI(Serializable runData) {
			}

			@Override
			public Serializable run() {
				try {
					DbUtils.create(App.getContext()).saveBindingId(detail);
				} catch (DbException e) {
					e.printStackTrace();
				}
				return null;
			}
		});
	}
}
