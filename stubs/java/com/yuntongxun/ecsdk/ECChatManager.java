/* Stand-in for the Yuntongxun ECSDK's ECChatManager (the SDK is not served by any registry): sends messages
   through the stand-in IM server (an attachment's bytes are uploaded first and the body gets its remote url),
   downloads received attachments, and records voice notes. The microphone is a device: a recording writes a
   silent AMR file (AMR-NB "NO_DATA" frames, 50 a second) as long as the recording runs, and reports an
   amplitude of 0 every 200 ms. Every callback runs on the main Looper. */
package com.yuntongxun.ecsdk;

import android.content.Context;
import android.util.Log;

import com.yuntongxun.ecsdk.im.BodyCodec;
import com.yuntongxun.ecsdk.im.ECFileMessageBody;
import com.yuntongxun.ecsdk.im.ECVoiceMessageBody;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.util.Map;
import java.util.UUID;

public class ECChatManager {

    /** Longest voice note; a recording still running then stops by itself and reports onRecordingTimeOut. */
    private static final long MAX_RECORD_MILLIS = 60 * 1000L;
    private static final long AMPLITUDE_INTERVAL = 200L;
    private static final byte[] AMR_HEADER = {'#', '!', 'A', 'M', 'R', '\n'};
    /** AMR-NB frame header of a NO_DATA frame (frame type 15, quality bit set): one byte, 20 ms of silence. */
    private static final byte AMR_NO_DATA = 0x7C;

    public interface OnSendMessageListener {
        void onSendMessageComplete(ECError error, ECMessage message);

        void onProgress(String msgId, int totalByte, int progressByte);
    }

    public interface OnDownloadMessageListener {
        void onDownloadMessageComplete(ECError error, ECMessage message);

        void onProgress(String msgId, int totalByte, int progressByte);
    }

    public interface OnRecordTimeoutListener {
        void onRecordingTimeOut(long duration);

        void onRecordingAmplitude(double amplitude);
    }

    public interface OnStopVoiceRecordingListener {
        void onRecordingComplete();
    }

    private Recording recording;

    ECChatManager() {
    }

    /**
     * Sends the message from the logged-in account (or the sender set on it) to its recipient, a voip
     * account or a group id. A file body with a local file is uploaded first (progress reported). The
     * listener then gets error 200 with the message (its id and the server's time filled in), 171137 when
     * the server could not be reached, 170012 when nobody is logged in, or the server's code (590010: no
     * such group).
     */
    public void sendMessage(final ECMessage msg, final OnSendMessageListener listener) {
        if (msg == null) {
            return;
        }
        if (msg.getMsgId() == null) {
            msg.setMsgId(UUID.randomUUID().toString());
        }
        if (msg.getForm() == null) {
            msg.setFrom(ECDevice.account());
        }
        if (msg.getSessionId() == null) {
            msg.setSessionId(msg.getTo());
        }
        msg.setMsgTime(System.currentTimeMillis());
        ImClient.bg(new Runnable() {
            @Override
            public void run() {
                ECError error;
                try {
                    if (msg.getForm() == null || msg.getTo() == null) {
                        error = new ECError(ImClient.ERR_PARAM, msg.getForm() == null ? "not logged in" : "no recipient");
                    } else {
                        if (msg.getBody() instanceof ECFileMessageBody) {
                            upload(msg, (ECFileMessageBody) msg.getBody(), listener);
                        }
                        JSONObject body = msg.getBody() == null ? new JSONObject()
                                : BodyCodec.toJson(msg.getBody(), false);
                        Map<String, String> form = ImClient.form("from", msg.getForm(), "to", msg.getTo(),
                                "type", msg.getType().name(), "msgId", msg.getMsgId(), "userData", msg.getUserData(),
                                "nickName", msg.getNickName(), "body", body.toString());
                        JSONObject r = ImClient.post("/im/send", form);
                        int code = ImClient.code(r);
                        if (code == ImClient.OK && r.has("time")) {
                            msg.setMsgTime(r.optLong("time"));
                        }
                        error = new ECError(code, r.optString("message"));
                    }
                } catch (IOException e) {
                    Log.e(ImClient.TAG, "sendMessage failed: " + e);
                    error = new ECError(ImClient.ERR_TIMEOUT, String.valueOf(e));
                } catch (JSONException e) {
                    error = new ECError(ImClient.ERR_PARAM, String.valueOf(e));
                }
                final ECError result = error;
                ImClient.ui(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onSendMessageComplete(result, msg);
                        }
                    }
                });
            }
        });
    }

    private void upload(final ECMessage msg, ECFileMessageBody body, final OnSendMessageListener listener)
            throws IOException {
        if (body.getRemoteUrl() != null && body.getRemoteUrl().length() > 0) {
            return;
        }
        if (body.getLocalUrl() == null) {
            throw new IOException("no file to send");
        }
        File file = new File(body.getLocalUrl());
        byte[] data = readFile(file);
        String name = body.getFileName() != null ? body.getFileName() : file.getName();
        JSONObject r = ImClient.upload("/im/upload?name=" + URLEncoder.encode(name, "UTF-8"), data,
                new ImClient.Progress() {
                    @Override
                    public void on(final int total, final int done) {
                        ImClient.ui(new Runnable() {
                            @Override
                            public void run() {
                                if (listener != null) {
                                    listener.onProgress(msg.getMsgId(), total, done);
                                }
                            }
                        });
                    }
                });
        if (ImClient.code(r) != ImClient.OK) {
            throw new IOException("upload refused: " + r);
        }
        BodyCodec.uploaded(body, ImClient.base() + r.optString("message"), data.length);
    }

    /**
     * Downloads a received attachment to its local url (or, without one, to the app's cache directory,
     * setting the local url), reporting progress; then onDownloadMessageComplete with 200, or 171137 when
     * the download failed.
     */
    public void downloadMediaMessage(final ECMessage msg, final OnDownloadMessageListener listener) {
        ImClient.bg(new Runnable() {
            @Override
            public void run() {
                ECError error;
                try {
                    if (msg == null || !(msg.getBody() instanceof ECFileMessageBody)) {
                        throw new IOException("no attachment");
                    }
                    ECFileMessageBody body = (ECFileMessageBody) msg.getBody();
                    if (body.getRemoteUrl() == null) {
                        throw new IOException("no remote url");
                    }
                    byte[] data = ImClient.get(body.getRemoteUrl(), new ImClient.Progress() {
                        @Override
                        public void on(final int total, final int done) {
                            ImClient.ui(new Runnable() {
                                @Override
                                public void run() {
                                    if (listener != null) {
                                        listener.onProgress(msg.getMsgId(), total, done);
                                    }
                                }
                            });
                        }
                    });
                    File target;
                    if (body.getLocalUrl() != null && !body.getLocalUrl().startsWith("http")) {
                        target = new File(body.getLocalUrl());
                    } else {
                        Context c = ECDevice.context();
                        File dir = new File(c == null ? new File(System.getProperty("java.io.tmpdir")) : c.getCacheDir(),
                                "ecsdk");
                        String name = body.getFileName() != null ? new File(body.getFileName()).getName()
                                : msg.getMsgId();
                        target = new File(dir, name);
                    }
                    File parent = target.getAbsoluteFile().getParentFile();
                    if (parent != null) {
                        parent.mkdirs();
                    }
                    OutputStream out = new FileOutputStream(target);
                    try {
                        out.write(data);
                    } finally {
                        out.close();
                    }
                    body.setLocalUrl(target.getAbsolutePath());
                    error = new ECError(ImClient.OK, "downloaded");
                } catch (IOException e) {
                    Log.e(ImClient.TAG, "downloadMediaMessage failed: " + e);
                    error = new ECError(ImClient.ERR_TIMEOUT, String.valueOf(e));
                }
                final ECError result = error;
                ImClient.ui(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onDownloadMessageComplete(result, msg);
                        }
                    }
                });
            }
        });
    }

    /**
     * Starts recording a voice note into the body's local file (a recording still running is stopped
     * first). Amplitudes go to the listener every 200 ms; after 60 s the recording stops by itself and
     * onRecordingTimeOut gets its length in milliseconds.
     */
    public synchronized void startVoiceRecording(ECVoiceMessageBody body, OnRecordTimeoutListener listener) {
        if (recording != null) {
            recording.finish();
        }
        recording = new Recording(body, listener);
        recording.start();
    }

    /** Stops the recording (its file and the body's duration and length are then final) and calls
     *  listener.onRecordingComplete(). */
    public void stopVoiceRecording(final OnStopVoiceRecordingListener listener) {
        Recording r;
        synchronized (this) {
            r = recording;
            recording = null;
        }
        if (r != null) {
            r.finish();
        }
        ImClient.ui(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onRecordingComplete();
                }
            }
        });
    }

    private static byte[] readFile(File file) throws IOException {
        InputStream in = new FileInputStream(file);
        try {
            byte[] data = new byte[(int) file.length()];
            int off = 0;
            int n;
            while (off < data.length && (n = in.read(data, off, data.length - off)) > 0) {
                off += n;
            }
            return data;
        } finally {
            in.close();
        }
    }

    /** One voice recording: a silent AMR file growing with the time recorded. */
    private final class Recording implements Runnable {
        private final ECVoiceMessageBody body;
        private final OnRecordTimeoutListener listener;
        private final long start = System.currentTimeMillis();
        private volatile boolean done;

        Recording(ECVoiceMessageBody body, OnRecordTimeoutListener listener) {
            this.body = body;
            this.listener = listener;
        }

        void start() {
            write(0);
            Thread t = new Thread(this, "ECSDK-recorder");
            t.setDaemon(true);
            t.start();
        }

        @Override
        public void run() {
            while (!done) {
                try {
                    Thread.sleep(AMPLITUDE_INTERVAL);
                } catch (InterruptedException ignored) {
                }
                if (done) {
                    return;
                }
                final long elapsed = System.currentTimeMillis() - start;
                if (elapsed >= MAX_RECORD_MILLIS) {
                    synchronized (ECChatManager.this) {
                        if (recording == this) {
                            recording = null;
                        }
                    }
                    finish();
                    ImClient.ui(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onRecordingTimeOut(elapsed);
                            }
                        }
                    });
                    return;
                }
                ImClient.ui(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null && !done) {
                            listener.onRecordingAmplitude(0.0);
                        }
                    }
                });
            }
        }

        synchronized void finish() {
            if (done) {
                return;
            }
            done = true;
            long elapsed = Math.min(System.currentTimeMillis() - start, MAX_RECORD_MILLIS);
            long bytes = write(elapsed);
            BodyCodec.recorded(body, (int) Math.max(1, (elapsed + 500) / 1000), bytes);
        }

        /** Writes the AMR file for the time recorded; returns its size. */
        private long write(long millis) {
            if (body == null || body.getLocalUrl() == null) {
                return 0;
            }
            File file = new File(body.getLocalUrl());
            File parent = file.getAbsoluteFile().getParentFile();
            if (parent != null) {
                parent.mkdirs();
            }
            int frames = (int) (millis / 20);
            byte[] data = new byte[AMR_HEADER.length + frames];
            System.arraycopy(AMR_HEADER, 0, data, 0, AMR_HEADER.length);
            for (int i = AMR_HEADER.length; i < data.length; i++) {
                data[i] = AMR_NO_DATA;
            }
            try {
                OutputStream out = new FileOutputStream(file);
                try {
                    out.write(data);
                } finally {
                    out.close();
                }
            } catch (IOException e) {
                Log.e(ImClient.TAG, "voice recording: cannot write " + file + ": " + e);
            }
            return data.length;
        }
    }
}
