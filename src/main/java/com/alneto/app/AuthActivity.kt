/*
 * Runs sign-in inside an embedded WebView and decides what to show next from where the login flow
 * lands. A small Compose state switches between the WebView and a code-entry screen. The WebView
 * reports a result once a page on the site's own host finishes loading at the root path, judged
 * from that page's query parameters. Success and a verified code both open the feed and close this
 * activity, while an error shows a toast and closes it.
 */
package com.alneto.app

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.webkit.CookieManager
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.viewinterop.AndroidView

class AuthActivity : ComponentActivity() {
    companion object {
        /**
         * Starting page of the flow; every newly built WebView loads it.
         */
        private val LOGIN_URL = "${Api.BASE_URL}/auth/google"
        /**
         * Host of the API base URL; only pages on this host are checked for a result.
         */
        private val SITE_HOST = Uri.parse(Api.BASE_URL).host
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            AlneToTheme {
                Surface(
                    modifier = Modifier.fillMaxSize(),
                    color = MaterialTheme.colorScheme.background
                ) {
                    // Held with remember, so the choice survives recomposition but starts again at
                    // WEBVIEW when the activity is recreated.
                    var state by remember { mutableStateOf(AuthScreenState.WEBVIEW) }
                    when (state) {
                        AuthScreenState.WEBVIEW -> {
                            // Going back to WEBVIEW from code entry builds a new WebView, which
                            // loads the login page again from the start.
                            GoogleLoginWebView { result ->
                                when (result) {
                                    GoogleLoginResult.SUCCESS -> goToFeed()
                                    GoogleLoginResult.NEEDS_CODE -> {
                                        state = AuthScreenState.CODE_ENTRY
                                    }
                                    GoogleLoginResult.ERROR -> {
                                        Toast.makeText(this@AuthActivity, "Не удалось войти через Google, попробуйте ещё раз", Toast.LENGTH_LONG).show()
                                        finish()
                                    }
                                }
                            }
                        }
                        AuthScreenState.CODE_ENTRY -> {
                            CodeEntryScreen(
                                onVerified = { goToFeed() },
                                // "Вернуться ко входу" goes back to the sign-in page, not out of the app.
                                onGiveUp = { state = AuthScreenState.WEBVIEW }
                            )
                        }
                    }
                }
            }
        }
    }

    /**
     * Finishing after starting the feed drops the sign-in screen from the back stack, so Back from
     * the feed does not return here.
     */
    private fun goToFeed() {
        val intent = Intent(this, FeedActivity::class.java)
        startActivity(intent)
        finish()
    }

    @Composable
    private fun GoogleLoginWebView(onFinished: (GoogleLoginResult) -> Unit) {
        // The factory runs each time this view enters composition; JavaScript, DOM storage and
        // cookies are enabled so the login page can run scripts and keep its session.
        AndroidView(
            factory = { context ->
                val webView = WebView(context)
                webView.settings.javaScriptEnabled = true
                webView.settings.domStorageEnabled = true
                CookieManager.getInstance().setAcceptCookie(true)

                webView.webViewClient = object : WebViewClient() {
                    override fun onPageFinished(view: WebView, url: String) {
                        super.onPageFinished(view, url)
                        val uri = Uri.parse(url)
                        // Pages on other hosts finish loading without producing any result.
                        if (uri.host == SITE_HOST) {
                            val path = uri.path ?: ""
                            // Only presence matters: login_error with any value, even an empty
                            // one, marks an error.
                            val hasError = uri.getQueryParameter("login_error") != null
                            val verifyPending = uri.getQueryParameter("verify_pending") != null

                            // The login flow ends with a redirect to the site root
                            if (path == "/" || path == "") {
                                // Writes cookies to persistent storage before the result is
                                // reported, so the session is stored before this activity may
                                // finish.
                                CookieManager.getInstance().flush()
                                // Error wins over pending verification: a root URL with both
                                // parameters gives ERROR, "/?verify_pending=1" gives NEEDS_CODE,
                                // and a bare "/" gives SUCCESS.
                                val result = when {
                                    hasError -> GoogleLoginResult.ERROR
                                    verifyPending -> GoogleLoginResult.NEEDS_CODE
                                    else -> GoogleLoginResult.SUCCESS
                                }
                                onFinished(result)
                            }
                        }
                    }
                }
                webView.loadUrl(LOGIN_URL)
                webView
            }
        )
    }
}
