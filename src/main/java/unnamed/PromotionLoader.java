/*
 * Loads promotion entries of one type (lock, hwea, hsea or noti) and hands them to a listener. A
 * network callback or LocalLoadTask supplies a JSON body, and parsePromotion turns it into a
 * PromotionRootInfo, filtering hwea entries along the way. PromotionHandler, bound to the looper
 * of the thread that builds the loader, takes message 1, which carries a result to store in info
 * and pass to the listener. It also takes message 2, which starts a read of the cached file
 * promotion<type>.db in the app's files directory.
 */
package unnamed;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class PromotionLoader {
    /**
     * Selects both the JSON array that parsePromotion reads and the name of the cache file; a
     * value other than the four known ones gives a null array key.
     */
    String promotionType;
    public PromotionListener listener;
    public Handler handler;
    public Context context;
    /**
     * Last result delivered through message 1; the cached-file path through LocalLoadTask does not
     * update it.
     */
    public PromotionRootInfo info;

    public PromotionLoader(Context context, String promotionType) {
        this.context = context;
        this.promotionType = promotionType;
        this.handler = new PromotionHandler(this);
    }

    /**
     * Resolves a name in the app's private files directory; the promotion cache file it points to
     * holds the raw JSON body that PromotionResponseCallback writes.
     */
    static File getDbFile(Context context, String fileName) {
        return new File(context.getFilesDir().getAbsolutePath(), fileName);
    }

    /**
     * Returns null for an empty body, invalid JSON, a missing info object or an empty entry array.
     * Whenever info is present, the md5 is saved under one preference key shared by all types,
     * even if no entries follow. A missing or empty array also deletes this type's cache file. If
     * the array has entries but the filter drops every one, a root with an empty list is returned.
     */
    final PromotionRootInfo parsePromotion(String postBody, String responseLogId) {
        PromotionRootInfo rootInfo = null;

        if (!TextUtils.isEmpty(postBody)) {
            try {
                JSONObject json = new JSONObject(postBody);

                // Maps the short type to the JSON key; for example, "hwea" reads
                // info.home_weather.
                String infoType = TextUtils.equals(promotionType, "lock") ? "lock"
                        : TextUtils.equals(promotionType, "hwea") ? "home_weather"
                        : TextUtils.equals(promotionType, "hsea") ? "home_search"
                        : (TextUtils.equals(promotionType, "noti") ? "notify" : null);

                JSONObject info = json.optJSONObject("info");
                String newMd5 = json.optString("md5");

                if (info != null) {
                    JSONArray data = info.optJSONArray(infoType);

                    PrefsUtil.putString(context, "home_weather_data_md5", newMd5);

                    if (data != null && data.length() > 0) {
                        List<PromotionBaseInfo> infoList = new ArrayList<>();
                        for (int i = 0; i < data.length(); i++) {
                            PromotionBaseInfo baseInfo = new PromotionBaseInfo();
                            JSONObject entry = data.optJSONObject(i);
                            String pkg = entry.optString("pkg");
                            String entryType = entry.optString("type");
                            String entryName = entry.optString("name");
                            String[] opimgs = toStringArray(entry.optJSONArray("opimgs"));
                            //hwea
                            if (TextUtils.equals("hwea", promotionType)) {
                                // Only for hwea: a type "0" entry is skipped if its package is
                                // installed, its name is empty, or it has no first image. A type
                                // "1" entry is skipped by the same tests except the name test.
                                // Other types are not filtered. Example: a type "1" entry whose
                                // package is not installed and whose opimgs is ["a.png"] is kept
                                // even with an empty name.
                                boolean skip = TextUtils.equals(entryType, "0")
                                        ? PackageUtils.isPackageInstalled(context, pkg) || TextUtils.isEmpty(entryName) || opimgs == null || opimgs.length <= 0 || TextUtils.isEmpty(opimgs[0])
                                        // entryType为1时
                                        : TextUtils.equals(entryType, "1") && (PackageUtils.isPackageInstalled(context, pkg) || opimgs == null || opimgs.length <= 0 || TextUtils.isEmpty(opimgs[0]));
                                if (skip) {
                                    continue;
                                }
                            }
                            baseInfo.name = entryName;
                            baseInfo.bgImage = entry.optString("bgimg");
                            baseInfo.opImages = opimgs;
                            baseInfo.time = entry.optString("time");
                            baseInfo.firstClass = entry.optString("fcls");
                            baseInfo.secondClass = entry.optString("scls");
                            baseInfo.longDesc = entry.optString("ldes");
                            baseInfo.shortDesc = entry.optString("sdes");
                            baseInfo.gpUrl = entry.optString("gpurl");
                            baseInfo.apkUrl = entry.optString("apkurl");
                            baseInfo.url = entry.optString("url");
                            baseInfo.type = entryType;
                            baseInfo.packageName = pkg;
                            infoList.add(baseInfo);
                        }
                        rootInfo = new PromotionRootInfo(responseLogId, newMd5, infoList);
                    } else {
                        try {
                            File cacheFile = getDbFile(context, "promotion" + promotionType + ".db");
                            if (cacheFile.exists()) {
                                FileUtils.delete(cacheFile);
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return rootInfo;
    }

    /**
     * Returns null rather than an empty array for a missing or empty JSON array; the hwea image
     * test checks for that null.
     */
    private static String[] toStringArray(JSONArray array) {
        if (array != null && array.length() > 0) {
            String[] strings = new String[array.length()];
            for (int i = 0; i < strings.length; i++) {
                strings[i] = array.optString(i);
            }
            return strings;
        }
        return null;
    }

    /**
     * Runs on the shared AsyncTask thread pool, so the file read and the parse happen off the
     * calling thread.
     */
    public final void loadLocal(String type) {
        new LocalLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "promotion" + type + ".db");
    }

    /**
     * Holds the loader only weakly, so a queued message does not keep the loader alive; messages
     * that arrive after the loader is collected are dropped.
     */
    static final class PromotionHandler extends Handler {
        private WeakReference<PromotionLoader> loaderRef;

        public PromotionHandler(PromotionLoader loader) {
            loaderRef = new WeakReference<>(loader);
        }

        @Override
        public final void handleMessage(Message msg) {
            PromotionLoader loader = loaderRef.get();
            if (loader != null) {
                switch (msg.what) {
                    case 1:
                        PromotionRootInfo rootInfo = (PromotionRootInfo) msg.obj;
                        loader.info = rootInfo;
                        if (loader.listener != null) {
                            loader.listener.onLoaded(rootInfo);
                        }
                        break;
                    // Message 2 marks a failed or empty network load. The cache is read only when
                    // a listener is set to receive the result.
                    case 2:
                        if (loader.listener != null) {
                            loader.loadLocal(loader.promotionType);
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }

    public interface PromotionListener {
        void onLoaded(PromotionRootInfo promotionRootInfo);
    }

    /**
     * 读取本地缓存文件task
     */
    final class LocalLoadTask extends AsyncTask<String, String, PromotionRootInfo> {

        @Override
        protected final PromotionRootInfo doInBackground(String... fileNames) {
            // A file that does not exist reports length 0, so it is treated like an empty file and
            // yields null.
            File cacheFile = new File(context.getFilesDir().getAbsolutePath(), fileNames[0]);
            PromotionRootInfo rootInfo = null;
            if (cacheFile.length() > 0) {
                String body = FileUtils.readString(cacheFile);
                // Results from the cache carry an empty log id. Parsing again also saves the md5
                // again and reruns the hwea filter against the packages installed now.
                rootInfo = parsePromotion(body, "");
            }
            return rootInfo;
        }

        @Override
        protected final void onPostExecute(PromotionRootInfo promotionRootInfo) {
            // A null result, from no cache or no entries, is not passed on.
            if (promotionRootInfo != null && listener != null) {
                listener.onLoaded(promotionRootInfo);
            }
        }
    }

}
