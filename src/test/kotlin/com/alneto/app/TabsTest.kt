package com.alneto.app

import android.content.Context
import androidx.activity.compose.setContent
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.v2.createEmptyComposeRule
import androidx.compose.ui.test.isDisplayed
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.swipeLeft
import androidx.core.view.WindowCompat
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

/** Discover, Bookmarks, Profile and the theme. */
@RunWith(AndroidJUnit4::class)
class TabsTest : SiteTest() {
    /**
     * The empty rule sets no content of its own; it works on the Compose hierarchy of whatever
     * activity the test launches.
     */
    @get:Rule val rule = createEmptyComposeRule()

    /**
     * Waits first because the tab bar may not be composed yet when the scenario returns;
     * onNodeWithText then needs exactly one match, or it throws.
     */
    private fun open(tab: String) {
        rule.waitForText(tab)
        rule.onNodeWithText(tab).performClick()
    }

    @Test
    fun discoverShowsTheSeasonGridAndTheScheduleByToggleAndSwipe() {
        launchFeed().use {
            open("Обзор")
            rule.waitForText("ПОПУЛЯРНОЕ В СЕЗОНЕ")
            rule.waitForText("Стальной сад")
            rule.onNodeWithText("Расписание").performClick()
            rule.waitForText("Понедельник")
            rule.onNodeWithText("Сезонное").performClick()
            rule.waitForText("ПОПУЛЯРНОЕ В СЕЗОНЕ")
            // The swipe must give the same result as the Расписание toggle above: the schedule's
            // Понедельник heading shows again.
            rule.onRoot().performTouchInput { swipeLeft() }
            rule.waitForText("Понедельник")
            // A card opens that anime's detail.
            // Both pages stay composed: the schedule's card is the one on screen.
            val cards = rule.onAllNodesWithText("Стальной сад")
            // onNodeWithText would throw on two matches, so each index is tried and the first
            // displayed copy is clicked; first() throws if no copy is on screen.
            cards.fetchSemanticsNodes().indices.map { cards[it] }.first { it.isDisplayed() }.performClick()
            rule.waitForText("Студия: ")
            rule.onNodeWithTag("anime_detail").assertExists()
        }
    }

    @Test
    fun seasonItemsWithoutAnIdSharingATitleAreBothShown() {
        // The feed's content is replaced by a bare SeasonGrid holding two items with the same
        // title and no id.
        launchFeed().use { scenario ->
            scenario.onActivity { it.setContent { SeasonGrid(List(2) { SeasonItem(title = "Анонс") }) {} } }
            // The count must be exactly 2: a single node would mean one item was dropped or merged
            // with the other.
            rule.waitUntil(15_000) { rule.onAllNodesWithText("Анонс").fetchSemanticsNodes().size == 2 }
        }
    }

    @Test
    fun bookmarksSignedOutPromptsToSignIn() {
        launchFeed().use { scenario ->
            open("Закладки")
            rule.waitForText("Войдите, чтобы видеть свои закладки")
            // Matching only a Войти inside a scrollable ancestor picks the prompt's button even if
            // other Войти nodes exist.
            rule.onNode(hasText("Войти") and hasAnyAncestor(hasScrollAction())).performClick()
            scenario.onActivity {
                // Robolectric records started intents instead of launching them;
                // nextStartedActivity returns the one the click sent.
                assertEquals(AuthActivity::class.java.name, shadowOf(it).nextStartedActivity.component?.className)
            }
        }
    }

    @Test
    fun bookmarksListTheAccountsItemsAndFilterThem() {
        signIn()
        launchFeed().use {
            open("Закладки")
            rule.waitForText("Дорога кицунэ 2")
            // The row text joins the bookmark's episode count and score, as in "12 эп. · 8.7 ★".
            rule.onNodeWithText("12 эп. · 8.7 ★").assertExists()
            rule.onNode(hasScrollAction()).performScrollToNode(hasText("Клуб любителей чая"))
            // The query is upper-case while the title is not, so the filter has to ignore case.
            rule.onNode(hasSetTextAction()).performTextInput("КЛУБ")
            // This waitUntil uses the rule's default timeout, much shorter than waitForText's 15
            // seconds.
            rule.waitUntil { rule.onAllNodes(hasText("Дорога кицунэ 2")).fetchSemanticsNodes().isEmpty() }
            rule.onNodeWithText("Клуб любителей чая").assertExists()
            // Scrolls back to the search field before typing, so the second input reaches it; the
            // field then holds text that no bookmark matches.
            rule.onNode(hasScrollAction()).performScrollToNode(hasSetTextAction())
            rule.onNode(hasSetTextAction()).performTextInput("zzz")
            rule.waitForText("Ничего не найдено")
        }
    }

    @Test
    fun profileShowsTheAccountLevelAndStats() {
        signIn()
        launchFeed().use {
            open("Профиль")
            rule.waitForText("Анна")
            rule.onNodeWithText("anna@example.com").assertExists()
            rule.onNodeWithText("С нами с марта 2025").assertExists()
            rule.onNodeWithText("УРОВЕНЬ 22: Лис-кицунэ").assertExists()
            rule.onNodeWithText("До следующего уровня: 3/4 часов").assertExists()
            // performScrollToNode fails when no node has the text, so each scroll also asserts
            // that the stat is present.
            listOf("47 ч", "закладки", "комментарий").forEach { rule.onNode(hasScrollAction()).performScrollToNode(hasText(it)) }
        }
    }

    @Test
    fun lightThemeAppliesAtOnceAndSurvivesARestart() {
        signIn()
        launchFeed().use { scenario ->
            open("Профиль")
            rule.waitForText("Анна")
            rule.onNode(hasScrollAction()).performScrollToNode(hasText("Светлая"))
            // Invokes the node's click action directly rather than injecting a touch at its
            // position.
            rule.onNodeWithText("Светлая").performSemanticsAction(SemanticsActions.OnClick)
            rule.waitForIdle()
            assertEquals(VastThemeOption.LIGHT, VastThemeState.current)
            scenario.onActivity {
                // A light status bar appearance means the new theme reached the window as well as
                // Compose, within the same activity.
                assertTrue(WindowCompat.getInsetsController(it.window, it.window.decorView).isAppearanceLightStatusBars)
            }
        }
        // A new process starts dark until the saved choice is loaded.
        VastThemeState.current = VastThemeOption.DARK
        // The assertion below can pass only if load reads the choice that was saved when Светлая
        // was clicked.
        VastThemeState.load(ApplicationProvider.getApplicationContext<Context>())
        assertEquals(VastThemeOption.LIGHT, VastThemeState.current)
    }

    @Test
    fun pluralsPickTheRussianForm() {
        // The Russian rule traced here: a last digit of 1, except in 11, takes the first form (1,
        // 21); a last digit from 2 to 4 takes the second (3, 22); 0, 11, 25 and 111 take the
        // third.
        val forms = listOf(1, 3, 11, 21, 22, 25, 111, 0).map { pluralWord(it, "закладка", "закладки", "закладок") }
        assertEquals(listOf("закладка", "закладки", "закладок", "закладка", "закладки", "закладок", "закладок", "закладок"), forms)
    }

    @Test
    fun levelBadgesChangeEveryTwentyLevels() {
        // Badges go in steps of twenty: 1 to 20 give the first, 21 the second and 81 to 100 the
        // fifth, while level 0 still gets the first.
        assertEquals(R.drawable.level1_badge_ramen, levelBadgeRes(0))
        assertEquals(R.drawable.level1_badge_ramen, levelBadgeRes(1))
        assertEquals(R.drawable.level1_badge_ramen, levelBadgeRes(20))
        assertEquals(R.drawable.level2_badge_kitsune, levelBadgeRes(21))
        assertEquals(R.drawable.level5_badge_torii, levelBadgeRes(81))
        assertEquals(R.drawable.level5_badge_torii, levelBadgeRes(100))
    }
}
