package com.calrotor.ydacommunity.view.ccp_phone;

/**
 * 容联云通讯子账号与VoIP账号，登录后由服务器下发（WebUtil.initCCP）
 */
public class CCPConfig {
    public static String Sub_Account;
    public static String Sub_Token;
    public static String VoIP_ID;
    public static String VoIP_PWD;
}
