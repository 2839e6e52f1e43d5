/*
 * A plain holder for one photo's album and picture details; all six fields are public Strings that
 * start as null.
 */
package com.calrotor.ydacommunity.model;

public class LatestPhoto {
	public String albumsName;
	public String createTime;
	public String picture;
	public String photoName;
	public String albumsId;
	public String id;
}
