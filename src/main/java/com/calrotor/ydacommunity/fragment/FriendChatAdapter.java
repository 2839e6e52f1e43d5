/*
 * Base adapter for chat message rows that keeps a map from voip id to NearbyInfo, so rows can look
 * up a sender's profile and face. Setting the map calls updateUI to refresh the rows. Both lookups
 * return null when no map has been set or the id is not in it.
 */
package com.calrotor.ydacommunity.fragment;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.lidroid.xutils.BitmapUtils;
import com.calrotor.ydacommunity.adapter.BaseMallAdapter;
import com.calrotor.ydacommunity.model.IMChatMessageDetail;
import com.calrotor.ydacommunity.model.NearbyInfo;

import java.util.List;
import java.util.Map;

class FriendChatAdapter extends BaseMallAdapter<IMChatMessageDetail> {

    /**
     * Stays null until setUserFaces is called, and the lookups check for that.
     */
    protected Map<String, NearbyInfo> userFaces = null;

    protected BitmapUtils bmUtils;

    public FriendChatAdapter(int itemId, Context context, List<IMChatMessageDetail> list) {
        super(itemId, context, list);
        // One BitmapUtils is built per adapter from the given context.
        bmUtils = new BitmapUtils(context);
    }

    /**
     * Replaces the map with the caller's map rather than a copy, then refreshes through the base
     * class's updateUI.
     */
    public void setUserFaces(Map<String, NearbyInfo> userFaces) {
        this.userFaces = userFaces;
        updateUI();
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent, IMChatMessageDetail t) {

        return null;
    }

    public NearbyInfo getNearbyInfo(String voipId) {
        NearbyInfo userData = null;
        if (userFaces != null) {
            userData = userFaces.get(voipId);
        }
        return userData;
    }

    /**
     * Returns null if there is no map, the id is missing, or the profile's face itself is null.
     */
    public String getUserFaces(String voipId) {
        String faces = null;
        if (userFaces != null) {
            NearbyInfo user = userFaces.get(voipId);
            if (user != null)
                faces = user.getUserFace();
        }
        return faces;
    }

}
