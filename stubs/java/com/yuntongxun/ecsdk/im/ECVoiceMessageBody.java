/* Stand-in for the Yuntongxun ECSDK's im.ECVoiceMessageBody (the SDK is not served by any registry): a voice
   note, recorded by ECChatManager.startVoiceRecording into the given file; duration in seconds. */
package com.yuntongxun.ecsdk.im;

import java.io.File;

public class ECVoiceMessageBody extends ECFileMessageBody {

    int duration;

    public ECVoiceMessageBody(File file, int duration) {
        if (file != null) {
            this.localUrl = file.getAbsolutePath();
            this.fileName = file.getName();
            int dot = fileName.lastIndexOf('.');
            this.fileExt = dot < 0 ? "amr" : fileName.substring(dot + 1);
        }
        this.duration = duration;
    }

    ECVoiceMessageBody() {
    }

    /** Called by the SDK's recorder when the recording ends. */
    void recorded(int seconds, long bytes) {
        this.duration = seconds;
        this.length = bytes;
    }

    @Override
    public String toString() {
        return "ECVoiceMessageBody{fileName=" + fileName + ", localUrl=" + localUrl + ", remoteUrl=" + remoteUrl
                + ", duration=" + duration + "}";
    }
}
