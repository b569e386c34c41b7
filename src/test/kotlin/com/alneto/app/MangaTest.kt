/*
 * Opens the fox-tales manga as a user would, through the Home tab's manga feed, and checks its
 * detail screen: the info sheet and clipboard copy, the clipped description, reading badges,
 * chapter paging, the bookmark toggle and the back step. A chapter row starts MangaReaderActivity;
 * the test captures that intent from the shadow activity, launches the reader itself, then returns
 * a result so the detail reloads. Helper matchers tell the detail's rows, which are clickable,
 * from the reader's title, and poll for up to 15 s. The last tests cover the reader without an id,
 * a short chapter list and htmlToPlainText.
 */
package com.alneto.app

import android.app.Activity
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isEnabled
import androidx.compose.ui.test.junit4.v2.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextInput
import androidx.lifecycle.Lifecycle
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

/** The manga detail, its bookmark and the reader, from a card in the feed. */
@RunWith(AndroidJUnit4::class)
class MangaTest : SiteTest() {
    /**
     * Empty rule: the feed and the reader are both opened through ActivityScenario.
     */
    @get:Rule val rule = createEmptyComposeRule()

    /**
     * Waiting for this line shows the detail has loaded, and its absence shows it closed; 43
     * counts chapters 1–42 plus 20.5.
     */
    private val meta = "Манга · Онгоинг · 43 гл." // fox-tales: 42 chapters in volumes of 10 plus "20.5" without one

    /** A chapter row of the detail (rows are clickable; the reader's title is not). */
    private fun row(text: String) = hasText(text, substring = true) and hasClickAction()
    /**
     * Matches the reader's chapter title, which has no click action, unlike the detail's rows.
     */
    private fun notClickable(text: String) = hasText(text, substring = true) and !hasClickAction()
    /**
     * Polls for up to 15 s until no node matches.
     */
    private fun gone(matcher: SemanticsMatcher) = rule.waitUntil(15_000) { rule.onAllNodes(matcher).fetchSemanticsNodes().isEmpty() }
    private fun shown(matcher: SemanticsMatcher) = rule.waitUntil(15_000) { rule.onAllNodes(matcher).fetchSemanticsNodes().isNotEmpty() }

    /**
     * Robolectric's legacy text layout breaks lines only at newlines, so the seeded two paragraphs of
     * fox-tales fit the description's 4 lines; two more paragraphs make it clip, as a long one does.
     */
    /** Home tab → "Манга" → the "Сказки лисьего леса" card, as a user would. */
    private fun openFoxTales() {
        rule.waitForText("Манга")
        rule.onNodeWithText("Манга").performClick()
        rule.waitForText("Сказки лисьего леса")
        rule.onNodeWithText("Сказки лисьего леса").performClick()
        rule.waitForText(meta)
    }

    @Test
    fun detailShowsCoverNamesInfoDescriptionChaptersAndBadgesThenBackPopsIt() {
        // Once signed in, the detail shows anna's reading progress.
        signIn()
        launchFeed().use {
            openFoxTales()
            rule.onNode(hasContentDescription("Сказки лисьего леса") and !hasClickAction()).assertExists() // the cover
            rule.onNodeWithText("Tales of the Fox Forest").assertExists()

            rule.onNodeWithContentDescription("Информация").performClick()
            rule.waitForText("Оригинальное название")
            listOf("Рэн Акияма", "Продолжается", "Фэнтези", "Приключения", "Ёкаи", "Путешествия")
                .forEach { rule.onNodeWithText(it).assertExists() }
            // Tapping the original name copies it to the clipboard, which is read back through
            // ClipboardManager.
            rule.onNodeWithText("Оригинальное название").performClick()
            val clipboard = ApplicationProvider.getApplicationContext<Context>().getSystemService(ClipboardManager::class.java)
            assertEquals("Tales of the Fox Forest", clipboard!!.primaryClip!!.getItemAt(0).text.toString())
            rule.onNodeWithText("Закрыть").performSemanticsAction(SemanticsActions.OnClick)
            gone(hasText("Оригинальное название"))

            // description_html as plain text, clipped to 4 lines until "Подробнее...".
            rule.onNodeWithText("Лисий лес хранит сотни сказок.", substring = true).assertExists()
            // performScrollTo brings the node into the visible area before the click.
            rule.onNodeWithText("Подробнее...").performScrollTo().performClick()
            rule.onNodeWithText("Скрыть").performScrollTo().performClick()
            // After Скрыть the text is clipped again and the toggle returns.
            rule.onNodeWithText("Подробнее...").assertExists()

            // anna's progress: 1:1 and 1:2 read, 1:3 reading.
            rule.onNode(row("Том 1 · Глава 1") and hasText("Прочитано")).assertExists()
            rule.onNode(row("Том 1 · Глава 2") and hasText("Прочитано")).assertExists()
            rule.onNode(row("Том 1 · Глава 3") and hasText("Читаю")).assertExists()
            // The counts show that no other row has a badge.
            rule.onAllNodesWithText("Прочитано").assertCountEquals(2)
            rule.onAllNodesWithText("Читаю").assertCountEquals(1)

            // 30 chapters at a time: 1–20, 20.5, 21–29.
            rule.onNode(row("Том 3 · Глава 29")).assertExists()
            rule.onNode(row("Том 3 · Глава 30")).assertDoesNotExist()
            rule.onNodeWithText("Далее ↓ (13)").performScrollTo().performClick()
            // Expanded, the list reaches the last chapter, 42 in volume 5.
            rule.onNode(row("Том 5 · Глава 42")).assertExists()
            rule.onNodeWithText("Скрыть").performScrollTo().performClick()
            // Скрыть collapses the list back to its first 30 rows.
            rule.onNode(row("Том 3 · Глава 30")).assertDoesNotExist()
            rule.onNodeWithText("Далее ↓ (13)").assertExists()

            // Back returns to the feed, where the card is shown again.
            rule.onNodeWithContentDescription("Назад").performScrollTo().performClick()
            gone(hasText(meta))
            rule.onNodeWithText("Сказки лисьего леса").assertExists()
        }
    }

    @Test
    fun bookmarkButtonAddsTheMangaToTheBookmarksTabAndRemovesIt() {
        signIn()
        launchFeed().use { feed ->
            openFoxTales()
            // The button loads its state first and ignores a tap until then.
            rule.waitForIdle()
            // No running call on Api's OkHttp client means the state load is done, so the tap
            // below is not ignored.
            rule.waitUntil(15_000) { Api.client.dispatcher.runningCallsCount() == 0 }
            rule.onNodeWithText("В закладки").performClick()
            rule.waitForText("В закладках")
            // System back through the dispatcher closes the detail.
            feed.onActivity { it.onBackPressedDispatcher.onBackPressed() }
            gone(hasText(meta))
            rule.onNodeWithText("Закладки").performClick()
            // The bookmarked manga shows in the Bookmarks tab with its counts.
            rule.waitForText("43 эп. · 9,1 ★")
            rule.onNodeWithText("Сказки лисьего леса").assertExists()

            rule.onNodeWithText("Главная").performClick()
            openFoxTales()
            rule.waitForText("В закладках")
            rule.onNodeWithText("В закладках").performClick()
            rule.waitForText("В закладки")
            // Polls the site's own bookmark list until fox-tales is gone, which confirms the
            // removal reached it.
            rule.waitUntil(15_000) { runBlocking { Api.getBookmarks() }.none { it.id == "fox-tales" } }
        }
    }

    @Test
    fun chapterRowOpensTheReaderWhichMovesBetweenChaptersAndMarksThemRead() {
        signIn()
        launchFeed().use { feed ->
            openFoxTales()
            // "20.5" has no volume; it has no badge yet.
            rule.onNode(row("Глава 20.5") and !hasText("Прочитано")).performScrollTo().performClick()
            lateinit var started: Intent
            // Polls until the feed starts an activity; because nextStartedActivity removes the
            // intent it returns, the intent is kept in started.
            rule.waitUntil(15_000) {
                var next: Intent? = null
                feed.onActivity { next = shadowOf(it).nextStartedActivity }
                next?.also { started = it } != null
            }
            assertEquals(MangaReaderActivity::class.java.name, started.component?.className)
            assertEquals("fox-tales", started.getStringExtra("extra_manga_id"))
            // A chapter without a volume sends no volume, or an empty one.
            assertTrue(started.getStringExtra("extra_volume").isNullOrEmpty())
            assertEquals("20.5", started.getStringExtra("extra_number"))

            // Robolectric does not run the started intent, so the reader is launched from it here.
            ActivityScenario.launch<MangaReaderActivity>(started).use {
                // The description of page 1's image shows that the chapter's pages have loaded.
                rule.waitUntil(15_000) { rule.onAllNodesWithContentDescription("Страница 1").fetchSemanticsNodes().isNotEmpty() }
                rule.onNode(notClickable("Глава 20.5")).assertExists()
                rule.onNodeWithText("След. глава →").performClick()
                // After 20.5, the next chapter is 21 in volume 3.
                shown(notClickable("Том 3 · Глава 21"))
                rule.waitUntil(15_000) { rule.onAllNodesWithContentDescription("Страница 1").fetchSemanticsNodes().isNotEmpty() }
                // Each chapter shown is saved as read (waited for here, so the move back cannot cancel it).
                rule.waitUntil(15_000) { runBlocking { Api.getMangaDetail("fox-tales") }.progress["3:21"] == "read" }
                // A recreated reader stays on the chapter it moved to.
                it.recreate()
                shown(notClickable("Том 3 · Глава 21"))
                // The chapter links come with its pages, so the button is enabled only once they load.
                shown(hasText("← Пред. глава") and isEnabled())
                rule.onNodeWithText("← Пред. глава").performClick()
                // Going back one step returns to 20.5.
                shown(notClickable("Глава 20.5"))
            }
            // Back from the reader: the detail reloads and both chapters carry the badge.
            feed.onActivity { shadowOf(it).receiveResult(started, Activity.RESULT_CANCELED, null) }
            shown(row("Глава 20.5") and hasText("Прочитано"))
            shown(row("Том 3 · Глава 21") and hasText("Прочитано"))
        }
    }

    @Test
    fun readerWithoutAMangaIdCloses() {
        val intent = Intent(ApplicationProvider.getApplicationContext(), MangaReaderActivity::class.java)
        // With no manga id extra, the reader is destroyed by the time launch returns.
        ActivityScenario.launch<MangaReaderActivity>(intent).use { assertEquals(Lifecycle.State.DESTROYED, it.state) }
    }

    @Test
    fun aListWithinOneStepOfThirtyChaptersHasNoToggle() {
        launchFeed().use {
            rule.waitForText("Манга")
            rule.onNodeWithText("Манга").performClick()
            // The manga is found through search rather than the feed.
            rule.onNode(hasSetTextAction()).performTextInput("самурай")
            rule.waitForText("Чернильный самурай")
            rule.onNodeWithText("Чернильный самурай").performClick()
            // Its 20 chapters are all shown, with no Далее or Скрыть toggle.
            rule.waitForText("Манга · Онгоинг · 20 гл.")
            rule.onNode(row("Том 2 · Глава 20")).assertExists()
            rule.onNodeWithText("Далее", substring = true).assertDoesNotExist()
            rule.onNodeWithText("Скрыть").assertDoesNotExist()
        }
    }

    @Test
    fun htmlToPlainTextKeepsLineBreaksAndParagraphsAndDecodesOnlyTheListedEntities() {
        // Null and blank input both give an empty string.
        assertEquals("", htmlToPlainText(null))
        assertEquals("", htmlToPlainText(" \n "))
        // Each form of br, in any case and with or without a slash, becomes one newline.
        assertEquals("a\nb\nc\nd", htmlToPlainText("a<br>b<BR/>c<br />d"))
        // Paragraphs are parted by one blank line, whatever their attributes or tag case.
        assertEquals("A\n\nB", htmlToPlainText("<p>A</p><p class=\"x\">B</P>"))
        // Other tags are dropped and their text is kept.
        assertEquals("bold link", htmlToPlainText("<b>bold</b> <a href=\"/x\">link</a>"))
        assertEquals("x &<>\"''«»—–…x", htmlToPlainText("x&nbsp;&amp;&lt;&gt;&quot;&#39;&apos;&laquo;&raquo;&mdash;&ndash;&hellip;x"))
        // Decoded after the tags are stripped, so an encoded tag stays as text; others stay as written.
        assertEquals("<b> &copy; &#169;", htmlToPlainText("&lt;b&gt; &copy; &#169;"))
        // Leading breaks are trimmed, a run of breaks collapses to one blank line, and stray
        // closing tags add nothing.
        assertEquals("A\n\nB", htmlToPlainText("<br>A<br><br><br><br>B</p></p>"))
    }
}
