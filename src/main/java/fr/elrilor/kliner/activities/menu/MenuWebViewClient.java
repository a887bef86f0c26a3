/*
 * WebView client for the menu's web screen; returning false hands every link back to the WebView,
 * which loads it itself.
 */
package fr.elrilor.kliner.activities.menu;

import android.webkit.WebView;
import android.webkit.WebViewClient;

class MenuWebViewClient extends WebViewClient {
    final WebActivity activity;

    MenuWebViewClient(WebActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return false;
    }
}
