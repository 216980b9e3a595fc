package cz.selnetix.dominance

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assert
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performImeAction
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ConfigScreenTest {
    @get:Rule val compose = createEmptyComposeRule()

    private fun openConfig() = launch().also {
        compose.openAdmin()
        compose.onNodeWithText("Config").performScrollTo().performClick()
    }

    private fun saved() = Config.parse(Store(app).read("config.json")!!)

    private fun addRound(start: String, end: String) {
        compose.onNodeWithText("+ Přidat další kolo").performScrollTo().performClick()
        compose.onNodeWithText("začátek #1").performTextReplacement(start)
        compose.onNodeWithText("konec #1").performTextReplacement(end)
    }

    @Test fun savingStoresTheEditsAndTheGameShowsThem() {
        openConfig()
        compose.onNodeWithText("Název stanoviště").performTextReplacement("Mlýn")
        compose.onNodeWithText("Nový tým").performScrollTo().performTextInput("  žlutí ")
        compose.onNodeWithText("Nový tým").performImeAction()
        addRound("8:00", "09:30")
        compose.onNodeWithText("Uložit").performScrollTo().performClick()
        val config = saved()
        assertEquals("Mlýn", config.pointName)
        assertEquals(Team("žlutí", "#757575"), config.teams.last())
        assertEquals(listOf(Round.of("08:00", "09:30")), config.rounds)
        assertTrue(logged("CONFIG\tsaved from admin screen"))
        compose.onNodeWithText("Admin — Mlýn").assertExists()
        compose.onNodeWithText("Zpět do hry").performClick()
        compose.onNodeWithText("ŽLUTÍ").assertExists()
    }

    @Test fun leavingUnsavedAsksAndDiscardingKeepsTheFile() {
        val scenario = openConfig()
        val before = Store(app).read("config.json")
        compose.onNodeWithText("Heslo do Configu").performTextReplacement("jine")
        compose.waitForIdle()
        scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        compose.onNodeWithText("Neuložené změny").assertExists()
        compose.onNodeWithText("Zahodit změny").performClick()
        compose.onNodeWithText("Admin — Stanoviště").assertExists()
        assertEquals(before, Store(app).read("config.json"))
    }

    @Test fun reloadReadsTheFileFromDisk() {
        openConfig()
        Store(app).write("config.json", Config(teams = listOf(Team("černí", "#000000"))).json())
        compose.onNodeWithText("Načíst znovu ze souboru").performScrollTo().performClick()
        compose.onNodeWithText("Zpět do hry").performClick()
        compose.onNodeWithText("ČERNÍ").assertExists()
        compose.onNodeWithText("MODŘÍ").assertDoesNotExist()
    }

    @Test fun aRoundOutOfRangeIsMarkedAndNotSaved() {
        openConfig()
        addRound("24:30", "25:00")
        compose.onNodeWithText("konec #1").assert(SemanticsMatcher.keyIsDefined(SemanticsProperties.Error))
        compose.onNodeWithText("Červená kola se neuloží — konec musí být po začátku a čas ve formátu HH:mm.")
            .assertExists()
        compose.onNodeWithText("Uložit").performScrollTo().performClick()
        assertEquals(emptyList<Round>(), saved().rounds)
    }
}
