/*
 * Launches FeedActivity through the compose rule and checks its four tab labels.
 */
package com.alneto.app

import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class FeedActivityTest : SiteTest() {
    @get:Rule val rule = createAndroidComposeRule<FeedActivity>()

    @Test
    fun launcherShowsTheFourTabs() {
        // Waits for the first label, since the feed composes after launch.
        rule.waitForText("Главная")
        listOf("Главная", "Обзор", "Закладки", "Войти").forEach { rule.onNodeWithText(it).assertExists() }
    }
}
