/*
 * Each with call makes a new builder, and into copies its url and listener before the background
 * work starts. The worker downloads the body, decodes it and hands the bitmap to the main thread.
 * There the listener decides whether the view is set. If the download or the decode fails, nothing
 * reaches the main thread.
 */
package unnamed;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Loads an image URL over HTTP on the thread pool, decodes it and puts it into an ImageView on the
 * main thread: ImageLoader.with(context).load(url).listener(l).into(view). A failed load leaves the
 * view and the listener untouched.
 */
public final class ImageLoader {
    private final Context context;
    private String url;
    private ImageLoadListener<String, ImageResource> listener;

    private ImageLoader(Context context) {
        this.context = context;
    }

    public static ImageLoader with(Context context) {
        return new ImageLoader(context);
    }

    public ImageLoader load(String url) {
        this.url = url;
        return this;
    }

    public ImageLoader listener(ImageLoadListener<String, ImageResource> listener) {
        this.listener = listener;
        return this;
    }

    public void into(final ImageView view) {
        // Copied into locals so that later load or listener calls on the same builder can't change
        // a request that is already running.
        final String url = this.url;
        final ImageLoadListener<String, ImageResource> listener = this.listener;
        ThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                byte[] data = download(url);
                // decodeByteArray returns null for bytes it can't decode, hence the bitmap check
                // below as well as the data check.
                final ImageResource image = data == null ? null
                        : new ImageResource(BitmapFactory.decodeByteArray(data, 0, data.length));
                if (image == null || image.bitmap == null) {
                    Log.w("ImageLoader", "no image from " + url);
                    return;
                }
                // Views may only be touched on the main thread, so the result is posted to a
                // handler on the main looper.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // With no listener, or with one that returns false, the bitmap goes into
                        // the view.
                        if (listener == null || !listener.onLoaded()) {
                            view.setImageBitmap(image.bitmap);
                        }
                    }
                });
            }
        });
    }

    /** GETs a URL; the body of a 200 answer, otherwise null. */
    static byte[] download(String url) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(15000);
            // Any status other than 200, including a redirect the connection didn't follow,
            // returns null.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            // read returns -1 at the end of the stream, which ends the loop.
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            in.close();
            return out.toByteArray();
        } catch (IOException e) {
            Log.w("ImageLoader", "download failed: " + url, e);
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
