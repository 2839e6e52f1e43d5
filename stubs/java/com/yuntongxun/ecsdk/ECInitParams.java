/* Stand-in for the Yuntongxun ECSDK's ECInitParams (the SDK is not served by any registry): the login
   parameters - the voip account (userid) that ECDevice.login connects with to the IM server, its password,
   the app key and token, the auth type and the login mode. */
package com.yuntongxun.ecsdk;

import java.util.HashMap;

public class ECInitParams {

    public enum LoginMode {
        AUTO, FORCE_LOGIN
    }

    public enum LoginAuthType {
        NORMAL_AUTH
    }

    private final HashMap<String, Object> params = new HashMap<String, Object>();

    private ECInitParams() {
    }

    public static ECInitParams createParams() {
        return new ECInitParams();
    }

    /** Clears every parameter set so far. */
    public void reset() {
        params.clear();
    }

    /** The parameters set, by name (userid, pwd, appKey, token, authType, mode). */
    public HashMap<String, Object> getInitParams() {
        return params;
    }

    public void setUserid(String userid) {
        params.put("userid", userid);
    }

    public void setPwd(String pwd) {
        params.put("pwd", pwd);
    }

    public void setAppKey(String appKey) {
        params.put("appKey", appKey);
    }

    public void setToken(String token) {
        params.put("token", token);
    }

    public void setAuthType(LoginAuthType authType) {
        params.put("authType", authType);
    }

    public void setMode(LoginMode mode) {
        params.put("mode", mode);
    }

    String get(String name) {
        Object v = params.get(name);
        return v == null ? null : String.valueOf(v);
    }
}
