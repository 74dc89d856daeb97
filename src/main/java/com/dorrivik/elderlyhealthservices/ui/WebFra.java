/*
 * Wraps one WebView created in code, with JavaScript on and a bridge object named "android". The
 * host sets a ChangeHeight listener to learn the rendered height after each page load and to
 * receive the strings the page passes to getImg. setUrl and setContent work only after
 * onCreateView has built the WebView.
 */
package com.dorrivik.elderlyhealthservices.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

/**
 * A WebView showing a URL or an HTML text. Once a page is loaded its height goes to the listener;
 * a page may hand a picture URL to the listener through window.android.getImg(url).
 */
public class WebFra extends Fragment {
    private WebView webView;
    /**
     * May stay null; both callbacks are then dropped.
     */
    private ChangeHeight listener;

    public interface ChangeHeight {
        void onItem(int height);

        void getImg(String s);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        webView = new WebView(inflater.getContext());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(new Object() {
            // Only methods marked @JavascriptInterface can be called from the page; this one runs
            // on the WebView's JavaScript bridge thread, not the main thread.
            @JavascriptInterface
            public void getImg(String s) {
                if (listener != null) listener.getImg(s);
            }
        }, "android");
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // getContentHeight is in CSS pixels, so it is scaled by the screen density: 500 at
                // density 3.0 gives 1500 pixels.
                if (listener != null)
                    listener.onItem((int) (view.getContentHeight() * getResources().getDisplayMetrics().density));
            }
        });
        return webView;
    }

    public void setItemListener(ChangeHeight listener) {
        this.listener = listener;
    }

    public void setUrl(String url) {
        webView.loadUrl(url);
    }

    public void setContent(String content) {
        // With no base URL and no history URL, the text is read as UTF-8 HTML.
        webView.loadDataWithBaseURL(null, content, "text/html", "utf-8", null);
    }
}
