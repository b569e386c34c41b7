package com.alneto.app

import android.webkit.CookieManager
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import com.alneto.stub.StubSite
import java.net.HttpURLConnection
import java.net.URL

/**
 * Tests against the site's stand-in: it starts before Api reads its base URL, and every test
 * starts signed out on fresh data (the constructor runs before a rule launches an activity).
 */
abstract class SiteTest {
    init {
        StubSite.start()
        StubSite.reset()
        CookieManager.getInstance().removeAllCookies(null)
        TabPrefetch.clearProfile()
    }

    /** Plays the browser's part (Robolectric's WebView loads no page): the site's cookies go through CookieManager. */
    fun browse(path: String): String? {
        val conn = URL(Api.BASE_URL + path).openConnection() as HttpURLConnection
        conn.instanceFollowRedirects = false
        CookieManager.getInstance().getCookie(Api.BASE_URL)?.let { conn.setRequestProperty("Cookie", it) }
        conn.headerFields.filterKeys { it.equals("Set-Cookie", ignoreCase = true) }.values.flatten()
            .forEach { CookieManager.getInstance().setCookie(Api.BASE_URL, it) }
        return conn.getHeaderField("Location").also { conn.disconnect() }
    }

    /** Google's sign-in stand-in: returns where it redirects to. */
    fun signIn(account: String = "anna@example.com") = browse("/auth/google?account=$account")
}

fun ComposeTestRule.waitForText(text: String, timeoutMillis: Long = 15_000) =
    waitUntil(timeoutMillis) { onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty() }

/** Opens the launcher as a user would, after the test has set up the account. */
fun launchFeed(): androidx.test.core.app.ActivityScenario<FeedActivity> =
    androidx.test.core.app.ActivityScenario.launch(FeedActivity::class.java)
