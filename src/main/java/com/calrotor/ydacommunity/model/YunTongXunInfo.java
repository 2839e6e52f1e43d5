/*
 * Holds a cloud-messaging credentials reply as a plain serializable bean. code and message
 * describe the outcome, and the other four fields carry the sub-account sid, its token and the
 * VoIP login pair. Every field is a String that stays null when the reply omits it, so the code
 * check is best written as "200".equals(getCode()), which is also false for a null code.
 */
package com.calrotor.ydacommunity.model;

import java.io.Serializable;

/**
 * 云通讯账号信息（getYunTongXunInfo 的回复），code 为 "200" 时其余字段有效。
 */
public class YunTongXunInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String code;
    private String message;
    private String subAccountSid;
    private String subToken;
    private String voipAccount;
    private String voipPwd;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getSubAccountSid() {
        return subAccountSid;
    }

    public void setSubAccountSid(String subAccountSid) {
        this.subAccountSid = subAccountSid;
    }

    public String getSubToken() {
        return subToken;
    }

    public void setSubToken(String subToken) {
        this.subToken = subToken;
    }

    public String getVoipAccount() {
        return voipAccount;
    }

    public void setVoipAccount(String voipAccount) {
        this.voipAccount = voipAccount;
    }

    public String getVoipPwd() {
        return voipPwd;
    }

    public void setVoipPwd(String voipPwd) {
        this.voipPwd = voipPwd;
    }
}
