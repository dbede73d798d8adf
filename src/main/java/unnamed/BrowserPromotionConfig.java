/*
 * Describes one "Browser_Promotion" server request for the shared ServerRequest code. The
 * constructor passes the request name to the base class and keeps the context. buildBody writes a
 * two-slot table holding the base info and serverKey, so serverKey must be set before the body is
 * built. The other overrides return fixed values or values read from RemoteConfig, DeviceInfo and
 * Lausanne.
 */
package unnamed;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.lausanne.Lausanne;

public final class BrowserPromotionConfig extends ServerRequest {

    public String serverKey;
    private Context context;

    public BrowserPromotionConfig(Context context) {
        super(context, "Browser_Promotion");
        this.context = context;
    }

    @Override
    public final boolean buildBody(TableBuilder builder) {
        // Base info goes into slot 0 and serverKey into slot 1 of the table that
        // PromotionTableBuilder builds; a null serverKey is passed to addString as it is.
        builder.finish(PromotionTableBuilder.buildTable(builder, createBaseInfo(builder, null), builder.addString(serverKey)));
        return true;
    }

    @Override
    protected final boolean isCompressed() {
        return false;
    }

    @Override
    public final String getExtraHeader() {
        return null;
    }

    @Override
    public final byte getRequestType() {
        return 80;
    }

    @Override
    public final boolean isEnabled() {
        return true;
    }

    @Override
    public final String getServerUrl() {
        // The URL is read from RemoteConfig on every call and is not cached in this class.
        return RemoteConfig.getInstance(context).getString("promotion_server_url");
    }

    @Override
    public final List<String> getModules(Context context) {
        List<String> encodes = new ArrayList<>();
        // The list always holds exactly one module, "GP".
        encodes.add("GP");
        return encodes;
    }

    @Override
    public final String getClientId(Context context) {
        return DeviceInfo.getClientId(context);
    }

    @Override
    public final byte[] getSignatureHash() {
        return Lausanne.getInstance().getSignatureHash();
    }

    @Override
    public final String getChannel(Context context) {
        return DeviceInfo.getChannel(context);
    }

    @Override
    public final String getAndroidId(Context context) {
        return DeviceInfo.getAndroidId(context);
    }

    @Override
    public final String getExtraParam() { return null; }
}
