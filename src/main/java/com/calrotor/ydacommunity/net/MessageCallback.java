/*
 * Receives one JSON message handed over by whichever component accepts it.
 */
package com.calrotor.ydacommunity.net;

import org.json.JSONObject;

public interface MessageCallback {
	public void onAcceptMessage(JSONObject message);
}
