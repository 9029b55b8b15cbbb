/*
 * Passes WebView load progress into the shared NewWebView held by MainActivity, so one progress
 * bar serves whichever page is loading.
 */
package zallator.com.nxlapp;

import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

import zallator.com.NewWebView;

/**
 * Shows NewWebView's progress bar over the pages while one loads, and removes it at 100.
 */
public class ChromeWebClient extends WebChromeClient {

    MainActivity mainActivity;

    public ChromeWebClient(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        NewWebView newWebView = mainActivity.newWebView;
        if (newProgress >= 100) {
            newWebView.removeProgressBar();
            return;
        }
        ProgressBar progressBar = newWebView.getProgressBar();
        // The bar is added only while it is detached, because adding a view that already has a
        // parent throws; repeated progress calls then just update it.
        if (progressBar.getParent() == null) {
            newWebView.getViewGroup().addView(progressBar);
        }
        progressBar.setProgress(newProgress);
    }
}
