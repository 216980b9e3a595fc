package cz.selnetix.dominance

import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AdminTest {
    @get:Rule val compose = createEmptyComposeRule()

    private fun top(text: String) =
        compose.onNode(hasText(text, substring = true)).fetchSemanticsNode().positionInRoot.y

    private fun held(seconds: Long) {
        launch()
        compose.onNodeWithText("ČERVENÍ").performClick()
        Thread.sleep(seconds * 1000 + 100)
        compose.openAdmin()
    }

    private fun reset() {
        compose.onNodeWithText("Reset — ukončit kolo").performScrollTo().performClick()
        compose.onNodeWithText("Reset — Stanoviště?").assertExists()
        compose.onNodeWithText("Reset").performClick()
    }

    @Test fun resetEndsTheTurnAndResultsShowItNewestFirst() {
        held(1)
        compose.onNodeWithText("Probíhající kolo #1").assertExists()
        reset()
        compose.onNodeWithText("Probíhající kolo #2").assertExists()
        val turns = JSONArray(Store(app).read("turns.json"))
        assertEquals(1, turns.length())
        assertEquals(1, Turn.parse(turns.getJSONObject(0)).scores.getValue("červení") / 1000)
        assertTrue(logged("RESET\tturn #1 finished\tčervení=00:01"))
        compose.onNodeWithText("00:01").assertDoesNotExist()

        reset()
        compose.onNodeWithText("Show Results").performScrollTo().performClick()
        compose.onNodeWithText("00:01").assertExists()
        assertTrue(top("Kolo #2") < top("Kolo #1"))
    }

    @Test fun cancellingTheResetLeavesTheTurnRunning() {
        held(0)
        compose.onNodeWithText("Reset — ukončit kolo").performScrollTo().performClick()
        compose.onNodeWithText("Zrušit").performClick()
        compose.onNodeWithText("Reset — Stanoviště?").assertDoesNotExist()
        compose.onNodeWithText("Probíhající kolo #1").assertExists()
        assertNull(Store(app).read("turns.json"))
        assertFalse(logged("RESET"))
        compose.onNodeWithText("Show Results").performScrollTo().performClick()
        compose.onNodeWithText("Zatím žádné ukončené kolo.").assertExists()
    }

    @Test fun theLogShowsTheLatestEventFirst() {
        held(0)
        compose.onNodeWithText("Inspect Log").performScrollTo().performClick()
        assertTrue(top("RELEASE") < top("CLAIM"))
        assertTrue(top("CLAIM") < top("START"))
    }

    @Test fun turnsRoundTripThroughJsonAndMissingFieldsDefault() {
        val turn = Turn(1_000, 61_000, mapOf("modří" to 60_000L, "zelení" to 0L))
        assertEquals(turn, Turn.parse(JSONObject(turn.json().toString())))
        assertEquals(Turn(0, 0, emptyMap()), Turn.parse(JSONObject("{}")))
        assertEquals(mapOf("modří" to 0L), Turn.parse(JSONObject("""{"scores":{"modří":"x"}}""")).scores)
    }

    @Test fun anUnreadableHistoryIsEmptyAndTheNextTurnRewritesIt() {
        Store(app).write("turns.json", "[{ broken")
        val vm = GameViewModel(app)
        assertEquals(emptyList<Turn>(), vm.turns)
        vm.finishTurn()
        assertEquals(1, JSONArray(Store(app).read("turns.json")).length())
    }
}
