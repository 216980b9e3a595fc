/*
 * Draws the whole app with Jetpack Compose on top of GameViewModel. App picks one of five screens
 * from a saved string and runs a loop that calls tick, so the displayed clock and the running or
 * stopped state keep refreshing. On the game screen there is one tile per team, and tapping a tile
 * calls claim. A long press on the Config panel opens a password dialog; a correct entry calls
 * release and moves to the admin screen. The admin screen reads standings, turns and status from
 * the model, opens the results, log and config screens, and ends a turn through finishTurn after a
 * confirmation. The config screen edits drafts of the Config and passes a newly built one to
 * saveConfig.
 */
package cz.selnetix.dominance

import android.os.Bundle
import android.view.WindowManager
import androidx.activity.ComponentActivity
import androidx.activity.SystemBarStyle
import androidx.activity.compose.BackHandler
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import kotlinx.coroutines.delay

/**
 * Single activity that hosts the Compose UI; all game state lives in GameViewModel, not here.
 */
class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Draw edge-to-edge with transparent, dark-styled system bars.
        enableEdgeToEdge(
            statusBarStyle = SystemBarStyle.dark(android.graphics.Color.TRANSPARENT),
            navigationBarStyle = SystemBarStyle.dark(android.graphics.Color.TRANSPARENT),
        )
        // Keep the screen on while the app is in front.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        setContent(content = ComposableSingletons.themedApp)
    }
}

@Composable
fun App(model: GameViewModel = viewModel()) {
    // "rememberSaveable", not "remember", so the screen survives a configuration change
    // instead of snapping back to the game screen.
    var screen by rememberSaveable { mutableStateOf("game") }

    // Tick the model while the app is open: every 500 ms while a game is running, every 2 s otherwise.
    LaunchedEffect(Unit) {
        // The effect is keyed on Unit, so this loop starts once and runs until App leaves
        // composition, which cancels it inside delay.
        while (true) {
            model.tick()
            // The delay is chosen again after every tick. While a team holds the point and
            // counting is on, its time changes each second, so 500 ms keeps the display current.
            // Otherwise the 2 s wait means a switch between running and stopped may be noticed and
            // logged up to about 2 s late.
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
            // onOpen receives "results", "log" or "config", which match the branches of this when;
            // any other string would fall through to the game screen.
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

internal val Background = Color(0xFF101012)
private val Panel = Color(0xFF1C1C20)
private val Muted = Color(0xFF9E9EA4)
internal val Danger = Color(0xFFC62828)
private val Warning = Color(0xFFFFB300)

/**
 * One shape shared by team tiles, the white border of the holding tile and the Config panel, so
 * clip, background and border line up.
 */
private val Tile = RoundedCornerShape(20.dp)

// Lists each team's time in a row sorted by score, highest first, with the holder's team marked.
@Composable
private fun Scores(scores: Map<String, Long>, teams: List<Team>, holder: String? = null) {
    // Sorted highest first, and sortedByDescending is stable, so equal scores keep the map's
    // order. Each entry is matched to a team by name. A name with no current team, such as one
    // renamed or removed after a turn was recorded, still gets a row, but with a Muted dot.
    scores.entries.sortedByDescending { it.value }.forEach { (name, s) ->
        val team = teams.find { it.name == name }
        // The dot marks the holder; results pass no holder, so no row gets it there.
        val marker = if (name == holder) "  ●" else ""
        Row(
            modifier = Modifier.fillMaxWidth().padding(vertical = 5.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Box(
                modifier = Modifier
                    .size(16.dp)
                    .clip(CircleShape)
                    .background(team?.color ?: Muted),
            )
            Spacer(Modifier.width(10.dp))
            Text(
                text = "$name$marker",
                modifier = Modifier.weight(1f),
                color = Color.White,
                fontSize = 17.sp,
            )
            // Monospace keeps the MM:SS column from shifting as digits change; mmss has no hours
            // field, so 75 minutes shows as 75:00.
            Text(mmss(s), color = Color.White, fontSize = 17.sp, fontFamily = FontFamily.Monospace)
        }
    }
}

@Composable
private fun passwordDialogContent(
    input: MutableState<String>,
    wrong: MutableState<Boolean>,
) {
    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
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
    // Plain remember, not rememberSaveable, so an open confirmation closes on a configuration
    // change.
    val confirmReset = remember { mutableStateOf(false) }

    Screen("Admin — ${vm.config.pointName}", onLeave, "Zpět do hry") {
        // + 1 = the turn we're in, not a finished one
        Text("Probíhající kolo #${vm.turns.size + 1}", color = Muted, fontSize = 15.sp)
        Text(
            status(vm),
            color = if (vm.stopped) Warning else Muted,
            fontSize = 15.sp,
        )
        // Without a holder, no team's time grows until a tile is tapped on the game screen.
        if (vm.owner == null) {
            Text(
                "Bod nikdo nedrží — čas se rozeběhne až kliknutím týmu ve hře",
                color = Muted,
                fontSize = 15.sp,
            )
        }

        Gap(6)
        // standings includes the holder's live time: elapsed adds the running time from heldSince
        // to the model's clock to what is already banked.
        Scores(vm.standings(), vm.config.teams, vm.owner)

        Gap(20)
        // Destructive, so it asks for confirmation first.
        Action("Reset — ukončit kolo", Danger) { confirmReset.value = true }
        Action("Show Results") { onOpen("results") }
        Action("Inspect Log") { onOpen("log") }
        Action("Config") { onOpen("config") }
    }

    // Drawn after Screen so it overlays the admin content; tapping outside only closes it, and
    // vm.finishTurn() runs only from the Reset button.
    if (confirmReset.value) {
        // Confirming calls finishTurn, which banks the holder's time, appends a Turn, clears the
        // bank and the owner, and starts the next turn. The "#N" shown here therefore goes up by
        // one afterwards.
        AlertDialog(
            onDismissRequest = { confirmReset.value = false },
            confirmButton = {
                TextButton(onClick = { confirmReset.value = false }) { Text("Zrušit") }
            },
            dismissButton = {
                TextButton(
                    onClick = {
                        confirmReset.value = false
                        vm.finishTurn()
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

// ----- Admin: konfigurace ----------------------------------------------------------------
@Composable
fun ConfigScreen(vm: GameViewModel, onBack: () -> Unit) {
    // Every draft below is keyed on the config instance. When saveConfig or reloadConfig replaces
    // vm.config, all drafts are rebuilt from it and any unsaved edits are dropped.
    val cfg = vm.config
    val pointName = remember(cfg) { mutableStateOf(cfg.pointName) }
    val password = remember(cfg) { mutableStateOf(cfg.password) }
    val showTimes = remember(cfg) { mutableStateOf(cfg.showTimes) }
    val teams = remember(cfg) { mutableStateListOf(*cfg.teams.toTypedArray()) }
    // kola jako dvojice (start, end) v "HH:mm"
    val rounds = remember(cfg) {
        // Rounds are edited as text pairs, so half-typed times can be held before they parse.
        mutableStateListOf(*cfg.rounds.map { stampMinute(it.start) to stampMinute(it.end) }.toTypedArray())
    }
    // Compares each draft with the stored config. Rounds are compared as formatted text, so typing
    // "9:05" where "09:05" was stored counts as a change even though it parses to the same time.
    val dirty = pointName.value != cfg.pointName || password.value != cfg.password ||
        showTimes.value != cfg.showTimes || teams.toList() != cfg.teams ||
        rounds.toList() != cfg.rounds.map { stampMinute(it.start) to stampMinute(it.end) }
    // Whether the "unsaved changes" dialog is shown.
    var confirmLeave by remember { mutableStateOf(false) }

    // Rounds that Round.of rejects are dropped, and the rest are sorted by start before the new
    // Config is built and saved.
    val save: () -> Unit = {
        val parsed = rounds.mapNotNull { (a, b) -> Round.of(a, b) }.sortedBy { it.start }
        vm.saveConfig(Config(pointName.value, password.value, showTimes.value, teams.toList(), parsed))
    }
    // Keyed on dirty and onBack, so the lambda always sees the current dirty value instead of the
    // one from the first composition.
    val tryBack = remember(dirty, onBack) { { if (dirty) confirmLeave = true else onBack() } }
    // System back goes through the same unsaved-changes check as the on-screen back button.
    BackHandler(onBack = tryBack)

    // The back label warns when there are unsaved drafts, before the user even presses it.
    Screen("Config", tryBack,
        if (dirty) "Zpět — neuložené změny" else "Zpět",
        { configScreenContent(pointName, password, teams, rounds, save, onBack, vm, showTimes) }
    )

    if (confirmLeave) {
        // "Uložit a odejít" saves and then leaves. "Zahodit změny" leaves without saving, and the
        // drafts are lost with this screen. Tapping outside only closes the dialog and stays on
        // the screen.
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

/**
 * Obsah obrazovky nastavení: přepínač zobrazení časů, název stanoviště,
 * heslo, týmy, kola a akce pro uložení a znovunačtení.
 */
@Composable
private fun ColumnScope.configScreenContent(
    pointName: MutableState<String>,
    password: MutableState<String>,
    teamsDraft: SnapshotStateList<Team>,
    roundsDraft: SnapshotStateList<Pair<String, String>>,
    save: () -> Unit,
    leave: () -> Unit,
    model: GameViewModel,
    showTimes: MutableState<Boolean>,
) {
    // The switch only changes the draft; tiles show times only after a save.
    Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        Text(
            "Zobrazovat časy (MM:SS) na tlačítkách",
            modifier = Modifier.weight(1f),
            color = Color.White,
        )
        Switch(checked = showTimes.value, onCheckedChange = { showTimes.value = it })
    }
    Gap(8)
    Field("Název stanoviště", pointName.value) { pointName.value = it }
    Field("Heslo do Configu", password.value) { password.value = it }
    Gap(16)
    Text("Týmy", color = Muted, fontSize = 15.sp)
    // Each row edits by index; a name or colour change replaces the element at i with a modified
    // copy.
    teamsDraft.forEachIndexed { i, team ->
        Row(
            modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // Preview swatch drawn from team.color, so it updates as the hex draft is edited.
            Box(Modifier.size(28.dp).clip(CircleShape).background(team.color))
            OutlinedTextField(
                value = team.name,
                onValueChange = { updateTeamName(teamsDraft, i, team, it) },
                modifier = Modifier.weight(1.4f),
                singleLine = true,
                label = { Text("jméno") },
            )
            OutlinedTextField(
                value = team.hex,
                onValueChange = { updateTeamHex(teamsDraft, i, team, it) },
                modifier = Modifier.weight(1f),
                singleLine = true,
                label = { Text("barva") },
            )
            // remove(team) removes the first element equal to this team, not necessarily the one
            // at index i.
            TextButton(onClick = { teamsDraft.remove(team) }, content = ComposableSingletons.teamDelete)
        }
    }
    // Text of the "new team" field; it lives only here and reaches the config on save.
    var newTeam by remember { mutableStateOf("") }
    // Example: "  Red " becomes "Red" and is added with a gray colour. If "Red" already exists, or
    // the text is blank, nothing is added. The field is cleared in every case.
    fun add() {
        val name = newTeam.trim()
        if (name.isNotEmpty() && teamsDraft.none { it.name == name }) teamsDraft.add(Team(name, "#757575"))
        newTeam = ""
    }
    // Adding happens only through the keyboard's Done action.
    OutlinedTextField(newTeam, { newTeam = it }, label = { Text("Nový tým") },
        singleLine = true, modifier = Modifier.fillMaxWidth(),
        keyboardOptions = KeyboardOptions(imeAction = ImeAction.Done),
        keyboardActions = KeyboardActions(onDone = { add() }))
    Gap(16)
    Text("Kola — počítá se jen mezi začátkem a koncem", color = Muted, fontSize = 15.sp)
    Text(
        "Formát HH:mm, vždy dnešní den. Bez kol se počítá pořád.",
        color = Muted, fontSize = 12.sp, fontFamily = FontFamily.Monospace,
    )
    // broken is recomputed on every recomposition, so the red error state follows each keystroke.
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
            // Removing a row shifts later rounds down, so their "#n" labels renumber.
            TextButton(onClick = { roundsDraft.removeAt(i) }) { Text("Smazat") }
        }
    }
    // The same test as save uses, so exactly the red rows are the ones that will be dropped.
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
    // save() runs before leaving, so the new config is already in the model when the admin screen
    // shows.
    Action("Uložit") { save(); leave() }
    // Replaces the config with the file's contents; the remember(cfg) keys then throw away any
    // drafts.
    Action("Načíst znovu ze souboru") { model.reloadConfig(); leave() }
    Gap(8)
    Text("Soubory: ${model.filesPath}", color = Muted, fontSize = 12.sp, fontFamily = FontFamily.Monospace)
}

@Composable
private fun Screen(
    title: String,
    onBack: () -> Unit,
    backLabel: String = "Zpět",
    content: @Composable ColumnScope.() -> Unit,
) {
    // Shared frame for the admin, config, results and log screens: a title, scrolling content, and
    // a back button pinned to the bottom.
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
        // The back button stays visible however long the content is, because the content column
        // takes the weight.
        OutlinedButton(onClick = onBack, modifier = Modifier.fillMaxWidth()) {
            Text(backLabel)
        }
    }
}

@Composable
private fun Action(label: String, color: Color = Panel, onClick: () -> Unit) {
    // Full-width button, filled with Panel unless a colour such as Danger is passed.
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

/**
 * Text for the schedule state at the model's last ticked clock.
 */
private fun status(vm: GameViewModel): String {
    val now = vm.clock
    val round = vm.config.roundAt(now)
    return when {
        // Checked first, so the branches below always have at least one round to look at.
        vm.config.rounds.isEmpty() -> "Bez časového plánu — počítá se pořád"
        round != null -> "Kolo běží do ${stampMinute(round.end)}"
        // nextRound is evaluated here and again in the message, with the same clock value both
        // times.
        vm.config.nextRound(now) != null ->
            "Čeká se na kolo — začíná ${stampMinute(vm.config.nextRound(now)!!.start)}"
        else -> "Všechna kola skončila — počítání zastaveno"
    }
}

@OptIn(ExperimentalFoundationApi::class)
@Composable
fun GameScreen(vm: GameViewModel, onUnlocked: () -> Unit) {
    // Visibility of the password dialog; it is not saveable, so a configuration change closes it.
    val passwordDialog = remember { mutableStateOf(false) }
    val teams = vm.config.teams
    // While stopped, no tile is highlighted and the background stays transparent, even if the
    // model still has an owner.
    val currentName = if (vm.stopped) null else vm.owner
    // Stays null when the owner's name matches no team, which leaves the background transparent.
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
            // Rounds up. Example: 5 teams give 3 rows; index 4 fills row 2, column 0, and column 1
            // gets a spacer. With no teams there are no rows.
            val rows = (teams.size + 1) / 2
            for (row in 0 until rows) {
                Row(Modifier
                    .weight(1f)
                    .fillMaxWidth()
                ) {
                    for (col in 0 until 2) {
                        val team = teams.getOrNull(row * 2 + col)
                        if (team == null) {
                            Spacer(Modifier.weight(1f))
                        } else {
                            TeamTile(
                                team,
                                team.name == currentName,
                                if (vm.config.showTimes) mmss(vm.elapsed(team.name)) else null,
                                !vm.stopped,
                                { claimTeam(vm, team) }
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
                    onLongClick = { askPassword(vm, passwordDialog) }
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

    // expected is read from the current config each time the dialog composes.
    if (passwordDialog.value) {
        PasswordDialog(
            vm.config.password,
            { cancelPassword(vm, passwordDialog) },
            { releaseAndInvoke(vm, onUnlocked, passwordDialog) }
        )
    }
}

/**
 * claim ignores a tap by the team that already holds, so repeated taps neither reset heldSince nor
 * log again.
 */
private fun claimTeam(model: GameViewModel, team: Team) {
    model.claim(team.name)
}

/**
 * Records when the password was requested; release later counts the holder's time only up to this
 * moment.
 */
private fun askPassword(model: GameViewModel, state: MutableState<Boolean>) {
    state.value = true
    model.passwordAsked()
}

/**
 * Clearing askedAt means a later release counts up to its own time, not up to this abandoned
 * request.
 */
private fun cancelPassword(model: GameViewModel, state: MutableState<Boolean>) {
    state.value = false
    model.passwordCancelled()
}

/**
 * The order matters: the dialog closes, release banks and clears the owner, and only then does the
 * admin screen open. Example: held from 10:00, long press at 10:05, correct entry at 10:07 gives
 * the holder running time only up to 10:05. With no owner, release returns early, but the admin
 * screen still opens.
 */
private fun releaseAndInvoke(model: GameViewModel, onUnlocked: () -> Unit, state: MutableState<Boolean>) {
    state.value = false
    model.release()
    onUnlocked()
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
    // The holding tile uses full colour; the others are dimmed to 30% alpha.
    val bg = if (holding) team.color else team.color.copy(alpha = 0.30f)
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
                color = if (holding) team.color.readable else Color.White.copy(alpha = 0.75f),
                fontSize = if (holding) 24.sp else 20.sp,
                fontWeight = if (holding) FontWeight.Bold else FontWeight.Normal,
                textAlign = TextAlign.Center
            )
            if (time != null) {
                Gap(6)
                Text(
                    text = time,
                    color = if (holding) team.color.readable else Color.White.copy(alpha = 0.75f),
                    fontSize = 20.sp,
                    fontFamily = FontFamily.Monospace   // fixed width - the clock does not jump
                )
            }
            if (holding) {
                Gap(6)
                Text(
                    text = "DRŽÍ BOD",
                    color = team.color.readable,
                    fontSize = 13.sp,
                    fontWeight = FontWeight.Bold
                )
            }
        }
    }
}

// ================================================================== PASSWORD

private val passwordDialogTitle = "Config"

@Composable
private fun PasswordDialog(
    expected: String,
    onDismiss: () -> Unit,
    onUnlocked: () -> Unit      // called after a correct password
) {
    // Kept inside PasswordDialog, which composes only while the dialog is open, so each opening
    // starts with a blank field and no error.
    val input = remember { mutableStateOf("") }
    val wrong = remember { mutableStateOf(false) }

    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(passwordDialogTitle, fontSize = 20.sp) },
        text = { passwordDialogContent(input, wrong) },
        confirmButton = { passwordConfirmButton(expected, onUnlocked, input, wrong) },
        dismissButton = { passwordCancelButton(onDismiss) }
    )
}

@Composable
private fun adminTurnPrompt(model: GameViewModel) {
    Text("Opravdu ukončit kolo #${model.turns.size + 1}?")
}

@Composable
private fun adminFinishButton(model: GameViewModel, state: MutableState<Boolean>) {
    TextButton(onClick = { model.finishTurn(); setConfirmVisible(state, false) }) { Text("Ukončit") }
}

@Composable
private fun adminCancelButton(state: MutableState<Boolean>) {
    TextButton(onClick = { setConfirmVisible(state, false) }) { Text("Zrušit") }
}

private fun setConfirmVisible(state: MutableState<Boolean>, visible: Boolean) {
    state.value = visible
}

@Composable
private fun adminScoresColumn(model: GameViewModel) {
    Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        Text("Časy se sečtou a uloží do výsledků, pak se vynulují a bod nikdo nedrží.")
        Gap(10)
        Text(model.standings().entries.sortedByDescending { it.value }.joinToString("   ") { "${it.key} ${mmss(it.value)}" }, color = Muted, fontFamily = FontFamily.Monospace, fontSize = 13.sp)
    }
}

@Composable
fun ResultsScreen(vm: GameViewModel, onBack: () -> Unit) {
    Screen("Výsledky — ${vm.config.pointName}", onBack) {
        if (vm.turns.isEmpty()) Text("Zatím žádné ukončené kolo.", color = Muted, fontSize = 16.sp)
        // Newest first; the number counts back from the total. With 3 turns, i = 0 is #3 and i = 2
        // is #1.
        vm.turns.asReversed().forEachIndexed { i, turn ->
            val n = vm.turns.size - i
            Text(
                "Kolo #$n  ·  ${stamp(turn.startedAt, "d.M. HH:mm")} – ${stamp(turn.endedAt, "HH:mm")}",
                modifier = Modifier.padding(top = 14.dp, bottom = 4.dp), color = Muted, fontSize = 15.sp,
            )
            // Dot colours come from the current teams, so a team renamed since that turn shows a
            // Muted dot.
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

/**
 * copy keeps the team's other fields, and i is the index from the forEachIndexed pass that drew
 * this row.
 */
private fun updateTeamName(list: SnapshotStateList<Team>, i: Int, team: Team, v: String) {
    list[i] = team.copy(name = v)
}

/**
 * Only the hex text changes here; an invalid value still shows in the field as typed.
 */
private fun updateTeamHex(list: SnapshotStateList<Team>, i: Int, team: Team, v: String) {
    list[i] = team.copy(hex = v)
}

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
    // Single-line, full-width text field used for the point name and the password on the config
    // screen.
    OutlinedTextField(
        value = value,
        onValueChange = onChange,
        label = { Text(label) },
        singleLine = true,
        modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp)
    )
}
