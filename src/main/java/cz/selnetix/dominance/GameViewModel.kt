package cz.selnetix.dominance

import android.app.Application
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.AndroidViewModel
import org.json.JSONArray
import org.json.JSONObject

private const val TURNS_FILE = "turns.json"
private const val LOG_FILE = "events.log"
private const val STATE_FILE = "state.json"
private const val CONFIG_FILE = "config.json"

/** Holds the single game this device is running. Times are derived from the device clock by the
 *  current [config], which the admin screen may change at any time. State is persisted after
 *  every transition so a restarted app resumes the turn, and every transition is appended to
 *  the event log. */
class GameViewModel(
    app: Application,
    /** Clock source in milliseconds. */
    private val time: () -> Long,
) : AndroidViewModel(app) {

    constructor(app: Application) : this(app, { System.currentTimeMillis() })

    private val store = Store(app)

    /** Time bank per team for the current turn (ms). */
    private val held = mutableStateMapOf<String, Long>()
    /**
     * Start of the live interval not yet folded into held. Claim, release and finishTurn all move
     * it to the current time.
     */
    private var heldSince = 0L

    /** When the holder last requested the password (folded in once they're actually in). */
    private var askedAt: Long? = null

    var config by mutableStateOf(loadConfig())
        private set

    private var turnStartedAt = time()
    private var now by mutableStateOf(time())
    private var wasRunning = true

    var owner by mutableStateOf<String?>(null)
        private set
    var turns by mutableStateOf(loadTurns())
        private set

    val clock get() = now

    val stopped get() = !config.running(now)

    /** Where config / state / events / turns live on the device. */
    val filesPath get() = store.dir.absolutePath

    /**
     * Must stay below the property declarations: restore() reads config, now, held and owner,
     * which Kotlin initialises in source order.
     */
    init {
        restore()
    }

    /**
     * Only time inside running rounds counts. Example: 40 000 ms banked, plus a hold from 10:00:00
     * to 10:00:30 during a round, gives 70 000 ms.
     */
    fun elapsed(team: String): Long =
        (held[team] ?: 0L) + if (owner == team) config.runningMillis(heldSince, now) else 0L

    fun standings(): Map<String, Long> = config.teams.associate { it.name to elapsed(it.name) }

    /** Advances the clock and logs when the schedule switches between running and stopped. */
    fun tick() {
        now = time()
        val running = config.running(now)
        if (running != wasRunning) {
            wasRunning = running
            val round = config.roundAt(now)
            log(
                if (round == null) {
                    "ROUND\tkonec kola ${config.rounds.lastOrNull { it.end <= now }?.let { stampMinute(it.end) }}\tpočítání zastaveno"
                } else {
                    "ROUND\tzačalo kolo, konec ${stampMinute(round.end)}\tpočítá se"
                },
            )
        }
    }

    fun claim(team: String) {
        // Re-claiming by the holder would restart heldSince, so it is ignored. No claims are taken
        // while the schedule is stopped.
        if (owner == team || stopped) return
        val t = time()
        // Closes the previous holder's interval at t before ownership changes.
        bank(t)
        askedAt = null
        owner = team
        heldSince = t
        now = t
        log("CLAIM\t$team")
        saveState()
    }

    fun passwordAsked() {
        askedAt = time()
    }

    fun passwordCancelled() {
        askedAt = null
    }

    fun release() {
        val t = time()
        // Without a pending password request, counting ends now. askedAt is cleared even when
        // nobody holds the point.
        val asked = askedAt ?: t
        askedAt = null
        owner ?: return
        // The holder's time is counted up to the moment the password was requested, not the
        // moment it was confirmed.
        bank(asked)
        log("RELEASE\tsprávné heslo — bod uvolněn, počítáno do ${stamp(asked, "HH:mm:ss")}, počítání stojí")
        owner = null
        heldSince = t
        now = t
        saveState()
    }

    /** Ends the turn: banks the current holder's time, appends the turn record, resets the bank. */
    fun finishTurn() {
        val t = time()
        bank(t)
        owner = null
        heldSince = t
        now = t
        // Built after bank() and owner = null, so it contains banked times only.
        val turn = Turn(turnStartedAt, t, standings())
        turns = turns + turn
        store.write(TURNS_FILE, JSONArray(turns.map { it.json() }).toString(2))
        // Must run before held.clear(), or every team would be logged as zero. turns.size already
        // includes the new turn.
        log(
            "RESET\tturn #${turns.size} finished\t" +
                standings().entries.sortedByDescending { it.value }
                    .joinToString(", ") { "${it.key}=${mmss(it.value)}" },
        )
        held.clear()
        turnStartedAt = t
        saveState()
    }

    private fun bank(t: Long) {
        val who = owner ?: return
        held[who] = (held[who] ?: 0L) + config.runningMillis(heldSince, t)
    }

    /** Persists admin edits; takes effect on the current turn immediately. Each save is logged
     *  in full. */
    fun saveConfig(new: Config) {
        config = new
        // Resyncs with the new schedule so the next tick() does not log a round switch caused only
        // by the edit.
        wasRunning = new.running(time())
        store.write(CONFIG_FILE, new.json())
        log(
            "CONFIG\tsaved from admin screen\tshowTimes=${new.showTimes}\t" +
                "teams=${new.teams.joinToString(", ") { "${it.name} ${it.hex}" }}\t" +
                "kola=${new.rounds.joinToString(", ") { "${stampMinute(it.start)}–${stampMinute(it.end)}" }}",
        )
    }

    /** Reloads config.json from disk. */
    fun reloadConfig() {
        config = loadConfig()
        wasRunning = config.running(time())
        log("CONFIG\treloaded from $CONFIG_FILE\tkola=${config.rounds.size}")
    }

    fun events(): List<String> = store.lines(LOG_FILE)

    private fun log(text: String) = store.append(LOG_FILE, "${stamp(time())}\t$text")

    private fun loadConfig(): Config =
        store.read(CONFIG_FILE)?.let(Config.Companion::parse) ?: Config().also {
            // Only when no config is read; an existing file is never overwritten here.
            store.write(CONFIG_FILE, it.json()) // write the default so admins have something to edit
        }

    /**
     * An unreadable turns file yields an empty history, and the next finishTurn() rewrites it.
     */
    private fun loadTurns(): List<Turn> = runCatching {
        val arr = JSONArray(store.read(TURNS_FILE) ?: "[]")
        (0 until arr.length()).map { Turn.parse(arr.getJSONObject(it)) }
    }.getOrDefault(emptyList())

    private fun restore() {
        wasRunning = config.running(now)
        // Missing or malformed state starts a fresh turn with empty banks.
        val json = store.read(STATE_FILE)?.let { runCatching { JSONObject(it) }.getOrNull() }
        if (json == null) {
            log("START\tnew turn at ${config.pointName}")
            return
        }
        turnStartedAt = json.optLong("turnStartedAt", turnStartedAt)
        heldSince = json.optLong("heldSince", time())
        val holder = json.optString("owner")
        // No holder is stored as an empty string; see saveState().
        owner = holder.ifBlank { null }
        json.optJSONObject("held")?.let { held ->
            for (k in held.keys()) this.held[k] = held.optLong(k)
        }
        now = time()
        // Recomputed from the restored clock so the first tick() only logs real transitions.
        wasRunning = config.running(now)
        log("START\tapp resumed, holder=${owner ?: "-"}")
    }

    private fun saveState() {
        store.write(
            STATE_FILE,
            JSONObject()
                .put("turnStartedAt", turnStartedAt)
                .put("owner", owner ?: "")
                .put("heldSince", heldSince)
                .put("held", JSONObject().apply { held.forEach { (k, v) -> put(k, v) } })
                .toString(2),
        )
    }
}
