/* Stand-in for the Yuntongxun ECSDK's ECGroupManager (the SDK is not served by any registry): the logged-in
   account's groups on the stand-in IM server - list them and join one. Results go to the listeners on the
   main Looper with error 200, or the server's code (590010: no such group, 590017: already a member), or
   171139 when the server cannot be reached. */
package com.yuntongxun.ecsdk;

import com.yuntongxun.ecsdk.im.ECGroup;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ECGroupManager {

    /** Which of the account's groups to list. */
    public enum Target {
        ALL
    }

    public interface OnQueryOwnGroupsListener {
        void onQueryOwnGroupsComplete(ECError error, List<ECGroup> groups);
    }

    public interface OnJoinGroupListener {
        void onJoinGroupComplete(ECError error, String groupId);
    }

    ECGroupManager() {
    }

    /** Lists the groups the logged-in account is a member of (an empty list on failure). */
    public void queryOwnGroups(Target target, final OnQueryOwnGroupsListener listener) {
        final String account = ECDevice.account();
        ImClient.bg(new Runnable() {
            @Override
            public void run() {
                final List<ECGroup> groups = new ArrayList<ECGroup>();
                ECError error;
                if (account == null) {
                    error = new ECError(ImClient.ERR_PARAM, "not logged in");
                } else {
                    try {
                        JSONObject r = ImClient.getJson("/im/group/mine", ImClient.form("account", account));
                        int code = ImClient.code(r);
                        JSONArray list = r.optJSONArray("list");
                        if (code == ImClient.OK && list != null) {
                            for (int i = 0; i < list.length(); i++) {
                                JSONObject g = list.optJSONObject(i);
                                if (g != null) {
                                    groups.add(new ECGroup(ECMessage.str(g, "groupId"), ECMessage.str(g, "name"),
                                            ECMessage.str(g, "owner")));
                                }
                            }
                        }
                        error = new ECError(code, r.optString("message"));
                    } catch (IOException e) {
                        error = new ECError(ImClient.ERR_NETWORK, String.valueOf(e));
                    }
                }
                final ECError result = error;
                ImClient.ui(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onQueryOwnGroupsComplete(result, groups);
                        }
                    }
                });
            }
        });
    }

    /** Joins the logged-in account to the group; declare is the applicant's note (not kept). */
    public void joinGroup(final String groupId, String declare, final OnJoinGroupListener listener) {
        final String account = ECDevice.account();
        ImClient.bg(new Runnable() {
            @Override
            public void run() {
                ECError error;
                if (account == null) {
                    error = new ECError(ImClient.ERR_PARAM, "not logged in");
                } else {
                    try {
                        JSONObject r = ImClient.post("/im/group/join",
                                ImClient.form("groupId", groupId == null ? "" : groupId, "account", account));
                        error = new ECError(ImClient.code(r), r.optString("message"));
                    } catch (IOException e) {
                        error = new ECError(ImClient.ERR_NETWORK, String.valueOf(e));
                    }
                }
                final ECError result = error;
                ImClient.ui(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onJoinGroupComplete(result, groupId);
                        }
                    }
                });
            }
        });
    }
}
