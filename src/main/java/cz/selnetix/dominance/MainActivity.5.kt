package cz.selnetix.dominance

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp

// ----- Admin: konfigurace ----------------------------------------------------------------
@Composable
fun ConfigScreen(vm: GameViewModel, onBack: () -> Unit) {
    val cfg = vm.config
    // Keying on cfg resets every local edit whenever the view model publishes a new config, so
    // after a save the fields match it again and dirty drops to false.
    var pointName by remember(cfg) { mutableStateOf(cfg.pointName) }
    var password by remember(cfg) { mutableStateOf(cfg.password) }
    var showTimes by remember(cfg) { mutableStateOf(cfg.showTimes) }
    val teams = remember(cfg) { mutableStateListOf(*cfg.teams.toTypedArray()) }
    // kola jako dvojice (start, end) v "HH:mm"
    val rounds = remember(cfg) {
        mutableStateListOf(*cfg.rounds.map { stampMinute(it.start) to stampMinute(it.end) }.toTypedArray())
    }
    // Rounds are compared as "HH:mm" text, so any edit (even one that does not parse yet) counts
    // as a change.
    val dirty = pointName != cfg.pointName || password != cfg.password ||
        showTimes != cfg.showTimes || teams.toList() != cfg.teams ||
        rounds.toList() != cfg.rounds.map { stampMinute(it.start) to stampMinute(it.end) }
    // Not keyed on cfg, so an open leave dialog survives a config change.
    var confirmLeave by remember { mutableStateOf(false) }

    // Rounds that Round.of rejects are silently dropped, and the rest are stored in start order,
    // e.g. 15:00–16:00 then 09:00–10:00 are saved as 09:00–10:00, 15:00–16:00.
    val save: () -> Unit = {
        val parsed = rounds.mapNotNull { (a, b) -> Round.of(a, b) }.sortedBy { it.start }
        vm.saveConfig(Config(pointName, password, showTimes, teams.toList(), parsed))
    }
    // Re-created when dirty or onBack changes, so the system back gesture and the top button
    // always see the current dirty state.
    val tryBack = remember(dirty, onBack) { { if (dirty) confirmLeave = true else onBack() } }
    BackHandler(onBack = tryBack)

    Screen("Config", tryBack,
        if (dirty) "Zpět — neuložené změny" else "Zpět",
        {
            LazyColumn(
                modifier = Modifier.fillMaxSize().padding(16.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp)
            ) {
                item {
                    Text("Identita", style = MaterialTheme.typography.titleMedium, color = Mint)
                    OutlinedTextField(pointName, { pointName = it }, label = { Text("Název bodu") },
                        singleLine = true, isError = pointName.isBlank(),
                        supportingText = { if (pointName.isBlank()) Text("nesmí být prázdný") },
                        modifier = Modifier.fillMaxWidth())
                    OutlinedTextField(password, { password = it }, label = { Text("Heslo bodu") },
                        singleLine = true, isError = password.isBlank(),
                        supportingText = { if (password.isBlank()) Text("nesmí být prázdné") },
                        modifier = Modifier.fillMaxWidth())
                    Row(verticalAlignment = Alignment.CenterVertically,
                        modifier = Modifier.fillMaxWidth()) {
                        Text("Zobrazovat časy kol v seznamu", modifier = Modifier.weight(1f))
                        Switch(showTimes, { showTimes = it })
                    }
                }
                item {
                    Text("Týmy", style = MaterialTheme.typography.titleMedium, color = Mint)
                    var s by remember { mutableStateOf("") }
                    fun add() {
                        val name = s.trim()
                        // Names are trimmed, and empty or already present names are ignored; the
                        // input is cleared either way.
                        if (name.isNotEmpty() && teams.none { it.name == name }) teams.add(Team(name))
                        s = ""
                    }
                    OutlinedTextField(s, { s = it }, label = { Text("Nový tým") },
                        singleLine = true, modifier = Modifier.fillMaxWidth(),
                        keyboardOptions = KeyboardOptions(imeAction = ImeAction.Done),
                        keyboardActions = KeyboardActions(onDone = { add() }))
                }
                if (teams.isEmpty()) {
                    item { Text("Přidejte týmy zadáním názvu a odesláním", color = Color.Gray, style = MaterialTheme.typography.bodySmall) }
                } else {
                    items(teams.toList()) { t ->
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            Text(t.name, modifier = Modifier.weight(1f))
                            // Removes the first entry equal to t from the live list, not from the
                            // snapshot being shown.
                            TextButton(onClick = { teams.remove(t) }) { Text("Smazat", color = Red) }
                        }
                    }
                }
                item {
                    Text("Kola — akumulované časy se přičítají do válečku", style = MaterialTheme.typography.titleMedium, color = Mint)
                    // New rounds start as a valid 14:00–15:00 pair, so adding one keeps the save
                    // button enabled.
                    Button(onClick = { rounds.add("14:00" to "15:00") }, modifier = Modifier.fillMaxWidth()) { Text("+ Přidat kolo") }
                }
                itemsIndexed(rounds.toList()) { i, pair ->
                    Card(modifier = Modifier.fillMaxWidth(), colors = CardDefaults.cardColors(containerColor = Color(0xFF242A33))) {
                        Column(modifier = Modifier.padding(12.dp)) {
                            Row(verticalAlignment = Alignment.CenterVertically) {
                                Text("Kolo ${i + 1}", modifier = Modifier.weight(1f))
                                TextButton(onClick = { rounds.removeAt(i) }) { Text("Smazat", color = Red) }
                            }
                            // Reads the other half from rounds[i], not from pair, so it keeps the
                            // latest value of the neighbouring field.
                            OutlinedTextField(pair.first, { rounds[i] = it to rounds[i].second },
                                label = { Text("Od (HH:mm)") }, singleLine = true, modifier = Modifier.fillMaxWidth())
                            OutlinedTextField(pair.second, { rounds[i] = rounds[i].first to it },
                                label = { Text("Do (HH:mm) — akumulované časy") }, singleLine = true,
                                modifier = Modifier.fillMaxWidth())
                            // With a blank end the hint stays hidden, yet the round still fails
                            // Round.of and keeps saving disabled.
                            val keepExcessPart = pair.second.isNotBlank() && Round.of(pair.first, pair.second) == null
                            if (keepExcessPart) {
                                Text("Konec musí být po začátku (HH:mm), jinak nelze uložit", color = Red, style = MaterialTheme.typography.labelSmall)
                            }
                        }
                    }
                }
                item {
                    // Enabled only when every round parses; an empty round list also passes. Blank
                    // name or password do not disable it.
                    Button(onClick = save, modifier = Modifier.fillMaxWidth(),
                        enabled = rounds.toList().all { (a, b) -> Round.of(a, b) != null }) { Text("Uložit konfiguraci") }
                }
                item { Spacer(Modifier.height(24.dp)) }
            }
        }
    )

    if (confirmLeave) {
        AlertDialog(
            onDismissRequest = { confirmLeave = false },
            confirmButton = { TextButton(onClick = { confirmLeave = false; save(); onBack() }) { Text("Uložit a odejít") } },
            dismissButton = { TextButton(onClick = { confirmLeave = false; onBack() }) { Text("Zahodit změny") } },
            title = { Text("Neuložené změny") },
            text = {
                // rounds that do not parse are dropped on save
                val invalid = rounds.count { (a, b) -> Round.of(a, b) == null }
                Text(if (invalid > 0) "Změny konfigurace ještě nejsou uložené. Neplatná kola ($invalid) se neuloží."
                     else "Změny konfigurace ještě nejsou uložené.")
            }
        )
    }
}
