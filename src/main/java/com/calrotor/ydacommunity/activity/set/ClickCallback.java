/*
 * Callback that hands a chosen Zone to its listener. It is package-private, so only this settings
 * package can use it.
 */
package com.calrotor.ydacommunity.activity.set;

import com.calrotor.ydacommunity.model.Zone;

interface ClickCallback {
	void onClick(Zone zone);
}
