package cz.selnetix.dominance

import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import java.util.Calendar
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class GameScreenTest {
    @get:Rule val compose = createEmptyComposeRule()

    @Test fun tapHoldsThePointAndASecondTeamTakesItOverWithTheFirstTimeBanked() {
        launch("config.json" to Config(showTimes = true).json())
        compose.onNodeWithText("ČERVENÍ").performClick()
        compose.onNode(hasText("ČERVENÍ") and hasText("DRŽÍ BOD")).assertExists()
        assertTrue(logged("CLAIM\tčervení"))
        Thread.sleep(1100)
        compose.onNodeWithText("ORANŽOVÍ").performClick()
        compose.onNode(hasText("ORANŽOVÍ") and hasText("DRŽÍ BOD")).assertExists()
        compose.onNode(hasText("ČERVENÍ") and hasText("00:01")).assertExists()
        compose.onNode(hasText("ČERVENÍ") and hasText("DRŽÍ BOD")).assertDoesNotExist()
    }

    @Test fun afterTheLastRoundTheTilesTakeNoTapAndThePanelSaysSo() {
        // The round 00:00–00:01 has ended at any time of the day but its first minute.
        val now = Calendar.getInstance()
        if (now.get(Calendar.HOUR_OF_DAY) == 0 && now.get(Calendar.MINUTE) == 0) {
            Thread.sleep((61 - now.get(Calendar.SECOND)) * 1000L)
        }
        launch("config.json" to Config(rounds = listOf(Round.of("00:00", "00:01")!!)).json())
        compose.onNodeWithText("Všechna kola skončila — počítání zastaveno").assertExists()
        compose.onNodeWithText("ČERVENÍ").assertIsNotEnabled().performClick()
        compose.onNodeWithText("DRŽÍ BOD").assertDoesNotExist()
        assertFalse(logged("CLAIM"))
    }

    @Test fun onlyTheRightPasswordReleasesThePointAndOpensAdmin() {
        launch()
        compose.onNodeWithText("MODŘÍ").performClick()
        compose.openAdmin("heslo")
        compose.onNodeWithText("Špatné heslo").assertExists()
        compose.onNode(hasSetTextAction()).performTextClearance()
        compose.onNode(hasSetTextAction()).performTextInput("ceteh")
        compose.onNodeWithText("OK").performClick()
        compose.onNodeWithText("Bod nikdo nedrží — čas se rozeběhne až kliknutím týmu ve hře").assertExists()
        compose.onNodeWithText("Admin — Stanoviště").assertExists()
        assertTrue(logged("RELEASE"))
    }
}
