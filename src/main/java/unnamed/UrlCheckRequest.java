package unnamed;

import android.content.Context;

/**
 * Asks the request server for a host's type. payload is the encrypted host table from
 * UrlSafetyChecker; the server URL is the "safe_url_check_server_url" setting.
 */
public final class UrlCheckRequest extends ServerRequest {
    public String payload;

    public UrlCheckRequest(Context context) {
        super(context, "Url_Check");
    }

    @Override
    public boolean buildBody(TableBuilder builder) {
        if (payload == null) {
            return false;
        }
        // Same root layout as the promotion request: slot 0 base info, slot 1 the payload.
        builder.finish(PromotionTableBuilder.buildTable(builder, createBaseInfo(builder, null), builder.addString(payload)));
        return true;
    }

    @Override
    public String getServerUrl() {
        return NewsFeedConfig.getInstance(context).getString("safe_url_check_server_url");
    }

    @Override
    public byte getRequestType() {
        return 81;
    }
}
