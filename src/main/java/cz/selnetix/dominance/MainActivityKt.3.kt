package cz.selnetix.dominance

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * One shape is shared by clip and border, so the outline sits exactly on the clipped edge.
 */
private val Tile = RoundedCornerShape(20.dp)

private fun claimTeam(model: GameViewModel, team: Team) {
    model.claim(team.name)
}

private fun askPassword(model: GameViewModel, state: MutableState<Boolean>) {
    state.value = true
    model.passwordAsked()
}

private fun cancelPassword(model: GameViewModel, state: MutableState<Boolean>) {
    state.value = false
    model.passwordCancelled()
}

/**
 * This closes the dialog flag and releases in the model first. The caller's action runs only after
 * model.release() has returned.
 */
private fun releaseAndInvoke(model: GameViewModel, function: () -> Unit, state: MutableState<Boolean>) {
    state.value = false
    model.release()
    function()
}

// ================================================================== TILE

@Composable
private fun RowScope.TeamTile(
    team: Team,
    holding: Boolean,
    time: String?,                 // time to display; null = none shown
    enabled: Boolean,
    onClick: () -> Unit
) {
    // A tile that is not holding shows its team colour at 30% opacity. The holding tile gets full
    // colour plus a white border.
    val bg = if (holding) team.color else team.color.copy(alpha = 0.30f)
    // Modifier order matters here. Clip comes before background and clickable, so both the fill
    // and the touch ripple follow the rounded Tile shape. The border reuses Tile so its corners
    // match.
    Box(
        modifier = Modifier
            .weight(1f)
            .fillMaxHeight()
            .padding(6.dp)
            .clip(Tile)
            .background(bg)
            .then(if (holding) Modifier.border(5.dp, Color.White, Tile) else Modifier)
            .clickable(enabled = enabled, onClick = onClick),
        contentAlignment = Alignment.Center
    ) {
        Column(horizontalAlignment = Alignment.CenterHorizontally) {
            Text(
                text = team.name.uppercase(),
                color = if (holding) getReadable(team.color) else Color.White.copy(alpha = 0.75f),
                fontSize = if (holding) 24.sp else 20.sp,
                fontWeight = if (holding) FontWeight.Bold else FontWeight.Normal,
                textAlign = TextAlign.Center
            )
            // When time is null, neither the gap nor the clock is drawn.
            if (time != null) {
                Gap(6)
                Text(
                    text = time,
                    color = if (holding) getReadable(team.color) else Color.White.copy(alpha = 0.75f),
                    fontSize = 20.sp,
                    fontFamily = FontFamily.Monospace   // fixed width - the clock does not jump
                )
            }
            if (holding) {
                Gap(6)
                Text(
                    text = "DRŽÍ BOD",
                    color = getReadable(team.color),
                    fontSize = 13.sp,
                    fontWeight = FontWeight.Bold
                )
            }
        }
    }
}

// ================================================================== PASSWORD

@Composable
private fun PasswordDialog(
    expected: String,
    onDismiss: () -> Unit,
    onUnlocked: () -> Unit      // called after a correct password
) {
    // Typed text and the wrong flag survive recomposition. Both reset to empty and false once the
    // dialog leaves composition.
    val input = remember { mutableStateOf("") }
    val wrong = remember { mutableStateOf(false) }

    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(passwordDialogTitle, fontSize = 20.sp) },
        text = { passwordDialogContent8(input, wrong) },
        confirmButton = { passwordDialogContent6(expected, onUnlocked, input, wrong) },
        dismissButton = { passwordDialogContent7(onDismiss) }
    )
}
