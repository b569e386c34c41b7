package com.alneto.app

import android.content.Intent
import android.os.Looper
import android.view.WindowManager
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.v2.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.alneto.stub.StubSite
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * An episode of "Дорога кицунэ 2" as its detail screen starts it (AnimeDetailTest checks that
 * Intent), then the rules they rest on. The stand-in logs each media request, so the log shows what the player loads.
 */
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w411dp-h891dp")
class WatchTest : SiteTest() {
    @get:Rule val rule = createEmptyComposeRule()

    private fun watch(episode: Int) = ActivityScenario.launch<WatchActivity>(
        Intent(ApplicationProvider.getApplicationContext(), WatchActivity::class.java)
            .putExtra(WatchActivity.EXTRA_ANIME_ID, "kitsune-road-2").putExtra(WatchActivity.EXTRA_EPISODE, episode))
    private fun loaded(line: String) = rule.waitUntil(15_000) { StubSite.log.any { it == line } }
    private fun shown(description: String) =
        rule.waitUntil(15_000) { rule.onAllNodesWithContentDescription(description).fetchSemanticsNodes().isNotEmpty() }

    @Test
    fun episodePlaysTheChosenVoiceSwitchesVoiceAndEpisodeAndBackCloses() {
        watch(1).use { scenario ->
            rule.waitForText("Серия 1 · AniLibria")
            loaded("media kitsune-road-2-1-610.wav")
            scenario.onActivity { assertTrue(it.window.attributes.flags and WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON != 0) }
            // The strip: titles from the detail, previews by episode number.
            rule.waitForText("Снег на тропе")
            shown("Храм без колокола")
            rule.onNodeWithText("Субтитры").performClick()
            loaded("media kitsune-road-2-1-869.wav")
            rule.onNodeWithText("Храм без колокола").performClick()
            // The next episode keeps the chosen voice.
            rule.waitForText("Серия 2 · Субтитры")
            loaded("media kitsune-road-2-2-869.wav")
            // A switch while the previous stream is still loading (the stand-in held): the cancelled load is no error.
            synchronized(StubSite) {
                rule.onNodeWithText("AniLibria").performClick()
                Thread.sleep(300)
                rule.onNodeWithText("Субтитры").performClick()
            }
            rule.waitUntil(15_000) { StubSite.log.count { it == "media kitsune-road-2-2-869.wav" } == 2 }
            rule.waitForIdle()
            assertTrue(rule.onAllNodesWithText("Не удалось загрузить видео", substring = true).fetchSemanticsNodes().isEmpty())
            scenario.onActivity { it.onBackPressedDispatcher.onBackPressed(); assertTrue(it.isFinishing) }
        }
    }

    @Test
    fun skipControlShowsInTheOpeningAndSeeksPastIt() {
        fun skipShown() = rule.onAllNodesWithText("Пропустить опенинг").fetchSemanticsNodes().isNotEmpty()
        watch(1).use {
            rule.waitForText("Пропустить опенинг")
            // The player's clock barely moves meanwhile: it stays in the opening until the skip.
            rule.mainClock.advanceTimeBy(1_000)
            assertTrue(skipShown())
            rule.mainClock.advanceTimeBy(1_000)
            assertTrue(skipShown())
            rule.onNodeWithText("Пропустить опенинг").performClick()
            rule.mainClock.advanceTimeBy(1_000)
            assertFalse(skipShown())
        }
    }

    @Test
    fun secondsPlayedAreReportedOnceOnLeavingAndShowInTheProfile() {
        signIn()
        // Anna's 47 hours become 47 h 59 min 59 s, and the app holds that profile, as the feed does once it starts.
        runBlocking { Api.addWatchTime(3599); TabPrefetch.profileOrNull() }
        watch(1).use {
            loaded("media kitsune-road-2-1-610.wav")
            // The host's part: five seconds pass for the player (Android's clock) and the screen (Compose's).
            repeat(50) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
                rule.mainClock.advanceTimeBy(100)
                Thread.sleep(10)
            }
            // Nothing but the report above is sent before leaving.
            assertEquals(1, StubSite.log.count { it.startsWith("watch-time") })
        }
        rule.waitUntil(15_000) { StubSite.log.count { it.startsWith("watch-time") } == 2 }
        // What was played, in one report after the one above.
        val reports = StubSite.log.filter { it.startsWith("watch-time") }
        assertEquals(2, reports.size)
        assertTrue(reports[1], reports[1].removePrefix("watch-time anna@example.com: ").removeSuffix(" s").toInt() in 48 * 3600..48 * 3600 + 4)
        // Once the report is through, the held profile is dropped and the Profile tab asks the site again.
        rule.waitUntil(15_000) { TabPrefetch.profile == null }
        launchFeed().use {
            rule.waitForText("Профиль")
            rule.onNodeWithText("Профиль").performClick()
            rule.waitForText("Анна")
            rule.onNode(hasScrollAction()).performScrollToNode(hasText("48 ч"))
        }
    }

    @Test
    fun voicePreferenceSkipWindowsAndTheStreamLink() {
        val voices = listOf(Voice("AniLibria"), Voice("Субтитры"))
        assertEquals("Субтитры", chooseVoice(voices, "Субтитры")?.label)
        assertEquals("AniLibria", chooseVoice(voices, "Нет такой")?.label)
        assertEquals("AniLibria", chooseVoice(voices, null)?.label)
        assertNull(chooseVoice(emptyList(), "Субтитры"))

        val skip = SkipInfo(SkipRange(0, 90), SkipRange(1290, 1380))
        assertEquals("Пропустить опенинг" to 90_000L, skipAt(skip, 0))
        assertNull(skipAt(skip, 90_000))
        assertEquals("Пропустить эндинг" to 1_380_000L, skipAt(skip, 1_379_999))
        assertNull(skipAt(SkipInfo(ending = SkipRange(1290, null)), 1_300_000))
        assertNull(skipAt(null, 0))

        fun link(src: String) = listOf(StreamLink(src = src))
        assertEquals("720", streamSource(StreamDirectResponse(default = 720, links = mapOf("1080" to link("1080"), "720" to link("720")))))
        assertEquals("1080", streamSource(StreamDirectResponse(default = 480, links = mapOf("720" to link("720"), "1080" to link("1080")))))
        assertEquals("hls", streamSource(StreamDirectResponse(manifest = "hls")))
    }

    @Test
    fun anUnreleasedEpisodeShowsTheVoicesErrorAndAVoiceWithoutAStreamTheStreamError() {
        watch(9).use {
            rule.waitForText("Не удалось загрузить озвучки: episode_not_found")
        }
        watch(1).use {
            rule.waitForText("Серия 1 · AniLibria")
            rule.onNodeWithText("Sibnet").performClick()
            rule.waitForText("Не удалось загрузить видео: no_direct_link")
        }
    }
}
