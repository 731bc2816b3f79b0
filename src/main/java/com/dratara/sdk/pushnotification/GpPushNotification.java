package com.dratara.sdk.pushnotification;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonObject;
import com.dratara.sdk.utility.JsonTool;
import com.obrito.plugin.Processable;
import com.obrito.plugin.utility.SypiLog;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Push Notification model, parsed from the JSON data of a push notification or from a Firebase
 * {@link RemoteMessage.Notification}, and passed between components as a {@link Parcelable}.
 */
public class GpPushNotification implements Serializable, Processable {
    /**
     * Being transient, this field is skipped by Java serialization and is null after Serializable
     * deserialization. getCacheUntilTime then returns null because it catches the failure.
     */
    private final transient SimpleDateFormat dateFormat;
    /******************************
     * MARK: PN Parameters
     *****************************/
    private final String ctid;
    private final int clienttype_id;
    private final String id;
    private final String message;
    private final String st;
    private final String sv;
    private final String type;
    private final String title;
    private final String contentKey;
    private final String contentBody;
    private final String cacheUntil;
    private final String mediaUrl;
    /**
     * 1 marks a silent notification. Integer.MIN_VALUE stands for "not present", and every other
     * value means a displayed notification.
     */
    private final int contentAvailable;
    private final String uri;
    private final JsonObject extra;


    /**
     * The <i>last4</i> value of the push notification data
     */
    private String lastFour;

    /**
     * Whether the Push Notification has been processed.
     */
    private boolean isProcessed = false;

    public String getId() {
        return id;
    }

    public String getMessage() {
        return message;
    }

    public String getScriptType() {
        return st;
    }

    public String getScriptValue() {
        return sv;
    }

    public String getMediaUrl() {
        return mediaUrl;
    }

    public String getContentKey() {
        return contentKey;
    }

    public String getContentBody() {
        return contentBody;
    }

    public int getClientTypeId() {
        return clienttype_id;
    }

    public JsonObject getExtra() {
        return extra;
    }

    public String getTicker() {
        return getTicker(Locale.US);
    }

    public String getTicker(Locale locale) {
        // A null title or message is printed as "null", for example "null - Hi".
        return String.format(locale, "%s - %s", title, message);
    }

    public String getUriString() {
        return uri;
    }

    public boolean isSilentPushNotification() {
        return contentAvailable == 1;
    }

    /**
     * The result is epoch milliseconds, or null when cache_until is empty or cannot be parsed.
     */
    public Long getCacheUntilTime() {
        try {
            if(!TextUtils.isEmpty(cacheUntil)) {
                return dateFormat.parse(cacheUntil).getTime();
            }
        } catch (Throwable t) { /*ignore*/ }
        return null;
    }

    /**
     * Construct a {@link GpPushNotification}, storing the data contained.
     * @param src The JsonData which will be used to construct this Push Notification
     * @param message the generated Push Notification alert
     */
    public GpPushNotification(JsonObject src, String message) {
        if(src == null)
            throw new IllegalArgumentException("JsonObject src can not be null");
        dateFormat = JsonTool.buildIso860Formatter();
        if (!TextUtils.isEmpty(message)) {
            // A literal backslash followed by "n" becomes a real line break. The uri below is
            // built from the unconverted argument.
            this.message = message.replace("\\n", "\n");
        } else {
            this.message = message;
        }

        this.id = JsonTool.getStringOrEmpty(src, "id");
        this.ctid = JsonTool.getStringOrEmpty(src, "ctid");
        this.st = JsonTool.getStringOrEmpty(src, "st");
        this.sv = JsonTool.getStringOrEmpty(src, "sv");

        title = JsonTool.getStringOrEmpty(src, "title");
        type = JsonTool.getStringOrEmpty(src, "type");
        // FCM data values are all text, so the numbers come as quoted digits.
        clienttype_id = Integer.parseInt(JsonTool.getString(src, "clienttype_id", "0"));
        mediaUrl = JsonTool.getStringOrEmpty(src, "media-url");
        lastFour = JsonTool.getStringOrEmpty(src, "last4");

        contentKey = JsonTool.getStringOrEmpty(src, "content-key");
        contentBody = JsonTool.getStringOrEmpty(src, "content-body");
        cacheUntil = JsonTool.getStringOrEmpty(src, "cache_until");
        // Integer.MIN_VALUE when the key is absent, so the notification is not treated as silent.
        contentAvailable = Integer.parseInt(JsonTool.getString(src, "content-available", String.valueOf(Integer.MIN_VALUE)));
        extra = JsonTool.getJsonObject(src, "extra", new JsonObject());

        String format = "gpspn://msg%s.id%s.ctid%s.st%s.sv%s";

        // The whole string, scheme included, is encoded. Message "Hi", id "7", ctid "2" and empty
        // st and sv give "gpspn%3A%2F%2FmsgHi.id7.ctid2.st.sv".
        uri = "" + Uri.encode(String.format(Locale.US, format, message, id, ctid, st, sv));
    }

    /**
     * Construct a {@link GpPushNotification} from a Firebase notification.
     * @param gRemoteMessageNotification The FCM notification receiver object
     * @param sendTime the time in ms that the GRemoteMessageNotification was sent
     */
    public GpPushNotification(@NonNull RemoteMessage.Notification gRemoteMessageNotification, long sendTime) {
        this(
                gRemoteMessageNotification.getBody(),
                gRemoteMessageNotification.getTitle(),
                sendTime
        );
    }

    /**
     * Construct a {@link GpPushNotification} and specify it's content.
     * @param message The message details of the {@link GpPushNotification} for the user to see
     * @param title the title or summary of this {@link GpPushNotification}
     * @param sendTime The time the push notification was sent
     */
    public GpPushNotification(String message, String title, long sendTime) {
        dateFormat = JsonTool.buildIso860Formatter();
        this.message = SypiLog.checkString(message, "Message");
        this.title = SypiLog.checkString(title, "Title");
        // A Firebase notification carries no script, cache or media data. hasScriptAction() is
        // therefore false and it is never silent.
        cacheUntil = contentBody = contentKey = mediaUrl = type = sv = st = id = "";
        this.ctid = "0";
        this.clienttype_id = 0;
        this.contentAvailable = Integer.MIN_VALUE;
        this.extra = new JsonObject();
        String format = "msg%s.title%s.time%d";
        uri = "gpspn://" + Uri.encode(String.format(Locale.US, format,
                message,
                title,
                sendTime
        ));
    }

    /**
     * Parcel constructor
     * @param in the parcel generated from {@link GpPushNotification#writeToParcel(Parcel, int)}
     */
    public GpPushNotification(Parcel in) {
        // The fields are read in exactly the order writeToParcel writes them. A new field must be
        // added at the same position in both methods.
        dateFormat = JsonTool.buildIso860Formatter();
        message = in.readString();
        id = in.readString();
        ctid = in.readString();
        st = in.readString();
        sv = in.readString();

        title = in.readString();
        type = in.readString();

        contentKey = in.readString();
        contentBody = in.readString();
        cacheUntil = in.readString();

        mediaUrl = in.readString();
        clienttype_id = in.readInt();
        contentAvailable = in.readInt();

        uri = in.readString();
        lastFour = in.readString();

        // extra travels as JSON text. Text that cannot be parsed becomes an empty object.
        JsonObject temp =  JsonTool.stringToJsonObject(in.readString());
        this.extra = temp == null ? new JsonObject() : temp;
    }

    /**
     * Returns whether this {@link GpPushNotification} carries a script type or script value
     * @return true if the script type or the script value is not empty
     */
    public boolean hasScriptAction() {
        return !st.isEmpty() || !sv.isEmpty();
    }

    /**
     * @return whether this {@link GpPushNotification} has been processed
     */
    @Override
    public boolean isProcessed() {
        return isProcessed;
    }

    @Override
    public void setProcessed(boolean processed) {
        // isProcessed is not written to the parcel, so a copy rebuilt from a Parcel starts out
        // unprocessed.
        isProcessed = processed;
    }

    public String getLastFour() {
        return lastFour;
    }

    /********************************************
     * Methods for {@link GpPushNotification} Suppliers and Parceler {@link android.os.Parcelable}
     ********************************************/
    @Override
    public String toString() {
        return "GpPushNotification{" +
                "dateFormat=" + dateFormat +
                ", message='" + message + '\'' +
                ", id='" + id + '\'' +
                ", ctid='" + ctid + '\'' +
                ", st='" + st + '\'' +
                ", sv='" + sv + '\'' +
                ", title='" + title + '\'' +
                ", type='" + type + '\'' +
                ", contentKey='" + contentKey + '\'' +
                ", contentBody='" + contentBody + '\'' +
                ", cacheUntil='" + cacheUntil + '\'' +
                ", mediaUrl='" + mediaUrl + '\'' +
                ", lastFour='" + lastFour + '\'' +
                ", clienttype_id=" + clienttype_id +
                ", contentAvailable=" + contentAvailable +
                ", uri='" + uri + '\'' +
                ", extra=" + extra +
                ", isProcessed=" + isProcessed +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(message);

        dest.writeString(id);
        dest.writeString(ctid);

        dest.writeString(st);
        dest.writeString(sv);

        dest.writeString(title);
        dest.writeString(type);

        dest.writeString(contentKey);
        dest.writeString(contentBody);
        dest.writeString(cacheUntil);

        dest.writeString(mediaUrl);
        dest.writeInt(clienttype_id);
        dest.writeInt(contentAvailable);
        dest.writeString(uri);
        dest.writeString(lastFour);
        // Every constructor sets extra to a non-null object, so it is always written as JSON text.
        dest.writeString(extra.toString());
    }

    public static final Parcelable.Creator<GpPushNotification> CREATOR = new Parcelable.Creator<GpPushNotification>() {
        @Override
        public GpPushNotification createFromParcel(Parcel in) {
            return new GpPushNotification(in);
        }

        @Override
        public GpPushNotification[] newArray(int size) {
            return new GpPushNotification[size];
        }
    };

    public String getTitle() {
        return title;
    }
}
