package cz.selnetix.dominance

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * A new Team is written back at index i so the snapshot list registers the change and recomposes
 * readers.
 */
private fun updateTeamFirst(list: SnapshotStateList<Team>, i: Int, team: Team, v: String) {
    list[i] = team.copy(first = v)
}

private fun updateTeamSecond(list: SnapshotStateList<Team>, i: Int, team: Team, v: String) {
    list[i] = team.copy(second = v)
}

/**
 * Each edit builds a new pair. The caller must pass the other half's current value as old, or that
 * half is overwritten.
 */
private fun updatePairFirst(
    list: SnapshotStateList<Pair<String, String>>, i: Int, old: String, v: String) {
    list[i] = v to old
}

private fun updatePairSecond(
    list: SnapshotStateList<Pair<String, String>>, i: Int, old: String, v: String) {
    list[i] = old to v
}

// Warns about unsaved config changes; rounds that don't parse are dropped on save.
@Composable
private fun configUnsavedHint(pairs: SnapshotStateList<Pair<String, String>>) {
    val tail = if (pairs.any { Round.of(it.first, it.second) == null }) {
        " Červená kola se při uložení zahodí."
    } else {
        ""
    }
    Text("V Configu jsou změny, které ještě nejsou uložené.$tail")
}

@Composable
private fun discardButton(cancel: () -> Unit, open: () -> Unit, show: MutableState<Boolean>) {
    // Pending edits are cancelled before the dialog hides, so open() runs only after they are
    // discarded.
    TextButton(onClick = {
        cancel()
        show.value = false
        open()
    }) { Text("Zahodit") }
}

@Composable
private fun closeButton(close: () -> Unit, show: MutableState<Boolean>) {
    TextButton(onClick = {
        show.value = false
        close()
    }) { Text("OK") }
}

@Composable
private fun Field(label: String, value: String, onChange: (String) -> Unit) {
    OutlinedTextField(
        value = value,
        onValueChange = onChange,
        label = { Text(label) },
        singleLine = true,
        modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp)
    )
}
