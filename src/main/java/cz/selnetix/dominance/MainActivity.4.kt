package cz.selnetix.dominance

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.sp

@Composable
private fun passwordDialogContent(
    input: MutableState<String>,
    wrong: MutableState<Boolean>,
) {
    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // Every edit clears the wrong-password flag, so the error disappears as soon as the user
        // types again.
        OutlinedTextField(
            value = input.value,
            onValueChange = {
                input.value = it
                wrong.value = false
            },
            label = { Text("Heslo") },
            visualTransformation = PasswordVisualTransformation(),
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password),
            singleLine = true,
        )
        // Shown after a rejected attempt.
        if (wrong.value) {
            Gap(8)
            Text("Špatné heslo", color = Color(0xFFEF5350))
        }
    }
}

@Composable
private fun passwordConfirmButton(
    password: String,
    action: () -> Unit,
    input: MutableState<String>,
    wrong: MutableState<Boolean>,
) {
    // The match is exact and case-sensitive; on a mismatch the typed text stays in the field and
    // only the error is shown.
    TextButton(
        onClick = {
            if (input.value == password) {
                action()
            } else {
                wrong.value = true
            }
        },
    ) { Text("OK") }
}

@Composable
private fun passwordCancelButton(onCancel: () -> Unit) {
    TextButton(onClick = onCancel) { Text("Zrušit") }
}

@Composable
fun AdminScreen(
    vm: GameViewModel,
    onOpen: (String) -> Unit,
    onLeave: () -> Unit,
) {
    // Held with remember, so the open dialog survives recomposition but not recreation of the
    // activity.
    val confirmReset = remember { mutableStateOf(false) }

    Screen("Admin — ${vm.config.pointName}", onLeave, "Zpět do hry") {
        val turns = vm.turns.size + 1 // + 1 = the turn we're in, not a finished one
        Text("Probíhající kolo #$turns", color = Muted, fontSize = 15.sp)
        Text(
            status(vm),
            color = if (vm.stopped) Warning else Muted,
            fontSize = 15.sp,
        )
        // With no owner the clock stays idle until a team claims the point in the game.
        if (vm.owner == null) {
            Text(
                "Bod nikdo nedrží — čas se rozeběhne až kliknutím týmu ve hře",
                color = Muted,
                fontSize = 15.sp,
            )
        }

        Gap(6)
        Scores(vm.standings(), vm.config.teams, vm.owner)

        Gap(20)
        // Destructive, so it asks for confirmation first.
        Action("Reset — ukončit kolo", Danger) { confirmReset.value = true }
        // These string keys are handed to onOpen unchanged, so the caller must handle "results",
        // "log" and "config".
        Action("Show Results") { onOpen("results") }
        Action("Inspect Log") { onOpen("log") }
        Action("Config") { onOpen("config") }
    }

    // Drawn after Screen so it overlays the admin content; tapping outside only closes it, and
    // vm.reset() runs only from the Reset button.
    if (confirmReset.value) {
        AlertDialog(
            onDismissRequest = { confirmReset.value = false },
            confirmButton = {
                TextButton(onClick = { confirmReset.value = false }) { Text("Zrušit") }
            },
            dismissButton = {
                TextButton(
                    onClick = {
                        confirmReset.value = false
                        vm.reset()
                    },
                ) { Text("Reset", color = Danger) }
            },
            title = { Text("Reset — ${vm.config.pointName}?") },
            text = {
                Text(
                    "Ukončí kolo. Je to kolo #${vm.turns.size + 1} " +
                        "a bod ${vm.config.pointName} se uvolní.",
                )
            },
        )
    }
}

private val Muted = Color(0xFF9E9EA4)
private val Danger = Color(0xFFC62828)
private val Warning = Color(0xFFFFB300)
