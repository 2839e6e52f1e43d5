/*
 * Lets the signed-in user edit their community profile and save it to the server. Fields are
 * filled from a CommunityUserInfo passed in the intent, or fetched by user id, and edited through
 * dialogs, a city picker and SetHobbyActivity. Hobby choices come back through the static
 * Configs.hobby_type and Configs.hobby, which onResume reads, and the city comes back through
 * onActivityResult. userInfo is the baseline: isNoChange compares every field against it to decide
 * whether leaving needs confirmation, and updateMyData uses it to skip unchanged signature and tag
 * uploads.
 */
package com.calrotor.ydacommunity.activity.set;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TableRow;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.calrotor.ydacommunity.R;
import com.calrotor.ydacommunity.activity.BaseUpImageActivity;
import com.calrotor.ydacommunity.config.Configs;
import com.calrotor.ydacommunity.model.CommunityUserInfo;
import com.calrotor.ydacommunity.model.User;
import com.calrotor.ydacommunity.model.UserData;
import com.calrotor.ydacommunity.net.NewWebAPI;
import com.calrotor.ydacommunity.net.WebRequestCallBack;
import com.calrotor.ydacommunity.util.AnimeUtil;
import com.calrotor.ydacommunity.util.CircleImageView;
import com.calrotor.ydacommunity.util.JsonUtil;
import com.calrotor.ydacommunity.util.Util;
import com.calrotor.ydacommunity.view.customdatapicker.CustomDatePickerDialog;
import com.calrotor.ydacommunity.view.dialog.CustomDialog;
import com.calrotor.ydacommunity.view.dialog.CustomListDialog;
import com.calrotor.ydacommunity.view.dialog.TagDialog;

import java.io.Serializable;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

@ContentView(R.layout.community_set_information_activity)
public class SetInformationActivity extends BaseUpImageActivity{
	
	@ViewInject(R.id.iv_head)
	private CircleImageView iv_head;
	@ViewInject(R.id.tv_city)
	private TextView tv_city;
	
	@ViewInject(R.id.tv_have)
	private TextView tv_have;
	@ViewInject(R.id.tv_need)
	private TextView tv_need;
	@ViewInject(R.id.tv_dosomething)
	private TextView tv_dosomething;
	@ViewInject(R.id.tv_like)
	private TextView tv_like;
	@ViewInject(R.id.tv_hate)
	private TextView tv_hate;
	@ViewInject(R.id.tv_sign)
	private TextView tv_sign;
	@ViewInject(R.id.top_center)
	private TextView top_center;
	@ViewInject(R.id.top_right)
	private TextView top_right;
	@ViewInject(R.id.top_left)
	private TextView top_left;
	@ViewInject(R.id.et_name)
	private EditText et_name;
	@ViewInject(R.id.iv_center)
	private ImageView iv_center;
	@ViewInject(R.id.man)
	private RadioButton man;
	@ViewInject(R.id.woman)
	private RadioButton woman;
	@ViewInject(R.id.tv_birthday)
	private TextView tv_birthday;
	@ViewInject(R.id.tv_sexual)
	private TextView tv_sexual;
	@ViewInject(R.id.tv_feelings)
	private TextView tv_feelings;
	@ViewInject(R.id.ll_tags)
	private LinearLayout ll_tags;
	@ViewInject(R.id.tr_tags)
	private TableRow tr_tags;

	/**
	 * Current tag selection as tag titles, each followed by "|_|"; it is compared with
	 * userInfo.getTag() both to detect changes and to decide whether addTags must be called on
	 * save.
	 */
	private String tagS = "";

	/**
	 * Stays null until the intent or the server fetch supplies it; while null, isNoChange always
	 * returns false and saving uploads the signature and tags unconditionally.
	 */
	private CommunityUserInfo userInfo;
	
	/**
	 * Request codes matched in onActivityResult to tell which picker a result came from.
	 */
	private final int FROM_CITY = 0x101;
	private final int FROM_SIGN = 0x102;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Binds the @ViewInject fields and @OnClick handler, so it has to run before setView and
		// initView touch any view.
		ViewUtils.inject(this.context);

		setView();
		getIntentData();
		isHead = true;
		// Clears the shared hobby type so the onResume that follows onCreate does not copy a value
		// left over from an earlier hobby selection into a field.
		Configs.hobby_type = -1;
	}
	/**
	 * 设置布局界面显示
	 */
	private void setView() {

		top_center.setText("编辑资料");
		top_right.setVisibility(View.VISIBLE);
		top_left.setVisibility(View.VISIBLE);
		top_right.setText("保存");
		
		User user = UserData.getUser();
        // The avatar comes from the cached UserData user, not from userInfo, so it shows even
        // before the profile fetch completes.
        Glide.with(this).load(user.getUserFace()).into(iv_head);
	}

	/**
	 * 获取传过来的数据
	 */
	private void getIntentData() {
		Intent intent = getIntent();
		// With an "info" extra the fields fill at once; otherwise they stay empty until the
		// asynchronous fetch succeeds, and initView then overwrites anything typed meanwhile.
		if (intent.hasExtra("info")) {
			userInfo = (CommunityUserInfo) intent.getSerializableExtra("info");
			initView();
		}else{
			getUserInfoDataByUserId();
		}
	}
	
	/**
	 * 初始化界面显示值
	 */
	private void initView(){
		if(userInfo != null){
			// Any sex value other than "男", including an empty one, checks the woman button.
			if(userInfo.getSex().equals("男")){
				man.setChecked(true);
			}else{
				woman.setChecked(true);
			}
			tv_birthday.setText(userInfo.getBirthday());
			et_name.setText(userInfo.getNickName());
			
			tv_sexual.setText(userInfo.getSexuality());
			tv_city.setText(userInfo.getCity());
			tv_feelings.setText(userInfo.getEmotion());
			tv_dosomething.setText(userInfo.getDoing());
			tv_have.setText(userInfo.getHasResources());
			tv_need.setText(userInfo.getNeedResources());
			
			tv_sign.setText(userInfo.getSignature());
			tv_like.setText(userInfo.getIlike());
			tv_hate.setText(userInfo.getIhate());
			tagS = userInfo.getTag();
			if(!TextUtils.isEmpty(userInfo.getTag())){
				ll_tags.removeAllViews();
				// Commas are removed and the rest is split on the literal "|_|" (escaped because |
				// is regex alternation); "A|_|B|_|" yields ["A","B"] since split drops trailing
				// empty strings. Each piece takes the icon of the first title in Configs.tagTitle
				// it contains, or index 0 when none matches.
				String s = userInfo.getTag().replace(",","");
				String[] stag = s.split("\\|_\\|");
				for (int i = 0; i < stag.length; i++) {
					int tagNum = 0;
					for (int j = 0; j < Configs.tagTitle.length; j++) {
						if (stag[i].contains(Configs.tagTitle[j])) {
							tagNum = j;
							break;
						}
					}
					ImageView itag = new ImageView(this.context);
					itag.setImageResource(Configs.tag[tagNum]);
					ll_tags.addView(itag,i);
				}
				
			};
		}
	}
	
	
	
	@OnClick({R.id.tr_sexual,R.id.tr_like,R.id.iv_head,R.id.tv_city,R.id.top_right,R.id.tr_need,R.id.tr_tags,
		R.id.tr_dosomething,R.id.tr_have,R.id.top_left,R.id.tr_feeling,R.id.tr_hate, R.id.tv_birthday})
	public void click(View v) {
		switch (v.getId()) {
		case R.id.top_right:
			// The re-login step runs right after the save requests are issued, without waiting for
			// any server response.
			updateMyData();
			AnimeUtil.reDoLogin();
			break;
		case R.id.top_left:
			isFinish();
			break;
		case R.id.iv_head:
			showOptionsDialog();
			break;
		case R.id.tv_city:
			Intent intent = new Intent(this.context, SetLocationCityActivity.class);
			startActivityForResult(intent, FROM_CITY);
			break;
		case R.id.tv_birthday:
			buildDatePicker(context, tv_birthday);
			break;
		case R.id.tr_like:
			// Each hobby row clears the shared Configs values, then opens SetHobbyActivity with a
			// type code and the current text: 0 feelings, 1 like, 2 hate, 3 doing, 4 have, 5 need.
			// onResume maps the same codes back to the matching field.
			Configs.hobby_type = -1;
			Configs.hobby = "";
			String like = tv_like.getText().toString();
			Util.showIntent(this.context, SetHobbyActivity.class, new String[]{ "hobby", "select" }, new Serializable[]{1,like });
			break;
		case R.id.tr_hate:
			Configs.hobby_type = -1;
			Configs.hobby = "";
			String hate = tv_hate.getText().toString();
			Util.showIntent(this.context, SetHobbyActivity.class, new String[]{ "hobby", "select" }, new Serializable[]{2,hate });
			break;
		case R.id.tr_dosomething:
			Configs.hobby_type = -1;
			Configs.hobby = "";
			String dosomething = tv_dosomething.getText().toString();
			Util.showIntent(this.context, SetHobbyActivity.class, new String[]{ "hobby", "select" }, new Serializable[]{3,dosomething });
			break;
		case R.id.tr_have:
			Configs.hobby_type = -1;
			Configs.hobby = "";
			String have = tv_have.getText().toString();
			Util.showIntent(this.context, SetHobbyActivity.class, new String[]{ "hobby", "select" }, new Serializable[]{4,have });
			break;
		case R.id.tr_need:
			Configs.hobby_type = -1;
			Configs.hobby = "";
			String need = tv_need.getText().toString();
			Util.showIntent(this.context, SetHobbyActivity.class, new String[]{ "hobby", "select" }, new Serializable[]{5,need });
			break;
		case R.id.tr_tags:
			// The dialog starts from tagS; on finish the icon row and tagS are rebuilt in the
			// set's iteration order, so indices {2,5} give tagTitle[2]+"|_|"+tagTitle[5]+"|_|". An
			// empty set leaves tagS as "" and no icons.
			new TagDialog(this.context, tagS, new TagDialog.ChangeListener() {
				@Override
				public void finish(Set<Integer> tags) {
					String tagstr = "";
					ll_tags.removeAllViews();
					Iterator<Integer> iterator = tags.iterator();
					while (iterator.hasNext()) {
						Integer next = iterator.next();
						ImageView iv = new ImageView(context);
						iv.setImageResource(Configs.tag[next]);
						ll_tags.addView(iv);
						tagstr = tagstr + Configs.tagTitle[next]+ "|_|";
						System.out.println(Configs.tagTitle[next] + tags.size());
					}
					tagS = tagstr;
				}
			}).show();
			break;
		case R.id.tr_sexual:
			// The chosen preference only updates the text; nothing reaches the server until save.
			new CustomListDialog(this.context, "请选择性取向", Configs.sexual_preference, new CustomListDialog.OnItemClick() {
				@Override
				public void itemClick(AdapterView<?> parent, View view, int position, long id) {
					tv_sexual.setText(Configs.sexual_preference[position]);
				}
			}).show();
			break;
		case R.id.tr_feeling:
			Configs.hobby_type = -1;
			Configs.hobby = "";
			String feel = tv_feelings.getText().toString();
			Util.showIntent(this.context, SetHobbyActivity.class, new String[]{ "hobby", "select" }, new Serializable[]{0,feel });
			break;
		}
	}
	
	@Override
	public void startUpPic() {
		super.startUpPic();
		// Animates the overlay image while the avatar upload runs; endUpPic hides it again.
		AnimeUtil.startImageAnimation(iv_center);
	}
	
	@Override
	public void endUpPic() {
		super.endUpPic();
		this.iv_center.setVisibility(View.GONE);
		
		// Reloads the avatar from the cached UserData user so the head shows whatever face that
		// user now holds.
		Glide.with(this).load(UserData.getUser().getUserFace()).into(iv_head);
	}

	/**
	 * 系统返回结果回调处理
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// data is null when the picker closes without a result, and the "city" extra must be
		// present before the text is replaced.
		if (requestCode == FROM_CITY && data != null && data.hasExtra("city")) {
			String city = data.getStringExtra("city");
			this.tv_city.setText(city);
		}
		if (requestCode == FROM_SIGN && data != null && data.hasExtra("sign")) {
			String sign = data.getStringExtra("sign");
			this.tv_sign.setText(sign);
		}
	}

	/** 完善资料（PerfectInfoActivity）也用它选生日 */
	static void buildDatePicker(Context context, final TextView tv_birthday) {
		String text = tv_birthday.getText().toString();
		// The picker starts at today; if the field has text that Configs.sdfDate parses, it moves
		// to that day using the Date getters, whose year is offset by 1900 and whose month is
		// zero-based. A parse failure is only logged and today is kept.
		Calendar c = Calendar.getInstance();
		try {
			if(!TextUtils.isEmpty(text)){
				Date date = Configs.sdfDate.parse(text);
				c.set(date.getYear() + 1900, date.getMonth(), date.getDate());
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		CustomDatePickerDialog dialog = new CustomDatePickerDialog(context, c); 
		dialog.addDateListener(new CustomDatePickerDialog.onDateListener() {
			@Override
			public void dateFinish(Calendar calendar) {
				// Builds year-month-day without zero padding, adding 1 because Calendar.MONTH is
				// zero-based, so 5 March 1990 becomes "1990-3-5"; the next opening feeds this text
				// back through sdfDate.
				String text = calendar.get(Calendar.YEAR) + "-"
						+ (calendar.get(Calendar.MONTH) + 1) + "-"
						+ calendar.get(Calendar.DAY_OF_MONTH);
				tv_birthday.setText(text);
			}
		});
		dialog.show();
	}
	/**
	 * 监听系统返回键
	 */
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {  
        boolean flag;  
        // Back presses go through the same unsaved-changes check as the top-left button; returning
        // true stops the default close.
        if (event.getAction() == KeyEvent.ACTION_DOWN   
                && keyCode == KeyEvent.KEYCODE_BACK) {  
        	isFinish();
            return true;  
        } else {  
            flag = super.onKeyDown(keyCode, event);  
        }  
        return flag;  
    }
	/**
	 * 是否修改了数据
	 */
	private void isFinish(){
		// Unchanged data closes at once; otherwise the confirm button of the dialog finishes the
		// activity.
		if(isNoChange()){
			this.finish();
		}else{
			new CustomDialog(null, "是否放弃修改！", context, "取消", "确定", null, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			}).show();
		}
	}
	/**
	 * 更新数据按钮提交
	 */
	private void updateMyData(){
		User user = UserData.getUser();
		if(user != null){
			// The nickname is trimmed for validation and upload, while isNoChange compares the
			// untrimmed text.
			String nickName = et_name.getText().toString().trim();
			String sex = "";
			String city = tv_city.getText().toString();
			if(man.isChecked()){
				sex = "男";
			}else{
				sex = "女";
			}
			String birthday = tv_birthday.getText().toString();
			// Checks run in order and the first failure shows a message and sends nothing.
			if(TextUtils.isEmpty(nickName)){
				Util.show("呢称不能为空！");
			}else if(TextUtils.isEmpty(city)){
				Util.show("城市不能为空！");
			}else if(TextUtils.isEmpty(sex)){
				Util.show("性别不能为空！");
			}else if(TextUtils.isEmpty(birthday)){
				Util.show("生日不能为空！");
			}else{
				String sign = tv_sign.getText().toString();
				// The signature is sent by its own request only when there is no baseline or it
				// differs; a failure shows the server message but does not stop the main update.
				if(userInfo == null || !sign.equals(userInfo.getSignature())){
					NewWebAPI.getNewInstance().publishSignature(user.getUserId(), user.getMd5Pwd(),
							sign, new WebRequestCallBack() {
						@Override
						public void success(Object result) {
							super.success(result);
							Map<String, String> map = JsonUtil.getNewApiJson(result.toString());
							String code = map.get("code");
							String message = map.get("message");
							if(!code.equals("200")){
								if(!TextUtils.isEmpty(message)){
									Util.show(message);
								}
							}
						}
					});
				}
				// Tags are uploaded separately under the same rule; the signature, tag and profile
				// requests are issued independently, with no ordering between their responses.
				if(userInfo == null || !userInfo.getTag().equals(tagS)){
					addTags(tagS);
				}
				String sexuality = tv_sexual.getText().toString();
				String emotion = tv_feelings.getText().toString();
				String doing = tv_dosomething.getText().toString();
				String hasResources = tv_have.getText().toString();
				String needResources = tv_need.getText().toString();
				String like = tv_like.getText().toString();
				String hate = tv_hate.getText().toString();
				// The overlay animation covers the profile request; requestEnd hides it and clears
				// Configs.isFilter whatever the outcome.
				AnimeUtil.startImageAnimation(iv_center);
				NewWebAPI.getNewInstance().updateMyData(sex, birthday, emotion, nickName, sexuality, city, doing, hasResources,
						needResources, like, hate, UserData.getUser().getUserId(), UserData.getUser().getMd5Pwd(), new WebRequestCallBack() {
					
					@Override
					public void success(Object result) {
						super.success(result);
						Map<String, String> map = JsonUtil.getNewApiJson(result.toString());
						String message = map.get("message");
						// Only code "200" closes the screen; any other code keeps it open, showing
						// the message when there is one, so the user can retry.
						if(map.get("code").equals("200")){
							Util.show(message);
							SetInformationActivity.this.finish();
						}else{
							if(!TextUtils.isEmpty(message)){
								Util.show(message);
							}
						}
					}
					
					@Override
					public void requestEnd() {
						super.requestEnd();
						iv_center.setVisibility(View.GONE);
						Configs.isFilter = false;
					}
				});
			}
		}
	}
	/**
	 * 如果是从意向爱好设置页面过来的则做出变化
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every return, including the first resume after onCreate where the type is -1; -1
		// or any code outside 0 to 5 leaves all fields untouched.
		switch (Configs.hobby_type) {
		case 0:
			tv_feelings.setText(Configs.hobby);
			break;
		case 1:
			tv_like.setText(Configs.hobby);
			break;
		case 2:
			tv_hate.setText(Configs.hobby);
			break;
		case 3:
			tv_dosomething.setText(Configs.hobby);
			break;
		case 4:
			tv_have.setText(Configs.hobby);
			break;
		case 5:
			tv_need.setText(Configs.hobby);
			break;
		}
	}
	/**
	 * 判断是否修改了界面。
	 */
	private boolean isNoChange(){
		// Returns true only when a baseline exists and every field plus tagS equals it, so a
		// pending or failed fetch makes any exit ask for confirmation.
		String sex = "";
		if(man.isChecked()){
			sex = "男";
		}else{
			sex = "女";
		}
		String birthday = tv_birthday.getText().toString();
		String nickName = et_name.getText().toString();
		String sexuality = tv_sexual.getText().toString();
		String city = tv_city.getText().toString();
		String emotion = tv_feelings.getText().toString();
		String doing = tv_dosomething.getText().toString();
		String hasResources = tv_have.getText().toString();
		String needResources = tv_need.getText().toString();
		String like = tv_like.getText().toString();
		String hate = tv_hate.getText().toString();
		String sign = tv_sign.getText().toString();
		
		if(userInfo != null){
			if(sex.equals(userInfo.getSex())
					&& birthday.equals(userInfo.getBirthday())
					&& nickName.equals(userInfo.getNickName())
					&& sexuality.equals(userInfo.getSexuality())
					&& city.equals(userInfo.getCity())
					&& emotion.equals(userInfo.getEmotion())
					&& doing.equals(userInfo.getDoing())
					&& hasResources.equals(userInfo.getHasResources())
					&& needResources.equals(userInfo.getNeedResources())
					&& like.equals(userInfo.getIlike())
					&& hate.equals(userInfo.getIhate())
					&& sign.equals(userInfo.getSignature())
					&& tagS.equals(userInfo.getTag())){
				return true;
			}
		}
		return false;
	}
	
	
	/**
	 * 添加标签
	 */
	private void addTags(String tagstr){
		// The user id is passed twice, once as the profile whose tags change and once with the
		// password hash for the request; only a non-"200" code with a non-empty message is
		// reported.
		NewWebAPI.getNewInstance().addTag(UserData.getUser().getUserId(), tagstr, UserData.getUser().getUserId(),
				UserData.getUser().getMd5Pwd(), new WebRequestCallBack() {
			
			@Override
			public void success(Object result) {
				Map<String, String> map = JsonUtil.getNewApiJson(result.toString());
				String message = map.get("message");
				if(!map.get("code").equals("200")){
					if(!TextUtils.isEmpty(message)){
						Util.show(message);
					}
				}
			}
		});
	}
	/**
	 * 获取用户信息
	 */
	private void getUserInfoDataByUserId() {
		NewWebAPI.getNewInstance().getUserInfoDataByUserId(UserData.getUser().getUserId(), UserData.getUser().getUserId(),
				UserData.getUser().getMd5Pwd(), new WebRequestCallBack() {
					@Override
					public void success(Object result) {
						super.success(result);
						// Only a "200" response becomes the baseline and fills the screen;
						// otherwise userInfo stays null and the fields stay empty.
						CommunityUserInfo info = JsonUtil.getPerson(result.toString(), CommunityUserInfo.class);
						String code = info.getCode();
						if(code.equals("200")){
							userInfo = info;
							initView();
						}
					}
			});
	
	}
}
