package com.calrotor.ydacommunity.net;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * 服务器接口（ASP.NET 风格路径，如 "/CommunityUser.aspx?call=doLogin"）。
 * 每个请求在后台线程以 UTF-8 表单 POST 到 "http://" + 服务器 + 路径；结果在主线程回调：
 * 成功为 success(应答文本) 再 requestEnd()；网络错误为 fail(e) 再 requestEnd()；
 * 超时为 timeout() 再 requestEnd()。
 * 具名方法的参数按名称作为表单字段发送（当前用户为 userId、md5Pwd，对方用户为 friendUserId）。
 */
public class NewWebAPI {

    private static NewWebAPI instance;

    private final ExecutorService executor = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "NewWebAPI");
            t.setDaemon(true);
            return t;
        }
    });

    private NewWebAPI() {
    }

    public static synchronized NewWebAPI getNewInstance() {
        if (instance == null) {
            instance = new NewWebAPI();
        }
        return instance;
    }

    /**
     * 以 params 为表单请求 pathWithQuery（路径可带查询串，如 "/Friend.aspx?call=getMyFriend"）。
     */
    public void getWebRequest(String pathWithQuery, Map<String, String> params, WebRequestCallBack callBack) {
        request(pathWithQuery, encode(params), callBack);
    }

    /**
     * 请求 pathWithQuery，参数都在其查询串中。
     */
    public void getWebRequest(String pathWithQuery, WebRequestCallBack callBack) {
        request(pathWithQuery, "", callBack);
    }

    /**
     * 请求 pathWithQuery，参数都在其查询串中。
     */
    public void getWebRequest(String pathWithQuery, NewWebAPIRequestCallback callBack) {
        request(pathWithQuery, "", callBack);
    }

    public void doLogin(String userId, String md5Pwd, String latitude, String longitude, String province, String city, String thirdLoginId, String thirdLoginType, WebRequestCallBack callBack) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("userId", userId);
        params.put("md5Pwd", md5Pwd);
        params.put("latitude", latitude);
        params.put("longitude", longitude);
        params.put("province", province);
        params.put("city", city);
        params.put("thirdLoginId", thirdLoginId);
        params.put("thirdLoginType", thirdLoginType);
        getWebRequest("/CommunityUser.aspx?call=doLogin", params, callBack);
    }

    public void getUserInfoDataByUserId(String friendUserId, String userId, String md5Pwd, WebRequestCallBack callBack) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("friendUserId", friendUserId);
        params.put("userId", userId);
        params.put("md5Pwd", md5Pwd);
        getWebRequest("/CommunityUser.aspx?call=getUserInfoDataByUserId", params, callBack);
    }

    public void getUserDataByVoipAccount(String voipAccount, String userId, String md5Pwd, WebRequestCallBack callBack) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("voipAccount", voipAccount);
        params.put("userId", userId);
        params.put("md5Pwd", md5Pwd);
        getWebRequest("/CommunityUser.aspx?call=getUserDataByVoipAccount", params, callBack);
    }

    public void getUserInfoDataByUserTag(String tag, String userId, String md5Pwd, WebRequestCallBack callBack) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("tag", tag);
        params.put("userId", userId);
        params.put("md5Pwd", md5Pwd);
        getWebRequest("/CommunityUser.aspx?call=getUserInfoDataByUserTag", params, callBack);
    }

    public void getYunTongXunInfo(String userId, String md5Pwd, WebRequestCallBack callBack) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("userId", userId);
        params.put("md5Pwd", md5Pwd);
        getWebRequest("/CommunityUser.aspx?call=getYunTongXunInfo", params, callBack);
    }

    public void forgetTradePassword(String userId, String md5Pwd, String phone, WebRequestCallBack callBack) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("userId", userId);
        params.put("md5Pwd", md5Pwd);
        params.put("phone", phone);
        getWebRequest("/CommunityUser.aspx?call=forgetTradePassword", params, callBack);
    }

    public void updateMyData(String sex, String birthday, String emotion, String nickName, String sexuality, String city, String doing, String hasResources, String needResources, String like, String hate, String userId, String md5Pwd, WebRequestCallBack callBack) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("sex", sex);
        params.put("birthday", birthday);
        params.put("emotion", emotion);
        params.put("nickName", nickName);
        params.put("sexuality", sexuality);
        params.put("city", city);
        params.put("doing", doing);
        params.put("hasResources", hasResources);
        params.put("needResources", needResources);
        params.put("like", like);
        params.put("hate", hate);
        params.put("userId", userId);
        params.put("md5Pwd", md5Pwd);
        getWebRequest("/CommunityUser.aspx?call=updateMyData", params, callBack);
    }

    public void publishSignature(String userId, String md5Pwd, String signature, WebRequestCallBack callBack) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("userId", userId);
        params.put("md5Pwd", md5Pwd);
        params.put("signature", signature);
        getWebRequest("/CommunityUser.aspx?call=publishSignature", params, callBack);
    }

    public void getNewSignature(String userId, String md5Pwd, WebRequestCallBack callBack) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("userId", userId);
        params.put("md5Pwd", md5Pwd);
        getWebRequest("/CommunityUser.aspx?call=getNewSignature", params, callBack);
    }

    public void addTag(String friendUserId, String tag, String userId, String md5Pwd, WebRequestCallBack callBack) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("friendUserId", friendUserId);
        params.put("tag", tag);
        params.put("userId", userId);
        params.put("md5Pwd", md5Pwd);
        getWebRequest("/CommunityUser.aspx?call=addTag", params, callBack);
    }

    public void publishTopic(String topic, String userId, String md5Pwd, WebRequestCallBack callBack) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("topic", topic);
        params.put("userId", userId);
        params.put("md5Pwd", md5Pwd);
        getWebRequest("/CommunityUser.aspx?call=publishTopic", params, callBack);
    }

    public void userRanking(String page, String size, String userId, String md5Pwd, WebRequestCallBack callBack) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("page", page);
        params.put("size", size);
        params.put("userId", userId);
        params.put("md5Pwd", md5Pwd);
        getWebRequest("/CommunityUser.aspx?call=userRanking", params, callBack);
    }

    public void userReport(String friendUserId, String type, String content, String userId, String md5Pwd, WebRequestCallBack callBack) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("friendUserId", friendUserId);
        params.put("type", type);
        params.put("content", content);
        params.put("userId", userId);
        params.put("md5Pwd", md5Pwd);
        getWebRequest("/CommunityUser.aspx?call=userReport", params, callBack);
    }

    public void addFriend(String friendUserId, String userId, String md5Pwd, WebRequestCallBack callBack) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("friendUserId", friendUserId);
        params.put("userId", userId);
        params.put("md5Pwd", md5Pwd);
        getWebRequest("/Friend.aspx?call=addFriend", params, callBack);
    }

    public void isMyFriend(String friendUserId, String userId, String md5Pwd, WebRequestCallBack callBack) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("friendUserId", friendUserId);
        params.put("userId", userId);
        params.put("md5Pwd", md5Pwd);
        getWebRequest("/Friend.aspx?call=isMyFriend", params, callBack);
    }

    public void getVerificationFriend(String userId, String md5Pwd, WebRequestCallBack callBack) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("userId", userId);
        params.put("md5Pwd", md5Pwd);
        getWebRequest("/Friend.aspx?call=getVerificationFriend", params, callBack);
    }

    public void refusalOrAgreeFriend(String id, String type, String userId, String md5Pwd, WebRequestCallBack callBack) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("id", id);
        params.put("type", type);
        params.put("userId", userId);
        params.put("md5Pwd", md5Pwd);
        getWebRequest("/Friend.aspx?call=refusalOrAgreeFriend", params, callBack);
    }

    public void searchFriend(String search, String userId, String md5Pwd, WebRequestCallBack callBack) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("search", search);
        params.put("userId", userId);
        params.put("md5Pwd", md5Pwd);
        getWebRequest("/Friend.aspx?call=searchFriend", params, callBack);
    }

    public void updateUserRemark(String friendUserId, String remark, String userId, String md5Pwd, WebRequestCallBack callBack) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("friendUserId", friendUserId);
        params.put("remark", remark);
        params.put("userId", userId);
        params.put("md5Pwd", md5Pwd);
        getWebRequest("/Friend.aspx?call=updateUserRemark", params, callBack);
    }

    public void deleteFriend(String friendUserId, String userId, String md5Pwd, WebRequestCallBack callBack) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("friendUserId", friendUserId);
        params.put("userId", userId);
        params.put("md5Pwd", md5Pwd);
        getWebRequest("/Friend.aspx?call=deleteFriend", params, callBack);
    }

    public void addBlacklist(String friendUserId, String userId, String md5Pwd, WebRequestCallBack callBack) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("friendUserId", friendUserId);
        params.put("userId", userId);
        params.put("md5Pwd", md5Pwd);
        getWebRequest("/Friend.aspx?call=addBlacklist", params, callBack);
    }

    public void cancelBlacklist(String friendUserId, String userId, String md5Pwd, WebRequestCallBack callBack) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("friendUserId", friendUserId);
        params.put("userId", userId);
        params.put("md5Pwd", md5Pwd);
        getWebRequest("/Friend.aspx?call=cancelBlacklist", params, callBack);
    }

    public void userInBlacklist(String friendUserId, String userId, String md5Pwd, WebRequestCallBack callBack) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("friendUserId", friendUserId);
        params.put("userId", userId);
        params.put("md5Pwd", md5Pwd);
        getWebRequest("/Friend.aspx?call=userInBlacklist", params, callBack);
    }

    public void getMyBlacklist(String userId, String md5Pwd, WebRequestCallBack callBack) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("userId", userId);
        params.put("md5Pwd", md5Pwd);
        getWebRequest("/Friend.aspx?call=getMyBlacklist", params, callBack);
    }

    public void addCallInfo(String callUser, String callUserNo, String startTime, String endTime, String userId, String md5Pwd, WebRequestCallBack callBack) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("callUser", callUser);
        params.put("callUserNo", callUserNo);
        params.put("startTime", startTime);
        params.put("endTime", endTime);
        params.put("userId", userId);
        params.put("md5Pwd", md5Pwd);
        getWebRequest("/CallInfo.aspx?call=addCallInfo", params, callBack);
    }

    public void getMyCallInfo(String page, String size, String userId, String md5Pwd, WebRequestCallBack callBack) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("page", page);
        params.put("size", size);
        params.put("userId", userId);
        params.put("md5Pwd", md5Pwd);
        getWebRequest("/CallInfo.aspx?call=getMyCallInfo", params, callBack);
    }

    public void deleteMyCallInfo(String id, String userId, String md5Pwd, WebRequestCallBack callBack) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("id", id);
        params.put("userId", userId);
        params.put("md5Pwd", md5Pwd);
        getWebRequest("/CallInfo.aspx?call=deleteMyCallInfo", params, callBack);
    }

    public void clearMyCallInfo(String userId, String md5Pwd, WebRequestCallBack callBack) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("userId", userId);
        params.put("md5Pwd", md5Pwd);
        getWebRequest("/CallInfo.aspx?call=clearMyCallInfo", params, callBack);
    }

    public void joinRandomPhoneQueue(String userId, String md5Pwd, WebRequestCallBack callBack) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("userId", userId);
        params.put("md5Pwd", md5Pwd);
        getWebRequest("/RandomPhone.aspx?call=joinRandomPhoneQueue", params, callBack);
    }

    public void cancelRandomPhoneQueue(String userId, String md5Pwd, WebRequestCallBack callBack) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("userId", userId);
        params.put("md5Pwd", md5Pwd);
        getWebRequest("/RandomPhone.aspx?call=cancelRandomPhoneQueue", params, callBack);
    }

    public void getRandomPhone(String userId, String md5Pwd, String page, String size, String sex, String city, String role, String random, WebRequestCallBack callBack) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("userId", userId);
        params.put("md5Pwd", md5Pwd);
        params.put("page", page);
        params.put("size", size);
        params.put("sex", sex);
        params.put("city", city);
        params.put("role", role);
        params.put("random", random);
        getWebRequest("/RandomPhone.aspx?call=getRandomPhone", params, callBack);
    }

    public void getSearchRandomPhone(String key, String userId, String md5Pwd, WebRequestCallBack callBack) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("key", key);
        params.put("userId", userId);
        params.put("md5Pwd", md5Pwd);
        getWebRequest("/RandomPhone.aspx?call=getSearchRandomPhone", params, callBack);
    }

    public void getAlbums(String friendUserId, String userId, String md5Pwd, WebRequestCallBack callBack) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("friendUserId", friendUserId);
        params.put("userId", userId);
        params.put("md5Pwd", md5Pwd);
        getWebRequest("/Albums.aspx?call=getAlbums", params, callBack);
    }

    public void createAlbums(String name, String mode, String picture, String userId, String md5Pwd, WebRequestCallBack callBack) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("name", name);
        params.put("mode", mode);
        params.put("picture", picture);
        params.put("userId", userId);
        params.put("md5Pwd", md5Pwd);
        getWebRequest("/Albums.aspx?call=createAlbums", params, callBack);
    }

    public void updateAlbums(String name, String mode, String picture, String id, String userId, String md5Pwd, WebRequestCallBack callBack) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("name", name);
        params.put("mode", mode);
        params.put("picture", picture);
        params.put("id", id);
        params.put("userId", userId);
        params.put("md5Pwd", md5Pwd);
        getWebRequest("/Albums.aspx?call=updateAlbums", params, callBack);
    }

    public void deleteAlbums(String id, String userId, String md5Pwd, WebRequestCallBack callBack) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("id", id);
        params.put("userId", userId);
        params.put("md5Pwd", md5Pwd);
        getWebRequest("/Albums.aspx?call=deleteAlbums", params, callBack);
    }

    public void getAlbumsPhoto(String id, String userId, String md5Pwd, WebRequestCallBack callBack) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("id", id);
        params.put("userId", userId);
        params.put("md5Pwd", md5Pwd);
        getWebRequest("/Albums.aspx?call=getAlbumsPhoto", params, callBack);
    }

    public void uploadPhotoItem(String albumsId, String name, String picture, String userId, String md5Pwd, WebRequestCallBack callBack) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("albumsId", albumsId);
        params.put("name", name);
        params.put("picture", picture);
        params.put("userId", userId);
        params.put("md5Pwd", md5Pwd);
        getWebRequest("/Albums.aspx?call=uploadPhotoItem", params, callBack);
    }

    public void deletePhotoItem(String photoIds, String userId, String md5Pwd, WebRequestCallBack callBack) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("photoIds", photoIds);
        params.put("userId", userId);
        params.put("md5Pwd", md5Pwd);
        getWebRequest("/Albums.aspx?call=deletePhotoItem", params, callBack);
    }

    public void getMyPhotoWall(String userId, String md5Pwd, WebRequestCallBack callBack) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("userId", userId);
        params.put("md5Pwd", md5Pwd);
        getWebRequest("/PhotoWall.aspx?call=getMyPhotoWall", params, callBack);
    }

    public void uploadPhotoWall(String name, String picture, String userId, String md5Pwd, WebRequestCallBack callBack) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("name", name);
        params.put("picture", picture);
        params.put("userId", userId);
        params.put("md5Pwd", md5Pwd);
        getWebRequest("/PhotoWall.aspx?call=uploadPhotoWall", params, callBack);
    }

    public void deleteMyPhotoWall(String photoIds, String userId, String md5Pwd, WebRequestCallBack callBack) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("photoIds", photoIds);
        params.put("userId", userId);
        params.put("md5Pwd", md5Pwd);
        getWebRequest("/PhotoWall.aspx?call=deleteMyPhotoWall", params, callBack);
    }

    public void getAllPhotoWallData(String page, String size, String userId, String md5Pwd, WebRequestCallBack callBack) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("page", page);
        params.put("size", size);
        params.put("userId", userId);
        params.put("md5Pwd", md5Pwd);
        getWebRequest("/PhotoWall.aspx?call=getAllPhotoWallData", params, callBack);
    }

    public void deleteMood(String userId, String md5Pwd, String mid, WebRequestCallBack callBack) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("userId", userId);
        params.put("md5Pwd", md5Pwd);
        params.put("mid", mid);
        getWebRequest("/Mood.aspx?call=deleteMood", params, callBack);
    }

    public void getMyFriendDynamic(String page, String size, String userId, String md5Pwd, WebRequestCallBack callBack) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("page", page);
        params.put("size", size);
        params.put("userId", userId);
        params.put("md5Pwd", md5Pwd);
        getWebRequest("/Mood.aspx?call=getMyFriendDynamic", params, callBack);
    }

    private void request(final String pathWithQuery, final String form, final NewWebAPIRequestCallback callBack) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    final String result = Web.post("http://" + Web.host + pathWithQuery, form);
                    deliver(callBack, new Runnable() {
                        @Override
                        public void run() {
                            callBack.success(result);
                        }
                    });
                } catch (final SocketTimeoutException e) {
                    deliver(callBack, new Runnable() {
                        @Override
                        public void run() {
                            callBack.timeout();
                        }
                    });
                } catch (final IOException e) {
                    deliver(callBack, new Runnable() {
                        @Override
                        public void run() {
                            callBack.fail(e);
                        }
                    });
                }
            }
        });
    }

    /** 在主线程依次回调结果与 requestEnd() */
    private void deliver(final NewWebAPIRequestCallback callBack, final Runnable result) {
        if (callBack == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    result.run();
                } finally {
                    callBack.requestEnd();
                }
            }
        });
    }

    private static String encode(Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        if (params == null) {
            return "";
        }
        try {
            for (Map.Entry<String, String> e : params.entrySet()) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=');
                if (e.getValue() != null) {
                    sb.append(URLEncoder.encode(e.getValue(), "UTF-8"));
                }
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return sb.toString();
    }
}
