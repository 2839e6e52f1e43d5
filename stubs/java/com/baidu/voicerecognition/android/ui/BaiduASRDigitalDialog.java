/* Stand-in for Baidu voice recognition's BaiduASRDigitalDialog (not served by any registry): a device stand-in
   (no microphone). show() "recognises" the text a test gave to setNextResult (used once), or nothing, and hands
   the listener, on the main Looper, a Bundle with "results_recognition" = [that text] (an empty list when none). */
package com.baidu.voicerecognition.android.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.speech.SpeechRecognizer;

import java.util.ArrayList;

public class BaiduASRDigitalDialog {

    private static volatile String nextResult;

    private final Context context;
    private final Bundle params;
    private DialogRecognitionListener listener;

    /** params: 识别参数（离线/在线、语种 ...），此处只保存 */
    public BaiduASRDigitalDialog(Context context, Bundle params) {
        this.context = context;
        this.params = params != null ? params : new Bundle();
    }

    /** 测试用：下一次识别"听到"的文字；null 表示什么也没听到 */
    public static void setNextResult(String text) {
        nextResult = text;
    }

    public void setDialogRecognitionListener(DialogRecognitionListener listener) {
        this.listener = listener;
    }

    public void show() {
        final String text = nextResult;
        nextResult = null;
        final DialogRecognitionListener l = listener;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                ArrayList<String> list = new ArrayList<String>();
                if (text != null) {
                    list.add(text);
                }
                Bundle results = new Bundle();
                results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, list);
                if (l != null) {
                    l.onResults(results);
                }
            }
        });
    }
}
