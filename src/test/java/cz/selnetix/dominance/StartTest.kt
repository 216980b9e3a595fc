package cz.selnetix.dominance

import android.app.Application
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

val app: Application get() = ApplicationProvider.getApplicationContext()

/** Writes the app's files, then starts the real MainActivity. */
fun launch(vararg files: Pair<String, String>) {
    files.forEach { (name, text) -> Store(app).write(name, text) }
    ActivityScenario.launch(MainActivity::class.java)
}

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
