/*
 * Helpers that wrap `NewWebAPI` and `Web` calls with the stored user's id and MD5 password, so
 * most methods need `UserData.getUser()` to be non-null before they are called. `initCCP` fetches
 * VoIP sub-account credentials into the static `CCPConfig` fields. `saveChatDetail` and
 * `getUserDataByVoipAccount` together keep one local `NearbyInfo` row per (myUserId, voipAccount)
 * pair with the latest message and an unread count. When that row has no profile yet, the profile
 * is fetched from the server. Database writes go through `Util.asynTask`, and `addDynamic` posts a
 * message-board entry.
 */
package com.calrotor.ydacommunity.util;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.calrotor.ydacommunity.App;
import com.calrotor.ydacommunity.config.Configs;
import com.calrotor.ydacommunity.model.CommunityUserInfo;
import com.calrotor.ydacommunity.model.IMChatMessageDetail;
import com.calrotor.ydacommunity.model.NearbyInfo;
import com.calrotor.ydacommunity.model.UserData;
import com.calrotor.ydacommunity.model.YunTongXunInfo;
import com.calrotor.ydacommunity.net.NewWebAPI;
import com.calrotor.ydacommunity.net.Web;
import com.calrotor.ydacommunity.net.WebRequestCallBack;
import com.calrotor.ydacommunity.view.ccp_phone.CCPConfig;

import java.io.Serializable;
import java.util.Map;

public class WebUtil
{
	/**
	 * Static profile shared by all callers through the two accessors below; it is only ever
	 * written by `setUserInfo`.
	 */
	private static CommunityUserInfo userInfo;

	public static CommunityUserInfo getUserInfo()
	{
		return userInfo;
	}

	public static void setUserInfo(CommunityUserInfo userInfo)
	{
		WebUtil.userInfo = userInfo;
	}

	public static void initCCP_KC(Context context)
	{
		initCCP(context);

	}

	public static void cancelRandomPhoneQueue()
	{

		// Does nothing when no user is stored, unlike `initCCP`, which dereferences the user
		// directly.
		if (UserData.getUser() != null)
		{
			NewWebAPI.getNewInstance().cancelRandomPhoneQueue(UserData.getUser().getUserId(), UserData.getUser().getMd5Pwd(), new WebRequestCallBack()
			{
				@Override
				public void success(Object result)
				{
					super.success(result);
					Map<String, String> datas = JsonUtil.getNewApiJson(result.toString());
					if (datas.get("code").equals("200"))
					{

					}

				}
			});
		}
	}

	public static void joinRandomPhoneQueue()
	{

		if (UserData.getUser() != null)
		{
			NewWebAPI.getNewInstance().joinRandomPhoneQueue(UserData.getUser().getUserId(), UserData.getUser().getMd5Pwd(), new WebRequestCallBack()
			{
				@Override
				public void success(Object result)
				{
					super.success(result);
					Map<String, String> datas = JsonUtil.getNewApiJson(result.toString());
					if (datas.get("code").equals("200"))
					{

					}

				}
			});
		}
	}

	public static void initCCP(final Context context)
	{
		// On a reply with code "200" the four credentials are copied into `CCPConfig` before
		// `registerCCP` runs; an empty or unparsable reply, or any other code, leaves `CCPConfig`
		// unchanged.
		NewWebAPI.getNewInstance().getYunTongXunInfo(UserData.getUser().getUserId(), UserData.getUser().getMd5Pwd(), new WebRequestCallBack()
		{

			@Override
			public void success(Object result)
			{
				super.success(result);
				if (!TextUtils.isEmpty(result.toString()))
				{
					YunTongXunInfo ytInfo = JsonUtil.getPerson(result.toString(), YunTongXunInfo.class);
					if (ytInfo != null)
					{
						if (ytInfo.getCode().equals("200"))
						{
							CCPConfig.Sub_Account = ytInfo.getSubAccountSid();
							CCPConfig.Sub_Token = ytInfo.getSubToken();
							CCPConfig.VoIP_ID = ytInfo.getVoipAccount();
							CCPConfig.VoIP_PWD = ytInfo.getVoipPwd();
							registerCCP(context);
						} else if (!TextUtils.isEmpty(ytInfo.getMessage()))
						{

						}

					}
				}

			}

		});

	}

	public static void registerCCP(Context context)
	{
	}

	public static void saveChatDetail(final IMChatMessageDetail chatMessageDetail)
	{
		// 读取数据
		if (chatMessageDetail != null)
		{
			final String voipAccount = chatMessageDetail.getSessionId();
			NearbyInfo nbinfo;
			try
			{
				// A row is identified by the logged-in user's id together with the sender's VoIP
				// account, which is taken from the message's session id.
				nbinfo = DbUtils.create(App.getContext()).findFirst(Selector.from(NearbyInfo.class).where("myUserId", "=", UserData.getUser().getUserId()).and("voipAccount", "=", voipAccount));
				// A row counts as known only when it has a `userId`. A missing row, or one without
				// a profile, goes to the server lookup, which fills the profile and counts the
				// message there.
				if (nbinfo != null && !TextUtils.isEmpty(nbinfo.getUserId()))
				{
					nbinfo.setMessage(chatMessageDetail.getMessageContent());
					// The unread counter rises by one per incoming message; the updated row is
					// written on the background task, after this method may already have returned.
					nbinfo.setNoRead(nbinfo.getNoRead() + 1);
					final NearbyInfo sinfo = nbinfo;
					Util.asynTask(new IAsynTask()
					{
						@Override
						public void updateUI(Serializable runData)
						{

						}

						@Override
						public Serializable run()
						{
							try
							{
								DbUtils.create(App.getContext()).update(sinfo);
							} catch (DbException e)
							{

								e.printStackTrace();
							}
							return null;

						}
					});
				} else
				{
					getUserDataByVoipAccount(chatMessageDetail);
				}
				// The sound plays for either branch when `Configs.isChat` is false, but it is
				// skipped if the lookup threw a `DbException`.
				if (!Configs.isChat)
				{
					SoundUtil.messageSound(false);
				}
			} catch (DbException e)
			{

				e.printStackTrace();
			}
		}
	}

	private static void getUserDataByVoipAccount(final IMChatMessageDetail cd)
	{
		// Looks up the sender's profile by VoIP account, then creates or updates the local row
		// using whatever profile came back.
		NewWebAPI.getNewInstance().getUserDataByVoipAccount(cd.getSessionId(), UserData.getUser().getUserId(), UserData.getUser().getMd5Pwd(), new WebRequestCallBack()
		{
			@Override
			public void success(Object result)
			{
				super.success(result);
				CommunityUserInfo userInfo = JsonUtil.getPerson(result.toString(), CommunityUserInfo.class);
				if (userInfo == null)// 应答无法解析时照常记下这条消息，资料留空
				{
					userInfo = new CommunityUserInfo();
				}
				// The broadcast goes out before the row below is looked up and saved.
				App.getContext().sendBroadcast(new Intent("com.yda.intent.im.recive"));

				// 读取数据
				NearbyInfo nbinfo;
				try
				{
					nbinfo = DbUtils.create(App.getContext()).findFirst(Selector.from(NearbyInfo.class).where("myUserId", "=", UserData.getUser().getUserId()).and("voipAccount", "=", cd.getSessionId()));
					if (nbinfo == null)// 没有找到
					{
						NearbyInfo info = new NearbyInfo();
						info.setMessage(cd.getMessageContent());
						info.setVoipAccount(cd.getSessionId());
						// A first message from this account starts the unread count at 1.
						info.setNoRead(1);
						info.setLoginTime(Configs.getNowTime());
						// 存储数据
						info.setMessage(cd.getMessageContent());
						info.setVoipAccount(cd.getSessionId());

						// If the reply could not be parsed these fields come from an empty
						// `CommunityUserInfo`, so the row is stored without profile data.
						info.setUserRemark(userInfo.getUserRemark());
						info.setNickName(userInfo.getNickName());
						info.setUserId(userInfo.getUserId());
						info.setUserFace(userInfo.getUserFace_97());
						info.setCity(userInfo.getCity());
						info.setLoginTime(Configs.getNowTime());
						final NearbyInfo sinfo = info;
						Util.asynTask(new IAsynTask()
						{

							@Override
							public void updateUI(Serializable runData)
							{

							}

							@Override
							public Serializable run()
							{
								try
								{
									DbUtils.create(App.getContext()).saveBindingId(sinfo);

								} catch (DbException e)
								{

									e.printStackTrace();
								}
								return null;

							}
						});
					} else
					{
						nbinfo.setMessage(cd.getMessageContent());
						// An existing row, such as one reached from `saveChatDetail` because its
						// `userId` was empty, gets its count raised and its profile overwritten
						// with the server values.
						nbinfo.setNoRead(nbinfo.getNoRead() + 1);
						nbinfo.setLoginTime(Configs.getNowTime());

						// 存储数据
						nbinfo.setMessage(cd.getMessageContent());
						nbinfo.setVoipAccount(cd.getSessionId());
						nbinfo.setUserRemark(userInfo.getUserRemark());
						nbinfo.setNickName(userInfo.getNickName());
						nbinfo.setUserId(userInfo.getUserId());
						nbinfo.setUserFace(userInfo.getUserFace_97());
						nbinfo.setCity(userInfo.getCity());
						nbinfo.setLoginTime(Configs.getNowTime());
						final NearbyInfo sinfo = nbinfo;
						Util.asynTask(new IAsynTask()
						{

							@Override
							public void updateUI(Serializable runData)
							{

							}

							@Override
							public Serializable run()
							{
								try
								{
									DbUtils.create(App.getContext()).update(sinfo);
								} catch (DbException e)
								{

									e.printStackTrace();
								}
								return null;

							}
						});

					}

				} catch (DbException e)
				{

					e.printStackTrace();
				}

			}
		});

	}

	public static void addCallInfo(final String callUser, final String callUserNo, final String startTime, final String endTime)
	{
		// Reports one call record with the stored user's credentials; the callback overrides
		// nothing, so the reply is not handled here.
		NewWebAPI.getNewInstance().addCallInfo(callUser, callUserNo, startTime, endTime, UserData.getUser().getUserId(), UserData.getUser().getMd5Pwd(), new WebRequestCallBack()
		{

		});
	}

	/**
	 * 发布动态到留言板
	 */
	public static void addDynamic(final String text)
	{

		Util.asynTask(new IAsynTask()
		{

			@Override
			public void updateUI(Serializable runData)
			{

				// Concatenating with "" turns a null result into the text "null", which is not
				// empty, so it is shown as is.
				if (!TextUtils.isEmpty("" + runData))
				{
					if (("" + runData).contains("success"))
					{

						Util.show("发布成功");
					} else
					{
						Util.show("" + runData);
					}
				}

			}

			@Override
			public Serializable run()
			{
				String city = "";
				if (Configs.isDisplayCity)
				{
					// The province and city are joined only when `Configs.isDisplayCity` is set;
					// otherwise an empty city parameter is sent.
					city = Configs.province + Configs.city;
				}
				// The message text and city are URL-encoded, while `files` is sent empty and
				// `forward` as -1.
				Web web = new Web("/addUserMessageBoard", "userId=" + UserData.getUser().getUserId() + "&message=" + Util.urlEncode(text) + "&files=&forward=-1&userPaw=" + UserData.getUser().getMd5Pwd() + "&city=" + Util.urlEncode(city));

				return web.getPlan();
			}
		});
	}
}
