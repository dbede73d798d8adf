package unnamed;

import android.content.Context;
import android.text.TextUtils;

import org.lausanne.Lausanne;

import java.util.ArrayList;
import java.util.List;

/**
 * A request to the flatbuffer request server. buildBody writes the root table, whose slot 0 is
 * usually the base info table from createBaseInfo.
 */
public abstract class ServerRequest {
    protected final Context context;
    public final String name;
    public String version = "1.0.0";

    public ServerRequest(Context context, String name) {
        this.context = context;
        this.name = name;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    /** Writes and finishes the body; false sends nothing. */
    public abstract boolean buildBody(TableBuilder builder);

    public abstract String getServerUrl();

    public abstract byte getRequestType();

    /** true: the body is sent gzip compressed. */
    protected boolean isCompressed() {
        return false;
    }

    /** Sent as the "Extra" header when not null. */
    public String getExtraHeader() {
        return null;
    }

    public boolean isEnabled() {
        return true;
    }

    public List<String> getModules(Context context) {
        return new ArrayList<>();
    }

    public String getClientId(Context context) {
        return DeviceInfo.getClientId(context);
    }

    public byte[] getSignatureHash() {
        return Lausanne.getInstance().getSignatureHash();
    }

    public String getChannel(Context context) {
        return DeviceInfo.getChannel(context);
    }

    public String getAndroidId(Context context) {
        return DeviceInfo.getAndroidId(context);
    }

    public String getExtraParam() {
        return null;
    }

    /**
     * The request info: a HeaderEncoder table of the request name and a vector of RecordEncoder
     * key/value tables (the request's own fields, then extra).
     */
    protected final int createBaseInfo(TableBuilder builder, List<KeyValuePair> extra) {
        List<KeyValuePair> pairs = new ArrayList<>();
        pair(pairs, "type", String.valueOf(getRequestType()));
        pair(pairs, "version", version);
        pair(pairs, "client_id", getClientId(context));
        pair(pairs, "channel", getChannel(context));
        pair(pairs, "android_id", getAndroidId(context));
        pair(pairs, "modules", TextUtils.join(",", getModules(context)));
        StringBuilder sign = new StringBuilder();
        byte[] hash = getSignatureHash();
        for (int i = 0; hash != null && i < hash.length; i++) {
            sign.append(String.format("%02x", hash[i]));
        }
        pair(pairs, "sign", sign.toString());
        pair(pairs, "extra", getExtraParam());
        if (extra != null) {
            pairs.addAll(extra);
        }
        int[] records = new int[pairs.size()];
        for (int i = 0; i < records.length; i++) {
            KeyValuePair p = pairs.get(i);
            records[i] = RecordEncoder.encodeValuePair(builder, builder.addString(p.key), builder.addString(p.value));
        }
        int vector = builder.addTableVector(records);
        return HeaderEncoder.encodeValuePair(builder, builder.addString(name), vector);
    }

    private static void pair(List<KeyValuePair> pairs, String key, String value) {
        if (value != null) {
            KeyValuePair p = new KeyValuePair();
            p.key = key;
            p.value = value;
            pairs.add(p);
        }
    }
}
