package com.lorravo;

import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Plays the WebView's part for a page that the SDK posts a form to (Robolectric's WebView ignores
 * postUrl): the form is sent as a real POST, and the address becomes the loaded page.
 */
@Implements(WebView.class)
public class PostingWebViewShadow extends ShadowWebView {

    @Implementation
    protected void postUrl(String url, byte[] postData) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(postData);
        }
        connection.getResponseCode();
        loadUrl(url);
    }
}
