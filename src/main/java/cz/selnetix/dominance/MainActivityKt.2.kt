package cz.selnetix.dominance

import androidx.compose.foundation.background
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

private val Panel = Color(0xFF1C1C20)
private val Muted = Color(0xFF9E9EA4)
private val Warning = Color(0xFFFFB300)
private val Tile = RoundedCornerShape(20.dp)

/**
 * Team grid over a config panel, split 85/15 of the height; the screen is tinted with the current
 * owner's colour while the game runs.
 */
@Composable
fun GameScreen(vm: GameViewModel, onUnlocked: () -> Unit) {
    var passwordDialog by remember { mutableStateOf(false) }
    val teams = vm.config.teams
    // Once stopped, no team counts as owner: no tile is highlighted and the background stays
    // transparent.
    val currentName = if (vm.stopped) null else vm.owner
    // Null when there is no owner or no team has that name, which leaves the background
    // transparent.
    val currentColor = teams.firstOrNull { it.name == currentName }?.color

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(currentColor?.copy(alpha = 0.2f) ?: Color.Transparent)
            .safeDrawingPadding()
            .padding(6.dp)
    ) {
        // Grid of teams (two per row); a lone team sits in the left column.
        Column(
            modifier = Modifier
                .weight(0.85f)
                .fillMaxWidth()
                .alpha(if (vm.stopped) 0.4f else 1f)
        ) {
            // Rounds up, e.g. 5 teams give 3 rows and 4 teams give 2.
            val rows = (teams.size + 1) / 2
            for (row in 0 until rows) {
                Row(Modifier
                    .weight(1f)
                    .fillMaxWidth()
                ) {
                    for (col in 0 until 2) {
                        // On the last row of an odd count this index runs past the end and yields
                        // null.
                        val team = teams.getOrNull(row * 2 + col)
                        if (team == null) {
                            // The weighted spacer keeps a lone tile at half width instead of
                            // stretching it.
                            Spacer(Modifier.weight(1f))
                        } else {
                            // Tags are enabled only while running; times show only when
                            // configured.
                            TeamTile(
                                team,
                                team.name == currentName,
                                if (vm.config.showTimes) mmss(vm.elapsed(team.name)) else null,
                                !vm.stopped,
                                { vm.tag(team.name) }
                            )
                        }
                    }
                }
            }
        }

        // Config panel; a long press opens the password prompt.
        Box(
            modifier = Modifier
                .weight(0.15f)
                .fillMaxWidth()
                .padding(6.dp)
                .clip(Tile)
                .background(Panel)
                .combinedClickable(
                    onClick = {},
                    onLongClick = { passwordDialog = true }
                ),
            contentAlignment = Alignment.Center
        ) {
            Column(horizontalAlignment = Alignment.CenterHorizontally) {
                Text("Config", color = Muted, fontSize = 20.sp, fontWeight = FontWeight.SemiBold)
                if (vm.stopped) {
                    Gap(4)
                    Text(
                        text = status(vm),
                        color = Warning,
                        fontSize = 13.sp,
                        textAlign = TextAlign.Center
                    )
                }
            }
        }
    }

    if (passwordDialog) {
        PasswordDialog(
            vm.config.password,
            { passwordDialog = false },
            {
                // Close the prompt before handing off so it does not reopen if this screen stays
                // composed.
                passwordDialog = false
                onUnlocked()
            }
        )
    }
}
