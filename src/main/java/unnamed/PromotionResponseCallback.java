/*
 * Receives the promotion server's reply for a PromotionLoader, reads its binary fields and drives
 * the loader's handler. A failure, a non-200 reply, a null body, info code 10001 or a body that
 * does not parse all send message 2, which makes the loader fall back to the cached file. A parsed
 * result is sent as message 1, and its JSON body is then written over this type's cache file for
 * later reads. When the loader's handler is null, no message is sent.
 */
package unnamed;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;

/**
 * 宣传请求回调
 */
public final class PromotionResponseCallback implements RequestCallback<PromotionResponse> {
    final PromotionLoader loader;

    public PromotionResponseCallback(PromotionLoader loader) {
        this.loader = loader;
    }

    @Override
    public final void onFailure(Exception e) {
        if (loader.handler != null) {
            loader.handler.sendEmptyMessage(2);
        }
    }

    @Override
    public final void onResponse(ServerResponse<PromotionResponse> response) {
        BufferedWriter out = null;

        if (response != null) {
            if (response.httpCode == 200 && response.body != null) {
                PromotionResponse body = response.body;
                // Root field 4 is the log id string, field 6 is an int info code, and field 10 is
                // a nested table whose field 4 holds the JSON body. An absent field has offset 0,
                // which gives null or 0.
                int logIdOffset = body.fieldOffset(4);
                String logId = logIdOffset != 0 ? body.readString(logIdOffset + body.tablePos) : null;
                PromotionItemTable item = new PromotionItemTable();
                int itemOffset = body.fieldOffset(10);
                if (itemOffset != 0) {
                    item.tablePos = body.indirect(itemOffset + body.tablePos);
                    item.buffer = body.buffer;
                } else {
                    item = null;
                }
                int postBodyOffset = item != null ? item.fieldOffset(4) : 0;
                String postBody;
                if (postBodyOffset != 0) {
                    postBody = item.readString(postBodyOffset + item.tablePos);
                } else {
                    postBody = null;
                }
                int codeOffset = body.fieldOffset(6);
                int infoCode = codeOffset != 0 ? body.buffer.getInt(body.tablePos + codeOffset) : 0;
                // The request time is saved for every 200 reply that has a body, before the info
                // code is checked.
                PrefsUtil.putLong(loader.context, "home_weather_requeat_time", System.currentTimeMillis());
                if (infoCode == 10001) {
                    if (loader.handler != null) {
                        loader.handler.sendEmptyMessage(2);
                    }
                } else {
                    // A null postBody makes parsePromotion return null, so that case also ends in
                    // message 2.
                    PromotionRootInfo rootInfo = loader.parsePromotion(postBody, logId);
                    if (rootInfo != null) {
                        // The stored show position is reset to -1 each time new data arrives.
                        PrefsUtil.putInt(loader.context, "promotion_pref_show_position", -1);
                        if (loader.handler != null) {
                            // Message 1 is posted before the cache is written, so the listener may
                            // run while the file still holds the previous body.
                            loader.handler.sendMessage(loader.handler.obtainMessage(1, rootInfo));
                        }
                        FileWriter fw = null;
                        try {
                            File promDbFile = PromotionLoader.getDbFile(loader.context, "promotion" + loader.promotionType + ".db");
                            // Any error in the steps below is ignored; the listener already has
                            // the data, and only the cache file may be missing or incomplete.
                            if (promDbFile.exists()) {
                                FileUtils.delete(promDbFile);
                            }
                            if (!promDbFile.exists()) {
                                promDbFile.createNewFile();
                            }
                            fw = new FileWriter(promDbFile);
                            out = new BufferedWriter(fw);
                            out.write(postBody);
                            out.flush();
                        } catch (Exception e) {
                            // ignore
                        } finally {
                            CommonUtil.closeQuietly(out);
                            CommonUtil.closeQuietly(fw);
                        }
                    } else if (loader.handler != null) {
                        loader.handler.sendEmptyMessage(2);
                    }
                }
            } else if (loader.handler != null) {
                loader.handler.sendEmptyMessage(2);
            }
        } else if (loader.handler != null) {
            loader.handler.sendEmptyMessage(2);
        }
    }
}
