package cz.selnetix.dominance

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import kotlinx.coroutines.delay

@Composable
fun App(model: GameViewModel = viewModel()) {
    // "rememberSaveable", not "remember", so the screen survives a configuration change
    // instead of snapping back to the game screen.
    var screen by rememberSaveable { mutableStateOf("game") }

    // Tick the model while the app is open: every 500 ms while a game is running, every 2 s otherwise.
    LaunchedEffect(Unit) {
        // Keyed on Unit, so recomposition never restarts the loop. It ends only when App leaves
        // composition and the coroutine is cancelled.
        while (true) {
            model.tick()
            // The interval is read after tick, so a game that tick starts or stops switches speed
            // on this wait. Tick time adds to each interval.
            delay(if (model.owner != null && !model.stopped) 500L else 2000L)
        }
    }

    // Back is captured on the log, admin and results screens only; on the game and config
    // screens it is left to the system.
    when (screen) {
        "config" -> ConfigScreen(model) { screen = "admin" }
        "log" -> {
            BackHandler { screen = "admin" }
            LogScreen(model) { screen = "admin" }
        }
        "admin" -> {
            BackHandler { screen = "game" }
            // The first callback takes any screen name. A name not matched above falls through to
            // the game screen.
            AdminScreen(model,
                { screen = it },
                { screen = "game" })
        }
        "results" -> {
            BackHandler { screen = "admin" }
            ResultsScreen(model) { screen = "admin" }
        }
        else -> GameScreen(model) { screen = "admin" }
    }
}

@Composable
private fun Gap(height: Int) {
    Spacer(Modifier.height(height.dp))
}

private val Background = Color(0xFF101012)
private val Panel = Color(0xFF1C1C20)
private val Muted = Color(0xFF9E9EA4)
private val Danger = Color(0xFFC62828)
private val Warning = Color(0xFFFFB300)
private val Tile = RoundedCornerShape(20.dp)
