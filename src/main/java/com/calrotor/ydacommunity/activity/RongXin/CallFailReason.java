/*
 * Translates SDK call error codes into Android string resource ids through a static lookup table
 * filled once when the class loads; any code not in the table maps to a generic call-failure
 * string.
 */
package com.calrotor.ydacommunity.activity.RongXin;

import android.util.SparseIntArray;

import com.calrotor.ydacommunity.R;

/**
 * 通话错误码
 */
public class CallFailReason {

	private static final SparseIntArray sReasonsMap = new SparseIntArray();

	static {

		sReasonsMap.put(175603, R.string.ec_voip_calling_refuse);
		sReasonsMap.put(175404, R.string.ec_voip_calling_notfound);
		sReasonsMap.put(175408, R.string.ec_voip_calling_timeout);
		sReasonsMap.put(175409, R.string.ec_voip_calling_no_answer);
		sReasonsMap.put(175486, R.string.ec_voip_calling_busy);
		
		sReasonsMap.put(175488, R.string.ec_voip_call_error);
		sReasonsMap.put(175700, R.string.ec_voip_call_fail_connection_failed_auth);
		sReasonsMap.put(175702, R.string.ec_voip_call_fail_not_find_appid);
		sReasonsMap.put(175704, R.string.ec_voip_call_fail_not_online_only_call);
		sReasonsMap.put(175705, R.string.ec_voip_call_auth_failed);
		sReasonsMap.put(175707, R.string.ec_meeting_not_exist);
		sReasonsMap.put(175708, R.string.ec_meeting_pass_error);
		sReasonsMap.put(175710, R.string.ec_voip_call_fail_no_pay_account);
	}
	
	public static int getCallFailReason(int sdkErrCode) {
		
		// indexOfKey is checked first because SparseIntArray.get returns 0 for a missing key,
		// which is not a usable resource id; an unlisted code such as 0 falls through to the
		// generic failure string below.
		if(sReasonsMap != null && sReasonsMap.indexOfKey(sdkErrCode) >= 0) {
			return sReasonsMap.get(sdkErrCode);
		}
		return R.string.ec_voip_call_fail;
	}
}
