package com.alneto.app

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToIndex
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.alneto.stub.StubSite
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

/** The Home tab's feeds, their further pages and the two searches. */
@RunWith(AndroidJUnit4::class)
class HomeTest : SiteTest() {
    @get:Rule val rule = createAndroidComposeRule<FeedActivity>()

    private fun rowCount() = rule.onNode(hasScrollToIndexAction()).fetchSemanticsNode().config[SemanticsProperties.CollectionInfo].rowCount

    private fun scrollToEnd() = rule.onNode(hasScrollToIndexAction()).performScrollToIndex(rowCount() - 1)

    /** Scrolls to the list's end until [text] is composed: appended pages land below the viewport. */
    private fun scrollUntil(text: String) = rule.waitUntil(15_000) {
        scrollToEnd()
        rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()
    }

    private fun search(text: String) = rule.onNode(hasSetTextAction()).run { performTextClearance(); performTextInput(text) }

    @Test
    fun feedShowsTheLatestAnimeCards() {
        rule.waitForText("Дорога кицунэ 2")
        rule.onNodeWithText("12 эп · 8.7 ★").assertExists()
        rule.onNodeWithText("Юки и лисица Хаку", substring = true).assertExists()
    }

    @Test
    fun scrollingLoadsEachFurtherPageOnceUntilTheLast() {
        rule.waitForText("Дорога кицунэ 2")
        // Page 7 is the last; pages 5 and 6 came before it, each once (a page loaded twice would
        // repeat a key and crash the list).
        scrollUntil("Кот-самурай")
        listOf("Железный повар", "Безмолвный волк").forEach { rule.onNode(hasScrollToIndexAction()).performScrollToNode(hasText(it)) }
        // has_more is false on page 7: scrolling on asks for nothing more.
        scrollToEnd()
        rule.waitForIdle()
        assertEquals(2 + 21, rowCount())
    }

    @Test
    fun aPageRepeatingAShownAnimeAfterTheFeedShiftedAddsOnlyTheOthers() {
        rule.waitForText("Дорога кицунэ 2")
        // A new anime comes out: the site's list shifts by one, so page 5 starts with the feed's last card.
        val shifted = File("stubs/data.json").readText().replace("\"anime\": [\n",
            "\"anime\": [\n[\"new-show\",\"Новинка\",\"Shinsaku\",\"7.0\",12,1,2025,\"Pop Frame\",\"Комедия\",\"Новая серия.\"],\n")
        System.setProperty("alneto.stubData", File.createTempFile("data", ".json").apply { deleteOnExit(); writeText(shifted) }.path)
        try { StubSite.reset() } finally { System.clearProperty("alneto.stubData") }
        scrollUntil("Кот-самурай")
        rule.onNode(hasScrollToIndexAction()).performScrollToNode(hasText("Железный повар"))
        assertEquals(2 + 21, rowCount())
    }

    @Test
    fun mangaTabShowsTheMangaFeedAndItsFurtherPages() {
        rule.waitForText("Дорога кицунэ 2")
        rule.onNodeWithText("Манга").performClick()
        rule.waitForText("Сказки лисьего леса")
        // Pages 2 and 3 (the last) follow as the list nears its end: eight manga after the search bar and tabs.
        rule.waitUntil(15_000) { scrollToEnd(); rowCount() == 2 + 8 }
        rule.onNode(hasScrollToIndexAction()).performScrollToNode(hasText("Один вечер"))
    }

    @Test
    fun animeSearchShowsResultsNothingFoundAndErrorsThenClearingReturnsTheFeed() {
        rule.waitForText("Дорога кицунэ 2")
        // Only the last query after the pause is searched.
        search("кицунэ")
        search("клинок")
        rule.waitForText("Лазурный клинок")
        rule.onNodeWithText("Багровый клинок").assertExists()
        rule.onNodeWithText("Стальной сад").assertDoesNotExist()
        search("zzzz")
        rule.waitForText("Ничего не найдено")
        search("я".repeat(101))
        rule.waitForText("Ошибка сервера: 400")
        rule.onNode(hasSetTextAction()).performTextClearance()
        rule.waitForText("Стальной сад")
    }

    @Test
    fun mangaSearchShowsResultsAndNothingFound() {
        rule.waitForText("Дорога кицунэ 2")
        rule.onNodeWithText("Манга").performClick()
        search("лис")
        rule.waitForText("Сказки лисьего леса")
        search("zzzz")
        rule.waitForText("Ничего не найдено")
    }
}
