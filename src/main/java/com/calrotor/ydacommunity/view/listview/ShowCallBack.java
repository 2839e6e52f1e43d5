/*
 * Declares five integer tag constants and one callback, queryByTag, that receives one of these
 * tags.
 */
package com.calrotor.ydacommunity.view.listview;

public interface ShowCallBack {
	public int TAG_ZHUANFA=0;
	public int TAG_ZAN=1;
	public int TAG_PINGLUN=2;
	public int TAG_TEXT=3;
	public int TAG_HUIFU=4;
	public void queryByTag(int tag);
}
