package cz.selnetix.dominance

import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StartTest {
    @get:Rule val compose = createEmptyComposeRule()

    @Test fun startShowsDefaultTeamsAndWritesTheirConfig() {
        launch()
        Config.DEFAULT_TEAMS.forEach { compose.onNodeWithText(it.name.uppercase()).assertIsDisplayed() }
        compose.onNodeWithText("Config").assertIsDisplayed()
        assertEquals(Config().json(), Store(app).read("config.json"))
    }
}
