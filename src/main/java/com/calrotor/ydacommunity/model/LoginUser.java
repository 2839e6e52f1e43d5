/*
 * A login record whose userNo is marked as the xUtils primary key; the other fields are open
 * public fields.
 */
package com.calrotor.ydacommunity.model;

import com.lidroid.xutils.db.annotation.Id;

public class LoginUser {
	
	@Id
	public String userNo;
	public String pwd;
	public String userId = "";
	public String userFace;
	public String sessionId;
	public String time;

}
