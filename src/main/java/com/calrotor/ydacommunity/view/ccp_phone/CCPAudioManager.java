package com.calrotor.ydacommunity.view.ccp_phone;

import android.content.Context;
import android.media.AudioManager;

/**
 * 语音播放时切换扬声器与听筒
 */
public class CCPAudioManager {

    private static CCPAudioManager instance;

    public static synchronized CCPAudioManager getInstance() {
        if (instance == null) {
            instance = new CCPAudioManager();
        }
        return instance;
    }

    public void switchSpeakerEarpiece(Context context, boolean earpiece) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        audioManager.setSpeakerphoneOn(!earpiece);
        audioManager.setMode(earpiece ? AudioManager.MODE_IN_COMMUNICATION : AudioManager.MODE_NORMAL);
    }
}
