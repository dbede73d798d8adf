/*
 * Shows at most one full-screen video at a time. startPlayback first ends any current video, then
 * lays the page's view over the decor view of the activity owning the tab's web view and marks
 * that tab as playing. stopPlayback removes the view, clears the flag and tells the page.
 */
package unnamed;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;

/**
 * Shows a page's full-screen video over the window and stops it.
 */
public final class VideoPlaybackManager {
    private static VideoPlaybackManager instance;
    private View videoView;
    private WebChromeClient.CustomViewCallback callback;
    private Tab tab;

    public static synchronized VideoPlaybackManager getInstance() {
        if (instance == null) {
            instance = new VideoPlaybackManager();
        }
        return instance;
    }

    public void startPlayback(Tab tab, View view, WebChromeClient.CustomViewCallback callback) {
        stopPlayback();
        // With no tab, web view or activity context there is nowhere to show the view, so the page
        // is told at once that it is hidden.
        if (tab == null || tab.webView == null || !(tab.webView.getContext() instanceof Activity)) {
            callback.onCustomViewHidden();
            return;
        }
        ViewGroup decor = (ViewGroup) ((Activity) tab.webView.getContext()).getWindow().getDecorView();
        // -1 is MATCH_PARENT for both sides, so the video covers the whole window.
        decor.addView(view, new ViewGroup.LayoutParams(-1, -1));
        this.tab = tab;
        this.videoView = view;
        this.callback = callback;
        tab.playingVideo = true;
    }

    /** Removes the video and tells the page; fields are cleared first, as the page calls back. */
    public void stopPlayback() {
        View view = videoView;
        WebChromeClient.CustomViewCallback cb = callback;
        if (tab != null) {
            tab.playingVideo = false;
        }
        videoView = null;
        callback = null;
        tab = null;
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        if (cb != null) {
            cb.onCustomViewHidden();
        }
    }
}
