/*
 * Sends every server call as a form-encoded POST on a shared pool of daemon threads and hands the
 * outcome back on the main looper. Named methods pass their arguments as alternating field names
 * and values to postForm. postForm builds a map and goes through getWebRequest to request, which
 * runs Web.post off the main thread and picks success, timeout or fail. deliver then posts that
 * result to the main thread, followed by requestEnd. The class is a lazily created singleton, so
 * all callers share one executor, and because each request runs on its own pooled thread, replies
 * may arrive in any order.
 */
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

    /**
     * Set on the first getNewInstance call and never replaced afterwards.
     */
    private static NewWebAPI instance;

    /**
     * A cached pool makes a new thread when none is idle and reuses idle ones, so concurrent
     * requests run side by side with no queue or upper limit.
     */
    private final ExecutorService executor = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "NewWebAPI");
            // Daemon, so a request still in flight does not keep the JVM alive when it exits.
            t.setDaemon(true);
            return t;
        }
    });

    /**
     * Private, so getNewInstance is the only way to obtain an instance.
     */
    private NewWebAPI() {
    }

    /**
     * Returns the same object on every call after the first; synchronized so that two threads
     * racing on the first call cannot each build their own instance.
     */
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
        // params become the request body. An entry whose value is null is still sent, with an
        // empty value; for example {"tag": null} encodes as "tag=".
        request(pathWithQuery, encode(params), callBack);
    }

    /**
     * 请求 pathWithQuery，参数都在其查询串中。
     */
    public void getWebRequest(String pathWithQuery, WebRequestCallBack callBack) {
        // Sends an empty body. The path, including its query string, is appended to the host
        // exactly as given with no encoding, so any special characters in it must already be
        // encoded.
        request(pathWithQuery, "", callBack);
    }

    /**
     * 请求 pathWithQuery，参数都在其查询串中。
     */
    public void getWebRequest(String pathWithQuery, NewWebAPIRequestCallback callBack) {
        // Accepts the wider callback type; WebRequestCallBack instances are also passed to
        // request, so they must be assignable to NewWebAPIRequestCallback.
        request(pathWithQuery, "", callBack);
    }

    public void doLogin(String userId, String md5Pwd, String latitude, String longitude, String province, String city, String thirdLoginId, String thirdLoginType, WebRequestCallBack callBack) {
        // Location and third-party fields may be null; each is then sent as an empty value, for
        // example a null thirdLoginId gives "thirdLoginId=" in the body.
        postForm("/CommunityUser.aspx?call=doLogin", callBack,
                "userId", userId, "md5Pwd", md5Pwd, "latitude", latitude, "longitude", longitude, "province", province,
                "city", city, "thirdLoginId", thirdLoginId, "thirdLoginType", thirdLoginType);
    }

    public void getUserInfoDataByUserId(String friendUserId, String userId, String md5Pwd, WebRequestCallBack callBack) {
        // friendUserId names the user being looked up, while userId and md5Pwd identify the
        // caller; all three are Strings, so the compiler cannot catch them being passed in the
        // wrong order.
        postForm("/CommunityUser.aspx?call=getUserInfoDataByUserId", callBack,
                "friendUserId", friendUserId, "userId", userId, "md5Pwd", md5Pwd);
    }

    public void getUserDataByVoipAccount(String voipAccount, String userId, String md5Pwd, WebRequestCallBack callBack) {
        postForm("/CommunityUser.aspx?call=getUserDataByVoipAccount", callBack,
                "voipAccount", voipAccount, "userId", userId, "md5Pwd", md5Pwd);
    }

    public void getUserInfoDataByUserTag(String tag, String userId, String md5Pwd, WebRequestCallBack callBack) {
        postForm("/CommunityUser.aspx?call=getUserInfoDataByUserTag", callBack, "tag", tag, "userId", userId, "md5Pwd", md5Pwd);
    }

    public void getYunTongXunInfo(String userId, String md5Pwd, WebRequestCallBack callBack) {
        postForm("/CommunityUser.aspx?call=getYunTongXunInfo", callBack, "userId", userId, "md5Pwd", md5Pwd);
    }

    public void forgetTradePassword(String userId, String md5Pwd, String phone, String code, WebRequestCallBack callBack) {
        // Here userId and md5Pwd come first, unlike most methods in this class, which take them
        // last.
        postForm("/CommunityUser.aspx?call=forgetTradePassword", callBack, "userId", userId, "md5Pwd", md5Pwd, "phone", phone, "code", code);
    }

    public void updateMyData(String sex, String birthday, String emotion, String nickName, String sexuality, String city, String doing, String hasResources, String needResources, String like, String hate, String userId, String md5Pwd, WebRequestCallBack callBack) {
        // The body lists these thirteen fields in HashMap iteration order, not in the order
        // written here.
        postForm("/CommunityUser.aspx?call=updateMyData", callBack,
                "sex", sex, "birthday", birthday, "emotion", emotion, "nickName", nickName, "sexuality", sexuality,
                "city", city, "doing", doing, "hasResources", hasResources, "needResources", needResources,
                "like", like, "hate", hate, "userId", userId, "md5Pwd", md5Pwd);
    }

    public void publishSignature(String userId, String md5Pwd, String signature, WebRequestCallBack callBack) {
        postForm("/CommunityUser.aspx?call=publishSignature", callBack,
                "userId", userId, "md5Pwd", md5Pwd, "signature", signature);
    }

    public void getNewSignature(String userId, String md5Pwd, WebRequestCallBack callBack) {
        postForm("/CommunityUser.aspx?call=getNewSignature", callBack, "userId", userId, "md5Pwd", md5Pwd);
    }

    public void addTag(String friendUserId, String tag, String userId, String md5Pwd, WebRequestCallBack callBack) {
        postForm("/CommunityUser.aspx?call=addTag", callBack,
                "friendUserId", friendUserId, "tag", tag, "userId", userId, "md5Pwd", md5Pwd);
    }

    public void publishTopic(String topic, String userId, String md5Pwd, WebRequestCallBack callBack) {
        postForm("/CommunityUser.aspx?call=publishTopic", callBack, "topic", topic, "userId", userId, "md5Pwd", md5Pwd);
    }

    public void userRanking(String page, String size, String userId, String md5Pwd, WebRequestCallBack callBack) {
        // page and size are sent unchanged as text; nothing here checks their range, so for
        // example page "0" or a negative size reaches the server as written.
        postForm("/CommunityUser.aspx?call=userRanking", callBack,
                "page", page, "size", size, "userId", userId, "md5Pwd", md5Pwd);
    }

    public void userReport(String friendUserId, String type, String content, String userId, String md5Pwd, WebRequestCallBack callBack) {
        postForm("/CommunityUser.aspx?call=userReport", callBack,
                "friendUserId", friendUserId, "type", type, "content", content, "userId", userId, "md5Pwd", md5Pwd);
    }

    public void addFriend(String friendUserId, String userId, String md5Pwd, WebRequestCallBack callBack) {
        postForm("/Friend.aspx?call=addFriend", callBack, "friendUserId", friendUserId, "userId", userId, "md5Pwd", md5Pwd);
    }

    public void isMyFriend(String friendUserId, String userId, String md5Pwd, WebRequestCallBack callBack) {
        postForm("/Friend.aspx?call=isMyFriend", callBack, "friendUserId", friendUserId, "userId", userId, "md5Pwd", md5Pwd);
    }

    public void getVerificationFriend(String userId, String md5Pwd, WebRequestCallBack callBack) {
        postForm("/Friend.aspx?call=getVerificationFriend", callBack, "userId", userId, "md5Pwd", md5Pwd);
    }

    public void refusalOrAgreeFriend(String id, String type, String userId, String md5Pwd, WebRequestCallBack callBack) {
        postForm("/Friend.aspx?call=refusalOrAgreeFriend", callBack, "id", id, "type", type, "userId", userId, "md5Pwd", md5Pwd);
    }

    public void searchFriend(String search, String userId, String md5Pwd, WebRequestCallBack callBack) {
        postForm("/Friend.aspx?call=searchFriend", callBack, "search", search, "userId", userId, "md5Pwd", md5Pwd);
    }

    public void updateUserRemark(String friendUserId, String remark, String userId, String md5Pwd, WebRequestCallBack callBack) {
        postForm("/Friend.aspx?call=updateUserRemark", callBack,
                "friendUserId", friendUserId, "remark", remark, "userId", userId, "md5Pwd", md5Pwd);
    }

    public void deleteFriend(String friendUserId, String userId, String md5Pwd, WebRequestCallBack callBack) {
        postForm("/Friend.aspx?call=deleteFriend", callBack, "friendUserId", friendUserId, "userId", userId, "md5Pwd", md5Pwd);
    }

    public void addBlacklist(String friendUserId, String userId, String md5Pwd, WebRequestCallBack callBack) {
        postForm("/Friend.aspx?call=addBlacklist", callBack, "friendUserId", friendUserId, "userId", userId, "md5Pwd", md5Pwd);
    }

    public void cancelBlacklist(String friendUserId, String userId, String md5Pwd, WebRequestCallBack callBack) {
        postForm("/Friend.aspx?call=cancelBlacklist", callBack, "friendUserId", friendUserId, "userId", userId, "md5Pwd", md5Pwd);
    }

    public void userInBlacklist(String friendUserId, String userId, String md5Pwd, WebRequestCallBack callBack) {
        postForm("/Friend.aspx?call=userInBlacklist", callBack, "friendUserId", friendUserId, "userId", userId, "md5Pwd", md5Pwd);
    }

    public void getMyBlacklist(String userId, String md5Pwd, WebRequestCallBack callBack) {
        postForm("/Friend.aspx?call=getMyBlacklist", callBack, "userId", userId, "md5Pwd", md5Pwd);
    }

    public void addCallInfo(String callUser, String callUserNo, String startTime, String endTime, String userId, String md5Pwd, WebRequestCallBack callBack) {
        // startTime and endTime are sent as the caller formatted them; nothing here parses or
        // orders them.
        postForm("/CallInfo.aspx?call=addCallInfo", callBack,
                "callUser", callUser, "callUserNo", callUserNo, "startTime", startTime, "endTime", endTime,
                "userId", userId, "md5Pwd", md5Pwd);
    }

    public void getMyCallInfo(String page, String size, String userId, String md5Pwd, WebRequestCallBack callBack) {
        postForm("/CallInfo.aspx?call=getMyCallInfo", callBack, "page", page, "size", size, "userId", userId, "md5Pwd", md5Pwd);
    }

    public void deleteMyCallInfo(String id, String userId, String md5Pwd, WebRequestCallBack callBack) {
        postForm("/CallInfo.aspx?call=deleteMyCallInfo", callBack, "id", id, "userId", userId, "md5Pwd", md5Pwd);
    }

    public void clearMyCallInfo(String userId, String md5Pwd, WebRequestCallBack callBack) {
        postForm("/CallInfo.aspx?call=clearMyCallInfo", callBack, "userId", userId, "md5Pwd", md5Pwd);
    }

    public void joinRandomPhoneQueue(String userId, String md5Pwd, WebRequestCallBack callBack) {
        postForm("/RandomPhone.aspx?call=joinRandomPhoneQueue", callBack, "userId", userId, "md5Pwd", md5Pwd);
    }

    public void cancelRandomPhoneQueue(String userId, String md5Pwd, WebRequestCallBack callBack) {
        postForm("/RandomPhone.aspx?call=cancelRandomPhoneQueue", callBack, "userId", userId, "md5Pwd", md5Pwd);
    }

    public void getRandomPhone(String userId, String md5Pwd, String page, String size, String sex, String city, String role, String random, WebRequestCallBack callBack) {
        // Credentials come first here and paging follows, the reverse of the order in userRanking
        // and getMyCallInfo.
        postForm("/RandomPhone.aspx?call=getRandomPhone", callBack,
                "userId", userId, "md5Pwd", md5Pwd, "page", page, "size", size, "sex", sex, "city", city, "role", role,
                "random", random);
    }

    public void getSearchRandomPhone(String key, String userId, String md5Pwd, WebRequestCallBack callBack) {
        postForm("/RandomPhone.aspx?call=getSearchRandomPhone", callBack, "key", key, "userId", userId, "md5Pwd", md5Pwd);
    }

    public void getAlbums(String friendUserId, String userId, String md5Pwd, WebRequestCallBack callBack) {
        postForm("/Albums.aspx?call=getAlbums", callBack, "friendUserId", friendUserId, "userId", userId, "md5Pwd", md5Pwd);
    }

    public void createAlbums(String name, String mode, String picture, String userId, String md5Pwd, WebRequestCallBack callBack) {
        postForm("/Albums.aspx?call=createAlbums", callBack,
                "name", name, "mode", mode, "picture", picture, "userId", userId, "md5Pwd", md5Pwd);
    }

    public void updateAlbums(String name, String mode, String picture, String id, String userId, String md5Pwd, WebRequestCallBack callBack) {
        postForm("/Albums.aspx?call=updateAlbums", callBack,
                "name", name, "mode", mode, "picture", picture, "id", id, "userId", userId, "md5Pwd", md5Pwd);
    }

    public void deleteAlbums(String id, String userId, String md5Pwd, WebRequestCallBack callBack) {
        postForm("/Albums.aspx?call=deleteAlbums", callBack, "id", id, "userId", userId, "md5Pwd", md5Pwd);
    }

    public void getAlbumsPhoto(String id, String userId, String md5Pwd, WebRequestCallBack callBack) {
        postForm("/Albums.aspx?call=getAlbumsPhoto", callBack, "id", id, "userId", userId, "md5Pwd", md5Pwd);
    }

    public void uploadPhotoItem(String albumsId, String name, String picture, String userId, String md5Pwd, WebRequestCallBack callBack) {
        postForm("/Albums.aspx?call=uploadPhotoItem", callBack,
                "albumsId", albumsId, "name", name, "picture", picture, "userId", userId, "md5Pwd", md5Pwd);
    }

    public void deletePhotoItem(String photoIds, String userId, String md5Pwd, WebRequestCallBack callBack) {
        // photoIds goes as one field, so several ids must already be joined into a single String
        // by the caller.
        postForm("/Albums.aspx?call=deletePhotoItem", callBack, "photoIds", photoIds, "userId", userId, "md5Pwd", md5Pwd);
    }

    public void getMyPhotoWall(String userId, String md5Pwd, WebRequestCallBack callBack) {
        postForm("/PhotoWall.aspx?call=getMyPhotoWall", callBack, "userId", userId, "md5Pwd", md5Pwd);
    }

    public void uploadPhotoWall(String name, String picture, String userId, String md5Pwd, WebRequestCallBack callBack) {
        postForm("/PhotoWall.aspx?call=uploadPhotoWall", callBack,
                "name", name, "picture", picture, "userId", userId, "md5Pwd", md5Pwd);
    }

    public void deleteMyPhotoWall(String photoIds, String userId, String md5Pwd, WebRequestCallBack callBack) {
        postForm("/PhotoWall.aspx?call=deleteMyPhotoWall", callBack, "photoIds", photoIds, "userId", userId, "md5Pwd", md5Pwd);
    }

    public void getAllPhotoWallData(String page, String size, String userId, String md5Pwd, WebRequestCallBack callBack) {
        postForm("/PhotoWall.aspx?call=getAllPhotoWallData", callBack,
                "page", page, "size", size, "userId", userId, "md5Pwd", md5Pwd);
    }

    public void deleteMood(String userId, String md5Pwd, String mid, WebRequestCallBack callBack) {
        // mid comes after the credentials in this signature, whereas deleteAlbums and
        // deleteMyCallInfo take their id first.
        postForm("/Mood.aspx?call=deleteMood", callBack, "userId", userId, "md5Pwd", md5Pwd, "mid", mid);
    }

    public void getMyFriendDynamic(String page, String size, String userId, String md5Pwd, WebRequestCallBack callBack) {
        postForm("/Mood.aspx?call=getMyFriendDynamic", callBack, "page", page, "size", size, "userId", userId, "md5Pwd", md5Pwd);
    }

    /**
     * 具名方法共用：namesAndValues 为成对的字段名和值，作为表单请求 pathWithQuery。
     */
    private void postForm(String pathWithQuery, WebRequestCallBack callBack, String... namesAndValues) {
        // A fresh map on each call, so concurrent requests never share parameters; if a name is
        // repeated, only its last value is kept.
        Map<String, String> params = new HashMap<String, String>();
        // Stops at the last complete pair, so with an odd count the trailing name is dropped; for
        // example five strings give two fields.
        for (int i = 0; i + 1 < namesAndValues.length; i += 2) {
            params.put(namesAndValues[i], namesAndValues[i + 1]);
        }
        // Goes through the public overload so that named and generic requests are encoded and sent
        // the same way.
        getWebRequest(pathWithQuery, params, callBack);
    }

    private void request(final String pathWithQuery, final String form, final NewWebAPIRequestCallback callBack) {
        // Runs on a pool thread because Android does not allow network I/O on the main thread.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // Only IOException and its subclasses are caught, so a runtime exception from
                // Web.post ends the task with no callback at all, and requestEnd is not called.
                try {
                    // Web.host is read when the task runs, not when the call is made, so changing
                    // the host before then also affects requests already queued.
                    final String result = Web.post("http://" + Web.host + pathWithQuery, form);
                    deliver(callBack, new Runnable() {
                        @Override
                        public void run() {
                            callBack.success(result);
                        }
                    });
                } catch (final SocketTimeoutException e) {
                    // This catch sits before the IOException one because SocketTimeoutException is
                    // a subclass of it; in the reverse order it would be unreachable and would not
                    // compile.
                    deliver(callBack, new Runnable() {
                        @Override
                        public void run() {
                            callBack.timeout();
                        }
                    });
                } catch (final IOException e) {
                    // Any other I/O failure; e is final so that the runnable posted to the main
                    // thread can capture it.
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
        // With a null callback the request still runs, but nothing is posted back.
        if (callBack == null) {
            return;
        }
        // A Handler built with the main looper named explicitly can be created on the pool thread
        // and still runs the result on the main thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    result.run();
                } finally {
                    // finally makes requestEnd run even if the result callback throws, so work
                    // placed in requestEnd still happens; the exception then propagates on the
                    // main thread.
                    callBack.requestEnd();
                }
            }
        });
    }

    private static String encode(Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        // Null params give an empty body, the same as the overloads that carry everything in the
        // query string.
        if (params == null) {
            return "";
        }
        try {
            for (Map.Entry<String, String> e : params.entrySet()) {
                // Puts '&' only between entries, in the map's iteration order; for example a=1 and
                // b="x y" give "a=1&b=x+y" or "b=x+y&a=1", since URLEncoder turns a space into
                // '+'.
                if (sb.length() > 0) {
                    sb.append('&');
                }
                // Keys must be non-null because URLEncoder.encode does not accept null; null
                // values are handled by the check below.
                sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=');
                if (e.getValue() != null) {
                    sb.append(URLEncoder.encode(e.getValue(), "UTF-8"));
                }
            }
        } catch (UnsupportedEncodingException e) {
            // Java platforms are required to support UTF-8, so this branch is not expected to run;
            // it is rethrown unchecked so that callers need no throws clause.
            throw new IllegalStateException(e);
        }
        return sb.toString();
    }
}
