package cz.selnetix.dominance

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

private val Muted = Color(0xFF9E9EA4)
internal val Danger = Color(0xFFC62828)

/**
 * Obsah obrazovky nastavení: přepínač zobrazení časů, název stanoviště,
 * heslo, týmy, kola a akce pro uložení a znovunačtení.
 */
@Composable
private fun ColumnScope.configScreenContent(
    hostInput: MutableState<String>,
    adminField: MutableState<String>,
    teamsDraft: SnapshotStateList<Team>,
    roundsDraft: SnapshotStateList<Pair<String, String>>,
    save: () -> Unit,
    leave: () -> Unit,
    model: GameViewModel,
    clockToggle: MutableState<Boolean>,
) {
    Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        Text(
            "Zobrazovat časy (MM:SS) na tlačítkách",
            modifier = Modifier.weight(1f),
            color = Color.White,
        )
        Switch(checked = clockToggle.value, onCheckedChange = { clockToggle.value = it })
    }
    Gap(8)
    Field("Název stanoviště", hostInput.value) { hostInput.value = it }
    Field("Heslo do Configu", adminField.value) { adminField.value = it }
    Gap(16)
    Text("Týmy", color = Muted, fontSize = 15.sp)
    teamsDraft.forEachIndexed { i, team ->
        Row(
            modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            Box(Modifier.size(28.dp).clip(CircleShape).background(team.color))
            OutlinedTextField(
                value = team.name,
                onValueChange = { teamsDraft[i] = Team(team.id, it, team.hex) },
                modifier = Modifier.weight(1.4f),
                singleLine = true,
                label = { Text("jméno") },
            )
            OutlinedTextField(
                value = team.hex,
                onValueChange = { teamsDraft[i] = Team(team.id, team.name, it) },
                modifier = Modifier.weight(1f),
                singleLine = true,
                label = { Text("barva") },
            )
        }
    }
    Gap(16)
    Text("Kola — počítá se jen mezi začátkem a koncem", color = Muted, fontSize = 15.sp)
    Text(
        "Formát HH:mm, vždy dnešní den. Bez kol se počítá pořád.",
        color = Muted, fontSize = 12.sp, fontFamily = FontFamily.Monospace,
    )
    // A row counts as broken whenever Round.of rejects its pair, and both of its fields are then
    // marked as errors, since the fault may lie in either time.
    roundsDraft.forEachIndexed { i, (start, end) ->
        val broken = Round.of(start, end) == null
        Row(
            modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            OutlinedTextField(
                value = start,
                onValueChange = { roundsDraft[i] = it to end },
                modifier = Modifier.weight(1f), singleLine = true, isError = broken,
                textStyle = MaterialTheme.typography.bodyMedium.copy(fontFamily = FontFamily.Monospace),
                label = { Text("začátek #${i + 1}") },
            )
            OutlinedTextField(
                value = end,
                onValueChange = { roundsDraft[i] = start to it },
                modifier = Modifier.weight(1f), singleLine = true, isError = broken,
                textStyle = MaterialTheme.typography.bodyMedium.copy(fontFamily = FontFamily.Monospace),
                label = { Text("konec #${i + 1}") },
            )
            // Removing a round shifts every later round down one index, so the "#n" labels of the
            // rows after it renumber.
            TextButton(onClick = { roundsDraft.removeAt(i) }) { Text("Smazat") }
        }
    }
    // This warning appears if any draft round is invalid, not only the last one.
    if (roundsDraft.any { Round.of(it.first, it.second) == null }) {
        Text(
            "Červená kola se neuloží — konec musí být po začátku a čas ve formátu HH:mm.",
            color = Danger, fontSize = 12.sp,
        )
    }
    OutlinedButton(
        onClick = {
            // Nové kolo navazuje na konec posledního, jinak začíná teď
            // (zaokrouhleno na minutu); trvá 30 minut.
            val lastEnd = roundsDraft.lastOrNull()?.second?.let { parseStamp(it) }
            val start = lastEnd ?: (System.currentTimeMillis() / 60_000L * 60_000L)
            roundsDraft.add(stampMinute(start) to stampMinute(start + 30 * 60_000L))
        },
        modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp),
    ) { Text("+ Přidat další kolo") }
    Gap(16)
    // The draft is saved before the screen is left.
    Action("Uložit") { save(); leave() }
    // This action never calls save, so drafts edited on this screen are not stored before the
    // reload.
    Action("Načíst znovu ze souboru") { model.reloadConfig(); leave() }
    Gap(8)
    Text("Soubory: ${model.filesPath}", color = Muted, fontSize = 12.sp, fontFamily = FontFamily.Monospace)
}
