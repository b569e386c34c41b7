/*
 * Drives AuthActivity and FeedActivity under Robolectric against the stub site. No real page
 * loads, so each step finds the activity's WebView, calls its client's onPageFinished with a
 * chosen URL, then reads the next started activity from the shadow to see where the flow went. The
 * tests cover plain sign-in, the e-mail code screen, a login error, the Russian error texts and
 * sign-out.
 */
package com.alneto.app

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.v2.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.alneto.stub.StubSite
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Sign-in through the site's page, the e-mail code and sign-out. */
@RunWith(AndroidJUnit4::class)
class AuthTest : SiteTest() {
    /**
     * The rule launches nothing itself: tests open activities through ActivityScenario, and the
     * rule finds their Compose content.
     */
    @get:Rule val rule = createEmptyComposeRule()

    /**
     * Searches the view tree depth-first and returns the first WebView found, or null, so the
     * tests need not know the layout around it.
     */
    private fun webViewIn(view: View): WebView? = when (view) {
        is WebView -> view
        is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { webViewIn(view.getChildAt(it)) }
        else -> null
    }

    /** The WebView finished the page the browser ended on. */
    private fun <A : android.app.Activity> ActivityScenario<A>.pageFinished(url: String) = onActivity {
        // Throws if the activity holds no WebView, so call this only once the page is shown.
        val web = webViewIn(it.window.decorView)!!
        // Robolectric loads no page, so the client's callback is invoked by hand with the test's
        // URL.
        shadowOf(web).webViewClient.onPageFinished(web, url)
    }

    private fun <A : android.app.Activity> ActivityScenario<A>.startedActivity(): String? {
        var name: String? = null
        // nextStartedActivity removes the intent it returns, so each start is seen once and a
        // later call gives the next one or null.
        onActivity { name = shadowOf(it).nextStartedActivity?.component?.className }
        return name
    }

    @Test
    fun signInOnTheSiteRootOpensTheFeedSignedIn() {
        ActivityScenario.launch(AuthActivity::class.java).use { auth ->
            rule.waitForIdle()
            auth.onActivity { assertEquals("${Api.BASE_URL}/auth/google", shadowOf(webViewIn(it.window.decorView)).lastLoadedUrl) }
            // landing is a path on the site; it is appended to BASE_URL when its page finish is
            // reported.
            val landing = signIn()
            // Pages on other hosts, such as Google's own, are ignored.
            auth.pageFinished("https://accounts.example.com/")
            assertNull(auth.startedActivity())
            auth.pageFinished(Api.BASE_URL + landing)
            assertEquals(FeedActivity::class.java.name, auth.startedActivity())
        }
        // A fresh feed shows the signed-in account's profile, so the session outlived
        // AuthActivity.
        launchFeed().use {
            rule.waitForText("Профиль")
            rule.onNodeWithText("Профиль").performClick()
            rule.waitForText("anna@example.com")
        }
    }

    @Test
    fun codeScreenChecksTheCodeResendsItAndSignsIn() {
        ActivityScenario.launch(AuthActivity::class.java).use { auth ->
            rule.waitForIdle()
            val landing = signIn("verify@example.com")
            // This address lands on the pending-code marker instead of finishing sign-in, and that
            // marker opens the code screen.
            assertEquals("/?verify_pending=1", landing)
            auth.pageFinished(Api.BASE_URL + landing)
            rule.waitForText("Мы отправили код на v***@example.com")
            // The stub did not send this code, so the wrong-code error appears.
            rule.onNode(hasSetTextAction()).performTextInput("000000")
            rule.waitForText("Неверный код")
            rule.onNodeWithText("Отправить код ещё раз").performClick()
            rule.waitForText("Код отправлен повторно")
            rule.onNodeWithText("Код действителен ещё 10:00").assertExists()
            // The sent code is taken from the stub's latest log entry, as the first run of six
            // digits in it.
            val code = Regex("\\d{6}").find(StubSite.log.last())!!.value
            rule.onNode(hasSetTextAction()).performTextInput(code)
            // Polls for up to 10 s, since the code is checked over the network first.
            rule.waitUntil(10_000) { auth.startedActivity() == FeedActivity::class.java.name }
        }
    }

    @Test
    fun anExpiredCodeIsRefused() {
        ActivityScenario.launch(AuthActivity::class.java).use { auth ->
            rule.waitForIdle()
            auth.pageFinished(Api.BASE_URL + signIn("verify@example.com"))
            rule.waitForText("Введите код")
            StubSite.expireCodes()
            // Letters are not taken: only the six digits reach the site.
            rule.onNode(hasSetTextAction()).performTextInput("a" + Regex("\\d{6}").find(StubSite.log.last())!!.value)
            rule.waitForText("Код истёк, запросите новый")
        }
    }

    @Test
    fun aLoginErrorOutranksAPendingCodeAndCloses() {
        ActivityScenario.launch(AuthActivity::class.java).use { auth ->
            rule.waitForIdle()
            auth.pageFinished("${Api.BASE_URL}/?verify_pending=1&login_error=1")
            // The error shows as a toast, and the activity finishes instead of opening the code
            // screen.
            assertEquals("Не удалось войти через Google, попробуйте ещё раз", ShadowToast.getTextOfLatestToast())
            auth.onActivity { assertTrue(it.isFinishing) }
        }
    }

    @Test
    fun codeErrorsAreShownInRussian() {
        assertEquals("Сессия входа истекла, попробуйте войти заново", mapCodeError("no_pending_login"))
        assertEquals("Слишком много попыток, запросите новый код", mapCodeError("too_many_attempts"))
        assertEquals("Не удалось отправить письмо, попробуйте ещё раз", mapCodeError("send_failed"))
        assertEquals("Код истёк, запросите новый", mapCodeError("code_expired"))
        assertEquals("Неверный код", mapCodeError("wrong_code"))
        // Unknown codes and null fall back to the same generic message.
        assertEquals("Что-то пошло не так, попробуйте ещё раз", mapCodeError("bad_gateway"))
        assertEquals("Что-то пошло не так, попробуйте ещё раз", mapCodeError(null))
    }

    @Test
    fun signOutEndsTheSessionAndTheFeedReturnsSignedOut() {
        signIn()
        launchFeed().use { feed ->
            rule.waitForText("Профиль")
            rule.onNodeWithText("Профиль").performClick()
            rule.waitForText("anna@example.com")
            rule.onNode(hasScrollAction()).performScrollToNode(hasText("Выйти"))
            // The bottom bar lies over the list's end, so the button is pressed through its action.
            rule.onNodeWithText("Выйти").performSemanticsAction(SemanticsActions.OnClick)
            rule.waitForIdle()
            // Sign-out opens a WebView in the feed, so this polls for up to 5 s after the tap.
            rule.waitUntil(5_000) { var found = false; feed.onActivity { found = webViewIn(it.window.decorView) != null }; found }
            feed.onActivity { assertEquals("${Api.BASE_URL}/auth/logout", shadowOf(webViewIn(it.window.decorView)).lastLoadedUrl) }
            // Reports the logout page as finished, as the browser would once the site ends the
            // session.
            feed.pageFinished(Api.BASE_URL + browse("/auth/logout"))
            // Advances the main looper's clock by 1.3 s so that work posted with a delay up to
            // then runs; after that the feed has started itself anew.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1300))
            assertEquals(FeedActivity::class.java.name, feed.startedActivity())
        }
        // A new feed is signed out: the fourth tab reads Войти, and both it and the bookmarks tab
        // ask the user to sign in.
        launchFeed().use {
            rule.waitForText("Войти")
            rule.onNodeWithText("Войти").performClick()
            rule.waitForText("Войдите, чтобы видеть профиль, закладки и комментарии")
            rule.onNodeWithText("Закладки").performClick()
            rule.waitForText("Войдите, чтобы видеть свои закладки")
        }
    }
}
