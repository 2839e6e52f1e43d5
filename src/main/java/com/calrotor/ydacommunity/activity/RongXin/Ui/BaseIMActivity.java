/*
 * Base chat screen that sends pictures, photos, picked files and recorded videos as chat messages.
 * On create it binds the location service, sets up a tone generator whose volume follows the media
 * stream, and reads the chat partner from the intent. Each result that comes back in
 * onActivityResult ends in sendFileOrPicture. That method appends a message to chatMessageList and
 * hands it to the hosting FriendChatActivity for sending, then saves it to the local database in
 * the background. Subclasses must assign chatMessageList, adapter and listview before any result
 * arrives. takePicture must run before its camera result, because it sets takepicfile.
 */
package com.calrotor.ydacommunity.activity.RongXin.Ui;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;
import com.calrotor.ydacommunity.App;
import com.calrotor.ydacommunity.activity.BaseActivity;
import com.calrotor.ydacommunity.activity.friends.FriendChatActivity;
import com.calrotor.ydacommunity.adapter.NewBaseAdapter;
import com.calrotor.ydacommunity.config.Configs;
import com.calrotor.ydacommunity.model.IMChatMessageDetail;
import com.calrotor.ydacommunity.model.NearbyInfo;
import com.calrotor.ydacommunity.service.LocationService;
import com.calrotor.ydacommunity.util.IAsynTask;
import com.calrotor.ydacommunity.util.Util;
import com.calrotor.ydacommunity.view.ccp_phone.CCPConfig;
import com.calrotor.ydacommunity.view.ccp_phone.CCPUtil;
import com.calrotor.ydacommunity.view.dialog.CustomVoicePop;
import com.calrotor.ydacommunity.view.filebrowser.FileBrowserActivity;
import com.yuntongxun.ecsdk.ECMessage;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BaseIMActivity extends BaseActivity {

	/**
	 * Created once in onCreate; playTone reads it under mToneGeneratorLock.
	 */
	private ToneGenerator mToneGenerator;
	private Object mToneGeneratorLock = new Object();
	/**
	 * Holds one of RECORD_NO, RECORD_ING or RECORD_ED, changed only through setRecordState.
	 */
	public int mRecordState = 0;
	public static final int RECORD_NO = 0;
	public static final int RECORD_ING = 1;
	public static final int RECORD_ED = 2;
	public List<IMChatMessageDetail> chatMessageList;
	public List<String> picList;

	private Toast mRecordTipsToast;
	protected static final int CAMERA_RECORD_ACTIVITY = 13;// 跟相机对应的标识
	private static final int REQUEST_KEY_RESEND_IMMESSAGE = 1;
	private static final int WHAT_ON_COMPUTATION_TIME = 10000;

	private ECMessage mPreMessage;
	/** 是否边录边发 */
	private boolean isRecordAndSend = false;

	private long recodeTime = 0;
	/**
	 * 录音时间单位
	 */
	private static final int MIX_TIME = 1000;
	public NearbyInfo info;
	public NewBaseAdapter adapter;
	public ListView listview;
	/**
	 * 提示音时长
	 */
	public static final int TONE_LENGTH_MS = 200;
	/**
	 * 提示音音量,0~100, 参照{@link ToneGenerator
	 * #ToneGenerator(int streamType, int volume)}中volume部分描述
	 */
	private static final float TONE_RELATIVE_VOLUME = 100.0f;
	public AudioManager mAudioManager;

	public static final int REQUEST_CODE_SEND_PICTURE = 10;
	public static final int REQUEST_CODE_TAKE_PICTURE = 11;
	public static final int REQUEST_CODE_SELECT_FILE = 12;

	/**
	 * Target file that takePicture hands to the camera and onActivityResult reads back. It is a
	 * plain field, so a recreated activity sees null and sends nothing for that photo.
	 */
	private File takepicfile;

	private static final int STREAM_TYPE = AudioManager.STREAM_MUSIC;
	private static long startRecode;
	private static long endRecode;
	/**
	 * Stays "" unless the intent carries "info"; it is used as both the group id and the receiver
	 * of every outgoing message.
	 */
	public String mGroupId = "";
	/** 开启初始录音动画 */
	AnimationDrawable mVoiceAnimation = null;
	public LocationService locationService;
	public boolean isRecord = false;
	ImageView mVoiceAnimImage;
	private String uniqueId;
	CustomVoicePop voiceDialog;// 语音弹窗
	protected String friendOrGroup = null;
	/**
	 * When the service connects, it copies the current city and lat/lng into the global Configs
	 * fields. The fixed city literal is used whenever Util.isNull reports the service's city as
	 * empty.
	 */
	private ServiceConnection locationServiceConnection = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name) {

		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			locationService = ((LocationService.LocationBinder) service)
					.getService();
			Configs.city = Util.isNull(LocationService.getCity()) ? "成都市"
					: LocationService.getCity();
			Configs.mylocation = LocationService.getLocationLatlng();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The implicit action is limited to this package so only the app's own LocationService
		// matches.
		Intent intent = new Intent();
		intent.setAction(LocationService.TAG);
		intent.setPackage(getPackageName());
		// Bound on the application context; onDestroy must unbind through the same context or the
		// unbind fails.
		getApplicationContext().bindService(intent, locationServiceConnection,
				Context.BIND_AUTO_CREATE);
		mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		int currentVolume = mAudioManager.getStreamVolume(STREAM_TYPE);
		int maxVolume = mAudioManager.getStreamMaxVolume(STREAM_TYPE);
		// Scales the 0–100 tone volume by the media stream level, e.g. current 7 of max 15 gives
		// 0.4667 × 100 = 46.67, floored to 46.
		float volume = (float) currentVolume / maxVolume;
		volume = (TONE_RELATIVE_VOLUME * volume);
		mToneGenerator = new ToneGenerator(STREAM_TYPE, (int) Math.floor(volume));
		picList = new ArrayList<String>();
		getIntentData();
	}

	/**
	 * The "record" extra only has to be present to set isRecord; its value is never read.
	 */
	private void getIntentData() {
		Intent intent = getIntent();
		if (intent.hasExtra("info")) {
			info = (NearbyInfo) intent.getSerializableExtra("info");
			mGroupId = info.getVoipAccount();
			System.out.println("VoipAccount()" + mGroupId);
		}
		if (intent.hasExtra("record")) {
			isRecord = true;
		}
	}

	/**
	 * 获取录音状态
	 *
	 * @return
	 */
	public int getRecordState() {
		return mRecordState;
	}

	/**
	 * 设置录音状态
	 *
	 * @param st
	 */
	public void setRecordState(int st) {
		mRecordState = st;
	}

	@Override
	protected void onResume() {
		super.onResume();
		Configs.isChat = true;
	}

	@Override
	protected void onDestroy() {
		Configs.isChat = false;
		getApplicationContext().unbindService(locationServiceConnection);
		super.onDestroy();
	}

	/**
	 * Resets computationTime, then gives a 200 ms beep plus a 50 ms vibration as the record-start
	 * cue.
	 */
	private void readyOperation() {
		computationTime = -1;
		mRecordTipsToast = null;

		// 播放提示音
		playTone(ToneGenerator.TONE_PROP_BEEP, TONE_LENGTH_MS);

		// The Handler binds to the calling thread's Looper, so this must run on a thread that has
		// one, such as the UI thread.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				stopTone();
			}
		}, TONE_LENGTH_MS);

		vibrate(50);
	}

	public synchronized void vibrate(long milliseconds) {
		Vibrator mVibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		mVibrator.vibrate(milliseconds);
	}

	/**
	 * 停止播放提示音
	 */
	public void stopTone() {
		if (null != mToneGenerator) {
			mToneGenerator.stopTone();
		}
	}

	/**
	 * Plays nothing when the ringer is silent or vibrate-only. A new tone replaces any tone still
	 * playing.
	 */
	public void playTone(int toneType, int durationMs) {
		int ringerMode = mAudioManager.getRingerMode();
		if ((ringerMode == AudioManager.RINGER_MODE_SILENT)
				|| (ringerMode == AudioManager.RINGER_MODE_VIBRATE)) {
			return;
		}

		synchronized (mToneGeneratorLock) {
			if (mToneGenerator == null) {
				Log.e("playTone: == null", toneType + " tone");
				return;
			}

			// Start the new tone (will stop any playing tone)
			mToneGenerator.startTone(toneType, durationMs);
		}
	}

	private void handleMotionEventActionUp(boolean doCancle) {
		if (getRecordState() == RECORD_ING) {
		}
	}

	protected String mAmrPathName;

	private long computationTime = -1;

	@Override
	/**
	 * 相机、文件返回逻辑
	 * @param requestCode
	 * @param resultCode
	 * @param data
	 */
	protected void onActivityResult(final int requestCode, int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.e("CCPHelper.DEMO_TAG", "[IMChatActivity] onActivityResult: requestCode=" + requestCode + ", resultCode=" + resultCode + ", data=" + data);
		// Only the file browser is filtered on null data; the other request codes go on to their
		// own cases.
		if (requestCode == REQUEST_CODE_SELECT_FILE && data == null) {
			Log.e("文件选择为空", "1");
		} else {
			// Stays null when a case finds no path; sendFileOrPicture ignores null or empty paths.
			String filePath =null;
			switch (requestCode) {
				case REQUEST_CODE_SEND_PICTURE:
					// In the background, each chosen path is re-encoded as a JPEG at quality 80
					// into the app image folder. updateUI then sends every copy that exists.
					Util.asynTask(new IAsynTask() {

						@Override
						public void updateUI(Serializable runData) {
							HashMap<String,List<String>>maps=(HashMap<String, List<String>>)runData;
							List<String> drr=maps.get("list");
							if (drr!=null){
								Log.e("最后的图片的长度",drr.size()+"");
								for (String s : drr) {
									sendFileOrPicture(s);
								}}
						}

						@Override
						public Serializable run() {
							List<String> drrs=new ArrayList<String>();
							List<String> drr=new ArrayList<String>();
							if (data!=null){
							if (data.hasExtra("drr")) {
								ArrayList<String> str = data.getStringArrayListExtra("drr");
								Log.e("选择的长度",str.size()+"");
								drr.addAll(str);
							}}
							for (int a=0;a<drr.size();a++){

									String s=drr.get(a);
									File bfile=new File(s);
									// This folder is not created here. If it is missing,
									// FileOutputStream throws, the error is printed, file1 does
									// not exist and that picture is skipped.
									File file = new File(Environment.getExternalStorageDirectory(), "yuanda/YdaCommunity/image/");
									// The copy keeps the source name, e.g. /sdcard/DCIM/a.png
									// becomes .../image/a.png holding JPEG data. The ".png"
									// extension still makes it an image message.
									File file1=new File(file,bfile.getName());
								if (bfile != null && bfile.exists()) {
									String filePath = file1.getAbsolutePath();

									try {

										Bitmap bm = Util.getBitmapByNetWork(s);
										FileOutputStream fos = new FileOutputStream(filePath);
										bm.compress(Bitmap.CompressFormat.JPEG, 80, fos);

										fos.flush();
										fos.close();
									} catch (FileNotFoundException e) {
										e.printStackTrace();
									} catch (IOException e) {
										e.printStackTrace();
									}
									if (file1 != null && file1.exists()) {
										drrs.add(file1.getAbsolutePath());
									}
								}

							}
							HashMap<String,List<String>> map=new HashMap<String, List<String>>();
							map.put("list",drrs);
							return map;
						}
					});

					break;
				case REQUEST_CODE_TAKE_PICTURE:
					// The camera wrote to takepicfile; the photo is re-encoded over itself at
					// quality 80 before it is sent.
					File source = takepicfile;
					if (source != null) {
						System.out.println(source.getAbsolutePath());
					}
					if (source != null && source.exists()) {
						final String filePath2 = source.getAbsolutePath();
						Util.asynTask(new IAsynTask() {

							@Override
							public void updateUI(Serializable runData) {
								sendFileOrPicture(filePath2);
							}

							@Override
							public Serializable run() {
								try {

									Bitmap bm = Util.getBitmapByNetWork(filePath2);
									FileOutputStream fos = new FileOutputStream(filePath2);
									bm.compress(Bitmap.CompressFormat.JPEG, 80, fos);

									fos.flush();
									fos.close();
								} catch (FileNotFoundException e) {
									e.printStackTrace();
								} catch (IOException e) {
									e.printStackTrace();
								}

								return null;
							}
						});


					}
					break;
				case REQUEST_CODE_SELECT_FILE:
					Log.e("文件选择回调", "REQUEST_CODE_SELECT_FILE");
					// FileBrowserActivity returns the chosen path in the "file_url" extra.
					if (data.hasExtra("file_url")) {
						Bundle bundle = data.getExtras();
						if (bundle != null) {
							filePath = bundle.getString("file_url");
						}
					}
					sendFileOrPicture(filePath);
					break;
				// Copies the recorded video from its content Uri in 1 KB chunks into a file from
				// CCPUtil.TackVideoFilePath. An IOException leaves filePath null, so nothing is
				// sent.
				case CAMERA_RECORD_ACTIVITY:
					if (resultCode == Activity.RESULT_OK) {
						try {
							AssetFileDescriptor videoAsset = getContentResolver().openAssetFileDescriptor(data.getData(), "r");
							FileInputStream fis = videoAsset.createInputStream();
							File tmpFile = CCPUtil.TackVideoFilePath();
							FileOutputStream fos = new FileOutputStream(tmpFile);
							byte[] buf = new byte[1024];
							int len;
							while ((len = fis.read(buf)) > 0) {
								fos.write(buf, 0, len);
							}
							fis.close();
							fos.close();
							filePath = tmpFile.getAbsolutePath();
						} catch (IOException io_e) {
						}
						sendFileOrPicture(filePath);
					}
					break;
			}
		}


	}

	/**
	 * Builds one outgoing message from a local path, adds it to the visible list, sends it through
	 * FriendChatActivity and persists it. The extension picks the type: exactly "amr" gives 3.
	 * "jpg", "jpeg" or "png" in any case gives 4 and is added to picList. Anything else keeps the
	 * type from getGroupItemMessage.
	 */
	private void sendFileOrPicture(String filePath) {
		boolean isimage = false;
		String fileName = filePath == null ? null : new File(filePath).getName();
		if (!TextUtils.isEmpty(filePath)) {
			final IMChatMessageDetail chatMessageDetail = IMChatMessageDetail.getGroupItemMessage(2, 0, mGroupId);

			chatMessageDetail.setSender_voip(CCPConfig.VoIP_ID);
			chatMessageDetail.setAccept_voip(mGroupId);
			chatMessageDetail.setFilePath(filePath);
			Log.e("文件名", fileName + "");
			String extensionName = Util.getExtensionName(fileName);
			Log.e("文件扩展名rr：", extensionName.toLowerCase());
			// Here the extension is not lowercased, so "rec.AMR" is not typed as audio, while
			// "IMG.JPG" lowercases to "jpg" and is treated as an image.
			if ("amr".equals(extensionName)) {// 音频
				chatMessageDetail.setMessageType(3);
			} else if ("jpg".equals(extensionName.toLowerCase()) || "jpeg".equals(extensionName.toLowerCase()) || "png".equals(extensionName.toLowerCase())) {
				Log.e("文件扩展名：", extensionName.toLowerCase());
				isimage = true;
				chatMessageDetail.setMessageType(4);
				picList.add("file://" + filePath);
			}
			chatMessageDetail.setFileExt(extensionName);
			Log.e("是否为空", chatMessageList == null ? true + "" : false + "");
			// Needs chatMessageList and adapter already assigned by the subclass.
			chatMessageList.add(chatMessageDetail);
			adapter.notifyDataSetChanged();
			// The inherited context must be a FriendChatActivity, since both branches cast to it.
			if (isimage) {
				((FriendChatActivity) context).handleSendImageMessage(chatMessageDetail);
			}else{
				Log.e("发送","文件");
				((FriendChatActivity) context).handleSendFileMessage(chatMessageDetail);}
			// Posted so the scroll happens after the list has laid out the new row.
			listview.post(new Runnable() {

				@Override
				public void run() {
					listview.setSelection(listview.getBottom());
				}
			});
			// Saved on a background thread; a DbException is only printed, so the message stays
			// visible even if it is not stored.
			Util.asynTask(new IAsynTask() {

				@Override
				public void updateUI(Serializable runData) {
				}

				@Override
				public Serializable run() {
					try {
						DbUtils.create(App.getContext()).saveBindingId(chatMessageDetail);
					} catch (DbException e) {
						e.printStackTrace();
					}
					return null;

				}
			});

		}
	}

	/**
	 * 取消录音
	 */
	public void onRecordCancle() {
		// Passes doCancle true; onRecordOver passes false to the same handler.
		handleMotionEventActionUp(true);
	}

	public void onRecordOver() {
		/* 录音结束 */
		handleMotionEventActionUp(false);
	}

	public void onRecordStart() {
	}

	/**
	 * 调用原生相机拍照
	 *
	 * @param context
	 */
	public void takePicture(Context context) {
		// Both branches create the target file with CCPUtil.TackPicFilePath. Below API 24 the
		// camera still starts without EXTRA_OUTPUT when that file is null; from API 24 on nothing
		// starts in that case.
		int currentapiVersion = Build.VERSION.SDK_INT;
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// Below API 24 the camera gets a file Uri. From API 24 on, file Uris shared with other
		// apps are rejected, so the camera writes through the app's FileProvider instead.
		if (currentapiVersion < Build.VERSION_CODES.N) {
			takepicfile = CCPUtil.TackPicFilePath();
			if (takepicfile != null) {
				Uri uri = Uri.fromFile(takepicfile);
				if (uri != null) {
					intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
				}
			}
			startActivityForResult(intent, REQUEST_CODE_TAKE_PICTURE);
		} else {
			takepicfile = CCPUtil.TackPicFilePath();
			if (takepicfile == null) {
				Log.e("文件为空", (takepicfile == null) + "");
			} else {
				// The authority must match a FileProvider declared for packageName +
				// ".fileprovider".
				Uri uri = FileProvider.getUriForFile(context, getPackageName() + ".fileprovider", takepicfile);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
				// Lets the camera app write into the provider Uri it was given.
				intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
				startActivityForResult(intent, REQUEST_CODE_TAKE_PICTURE);
			}
		}

	}

	/**
	 * The result comes back under REQUEST_CODE_SELECT_FILE with the path in "file_url".
	 */
	public void onSelectFile() {
		Intent it = new Intent(context, FileBrowserActivity.class);
		startActivityForResult(it, REQUEST_CODE_SELECT_FILE);
	}

	/** 语音输出 **/
	private String currentRecName;

	/**
	 * Joins the fixed external voice folder with currentRecName.
	 */
	private File getCurrentVoicePath() { // 当前录音文件的路径
		File file = new File(Environment.getExternalStorageDirectory(),
				"yuanda/YdaCommunity/voice/");// 自己约定的一个文件夹

		return new File(file, currentRecName);
	}

}
