package cz.selnetix.dominance

import android.app.Application
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider

val app: Application get() = ApplicationProvider.getApplicationContext()

/** Writes the app's files, then starts the real MainActivity. */
fun launch(vararg files: Pair<String, String>): ActivityScenario<MainActivity> {
    files.forEach { (name, text) -> Store(app).write(name, text) }
    return ActivityScenario.launch(MainActivity::class.java)
}

fun logged(text: String) = Store(app).lines("events.log").any { text in it }

/** From the game screen, as the admin: long press on the Config panel and the password. */
fun ComposeTestRule.openAdmin(password: String = "ceteh") {
    onNodeWithText("Config").performTouchInput { longClick() }
    onNode(hasSetTextAction()).performTextInput(password)
    onNodeWithText("OK").performClick()
}
