/*
 * Shows a received topic invitation in a confirm dialog and, if the user accepts, asks the server
 * to add them to that topic's group. The activity has no screen of its own beyond the dialog.
 * onCreate splits the "message" extra into fields, and the accept button packs them into a
 * JSONObject for joinGroup. Closing the dialog in any way finishes the activity. joinGroup reads
 * the static CCPConfig.Sub_Account and the logged-in UserData, and checks the user's role against
 * the topic's threshold before sending the request.
 */
package com.calrotor.ydacommunity.activity.topic;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.util.LogUtils;
import com.calrotor.ydacommunity.App;
import com.calrotor.ydacommunity.R;
import com.calrotor.ydacommunity.activity.LoginFrame;
import com.calrotor.ydacommunity.model.UserData;
import com.calrotor.ydacommunity.net.NewWebAPI;
import com.calrotor.ydacommunity.net.WebRequestCallBack;
import com.calrotor.ydacommunity.util.Util;
import com.calrotor.ydacommunity.view.ccp_phone.CCPConfig;
import com.calrotor.ydacommunity.view.dialog.VoipDialog;

import java.util.HashMap;
import java.util.Map;

public class GolbalTopicDialog extends Activity {

	/**
	 * InviteUserActivity sets this class name as the user data of every invitation message it
	 * sends.
	 */
	public static final String TAG = GolbalTopicDialog.class.getName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.global_topic_dialog);
		final String message=getIntent().getStringExtra("message");
		LogUtils.e("LocationService=收到了邀请消息                         "+message);
		// 消息格式：yunId|话题标题|邀请人昵称|群主id|门槛等级
		final String[] array=message.split("\\|", -1);
		// The '|' is escaped because split takes a regex; -1 keeps an empty last field (a topic
		// open to all). A message with fewer than five fields throws on these array reads.
		VoipDialog d=new VoipDialog(array[2]+"邀请您加入话题["+array[1]+"]\n您是否加入呢？",this,"立马加入","狠心拒绝",new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// These keys are exactly the ones joinGroup reads back, so renaming one here means
				// renaming it there too.
				JSONObject json=new JSONObject();
				json.put("userId", array[3]);//群主id
				json.put("level", array[4]);//门槛等级
				json.put("yunId", array[0]);
				json.put("title", array[1]);
				joinGroup(json);
			}
		}, null);
		// The refuse button has no listener, so dismissal is the single exit path; without this
		// the empty host activity would stay on screen.
		d.setOnDismissListener(new DialogInterface.OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog) {
				GolbalTopicDialog.this.finish();
			}
		});
		d.show();
	}
	/**
	 * 加入群
	 * 
	 */
	public void joinGroup(JSONObject topic){
		// The sub-account is sent with the join request, so nothing proceeds until it is set.
		if(Util.isNull(CCPConfig.Sub_Account)){
			Util.show("社区服务器还未连接，请稍等...");
			return;
		}
		String level=topic.getString("level");
		if(UserData.getUser()==null){
			Util.showIntent(App.getContext(), LoginFrame.class, new String[]{"finish"}, new String[]{"finish"});
			return;
		}
		boolean isOk=false;
		String ul=UserData.getUser().getLevelId();
		String us=UserData.getUser().getShopTypeId();
		LogUtils.d("level=["+level+"]   userLevel=["+ul+"]   shopType=["+us+"]   "+("10".equals(us)));
		// An empty or "0" threshold lets anyone join.
		if(Util.isNull(level)||"0".equals(level)){
			isOk=true;
		}else{
			// Each later check runs only while isOk is still false, so one matching role is
			// enough. The threshold must wrap tokens in commas. For example, level ",2,5," with
			// user level "9" passes at the ",2," check, but "2,5" would match nothing.
			if(("2".equals(ul)||"1".equals(ul))&&"-1".equals(us)){
				isOk=level.contains(",1,");
			}
			if("9".equals(ul)&&!isOk){
				isOk=level.contains(",2,");
			}
			if("10".equals(us)&&!isOk){
				isOk=level.contains(",3,");
			}
			if("1".equals(UserData.getUser().getIsSite())&&!isOk){
				isOk=level.contains(",4,");
			}
			if("5".equals(ul)&&!isOk){
				isOk=level.contains(",5,");
			}
			if("6".equals(ul)&&!isOk){
				isOk=level.contains(",6,");
			}
		}
		// The topic's owner may always join, even when every role check failed.
		if(topic.getString("userId").equals(UserData.getUser().getUserId()))
			isOk=true;
		if(!isOk){
			Util.show("您的级别不能加入该话题！");
			return;
		}
		String groupId=topic.getString("yunId");
		topic.getString("title");
		topic.getString("userId");
		Map<String,String> params=new HashMap<>();
		params.put("yunId", groupId);
		params.put("userId", UserData.getUser().getUserId());
		params.put("md5Pwd", UserData.getUser().getMd5Pwd());
		params.put("subAccount", CCPConfig.Sub_Account);
		NewWebAPI.getNewInstance().getWebRequest("/Topic.aspx?call=joinTopic", params, new WebRequestCallBack(){
			@Override
			public void success(Object result) {
				super.success(result);
				if(Util.isNull(result)){
					Util.show("网络异常，请重试！");
					return;
				}else{
					JSONObject json=JSON.parseObject(result.toString());
					// Only a non-200 code shows a toast; a successful join shows nothing.
					if(200 != json.getIntValue("code")){
						Util.show(json.getString("message"));
					}else{
						json.getString("message");
					}
					return;
				}
			}

			@Override
			public void requestEnd() {
				super.requestEnd();
			}
		});
	}

}
