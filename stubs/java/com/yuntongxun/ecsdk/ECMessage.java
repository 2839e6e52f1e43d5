/* Stand-in for the Yuntongxun ECSDK's ECMessage (the SDK is not served by any registry): one IM message -
   type, sender, recipient (a voip account or a group id), session, time, user data and body. Sent with
   ECChatManager.sendMessage, received through OnChatReceiveListener; Parcelable, as it travels in intents. */
package com.yuntongxun.ecsdk;

import android.os.Parcel;
import android.os.Parcelable;

import com.yuntongxun.ecsdk.im.BodyCodec;
import com.yuntongxun.ecsdk.im.ECFileMessageBody;
import com.yuntongxun.ecsdk.im.ECMessageBody;

import org.json.JSONException;
import org.json.JSONObject;

public class ECMessage implements Parcelable {

    public enum Type {
        TXT, FILE, IMAGE, VOICE, VIDEO, LOCATION, RICH_TEXT, CALL, STATE
    }

    private String msgId;
    private Type type;
    private String from;
    private String to;
    private String sessionId;
    private long msgTime;
    private String userData;
    private String nickName;
    private boolean notify;
    private ECMessageBody body;

    private ECMessage(Type type) {
        this.type = type;
    }

    public static ECMessage createECMessage(Type type) {
        return new ECMessage(type);
    }

    public Type getType() {
        return type;
    }

    public String getMsgId() {
        return msgId;
    }

    void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    /** The sender's voip account. */
    public String getForm() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    /** The recipient: a voip account or a group id. */
    public String getTo() {
        return to;
    }

    public void setTo(String to) {
        this.to = to;
    }

    /** The conversation: the peer's voip account, or the group id for a group message. */
    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    /** Milliseconds since 1970: the server's time for a sent or received message. */
    public long getMsgTime() {
        return msgTime;
    }

    void setMsgTime(long msgTime) {
        this.msgTime = msgTime;
    }

    public String getUserData() {
        return userData;
    }

    public void setUserData(String userData) {
        this.userData = userData;
    }

    public String getNickName() {
        return nickName;
    }

    /** True for a message that asks for no new-message notification (never set by the stand-in server). */
    public boolean isNotify() {
        return notify;
    }

    public ECMessageBody getBody() {
        return body;
    }

    public void setBody(ECMessageBody body) {
        this.body = body;
    }

    /** True when the body is an attachment (file, image, voice, video, rich text). */
    public boolean isMultimediaBody() {
        return body instanceof ECFileMessageBody;
    }

    // ---- JSON form (the IM server's events and the Parcel form) ----

    JSONObject toJson(boolean withLocal) throws JSONException {
        JSONObject o = new JSONObject();
        o.putOpt("msgId", msgId);
        o.put("type", type == null ? Type.TXT.name() : type.name());
        o.putOpt("from", from);
        o.putOpt("to", to);
        o.putOpt("sessionId", sessionId);
        o.put("time", msgTime);
        o.putOpt("userData", userData);
        o.putOpt("nickName", nickName);
        o.put("notify", notify);
        if (body != null) {
            o.put("body", BodyCodec.toJson(body, withLocal));
        }
        return o;
    }

    /**
     * A message from its JSON form. A received message without a session id gets one: the group id for a
     * message to a group (myAccount is not the recipient), the sender otherwise.
     */
    static ECMessage fromJson(JSONObject o, String base, String myAccount) {
        Type type;
        try {
            type = Type.valueOf(o.optString("type", "TXT"));
        } catch (IllegalArgumentException e) {
            type = Type.TXT;
        }
        ECMessage m = new ECMessage(type);
        m.msgId = str(o, "msgId");
        m.from = str(o, "from");
        m.to = str(o, "to");
        m.sessionId = str(o, "sessionId");
        m.msgTime = o.optLong("time", 0);
        m.userData = str(o, "userData");
        m.nickName = str(o, "nickName");
        m.notify = o.optBoolean("notify", false);
        m.body = BodyCodec.fromJson(type.name(), o.optJSONObject("body"), base);
        if (m.sessionId == null && myAccount != null) {
            m.sessionId = myAccount.equals(m.to) ? m.from : m.to;
        }
        return m;
    }

    /** The text under key, null when missing or JSON null. */
    static String str(JSONObject o, String key) {
        return o.isNull(key) ? null : o.optString(key, null);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        try {
            dest.writeString(toJson(true).toString());
        } catch (JSONException e) {
            dest.writeString("{}");
        }
    }

    public static final Creator<ECMessage> CREATOR = new Creator<ECMessage>() {
        @Override
        public ECMessage createFromParcel(Parcel source) {
            try {
                return fromJson(new JSONObject(source.readString()), null, null);
            } catch (JSONException e) {
                return new ECMessage(Type.TXT);
            }
        }

        @Override
        public ECMessage[] newArray(int size) {
            return new ECMessage[size];
        }
    };

    @Override
    public String toString() {
        return "ECMessage{msgId=" + msgId + ", type=" + type + ", from=" + from + ", to=" + to + ", sessionId="
                + sessionId + ", msgTime=" + msgTime + ", userData=" + userData + ", body=" + body + "}";
    }
}
