package cz.selnetix.dominance

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

private val Panel = Color(0xFF1C1C20)
private val Muted = Color(0xFF9E9EA4)

@Composable
private fun adminTurnPrompt(model: GameViewModel) {
    // turns holds only ended turns, so the one being ended is size + 1; after 2 ended turns this
    // asks about #3.
    Text("Opravdu ukončit kolo #${model.turns.size + 1}?")
}

@Composable
private fun adminFinishButton(model: GameViewModel, state: MutableState<Boolean>) {
    // The turn is finished before the dialog hides, so the confirm state closes only after
    // finishTurn returns.
    TextButton(onClick = { model.finishTurn(); setConfirmVisible(state, false) }) { Text("Ukončit") }
}

@Composable
private fun adminCancelButton(state: MutableState<Boolean>) {
    TextButton(onClick = { setConfirmVisible(state, false) }) { Text("Zrušit") }
}

@Composable
private fun adminScoresColumn(model: GameViewModel) {
    Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        Text("Časy se sečtou a uloží do výsledků, pak se vynulují a bod nikdo nedrží.")
        Gap(10)
        // Highest time comes first; equal times keep the order of the standings map.
        Text(model.standings().entries.sortedByDescending { it.value }.joinToString("   ") { "${it.key} ${mmss(it.value)}" }, color = Muted, fontFamily = FontFamily.Monospace, fontSize = 13.sp)
    }
}

@Composable
fun ResultsScreen(vm: GameViewModel, onBack: () -> Unit) {
    Screen("Výsledky — ${vm.config.pointName}", onBack) {
        if (vm.turns.isEmpty()) Text("Zatím žádné ukončené kolo.", color = Muted, fontSize = 16.sp)
        vm.turns.asReversed().forEachIndexed { i, turn ->
            val n = vm.turns.size - i
            Text(
                "Kolo #$n  ·  ${stamp(turn.startedAt, "d.M. HH:mm")} – ${stamp(turn.endedAt, "HH:mm")}",
                modifier = Modifier.padding(top = 14.dp, bottom = 4.dp), color = Muted, fontSize = 15.sp,
            )
            Scores(turn.scores, vm.config.teams)
            HorizontalDivider(color = Panel)
        }
    }
}

@Composable
fun LogScreen(vm: GameViewModel, onBack: () -> Unit) {
    // Posledních 500 záznamů, nejnovější nahoře; načtou se jednou při otevření obrazovky.
    val lines = remember { vm.events().takeLast(500).asReversed() }
    Screen("Log (${lines.size})", onBack) {
        if (lines.isEmpty()) Text("Log je prázdný.", color = Muted, fontSize = 16.sp)
        lines.forEach { line ->
            Text(
                text = line.replace('\t', ' '),
                color = Color.White,
                fontFamily = FontFamily.Monospace,
                fontSize = 12.sp,
                modifier = Modifier.padding(vertical = 3.dp),
            )
        }
    }
}
