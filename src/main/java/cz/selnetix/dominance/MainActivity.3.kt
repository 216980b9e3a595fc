package cz.selnetix.dominance

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// Fallback colour for names without a known team.
private val Muted = Color(0xFF9E9EA4)

// Lists each team's time in a row sorted by score, highest first, with the holder's team marked.
@Composable
private fun Scores(scores: Map<String, Long>, teams: List<Team>, holder: String? = null) {
    // Equal scores keep the map's iteration order, because Kotlin's sort is stable.
    scores.entries.sortedByDescending { it.value }.forEach { (name, s) ->
        val team = teams.find { it.name == name }
        // A null holder matches no name, so no row gets the marker.
        val lead = if (name == holder) "  ●" else ""
        Row(
            modifier = Modifier.fillMaxWidth().padding(vertical = 5.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // A name with no matching team gets the Muted colour.
            Box(
                modifier = Modifier
                    .size(16.dp)
                    .clip(CircleShape)
                    .background(team?.color ?: Muted),
            )
            Spacer(Modifier.width(10.dp))
            // The weight fills the remaining width, which pushes the time to the right edge.
            Text(
                text = "$name$lead",
                modifier = Modifier.weight(1f),
                color = Color.White,
                fontSize = 17.sp,
            )
            // Monospace digits keep the times the same width, so they line up from row to row.
            Text(mmss(s), color = Color.White, fontSize = 17.sp, fontFamily = FontFamily.Monospace)
        }
    }
}
