/* Part of the Yuntongxun ECSDK stand-in (the SDK is not served by any registry): turns message bodies into
   JSON and back, for the IM server's wire format and for ECMessage's Parcel form; lets the SDK fill in what
   only it sets (remote url after an upload, a voice note's length). Internal to the SDK stand-in. */
package com.yuntongxun.ecsdk.im;

import org.json.JSONException;
import org.json.JSONObject;

public final class BodyCodec {

    private BodyCodec() {
    }

    /** The body as JSON; withLocal adds the local path (kept in a Parcel, never sent to the server). */
    public static JSONObject toJson(ECMessageBody body, boolean withLocal) throws JSONException {
        JSONObject o = new JSONObject();
        if (body instanceof ECTextMessageBody) {
            o.put("text", ((ECTextMessageBody) body).message);
        } else if (body instanceof ECLocationMessageBody) {
            ECLocationMessageBody l = (ECLocationMessageBody) body;
            o.put("latitude", l.latitude);
            o.put("longitude", l.longitude);
            o.putOpt("title", l.title);
        } else if (body instanceof ECFileMessageBody) {
            ECFileMessageBody f = (ECFileMessageBody) body;
            o.putOpt("fileName", f.fileName);
            o.putOpt("fileExt", f.fileExt);
            o.putOpt("remoteUrl", f.remoteUrl);
            o.put("length", f.length);
            if (withLocal) {
                o.putOpt("localUrl", f.localUrl);
            }
            if (body instanceof ECImageMessageBody) {
                o.putOpt("thumbnailUrl", ((ECImageMessageBody) body).thumbnailFileUrl);
            }
            if (body instanceof ECVoiceMessageBody) {
                o.put("duration", ((ECVoiceMessageBody) body).duration);
            }
        }
        return o;
    }

    /** A body of the class that goes with the message type (TXT, FILE, IMAGE, VOICE, VIDEO, LOCATION,
     *  RICH_TEXT; any other type gets a text body). A remote url that is a server path ("/im/file/...")
     *  is made absolute with base ("http://host:port"). */
    public static ECMessageBody fromJson(String type, JSONObject o, String base) {
        if (o == null) {
            o = new JSONObject();
        }
        ECFileMessageBody f;
        if ("FILE".equals(type)) {
            f = new ECFileMessageBody();
        } else if ("IMAGE".equals(type)) {
            ECImageMessageBody img = new ECImageMessageBody();
            img.thumbnailFileUrl = absolute(str(o, "thumbnailUrl"), base);
            f = img;
        } else if ("VOICE".equals(type)) {
            ECVoiceMessageBody v = new ECVoiceMessageBody();
            v.duration = o.optInt("duration", 0);
            f = v;
        } else if ("VIDEO".equals(type)) {
            f = new ECVideoMessageBody();
        } else if ("RICH_TEXT".equals(type)) {
            f = new ECPreviewMessageBody();
        } else if ("LOCATION".equals(type)) {
            ECLocationMessageBody l = new ECLocationMessageBody();
            l.latitude = o.optDouble("latitude", 0);
            l.longitude = o.optDouble("longitude", 0);
            l.title = str(o, "title");
            return l;
        } else {
            return new ECTextMessageBody(o.optString("text", ""));
        }
        f.fileName = str(o, "fileName");
        f.fileExt = str(o, "fileExt");
        f.remoteUrl = absolute(str(o, "remoteUrl"), base);
        f.localUrl = str(o, "localUrl");
        f.length = o.optLong("length", 0);
        if (f instanceof ECImageMessageBody && ((ECImageMessageBody) f).thumbnailFileUrl == null) {
            ((ECImageMessageBody) f).thumbnailFileUrl = f.remoteUrl;
        }
        return f;
    }

    /** After the upload: the file's url on the server and its size. */
    public static void uploaded(ECFileMessageBody body, String remoteUrl, long length) {
        body.remoteUrl = remoteUrl;
        body.length = length;
        if (body instanceof ECImageMessageBody) {
            ((ECImageMessageBody) body).thumbnailFileUrl = remoteUrl;
        }
        if (body.fileName == null && body.localUrl != null) {
            body.fileName = new java.io.File(body.localUrl).getName();
        }
    }

    /** After a recording: its length in seconds and bytes. */
    public static void recorded(ECVoiceMessageBody body, int seconds, long bytes) {
        body.recorded(seconds, bytes);
    }

    private static String str(JSONObject o, String key) {
        return o.isNull(key) ? null : o.optString(key, null);
    }

    private static String absolute(String url, String base) {
        if (url != null && url.startsWith("/") && base != null) {
            return base + url;
        }
        return url;
    }
}
