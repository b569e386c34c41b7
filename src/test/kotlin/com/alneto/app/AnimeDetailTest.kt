/*
 * Robolectric tests of the anime detail screen. The UI tests launch the feed and open the detail
 * from a Home card. They find nodes only inside the list tagged anime_detail, scrolling it to each
 * node before checking or tapping it. Several tests then ask Api whether the change reached the
 * server. Two tests call onBookmarkClick and AnimeDetailSubmitComment directly to check what a tap
 * or a send leaves in the states. Tests that need an account call signIn first; the others run
 * signed out.
 */
package com.alneto.app

import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.focus.FocusDirection
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isSelected
import androidx.compose.ui.test.junit4.v2.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithTag
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import androidx.test.ext.junit.runners.AndroidJUnit4
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The anime detail opened from a Home card, then the rules they rest on. */
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w411dp-h891dp") // the default 320×470 px screen leaves the detail too little room
class AnimeDetailTest : SiteTest() {
    /**
     * An empty rule sets no content itself; the nodes come from the activity each test launches.
     */
    @get:Rule val rule = createEmptyComposeRule()

    /** A node of the detail list, not the feed beneath it nor the comment input's own text. */
    private fun d(m: SemanticsMatcher) = m and hasAnyAncestor(hasTestTag("anime_detail")) and !hasSetTextAction()
    /**
     * Retries for up to 15 s because the node may not exist yet. performScrollToNode throws until
     * the node can be found, and runCatching turns that throw into another try. On timeout,
     * waitUntil fails the test.
     */
    private fun show(m: SemanticsMatcher) = rule.waitUntil(15_000) {
        runCatching { rule.onNodeWithTag("anime_detail").performScrollToNode(d(m)) }.isSuccess
    }
    /**
     * Matches a substring, so a fragment such as "Kitsune no Michi 2" finds the longer line that
     * contains it.
     */
    private fun show(text: String) = show(hasText(text, substring = true))
    /**
     * When several nodes match, the first one is tapped.
     */
    private fun tap(m: SemanticsMatcher) { show(m); rule.onAllNodes(d(m))[0].performClick() }
    /**
     * The text must match exactly here, unlike show(text).
     */
    private fun tap(text: String) = tap(hasText(text))
    /** A tap before the viewer's bookmarks are known is ignored, so it is repeated until the button flips. */
    private fun flipBookmark(to: String) = rule.waitUntil(15_000) {
        // to is the label wanted. The tap goes on the opposite label, which is what the button
        // shows until it flips.
        if (rule.onAllNodes(d(hasText(to))).fetchSemanticsNodes().isEmpty()) tap(if (to == "В закладках") "В закладки" else "В закладках")
        rule.onAllNodes(d(hasText(to))).fetchSemanticsNodes().isNotEmpty()
    }
    private fun gone(text: String) = rule.waitUntil(15_000) { rule.onAllNodes(d(hasText(text, substring = true))).fetchSemanticsNodes().isEmpty() }
    /**
     * Scrolls to the text field first, then replaces its whole text. The match cannot use d,
     * because d excludes nodes that accept text.
     */
    private fun write(text: String) {
        rule.onNodeWithTag("anime_detail").performScrollToNode(hasSetTextAction())
        rule.onNode(hasSetTextAction() and hasAnyAncestor(hasTestTag("anime_detail"))).performTextReplacement(text)
    }
    /**
     * Goes through the activity's back dispatcher, the same path as a system Back.
     */
    private fun back(s: ActivityScenario<FeedActivity>) = s.onActivity { it.onBackPressedDispatcher.onBackPressed() }
    /**
     * Taps the first card with that title, then waits until the detail list exists.
     */
    private fun openFromHome() {
        rule.waitForText("Дорога кицунэ 2")
        rule.onAllNodesWithText("Дорога кицунэ 2")[0].performClick()
        rule.waitUntil(15_000) { rule.onAllNodesWithTag("anime_detail").fetchSemanticsNodes().isNotEmpty() }
    }

    @Test
    fun detailShowsTheAnimeOpensRelatedAndTheSheetAndAnEpisodeStartsPrefetched() {
        launchFeed().use { scenario ->
            openFromHome()
            listOf("Kitsune no Michi 2 / The Fox Road 2", "★ 8.7 · TV Сериал · Онгоинг · 12 эп.", "Студия: Studio Hoshi", "Мифология",
                "Юки и лисица Хаку", "Кадры", "Дорога кицунэ: Летний фестиваль", "Аяно Сато", "Снег на тропе").forEach(::show)
            // The sheet shows the original title and more staff. It must be closed before the list
            // is searched again.
            tap("О тайтле")
            rule.waitForText("狐の道 2")
            rule.onNodeWithText("Сора Митани").assertExists()
            rule.onNodeWithText("Закрыть").performClick()
            rule.waitUntil(15_000) { rule.onAllNodesWithText("狐の道 2").fetchSemanticsNodes().isEmpty() }
            // A related card opens that anime on top; Back returns to this one.
            tap(hasContentDescription("Дорога кицунэ"))
            show("Девочка Юки спасает лисицу")
            back(scenario)
            show("Kitsune no Michi 2")
            gone("Девочка Юки")
            // Robolectric records the started activity instead of showing it, so
            // nextStartedActivity can read its intent.
            tap("1 серия")
            scenario.onActivity {
                val started = shadowOf(it).nextStartedActivity
                assertEquals(WatchActivity::class.java.name, started.component?.className)
                assertEquals("kitsune-road-2", started.extras?.get(WatchActivity.EXTRA_ANIME_ID))
                // The extra comes back as Any?, so the expected value is boxed to match it.
                assertEquals(1 as Any, started.extras?.get(WatchActivity.EXTRA_EPISODE))
            }
            // The stream was asked for before the watch screen starts.
            assertNotNull(runBlocking { StreamPrefetch.consume("kitsune-road-2", 1) }?.streamResponse)
        }
    }

    @Test
    fun bookmarkIsRemovedAndAddedAndTheListStatusIsSet() {
        signIn()
        // Checks the Bookmarks tab for the anime and the bookmark count on the Profile tab, then
        // returns Home so openFromHome can find the card again.
        fun tabsShow(bookmarked: Boolean, count: String) {
            rule.onNodeWithText("Закладки").performClick()
            rule.waitForText("Багровый клинок")
            assertEquals(bookmarked, rule.onAllNodesWithText("Дорога кицунэ 2").fetchSemanticsNodes().isNotEmpty())
            rule.onNodeWithText("Профиль").performClick()
            rule.waitForText("anna@example.com")
            rule.onNode(hasScrollAction()).performScrollToNode(hasText("закладки"))
            rule.onNodeWithText(count).assertExists()
            rule.onNodeWithText("Главная").performClick()
        }
        // Polls the server until the anime's presence in the bookmarks equals expected.
        fun serverHasIt(expected: Boolean) =
            rule.waitUntil(15_000) { runBlocking { Api.getBookmarks() }.any { it.id == "kitsune-road-2" } == expected }
        launchFeed().use { scenario ->
            openFromHome()
            // Anna watches it: 42 watching, 3 completed; moving it to completed changes both.
            show(hasText("Смотрю") and hasText("42"))
            tap("Просмотрено")
            show(hasText("Просмотрено") and hasText("4"))
            show(hasText("Смотрю") and hasText("41"))
            // Removes the bookmark: the button should end up offering "В закладки".
            flipBookmark("В закладки")
            serverHasIt(false)
            // The counts follow the bookmark; added back, it is planned, and that chip is chosen.
            show(hasText("Просмотрено") and hasText("3"))
            back(scenario)
            tabsShow(bookmarked = false, count = "2")
            openFromHome()
            flipBookmark("В закладках")
            serverHasIt(true)
            show(hasText("В планах") and hasText("26") and isSelected())
            back(scenario)
            tabsShow(bookmarked = true, count = "3")
        }
    }

    @Test
    fun ratingShowsTheFiguresAndTheViewersScoreChangesThem() {
        signIn()
        launchFeed().use {
            openFromHome()
            listOf("4.4", "Голосов: 31", "5 ★", "18").forEach(::show)
            // A score of 1 adds a vote: (4.4 × 31 + 1) / 32 ≈ 4.29, shown as 4.3. Removing the
            // score restores 31 votes and 4.4.
            tap(hasContentDescription("Оценка 1"))
            show("Голосов: 32")
            show("4.3")
            tap("Убрать оценку")
            show("Голосов: 31")
            show("4.4")
            gone("Убрать оценку")
        }
    }

    @Test
    fun commentsShowRepliesAndTheUserRepliesAndWrites() {
        signIn()
        launchFeed().use {
            openFromHome()
            show("Второй сезон пока даже лучше первого!")
            show("Согласна, особенно серия про колодец.")
            // The newest thread comes first: reply to Kirill's "Опенинг…".
            tap("Ответить")
            show("Ответ для Кирилл")
            write("Мой ответ")
            // After sending, the reply shows and the reply banner goes away. The next write has no
            // target, so it posts a top-level comment.
            tap("Отправить")
            show("Мой ответ")
            gone("Ответ для")
            write("Мой комментарий")
            tap("Отправить")
            show("Мой комментарий")
        }
    }

    @Test
    fun ownCommentIsEditedAndDeletedAndLikesToggle() {
        signIn()
        launchFeed().use {
            openFromHome()
            // An unliked comment flips from ♡ 0 to ♥ 1, and a second tap takes the like back.
            tap("♡ 0")
            show("♥ 1")
            tap("♥ 1")
            gone("♥ 1")
            // Only Anna's own reply offers editing.
            tap("Изменить")
            show("Редактирование")
            write("Исправлено")
            tap("Сохранить")
            show("Исправлено")
            show("(изменено)")
            tap("Удалить")
            gone("Исправлено")
        }
    }

    @Test
    fun bookmarkTapFlipsAtOnceAndOnlyAFailureRevertsIt() {
        val shown = mutableStateOf(false)
        // Returns what the button shows right after the tap, before the call ends.
        fun tapNow(known: Boolean?) = runBlocking {
            // runBlocking also waits for every coroutine started in its scope. So shown is read
            // inside the block right after the tap, while after tapNow returns it holds the final
            // outcome.
            onBookmarkClick(known, this, shown, "steel-garden", "Стальной сад", "", "24", "8.1")
            shown.value
        }
        // Signed out both directions fail with 401 and are reverted.
        assertTrue(tapNow(false)); assertFalse(shown.value)
        // Set to true so the removal direction is tried.
        shown.value = true
        assertFalse(tapNow(true)); assertTrue(shown.value)
        // Before the bookmarks are known a tap is ignored.
        shown.value = false
        assertFalse(tapNow(null)); assertFalse(shown.value)
        signIn()
        // Signed in, the added bookmark stays and the server lists it.
        assertTrue(tapNow(false)); assertTrue(shown.value)
        assertTrue(runBlocking { Api.getBookmarks() }.any { it.id == "steel-garden" })
    }

    @Test
    fun aReplyLandsUnderItsTargetAndAFailedOneKeepsTheDraft() {
        val input = mutableStateOf("Мой ответ")
        // Comment 3 is the reply target, so the sent text must land among its replies.
        val target = mutableStateOf<CommentItem?>(CommentItem(id = 3))
        val authError = mutableStateOf(false)
        val comments = mutableStateOf<List<CommentItem>>(emptyList())
        // A focus manager that does nothing, enough for a send to clear focus with no window.
        val focus = object : FocusManager {
            override fun clearFocus(force: Boolean) {}
            override fun moveFocus(focusDirection: FocusDirection) = false
        }
        // Builds the submit action from the current draft and target and invokes it at once.
        fun send() = runBlocking {
            AnimeDetailSubmitComment("kitsune-road-2", input.value, target.value?.id, focus, null, input, target, authError,
                comments, mutableStateOf(null), mutableStateOf(null), mutableStateOf(false), mutableStateOf(true))()
        }
        // Signed out, the send fails: authError is set, and the draft and reply target are kept.
        send()
        assertTrue(authError.value)
        assertEquals("Мой ответ", input.value)
        assertEquals(3, target.value?.id)
        signIn()
        // Signed in, the draft and target are cleared.
        send()
        assertFalse(authError.value)
        assertEquals("", input.value)
        assertNull(target.value)
        assertEquals(listOf("Мой ответ"), comments.value.first { it.id == 3 }.replies.map { it.content })
    }

    @Test
    fun signedOutWritesAskToSignInAndTheBookmarkReverts() {
        launchFeed().use {
            openFromHome()
            // By the time the rating has loaded, so has the (failed) bookmarks check.
            show("Голосов: 31")
            // The bookmark tap comes first. The rating and comment taps after it each bring their
            // own sign-in prompt.
            tap("В закладки")
            tap(hasContentDescription("Оценка 4"))
            show("Войдите, чтобы оценить")
            write("Эй")
            tap("Отправить")
            show("Войдите, чтобы комментировать")
            // The bookmark call started first and failed with 401 long before.
            show("В закладки")
            // No node shows the bookmarked label, so the early flip was reverted.
            assertTrue(rule.onAllNodes(d(hasText("В закладках"))).fetchSemanticsNodes().isEmpty())
        }
    }
}
