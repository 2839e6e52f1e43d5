/*
 * Activity screen that composes a post of text plus up to nine local pictures and hands it off to
 * be sent in the background. Picture paths collect in the shared list drr from activity results
 * and the camera, and the grid adapter displays that same list. The publish click turns the text
 * and the existing files into a DynamicInfo, stores it locally with a sending state, starts
 * DynamicService with it, broadcasts a wait action and closes. Location comes two ways: a bound
 * LocationService fills the Configs city, province and position when it connects, and an AMap
 * client, started once location permission is granted, relabels the city checkbox from its first
 * result and then stops. The "from" extra decides whether text or a picture is mandatory.
 */
package com.calrotor.ydacommunity.activity.find;

import android.Manifest;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnCompoundButtonCheckedChange;
import com.lidroid.xutils.view.annotation.event.OnTouch;
import com.calrotor.ydacommunity.MapUtils.Utils;
import com.calrotor.ydacommunity.R;
import com.calrotor.ydacommunity.TopicPackAge.TopicDetailsActivity;
import com.calrotor.ydacommunity.activity.BaseUpPicActivity;
import com.calrotor.ydacommunity.config.Configs;
import com.calrotor.ydacommunity.model.DynamicInfo;
import com.calrotor.ydacommunity.model.Topic;
import com.calrotor.ydacommunity.model.UserData;
import com.calrotor.ydacommunity.model.UserMessageBoard;
import com.calrotor.ydacommunity.service.DynamicService;
import com.calrotor.ydacommunity.service.LocationService;
import com.calrotor.ydacommunity.util.AnimeUtil;
import com.calrotor.ydacommunity.util.PermissionManager;
import com.calrotor.ydacommunity.util.Util;
import com.calrotor.ydacommunity.view.picviewpager.PicViewpagerPopup;
import com.calrotor.ydacommunity.view.smilies.SmiliesWindowBuilder;
import com.calrotor.ydacommunity.view.uploadpics.AlbumUtil;
import com.calrotor.ydacommunity.view.uploadpics.GridAdapter;

import java.io.File;
import java.util.ArrayList;

/**
 * 发布动态Activity
 */
@ContentView(R.layout.community_find_dynamic_add)
public class FindDynamicAddActivity extends BaseUpPicActivity{

	@ViewInject(R.id.top_left)
	private TextView top_left;
	@ViewInject(R.id.top_center)
	private TextView top_center;
	@ViewInject(R.id.top_right)
	private TextView top_right;
	@ViewInject(R.id.cb_city)
	private CheckBox cb_city;
	@ViewInject(R.id.et_dynamic)
	private EditText et_dynamic;
	@ViewInject(R.id.gv_pic)
	private GridView gv_pic;
	@ViewInject(R.id.rg_smilies)
	private RadioGroup rg_smilies;
	@ViewInject(R.id.vp_smilies)
	private ViewPager vp_smilies;
	@ViewInject(R.id.smilies_window)
	private View smilies_window;

	
	/**
	 * Built over drr itself, so any change to drr shows only after notifyDataSetChanged is called.
	 */
	private GridAdapter adapter;
	private InputMethodManager imm;
	private String noText;
	
	private Topic topic;
	/**
	 * Defaults to "publish"; the publish click requires text only in "publish" mode and a picture
	 * only in "picture" mode.
	 */
	private String from="publish";
	
    /**
     * Set when the launching intent carries a "friend" extra, whatever its value; it picks which
     * broadcast action the publish click sends.
     */
    private boolean isFriend=false;

	/**
	 * Local file paths of the chosen pictures, in display order; the grid shows one extra cell
	 * after the last entry for adding more.
	 */
	private ArrayList<String> drr = new ArrayList<String>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Field and click injection must run before setView and getIntentData, which both use
		// injected views.
		ViewUtils.inject(context);
		
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		setView();
	    getIntentData();
	    
	    // The client must exist before startLocation; if checkPress does not return 0, location
	    // starts later from onRequestPermissionsResult with request code 100.
	    initLocation();
		PermissionManager pm = new PermissionManager();
		int res = pm.checkPress(new String[]{ Manifest.permission.ACCESS_FINE_LOCATION }, 100, context);
	    if(res==0){
	    	startLocation();
	    }
	   
		// A transparent selector removes the default highlight on grid cells.
		gv_pic.setSelector(new ColorDrawable(0));
		adapter = new GridAdapter(context, drr);
		gv_pic.setAdapter(adapter);
		
	    setListener();
	    
		SmiliesWindowBuilder.buidSmiliesWindow(this,rg_smilies, vp_smilies, et_dynamic);
	
		// Binds by action restricted to this package, through the application context, which is
		// also the context onDestroy unbinds from.
		Intent serviceIntent=new Intent();
		serviceIntent.setAction(LocationService.TAG);
		serviceIntent.setPackage(getPackageName());
		context.getApplicationContext().bindService(serviceIntent,locationServiceConnection, Context.BIND_AUTO_CREATE);
	}
	
	private void setView() {
		top_left.setVisibility(View.VISIBLE);
		top_right.setVisibility(View.VISIBLE);
		top_center.setText("动态");
		top_right.setText("发表");
	}
	
	private void getIntentData() {
		
		Intent intent=getIntent();
        if(intent.hasExtra("friend")){
        	isFriend=true;
        }
		// Any value other than "publish" or "picture" disables both content checks, so such a post
		// can go out with neither text nor pictures.
		if (intent.hasExtra("from")) {
			from = intent.getStringExtra("from");
			if(from.equals("picture")){
			}
		}
		
		topic=(Topic) getIntent().getSerializableExtra("topic");
		// Only a post in a topic ("topic" extra) starts with the topic tag.
		if (topic != null) {
			et_dynamic.setText("#"+topic.getTypename()+"# ");
		}
		
	}

	@OnCompoundButtonCheckedChange(R.id.cb_city)
	public void onCheckedChanged(CompoundButton buttonView,boolean isCheck){
		// Global flag; onServiceConnected also checks the box and sets it to true once the
		// location service binds.
		Configs.isDisplayCity=isCheck;
	}
	
	/** 设置监听 */
	private void setListener() {
		
		gv_pic.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
				// A click on the cell one past the last picture asks for camera and storage
				// permission, then opens the album. Request code 200 is answered in
				// onRequestPermissionsResult.
				if (position == drr.size()) {

					 PermissionManager pm = new PermissionManager();
					 int res = pm.checkPress(new String[]{ Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE }, 200, context);
					 if(res==0){
						 imm.hideSoftInputFromWindow(et_dynamic.getWindowToken(), 0);// 强制隐藏键盘
						 AlbumUtil.gotoAlbum(context, null, 0);
					 }

				} else {
					ArrayList<String> imgUrlList = new ArrayList<String>();
					for (int i = 0; i < drr.size(); i++) {
						imgUrlList.add("file://" + drr.get(i));
					}

					PicViewpagerPopup pop = new PicViewpagerPopup(context,
							imgUrlList, position, false, drr);
					pop.setOnDismissListener(new PopupWindow.OnDismissListener() {

						@Override
						public void onDismiss() {

							adapter.notifyDataSetChanged();

						}
					});
				}
			}
		});
	}
	
	
	// 照相获取图片
	@Override
	public void photo() {
		// The path is stored before the camera opens so that onActivityResult with request code 0
		// can add it; the millisecond timestamp keeps each shot's file name distinct.
		Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		File cfile = new File("/sdcard/yuanda/YdaCommunity/");
		cfile.mkdirs();
		File file = new File(cfile, String.valueOf(System.currentTimeMillis())
				+ ".jpg");
		path = file.getPath();
		Uri imageUri = Uri.fromFile(file);
		openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
		startActivityForResult(openCameraIntent, 0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results carrying a "drr" string-list extra are appended whatever the request code, with
		// no limit applied here.
		if (data != null && data.hasExtra("drr")) {
			drr.addAll(data.getStringArrayListExtra("drr"));
		}
		
		
		switch (requestCode) {
		case 0:
			// A camera shot is added only when the result is OK and fewer than nine pictures are
			// held; with nine already chosen the shot is dropped from the list.
			if (drr.size() < 9 && resultCode == RESULT_OK) {
				drr.add(path);
			}
			break;

		default:
			break;
		}
	
		adapter.notifyDataSetChanged();
	}

	/**
	 * 编辑框获取焦点，并显示软件盘
	 */
	@OnTouch(R.id.et_dynamic)
	public boolean onEditTaouch(View view,MotionEvent event){
		// The smilies panel is hidden only when the keyboard request is accepted; returning false
		// lets the EditText still handle the touch for focus and cursor.
		if(imm.showSoftInput(view, InputMethodManager.SHOW_FORCED)){
			smilies_window.setVisibility(View.GONE);
		}
		return false;
	}
	
	@OnClick({R.id.top_right,R.id.iv_smiles_edit,R.id.iv_camera,R.id.iv_picture})
	public void click(View v) {
		switch (v.getId()) {
		case R.id.top_right:
			// Empty text blocks publishing only in "publish" mode; in a topic the field already
			// starts with the tag, so it is never empty unless cleared.
			String dynamicContext = et_dynamic.getText().toString();
			if (TextUtils.isEmpty(dynamicContext)&&from.equals("publish")) {
				Util.show("内容不能为空！");
				return;
			}

			Log.e("图片列表", "" + drr.size());
			String path = "";
			// More than nine entries stops the post before anything is saved or sent.
			if (drr.size() > 9) {
				Util.show("只能上传9张图片");
				return;
			}
			if (drr.size() > 0) {
				String[] paths = new String[drr.size()];
				drr.toArray(paths);
				for (int i = 0; i < paths.length; i++) {
					File f = new File(paths[i]);
					if (f.exists()) {
						path += "file:/" + (paths[i]) + "|,|";
					}
				}
			}
			
			// In "picture" mode at least one existing file is required. In "publish" mode only the
			// text is required, and in a topic it starts prefilled with the topic tag.
			if (Util.isNull(path)&&from.equals("picture")) {
				Util.show("请选择发布照片！");
				return;
			}
			
			// The type id stays empty outside a topic; the creation time and the sending state are
			// set here, before the background send.
			DynamicInfo dynamicInfo = new DynamicInfo();
			dynamicInfo.setCity(Configs.city);
			dynamicInfo.setContent(dynamicContext);
			dynamicInfo.setFiles(path);
			dynamicInfo.setTypeId(topic == null ? "" : topic.getId());
			dynamicInfo.setUserFace(UserData.getUser().getUserFace());
			dynamicInfo.setUserId(UserData.getUser().getUserId());
			dynamicInfo.setCreateTime(Configs.getNowDate());
			dynamicInfo.setSend_type(UserMessageBoard.type_sending);
			// The record is saved with its generated id before the service starts; a database
			// failure is only printed and the send still goes ahead.
			try {
				DbUtils db = DbUtils.create(context);
				db.saveBindingId(dynamicInfo);
			} catch (DbException e) {
				e.printStackTrace();
			}

			// The whole record travels as an extra to the service restricted to this package.
			Intent sendIntent = new Intent(DynamicService.TAG);
			sendIntent.putExtra("DynamicInfo", dynamicInfo);
			sendIntent.setPackage(getPackageName());
			startService(sendIntent);
			Util.show("心情已转入后台发布，请稍等...");
			
			// The friend flag decides which of the two wait actions listeners receive.
			String broadcastAction="";
            if(isFriend){
            	broadcastAction="com.yda.action.dynamic.wait_2";
			}else{
				broadcastAction="com.yda.action.dynamic.wait";
			}
            context.sendBroadcast(new Intent(broadcastAction));
			// Posts made inside a topic open that topic's details screen before this screen
			// finishes.
			if (topic != null) {
				Intent intent = new Intent(this,TopicDetailsActivity.class);
				intent.putExtra("TopicDetailsTitle", topic);
				startActivity(intent);
			}
			
			finish();

			break;
		case R.id.iv_smiles_edit:
			// The keyboard is hidden first so it does not cover the panel; the panel toggles only
			// when the button animation ends.
			imm.hideSoftInputFromWindow(et_dynamic.getWindowToken(), 0);

			AnimeUtil.startAnimation(context, v, R.anim.small_2_big,
					new AnimeUtil.OnAnimEnd() {

						@Override
						public void start() {
						}

						@Override
						public void repeat() {
						}

						@Override
						public void end() {
							if(smilies_window.getVisibility()==View.VISIBLE){
								smilies_window.setVisibility(View.GONE);
							}else{
								smilies_window.setVisibility(View.VISIBLE);
							}
						}
					});
			break;
		case R.id.iv_camera:
			
			// Calls the photo override in this class, which opens the camera with request code 0.
			context.photo();
			break;
		case R.id.iv_picture:
			AlbumUtil.gotoAlbum(context, null, 0);
			break;
		}
	}
	
	@Override
	protected void onResume() {
		
		// Refreshes the grid whenever the screen returns, after the album or the picture viewer.
		adapter.notifyDataSetChanged();
		super.onResume();
	}
	
	@Override
	protected void onStart() {
		
		super.onStart();
	}
	
	@Override
	protected void onDestroy() {

		// Unbinds through the same application context used to bind in onCreate.
		context.getApplicationContext().unbindService(locationServiceConnection);
		super.onDestroy();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first closes an open smilies panel; super is skipped, so the activity stays open
		// until the next back press.
		if(keyCode == KeyEvent.KEYCODE_BACK && smilies_window.getVisibility()==View.VISIBLE){
			smilies_window.setVisibility(View.GONE);
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Filled by the AMap callback and used only to relabel the city checkbox.
	 */
	String City,Province,District;
	//高德定位
	private LocationService locationService;
	private AMapLocationClient locationClient = null;
	private AMapLocationClientOption locationOption = null;
	
	/**
	 * On connect, city and province are copied into Configs, with empty strings in place of empty
	 * service values; the box is checked and labelled. Disconnect does nothing, so locationService
	 * keeps its last reference.
	 */
	private ServiceConnection locationServiceConnection= new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name) {
			
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			Log.e("MapLMSJFrame", "bind服务成功！");
			LocationService.LocationBinder locationBinder=(LocationService
							.LocationBinder)service;
			locationService=locationBinder.getService();
			
			String city="";
			if(!Util.isNull(locationService.getCity())){
				city=locationService.getCity();
			}
			Configs.city=city;
			
			Configs.mylocation=locationService.getLocationLatlng();
			cb_city.setChecked(true);
			
			String province="";
			if(!TextUtils.isEmpty(locationService.getProvince())){
				province=locationService.getProvince();
			}
			Configs.province=province;
			cb_city.setText("显示当前位置（" + province+city +"）");
			Configs.isDisplayCity=true;
			
		}
		
	};
	
	
	/**
	 * Creates the client on the application context and attaches the option and the listener;
	 * startLocation applies the option again before starting.
	 */
	private void initLocation(){
		locationClient = new AMapLocationClient(getApplicationContext());
		locationOption = getDefaultOption();
		//设置定位参数
		locationClient.setLocationOption(locationOption);
		// 设置定位监听
		locationClient.setLocationListener(locationListener);
		
	}
	
	/**
	 * The option asks for continuous high-accuracy fixes every 2000 ms with a 30000 ms network
	 * timeout, and for address data, which fills province, city and district.
	 */
	private AMapLocationClientOption getDefaultOption(){
		AMapLocationClientOption mOption = new AMapLocationClientOption();
		mOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);//可选，设置定位模式，可选的模式有高精度、仅设备、仅网络
		mOption.setGpsFirst(false);//可选，设置是否gps优先，只在高精度模式下有效
		mOption.setHttpTimeOut(30000);//可选，设置网络请求超时时间。在仅设备模式下无效
		mOption.setInterval(2000);//可选，设置定位间隔
		mOption.setNeedAddress(true);//可选，设置是否返回逆地理地址信息
		mOption.setOnceLocation(false);//可选，设置是否单次定位
		mOption.setOnceLocationLatest(false);//可选，设置是否等待wifi刷新
		AMapLocationClientOption.setLocationProtocol(AMapLocationClientOption.AMapLocationProtocol.HTTPS);//可选， 设置网络请求的协议。可选HTTP或者HTTPS
		mOption.setSensorEnable(false);//可选，设置是否使用传感器
		mOption.setWifiScan(true); //可选，设置是否开启wifi扫描
		mOption.setLocationCacheEnable(true); //可选，设置是否使用缓存定位
		return mOption;
	}
	
	AMapLocationListener locationListener = new AMapLocationListener() {
		@Override
		public void onLocationChanged(AMapLocation loc) {
			// The built text is only logged; the rest of the callback updates the checkbox label
			// and stops the client.
			if (null != loc) {
				//解析定位结果
				StringBuffer sb = new StringBuffer();
				//errCode等于0代表定位成功，其他的为定位失败
				if(loc.getErrorCode() == 0){
					sb.append("定位成功" + "\n");
					sb.append("定位类型: " + loc.getLocationType() + "\n");
					sb.append("经    度    : " + loc.getLongitude() + "\n");
					sb.append("纬    度    : " + loc.getLatitude() + "\n");
					sb.append("精    度    : " + loc.getAccuracy() + "米" + "\n");
					sb.append("提供者    : " + loc.getProvider() + "\n");

					sb.append("速    度    : " + loc.getSpeed() + "米/秒" + "\n");
					sb.append("角    度    : " + loc.getBearing() + "\n");
					// 获取当前提供定位服务的卫星个数
					sb.append("星    数    : " + loc.getSatellites() + "\n");
					sb.append("国    家    : " + loc.getCountry() + "\n");
					sb.append("省            : " + loc.getProvince() + "\n");
					sb.append("市            : " + loc.getCity() + "\n");
					sb.append("城市编码 : " + loc.getCityCode() + "\n");
					sb.append("区            : " + loc.getDistrict() + "\n");
					sb.append("区域 码   : " + loc.getAdCode() + "\n");
					sb.append("地    址    : " + loc.getAddress() + "\n");
					sb.append("兴趣点    : " + loc.getPoiName() + "\n");
					//定位完成的时间
					sb.append("定位时间: " + Utils.formatUTC(loc.getTime(), "yyyy-MM-dd HH:mm:ss") + "\n");
				} else {
					//定位失败
					sb.append("定位失败" + "\n");
					sb.append("错误码:" + loc.getErrorCode() + "\n");
					sb.append("错误信息:" + loc.getErrorInfo() + "\n");
					sb.append("错误描述:" + loc.getLocationDetail() + "\n");
				}
				sb.append("回调时间: " + Utils.formatUTC(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss") + "\n");
				
				String str=sb.toString();
				Log.e("定位结果",""+str);
				
				Province=loc.getProvince()+"";
				City=loc.getCity()+"";
				District=loc.getDistrict()+"";
				// The label changes only when all three strings are non-empty; otherwise the label
				// from the bound service stays.
				if(!TextUtils.isEmpty(Province)&&!TextUtils.isEmpty(City)&&!TextUtils.isEmpty(District)){
					cb_city.setText("显示当前位置（" + Province +City+District +"）");
				}
				// Stops after the first non-null result, failed or not, so the two-second interval
				// yields a single update.
				stopLocation();
			} else {
				// A null result leaves the client running and only shows a message.
				Util.show("定位失败！");
				Log.e("定位失败", "loc is null");
			}
		}
	};
	
	//开始定位
	private void startLocation(){
		// 设置定位参数
		locationClient.setLocationOption(locationOption);
		// 启动定位
		locationClient.startLocation();
	}
	//停止定位
	private void stopLocation(){
		// 停止定位
		locationClient.stopLocation();
	}
	
	/**
	 * 权限请求回调
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		// Only grantResults[0] decides each case; for code 200, which requested camera and
		// storage, that is the first permission in the request.
		Log.e("权限请求",""+requestCode);
		switch (requestCode) {
			case 100:
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					// The location request (code 100 from onCreate) starts the client only once
					// permission is granted.
					startLocation();
				} else {
					// Permission Denied
					Toast.makeText(context, "未取得定位相关权限", Toast.LENGTH_SHORT)
							.show();
				}
				break;
			case 200:
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					// Grant for the add-picture cell request (code 200) repeats the click path,
					// hiding the keyboard and opening the album.
					imm.hideSoftInputFromWindow(et_dynamic.getWindowToken(), 0);// 强制隐藏键盘
					AlbumUtil.gotoAlbum(context, null, 0);
				} else {
					// Permission Denied
					Toast.makeText(context, "未取得拍照相关权限", Toast.LENGTH_SHORT)
							.show();
				}
				break;
			default:
				break;
		}
	}
}
