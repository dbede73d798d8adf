package unnamed;

import android.view.View;
import android.webkit.WebChromeClient;

/**
 * The activity that shows a NewsWebView's fullscreen video, set with setActivityIntf.
 */
public interface NewsWebHost {
    void onShowCustomView(View view, int requestedOrientation, WebChromeClient.CustomViewCallback callback);

    void onHideCustomView();

    View getVideoLoadingProgressView();
}
