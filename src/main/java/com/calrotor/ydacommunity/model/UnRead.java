/*
 * A serializable record for one community notice. It holds the comment, praise and mood fields as
 * public Strings; only nickName and userRemark start as empty strings, and all the others start as
 * null.
 */
package com.calrotor.ydacommunity.model;

import java.io.Serializable;

/**
 * 社区未读
 * @ClassName: UnRead
 */
public class UnRead implements Serializable {
	
	public String id;
	public String mid;
	public String name;
	public String face;
	public String type;
	public String commentUserId;
	public String commentMessage;
	public String commentCreateTime;
	public String praiseUserId;
	public String praiseCreateTime;
	public String isPraise;
	public String moodMessage;
	public String moodFiles;
	public String nickName = "";
	public String userRemark = "";
}
