/*
 * Stand-in (stubs/) for the native ad SDK that fills the option menu's ad. The real SDK is not
 * available; this one "loads" an ad for a unit id on the main thread, its text naming the unit, and
 * reports a click on the ad's view. Not part of the app.
 */
package nativead;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

public final class NativeAd {
    public interface Listener {
        void onAdLoaded(NativeAd ad);

        void onError(String message);

        void onAdClicked(NativeAd ad);
    }

    public final String unitId;
    public final String title;
    public final String body;
    public final String callToAction;
    private Listener listener;

    private NativeAd(String unitId) {
        this.unitId = unitId;
        this.title = "Sponsored";
        this.body = "Ad unit " + unitId;
        this.callToAction = "Open";
    }

    /** Answers on the main thread: an ad for a non-empty unit id, an error otherwise. */
    public static void load(Context context, final String unitId, final Listener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(unitId)) {
                    listener.onError("no fill");
                    return;
                }
                NativeAd ad = new NativeAd(unitId);
                ad.listener = listener;
                listener.onAdLoaded(ad);
            }
        });
    }

    /** A click on the view is reported to the listener. */
    public void registerViewForInteraction(View view) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onAdClicked(NativeAd.this);
            }
        });
    }
}
