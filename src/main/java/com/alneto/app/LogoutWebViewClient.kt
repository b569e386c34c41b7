/*
 * Signals the end of a logout once a page finishes loading on the API's root page.
 */
package com.alneto.app

import android.net.Uri
import android.webkit.CookieManager
import android.webkit.WebView
import android.webkit.WebViewClient

class LogoutWebViewClient(
    private val onFinished: () -> Unit
) : WebViewClient() {
    override fun onPageFinished(view: WebView, url: String) {
        super.onPageFinished(view, url)
        // Matches only the host from Api.BASE_URL with a path of "/" or empty; the query string is
        // ignored.
        Uri.parse(url).let { uri ->
            if (uri.host == Uri.parse(Api.BASE_URL).host && (uri.path == "/" || uri.path == "")) {
                val cookieManager = CookieManager.getInstance()
                // Writes pending cookie changes to storage before the callback runs.
                cookieManager.flush()
                onFinished()
            }
        }
    }
}
