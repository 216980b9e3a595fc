package cz.selnetix.dominance

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class GameViewModelTest {
    private var clock = parseStamp("10:00")!!
    private fun model() = GameViewModel(app) { clock }
    private fun at(time: String, seconds: Int = 0) { clock = parseStamp(time)!! + seconds * 1000L }

    @Test fun timeCountsOnlyInsideRounds() {
        Store(app).write("config.json", Config(rounds = listOf(Round.of("10:00", "10:30")!!)).json())
        at("09:50")
        val vm = model()
        vm.claim("modří")
        assertNull("no claim before the round", vm.owner)
        at("10:10")
        vm.tick()
        vm.claim("modří")
        at("10:45")
        vm.tick()
        assertTrue(vm.stopped)
        assertEquals(20 * 60_000L, vm.elapsed("modří"))
    }

    @Test fun aReleaseCountsToTheMomentThePasswordWasAsked() {
        val vm = model()
        vm.claim("zelení")
        at("10:00", 60)
        vm.passwordAsked()
        at("10:00", 90)
        vm.release()
        assertNull(vm.owner)
        assertEquals(60_000L, vm.elapsed("zelení"))
        assertTrue(vm.events().last().contains("RELEASE"))
    }

    @Test fun aRestartRestoresTheHolderAndTheBankedTimes() {
        model().apply { claim("červení"); at("10:00", 30); claim("modří") }
        at("10:00", 40)
        val vm = model()
        assertEquals("modří", vm.owner)
        assertEquals(30_000L, vm.elapsed("červení"))
        assertEquals(10_000L, vm.elapsed("modří"))

        Store(app).write("state.json", "{ not json")
        val fresh = model()
        assertNull(fresh.owner)
        assertEquals(0L, fresh.standings().values.sum())
        assertTrue(fresh.events().last().contains("START\tnew turn"))
    }
}
