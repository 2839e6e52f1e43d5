/* Stand-in for the Yuntongxun ECSDK's ECVoIPSetupManager (the SDK is not served by any registry): call audio
   settings. Audio is a device the stand-in does not rebuild, so mute and loudspeaker are kept as states. */
package com.yuntongxun.ecsdk;

public class ECVoIPSetupManager {

    private volatile boolean mute;
    private volatile boolean loudSpeaker;

    ECVoIPSetupManager() {
    }

    public void setMute(boolean mute) {
        this.mute = mute;
    }

    public boolean getMuteStatus() {
        return mute;
    }

    public void enableLoudSpeaker(boolean enable) {
        this.loudSpeaker = enable;
    }

    public boolean getLoudSpeakerStatus() {
        return loudSpeaker;
    }
}
