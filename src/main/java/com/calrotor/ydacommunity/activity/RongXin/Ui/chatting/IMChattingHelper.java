/*
 * Receives incoming chat traffic from the ECSDK messaging SDK and turns each message into a stored
 * record, a push to a registered chat screen, a notification and a chat-history entry. Live, desk
 * and offline messages all reach postReceiveMessage, but inviteToTopic first diverts topic
 * invitations to LocationService. One lazily created shared instance holds the
 * OnMessageReportCallback. When that callback is set and its account matches the message's group
 * or sender, the message is pushed to it instead of being written with IMDao. Unless a multimedia
 * message has no remote URL, postReceiveMessage ends with an EventBus post so pages can refresh.
 */
package com.calrotor.ydacommunity.activity.RongXin.Ui.chatting;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.IMChatHistory;
import com.IMDao;
import com.calrotor.ydacommunity.App;
import com.calrotor.ydacommunity.activity.RongXin.DemoUtils;
import com.calrotor.ydacommunity.activity.RongXin.ECPreferenceSettings;
import com.calrotor.ydacommunity.activity.RongXin.ECPreferences;
import com.calrotor.ydacommunity.activity.topic.GolbalTopicDialog;
import com.calrotor.ydacommunity.model.ChatHistory;
import com.calrotor.ydacommunity.model.IMChatMessageDetail;
import com.calrotor.ydacommunity.model.MessageEvent;
import com.calrotor.ydacommunity.model.NearbyInfo;
import com.calrotor.ydacommunity.model.UserData;
import com.calrotor.ydacommunity.service.LocationService;
import com.calrotor.ydacommunity.util.FileAccessor;
import com.calrotor.ydacommunity.util.NotifyUtil;
import com.calrotor.ydacommunity.util.SDKCoreHelper;
import com.yuntongxun.ecsdk.ECChatManager;
import com.yuntongxun.ecsdk.ECError;
import com.yuntongxun.ecsdk.ECMessage;
import com.yuntongxun.ecsdk.OnChatReceiveListener;
import com.yuntongxun.ecsdk.im.ECFileMessageBody;
import com.yuntongxun.ecsdk.im.ECImageMessageBody;
import com.yuntongxun.ecsdk.im.ECLocationMessageBody;
import com.yuntongxun.ecsdk.im.ECMessageNotify;
import com.yuntongxun.ecsdk.im.ECPreviewMessageBody;
import com.yuntongxun.ecsdk.im.ECTextMessageBody;
import com.yuntongxun.ecsdk.im.ECVideoMessageBody;
import com.yuntongxun.ecsdk.im.ECVoiceMessageBody;
import com.yuntongxun.ecsdk.im.group.ECGroupNoticeMessage;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Acts both as the SDK's chat receive listener and as its attachment download listener; callers
 * reach it through getInstance.
 */
public class IMChattingHelper implements OnChatReceiveListener, ECChatManager.OnDownloadMessageListener {

	private static String TAG = "IMChattingHelper";
	private ECChatManager mChatManager;
	/**
	 * Set only through the static setOnMessageReportCallback; while it is null, postReceiveMessage
	 * takes its branch that stores every message through IMDao.
	 */
	private OnMessageReportCallback mOnMessageReportCallback;
	/** Intent Broadcast Actions */
	public static final String INTENT_ACTION_SYNC_MESSAGE = "com.yuntongxun.ecdemo_sync_message";
	public static final String INTENT_ACTION_CHAT_EDITTEXT_FOUCU = "com.yuntongxun.ecdemo_chat_edit_foucs";
	public static final String INTENT_ACTION_CHAT_USER_STATE = "com.yuntongxun.ecdemo_chat_state";
	
	/**
	 * Replaced with a fresh one-element list for each message in postReceiveMessage; that list is
	 * what onPushMessage receives. The parameter of onReceiveOfflineMessage has the same name and
	 * hides this field there.
	 */
	ArrayList<ECMessage>msgs=new ArrayList<ECMessage>();
	public static final String USER_STATE = "chat_state";
	@Override
	public void OnReceivedMessage(ECMessage ecMessage) {
		Log.e("创业社区1", ecMessage.getBody().toString());
		// Topic invitations are handed to LocationService and stop here. Every other message is
		// stored, and it is announced in the notification bar unless the SDK flags it as a notify
		// message.
		if (ecMessage == null || inviteToTopic(ecMessage)) {
			return;
		}
		
			postReceiveMessage(ecMessage, !ecMessage.isNotify());
		
	}

	@Override
	public void onDownloadMessageComplete(ECError error, ECMessage msg) {
		// Only code 200 counts as success. The downloaded message is pushed to the open chat, if
		// any.
		if (error.errorCode == 200) {
			// A successful download with no message ends here without reporting anything.
			if (msg == null)
				return;
			Log.e(TAG, "[onDownloadMessageComplete] msgId："+ msg.getMsgId());
			// Unlike postReceiveMessage, this push does not compare the callback's account with
			// the message before sending it.
			if (mOnMessageReportCallback != null)
				mOnMessageReportCallback.onPushMessage(msg.getSessionId(), Collections.singletonList(msg));
			postDowloadMessageResult(msg);
		}else{
			Log.e(TAG, "重试下载3次");
		}
	}

	@Override
	public void onProgress(String msgId, int totalByte, int progressByte) {
		Log.e(TAG, "[IMChattingHelper - onProgress] msgId: " 
				+ msgId + " , totalByte: " + totalByte + " , progressByte:" + progressByte);
	}

	@Override
	public void onReceiveMessageNotify(ECMessageNotify ecMessageNotify) {
		Log.e(TAG, "==收到群组通知消息（有人加入、退出...）");
	}

    @Override
    public void OnReceiveGroupNoticeMessage(ECGroupNoticeMessage ecGroupNoticeMessage) {
		Log.e(TAG, "==收到群组通知消息（有人加入、退出...）");
    }



	@Override
	public void onOfflineMessageCount(int count) {
		Log.e(TAG,"离线消息数"+count);
		// A count of zero marks every stored unread message as read through IMDao; any other count
		// changes nothing here.
		if(count==0){
			//标记所有的未读消息为已读
			IMDao.modifyAllunread();
		}
	}

	@Override
	public int onGetOfflineMessage() {
		return -1;
	}

	@Override
	public void onReceiveOfflineMessage(List<ECMessage> msgs) {
		Log.e(TAG,"离线消息体 list"+msgs.size());
		// Groups are keyed by the group and others by the sender, as in postReceiveMessage. Each
		// message then also goes through postReceiveMessage without a notification.
		for(int i=0;i<msgs.size();i++){
			if(inviteToTopic(msgs.get(i))){
				continue;
			}
			ChatHistory chatHistory=new ChatHistory();
			Log.e("这个消息来源","KKK"+msgs.get(i).getForm()+"TT"+msgs.get(i).getTo());
			// The test is a lowercase 'g' anywhere in the recipient. For example, a recipient
			// "g8001" keys the history row by "g8001", and a recipient with no 'g' keys it by the
			// sender.
			if(msgs.get(i).getTo().indexOf("g")!=-1){
				//标识是群组
				chatHistory.setVoipAccount(msgs.get(i).getTo());
				
			}else{
				chatHistory.setVoipAccount(msgs.get(i).getForm());
			}
			Log.e("自己的账户", ""+UserData.getUser().getVoipAccount());
			chatHistory.setMyselfvoipAccount(UserData.getUser().getVoipAccount());
			chatHistory.setName(msgs.get(i).getForm());
			// postReceiveMessage, called next, inserts a history row for the same message again,
			// so each offline message reaches IMChatHistory.insert twice.
			IMChatHistory.insert(chatHistory);
			// false keeps the offline batch out of the notification bar, while the message is
			// still stored or pushed as usual.
			postReceiveMessage(msgs.get(i), false);
		}
	}

	@Override
	public void onReceiveOfflineMessageCompletion() {
		Log.e(TAG, "SDK通知应用离线消息拉取完成");
	}

	@Override
	public void onServicePersonVersion(int version) {
		Log.e(TAG, "SDK通知应用当前帐号的个人信息版本号" + version);
	}

	@Override
	public void onReceiveDeskMessage(ECMessage msg) {
		// Desk messages follow exactly the live-message path, including the topic-invitation
		// check.
		OnReceivedMessage(msg);
	}

	@Override
	public void onSoftVersion(String softVersion, int mode) {
	}

	/**
	 * Synchronized on the shared instance, so concurrent SDK callbacks build, store and push one
	 * message at a time and the msgs field is not swapped mid-push. Message type codes set here: 1
	 * text, 2 file, 3 voice, 4 image or location, 5 rich text.
	 */
	private synchronized void postReceiveMessage(final ECMessage msg, final boolean showNotice) 
	{
		Log.e(TAG,"接受到内容："+msg.getBody().toString()+"是否提示通知栏："+showNotice+"发生消息："+msg.getForm()+"!!!!!!!!"+msg.getTo()+"呼叫类型"+msg.getType());
		ECMessage.Type type = msg.getType();
		IMChatMessageDetail imChatMessageDetail=new IMChatMessageDetail();
		imChatMessageDetail.setSender_voip(msg.getForm());
		imChatMessageDetail.setAccept_voip(msg.getTo());
		//3标识是别人发过来的消息
		imChatMessageDetail.setImState(3);
		imChatMessageDetail.setReadStatus(0);
		SimpleDateFormat dateFormat=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String date = "";
		try{
			// msgTime is taken as epoch milliseconds; if formatting throws, the stored date stays
			// the empty string.
			date = dateFormat.format(new Date(msg.getMsgTime()));
		} catch (Exception e) {
		}
		
		Log.e("现在时间", date+"");
		imChatMessageDetail.setCurDate(date);
		if(msg.getType()==ECMessage.Type.STATE){
        }
        // 普通/名片消息
        if (type == ECMessage.Type.TXT) {
            Log.e("消息类型","纯文本");
            // 保存消息
            imChatMessageDetail.setMessageContent(((ECTextMessageBody)msg.getBody()).getMessage());
            imChatMessageDetail.setMessageType(1);
        } else if (msg.isMultimediaBody()) {
            String thumbnailUrl = null;
            String attachRemoteUrl = null;
            // Only file bodies are read here; any other body (a location) goes on as it is.
            ECFileMessageBody msgBody = (ECFileMessageBody) msg.getBody();
            FileAccessor.initFileAccess();
            // A multimedia message without a remote URL returns here, before any storing, pushing,
            // notification, history row or EventBus post.
            if(TextUtils.isEmpty(msgBody.getRemoteUrl())){
            	Log.e("附件下载", "附件下载为空");
            	return ;
            }
            attachRemoteUrl = msgBody.getRemoteUrl();
            //附件类型
            String filetype=msgBody.getFileExt();
            
            Log.e("扩展名方法检查", "文件扩展名"+msgBody.getFileExt());
            String fileExt = msgBody.getFileExt();
            String newstype=type.name();
            // Takes the URL's last path segment and keeps the text before its first dot. For
            // example, ".../files/abc.v2.amr" gives "abc".
            String filename=attachRemoteUrl.substring(attachRemoteUrl.lastIndexOf('/')+1).split("\\.")[0];
           
            Log.e(TAG,"附件下载链接："+attachRemoteUrl);
            Log.e(TAG,"文件扩类型："+filetype);
            Log.e(TAG,"文件扩展名："+fileExt);
            Log.e(TAG,"消息类型："+newstype);
            Log.e(TAG,"文件名："+filename);
           
            
			if(type == ECMessage.Type.FILE){
				attachRemoteUrl = ((ECFileMessageBody)msg.getBody()).getRemoteUrl();
				imChatMessageDetail.setMessageType(2);
				imChatMessageDetail.setFilePath(attachRemoteUrl);
				imChatMessageDetail.setFileName(filename);
				
			}
			else if (type == ECMessage.Type.IMAGE) {
                ECImageMessageBody msgThumbBody = (ECImageMessageBody) msg.getBody();
                thumbnailUrl = msgThumbBody.getThumbnailFileUrl();
                attachRemoteUrl = msgThumbBody.getRemoteUrl();
                imChatMessageDetail.setMessageType(4);
                imChatMessageDetail.setFilePath(attachRemoteUrl);
                imChatMessageDetail.setFileName(filename);
            } else if (type == ECMessage.Type.VOICE) {
                attachRemoteUrl = ((ECVoiceMessageBody)msg.getBody()).getRemoteUrl();
                imChatMessageDetail.setMessageType(3);
                imChatMessageDetail.setFilePath(attachRemoteUrl);
                imChatMessageDetail.setFileName(filename);
            } else if (type == ECMessage.Type.VIDEO) {
                // Video messages get no message type, path or name in this pass.
                attachRemoteUrl = ((ECVideoMessageBody)msg.getBody()).getRemoteUrl();
            } else if (type == ECMessage.Type.LOCATION) {
                ECLocationMessageBody msgLocBody = (ECLocationMessageBody) msg.getBody();
                msgLocBody.getLatitude();
                msgLocBody.getLongitude();
            } else {
                Log.e("ECSDK_Demo", ("Can't handle msgType=" + type.name() + " , then ignore."));
            }
            if(TextUtils.isEmpty(attachRemoteUrl)){
                return;
            }
            if(!TextUtils.isEmpty(thumbnailUrl)){
            }
        }

		// This second pass over multimedia bodies overwrites fields set by the first pass. For
		// FILE, the body's own file name replaces the name taken from the URL, and the body also
		// gets a local path.
		if(msg.isMultimediaBody())
		{
			Log.e("消息类型", "纯文本");
			if(msg.getType() != ECMessage.Type.CALL) 
			{
				ECFileMessageBody fileBody = (ECFileMessageBody) msg.getBody();
				FileAccessor.initFileAccess();
				if(TextUtils.isEmpty(fileBody.getRemoteUrl()))
				{
					Log.e(TAG, "文件下载地址为空");
				} 
				else 
				{
					String attachRemoteUrl = fileBody.getRemoteUrl();
					String fileExt = DemoUtils.getExtensionName(attachRemoteUrl);
					
					Log.e(TAG, "附件下载链接："+attachRemoteUrl);
					Log.e(TAG,"文件扩展名："+fileExt);					
					Log.e(TAG, "消息类型："+msg.getType());
					Log.e(TAG, "文件名：" + fileBody.getFileName());
					Log.e(TAG, "消息类型："+msg.getType());
					if(msg.getType() == ECMessage.Type.FILE)
					{
						imChatMessageDetail.setMessageType(2);
						// localFileName drops any directory part, so the local path stays inside
						// FileAccessor's file directory. For example, "..\docs\a.pdf" becomes
						// "a.pdf".
						String fileurl=new File(FileAccessor.getFilePathName(), localFileName(fileBody.getFileName())).getAbsolutePath();
						Log.e("绝对路径", fileurl);
						fileBody.setLocalUrl(fileurl);
						imChatMessageDetail.setFilePath(fileBody.getRemoteUrl());
						imChatMessageDetail.setFileName(fileBody.getFileName());
						imChatMessageDetail.setMessageType(2);
					}
					else if (msg.getType() == ECMessage.Type.VOICE) 
					{
						ECVoiceMessageBody msgVoiceBody = (ECVoiceMessageBody)msg.getBody();
						Log.e(TAG, "语音消息!!!!语音地址"+msgVoiceBody.getRemoteUrl());
						imChatMessageDetail.setMessageType(3);
						String msgFile = new File(FileAccessor.getVoicePathName(), DemoUtils.md5(String.valueOf(System.currentTimeMillis())) + ".amr").getAbsolutePath();
						imChatMessageDetail.setFilePath(msgVoiceBody.getRemoteUrl());
						
						fileBody.setLocalUrl(msgVoiceBody.getRemoteUrl());
						imChatMessageDetail.setMessageType(3);
						
						
					} 
					else if(msg.getType() == ECMessage.Type.IMAGE)
					{
						Log.e(TAG, "图片消息");
						imChatMessageDetail.setMessageType(4);
						ECImageMessageBody msgImgBody = (ECImageMessageBody)fileBody;
						Log.e("图片消息 图片",""+msgImgBody.getRemoteUrl());
						imChatMessageDetail.setFilePath(msgImgBody.getRemoteUrl());
						imChatMessageDetail.setMessageType(4);
					}
					else if(msg.getType() == ECMessage.Type.RICH_TEXT)
					{
						Log.e(TAG, "富文本");
						ECPreviewMessageBody msgPreview = (ECPreviewMessageBody)fileBody;
						// A rich-text body gets a local path under IMESSAGE_RICH_TEXT, using the
						// same directory-stripped name.
						msgPreview.setLocalUrl(FileAccessor.IMESSAGE_RICH_TEXT+"/"+localFileName(msgPreview.getFileName()));
						imChatMessageDetail.setMessageType(5);
					}
					else if(msg.getType() == ECMessage.Type.LOCATION)
					{
						// Locations are stored with type 4, the same code used for images.
						imChatMessageDetail.setMessageType(4);
						ECLocationMessageBody msgLocBody = (ECLocationMessageBody) msg.getBody();
						msgLocBody.getLatitude();
						msgLocBody.getLongitude();
					}
					else if(msg.getType() == ECMessage.Type.VIDEO)
					{
						Log.e(TAG, "视频附件");
					}
				}
			}
			else 
			{
				Log.e(TAG, "ECMessage fileUrl: null");
			}
		}
		else
		{
			Log.e("消息类型1", "纯文本");
			if(msg.getType() == ECMessage.Type.TXT)
			{
			}
		}
		
		
		
		if(mOnMessageReportCallback != null) 
		{
			// A new list is created per message; the msgs field keeps the last one.
			msgs=new ArrayList<ECMessage>();
			msgs.add(msg);
			//当前正在聊天的人的voip
			Log.e("正在聊天的对象", ""+mOnMessageReportCallback.getVoipAccount());
			//这个是消息对象的id
			Log.e("聊天对象id",msg.getForm()+"!!!"+msg.getTo());
			// This account is matched against the group id for group messages and against the
			// sender otherwise.
			String voipaccount=mOnMessageReportCallback.getVoipAccount();
			
			// A 'g' in the recipient marks a group message. The message is
			// pushed only when it belongs to the chat that is open; otherwise it is stored unread.
			if(msg.getTo().indexOf("g")!=-1){//标识是群组
				imChatMessageDetail.setGroupSender(msg.getTo());
				//把群组的名字存进去
				imChatMessageDetail.setChatobject(msg.getTo());
				
				// For example, with "g42" open, a message to "g42" is pushed to the screen and not
				// written through IMDao here. A message to "g7" is stored as unread.
				if(voipaccount.equals(msg.getTo())){
					mOnMessageReportCallback.onPushMessage(msg.getSessionId(), msgs);
				}else{
					IMDao.insert(imChatMessageDetail);
				}
			}else{
				imChatMessageDetail.setGroupSender(msg.getForm());
				imChatMessageDetail.setChatobject(msg.getForm());
				if(voipaccount.equals(msg.getForm())){
					mOnMessageReportCallback.onPushMessage(msg.getSessionId(), msgs);
				}else{
					
					IMDao.insert(imChatMessageDetail);
					
				}
			}
			
			
		} else 
		{
			// With no callback registered, every message is stored.
			if(msg.getTo().indexOf("g")!=-1){//标识是群组
				imChatMessageDetail.setGroupSender(msg.getTo());
				//把群组的名字存进去
				imChatMessageDetail.setChatobject(msg.getTo());
				
			}else{
				imChatMessageDetail.setGroupSender(msg.getForm());
				imChatMessageDetail.setChatobject(msg.getForm());
			}
			IMDao.insert(imChatMessageDetail);
		}

		// showNotice is false for offline messages and for messages the SDK flags as notify.
		if(showNotice)
		{
			// 发送通知栏
			showNotification(msg);
		}
		
		// Every message that gets this far adds a history row keyed the same way as the stored
		// record: by the group for group messages, otherwise by the sender. The row is also tied
		// to the logged-in user's account.
		ChatHistory chatHistory=new ChatHistory();
		Log.e("这个消息来源","KKK"+msg.getForm()+"TT"+msg.getTo());
		if(msg.getTo().indexOf("g")!=-1){
			//标识是群组
			//把群组的名字存进去
			chatHistory.setVoipAccount(msg.getTo());
			
		}else{
			chatHistory.setVoipAccount(msg.getForm());
		}
		Log.e("自己的账户", ""+UserData.getUser().getVoipAccount());
		chatHistory.setMyselfvoipAccount(UserData.getUser().getVoipAccount());
		chatHistory.setName(msg.getForm());
		
		Log.e("插入数据1", "LL"+chatHistory.getVoipAccount());
		IMChatHistory.insert(chatHistory);
		
		Log.e("历史聊天记录1", IMChatHistory.queryAll().size()+"KK");
		// This loop only logs; it calls queryAll again for each test and each entry.
		for(int i=0;i<IMChatHistory.queryAll().size();i++){
			Log.e("账户id1", IMChatHistory.queryAll().get(i).getVoipAccount()+"~~~");
		}
		
		//更新页面
		 EventBus.getDefault().post(new MessageEvent("更新页面"));
	}

	/**
	 * Turns backslashes into slashes and keeps only the last path element, and null stays null. If
	 * that element is empty, "." or "..", the md5 of the whole name is used instead, so "dir/.."
	 * becomes md5("dir/..").
	 */
	private static String localFileName(String name) {
		if (name == null) {
			return null;
		}
		String base = new File(name.replace('\\', '/')).getName();
		if (base.length() == 0 || ".".equals(base) || "..".equals(base)) {
			return DemoUtils.md5(name);
		}
		return base;
	}

	/**
	 * A topic invitation (InviteUserActivity marks it in the user data) is no chat text: LocationService
	 * receives it and opens GolbalTopicDialog.
	 */
	private static boolean inviteToTopic(ECMessage msg) {
		// A message counts as an invitation only when its user data equals GolbalTopicDialog.TAG
		// exactly; a null user data returns false.
		if (!GolbalTopicDialog.TAG.equals(msg.getUserData())) {
			return false;
		}
		// The intent is addressed by LocationService.TAG and limited to this app's package. The
		// body is cast to a text body, so invitations are expected to be text messages.
		Intent intent = new Intent(LocationService.TAG);
		intent.setPackage(App.getContext().getPackageName());
		intent.putExtra("message", ((ECTextMessageBody) msg.getBody()).getMessage());
		App.getContext().startService(intent);
		return true;
	}

	/**
	 * Only text messages carry their text into the notification; other types notify with the
	 * sender's account alone.
	 */
	private static void showNotification(ECMessage msg) {
        Log.e("发送通知栏消息","昵称："+msg.getNickName());
        NearbyInfo info = new NearbyInfo();
        info.setVoipAccount(msg.getForm());
        if (msg.getType() == ECMessage.Type.TXT) {
            info.setMessage(((ECTextMessageBody) msg.getBody()).getMessage());
        }
        NotifyUtil.notifyChat(info);
    }



	/**
	 * 检查接受到消息是否需要通知
	 */
	public static boolean checkNeedNotification(String contactId) {
		// Reads the contact of the conversation recorded as current in preferences, falling back
		// to that setting's default value.
		String currentChattingContactId = ECPreferences.getSharedPreferences()
				.getString(ECPreferenceSettings.SETTING_CHATTING_CONTACTID.getId(),
						(String)ECPreferenceSettings.SETTING_CHATTING_CONTACTID.getDefaultValue());

		// A null id always notifies. An id equal to the current conversation, or any id starting
		// with "g" or "G", is silenced: "g100" returns false and an unrelated user id returns
		// true.
		if(contactId == null) {
			return true;
		}
		if(contactId.equals(currentChattingContactId)) {
			return false;
		}
		// 群组一律免打扰
		if(contactId.toUpperCase().startsWith("G")) {
			Log.e(TAG,"群组免打扰");
			return false;
		}
		return true;
	}


	private boolean isGroup(ECMessage msg) {
        // Checks only the first character, in either case, while postReceiveMessage instead looks
        // for a lowercase 'g' anywhere in the recipient.
        return msg != null && !TextUtils.isEmpty(msg.getTo())
                && (msg.getTo().startsWith("g") || msg.getTo().startsWith("G"));
    }

    public static void setOnMessageReportCallback(OnMessageReportCallback l) {
		// Writes to the shared instance and creates it if needed. Passing null puts
		// postReceiveMessage back on its store-everything branch.
		getInstance().mOnMessageReportCallback = l;
	}

	private static IMChattingHelper sInstance;

	/**
	 * Creates the instance on first use and returns that same object on later calls.
	 */
	public static IMChattingHelper getInstance() {
		if (sInstance == null) {
			sInstance = new IMChattingHelper();
		}
		return sInstance;
	}

    public void initManager() {
        // Caches the chat manager returned by SDKCoreHelper in mChatManager.
        mChatManager = SDKCoreHelper.getECChatManager();
    }

    private synchronized void postDowloadMessageResult(ECMessage msg) {

    }


    
    
    
    /**
     * getVoipAccount names the conversation a screen has open, and postReceiveMessage compares it
     * with the group id or the sender. onPushMessage receives the session id with a list of new
     * messages, one message per call in this file.
     */
    public interface OnMessageReportCallback {
		void onMessageReport(ECError error, ECMessage msg);
		void onPushMessage(String sessionId, List<ECMessage> msgs);
		String getVoipAccount();
	}

}
