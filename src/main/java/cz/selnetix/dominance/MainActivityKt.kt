package cz.selnetix.dominance

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

private val Panel = Color(0xFF1C1C20)

@Composable
private fun Screen(
    title: String,
    onBack: () -> Unit,
    backLabel: String = "Zpět",
    content: @Composable ColumnScope.() -> Unit,
) {
    Column(
        modifier = Modifier
            .fillMaxSize()
            .safeDrawingPadding()
            .padding(16.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Text(
            text = title,
            color = Color.White,
            fontWeight = FontWeight.Bold,
            fontSize = 24.sp,
        )
        Gap(12)
        // Scrollable content area takes all remaining height above the back button
        Column(
            modifier = Modifier
                .weight(1f)
                .fillMaxWidth()
                .verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) { content() }
        Gap(10)
        // The back button sits outside the scrolling column, so it stays visible however long the
        // content is.
        OutlinedButton(onClick = onBack, modifier = Modifier.fillMaxWidth()) {
            Text(backLabel)
        }
    }
}

@Composable
private fun Action(label: String, color: Color = Panel, onClick: () -> Unit) {
    Button(
        onClick = onClick,
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 5.dp),
        colors = ButtonDefaults.buttonColors(containerColor = color),
    ) {
        Text(label, fontSize = 17.sp, modifier = Modifier.padding(vertical = 8.dp))
    }
}

private fun status(vm: GameViewModel): String {
    // The clock is read once so every check below judges the same instant; reading it per branch
    // could mix two times.
    val now = vm.clock
    val round = vm.config.roundAt(now)
    // The order matters: an empty schedule is reported first, then an ongoing round, and only then
    // a future one. The else branch means rounds exist but none is running or still ahead.
    return when {
        vm.config.rounds.isEmpty() -> "Bez časového plánu — počítá se pořád"
        round != null -> "Kolo běží do ${stamp(round.end, "HH:mm")}"
        vm.config.nextRound(now) != null ->
            "Čeká se na kolo — začíná ${stamp(vm.config.nextRound(now)!!.start, "HH:mm")}"
        else -> "Všechna kola skončila — počítání zastaveno"
    }
}
