/*
 * Static network calls for topic posts: toggling a like on a post and fetching one page of posts
 * for a topic. Both send the current user's id through NewWebAPI and report through a callback
 * when the response arrives. A response counts as success only when it is non-null JSON with code
 * 200; anything else shows a retry toast and reports a failure.
 */
package com.calrotor.ydacommunity.TopicPackAge;

import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.calrotor.ydacommunity.model.UserData;
import com.calrotor.ydacommunity.model.UserMessageBoard;
import com.calrotor.ydacommunity.net.NewWebAPI;
import com.calrotor.ydacommunity.net.WebRequestCallBack;
import com.calrotor.ydacommunity.util.Util;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ReplyNetData {

//  点赞
    public static void praiseClick(UserMessageBoard umb, final TopicAdapterVM.callBack call) {
        Map<String, String> map = new HashMap<>();
        map.put("userId",  UserData.getUser().getUserId());
        map.put("md5Pwd",  UserData.getUser().getMd5Pwd());
        map.put("mid",  umb.getId());
        NewWebAPI.getNewInstance().getWebRequest("/Mood.aspx?call=moodPraise", map,
                new WebRequestCallBack() {
            @Override
            public void success(Object result) {
                super.success(result);
                // Runs before the result is checked, so the caller's button is re-enabled on
                // success and failure alike.
                call.loadcomplete();
                if (Util.isNull(result)) {
                    Util.show("网络异常，请重试!");
                    call.loadFailure(String.valueOf(result));
                } else {
                    JSONObject json = JSON.parseObject(result
                            .toString());
                    if (200 != json
                            .getIntValue("code")) {
                        Util.show("网络异常，请重试!");
                        call.loadFailure(json.getString("message"));
                    } else {
                        String str =  json.getString("message");
                        Log.e("返回信息","json"+result.toString());
                        call.loadSuccess(str);

                    }
                }
            }

        });
    }


//    获取评论网络数据
    public static void getNetData(final int page, String tpyeid, final BaseLoadListener<UserMessageBoard> beanBaseLoadListener) {
        // Asks for ten posts on the given page of topic tpyeid, with containsTop set to "1"; the
        // reply's list field is parsed into UserMessageBoard objects.
        Map<String, String> map = new HashMap<>();
        map.put("page", page + "");
        map.put("size", "10");
        map.put("userId", UserData.getUser().getUserId());
        map.put("containsTop", "1");
        map.put("typeId", tpyeid);
        //        获取用户所有的心情信息
        NewWebAPI.getNewInstance().getWebRequest("/Mood.aspx?call=getAllUserMood",
                map, new WebRequestCallBack() {
                    @Override
                    public void success(Object result) {
                        super.success(result);
                        // Any other outcome than code 200 shows a toast and reports a failure, and
                        // loadComplete then stops the list's loading indicators.
                        if (Util.isNull(result)) {
                            Util.show("网络异常，请重试！");
                            beanBaseLoadListener.loadFailure(String.valueOf(result));
                            beanBaseLoadListener.loadComplete();
                        } else {
                            JSONObject json = JSON
                                    .parseObject(result.toString());
                            if (200 != json
                                    .getIntValue("code")) {
                                Util.show("网络异常，请重试！");
                                beanBaseLoadListener.loadFailure(json.getString("message"));
                                beanBaseLoadListener.loadComplete();
                            } else {
                                String arrlist = json.getString("list");
                                List<UserMessageBoard> list = null;
                                list = JSON.parseArray(arrlist, UserMessageBoard.class);
                                // The requested page is passed back unchanged so TopicDetailsVM
                                // can replace rows for page 1 and append for any later page.
                                beanBaseLoadListener.loadSuccess(page, list);
                                beanBaseLoadListener.loadComplete();
                            }
                        }
                    }
                });
    }



}
