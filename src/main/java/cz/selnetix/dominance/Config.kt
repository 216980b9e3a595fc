package cz.selnetix.dominance

import org.json.JSONArray
import org.json.JSONObject

/**
 * Nastavení stanoviště: název, heslo, zobrazování časů, týmy a časová kola.
 * Bez platné konfigurace používáme rozumné výchozí hodnoty, ať appka něco ukáže.
 */
data class Config(
    val pointName: String = "Stanoviště",
    val password: String = "ceteh",
    val showTimes: Boolean = false,
    val teams: List<Team> = DEFAULT_TEAMS,
    val rounds: List<Round> = emptyList(),
) {
    companion object {
        /** Načte konfiguraci z JSON textu; při jakékoli chybě vrátí výchozí konfiguraci. */
        fun parse(text: String): Config = runCatching {
            // Any exception, such as malformed JSON or a non-object entry hit by getJSONObject,
            // makes runCatching return a whole default Config, never a partly parsed one.
            val o = JSONObject(text)
            // Teams with blank names are dropped, and if none remain the defaults are used. Rounds
            // for which Round.parse returns null are skipped. The rest are sorted by start, so
            // roundAt returns the earliest-starting matching round.
            Config(
                pointName = o.optString("pointName", "Stanoviště"),
                password = o.optString("password", "ceteh"),
                showTimes = o.optBoolean("showTimes", false),
                teams = o.optJSONArray("teams")?.let { arr ->
                    (0 until arr.length()).map { arr.getJSONObject(it) }
                        .map { Team(it.optString("name"), it.optString("color", "#757575")) }
                        .filter { it.name.isNotBlank() }
                        .ifEmpty { DEFAULT_TEAMS }
                } ?: DEFAULT_TEAMS,
                rounds = o.optJSONArray("rounds")?.let { arr ->
                    (0 until arr.length()).mapNotNull { i -> Round.parse(arr.getJSONObject(i)) }
                        .sortedBy { it.start }
                } ?: emptyList(),
            )
        }.getOrDefault(Config())

        val DEFAULT_TEAMS = listOf(
            Team("červení", "#E53935"),
            Team("oranžoví", "#F57C00"),
            Team("růžoví", "#EC407A"),
            Team("fialoví", "#8E24AA"),
            Team("zelení", "#43A047"),
            Team("modří", "#1E88E5"),
        )
    }

    /** Serializuje konfiguraci do odsazeného JSON textu (opak [parse]). */
    fun json(): String = JSONObject()
        .put("pointName", pointName)
        .put("password", password)
        .put("showTimes", showTimes)
        .put("teams", JSONArray(teams.map { JSONObject().put("name", it.name).put("color", it.hex) }))
        .put("rounds", JSONArray(rounds.map { it.json() }))
        .toString(2)

    /** Kolik milisekund z úseku [from, to] se počítá ke hře (s ohledem na kola). */
    fun runningMillis(from: Long, to: Long): Long {
        // Without rounds the whole span counts. A reversed span (to < from) gives 0, not a
        // negative value.
        if (rounds.isEmpty()) return (to - from).coerceAtLeast(0)
        // Only each round's overlap with [from, to] is summed, so gaps between rounds add nothing.
        return rounds.sumOf { it.overlap(from, to) }
    }

    /** Kolo, do kterého spadá daný čas. */
    fun roundAt(at: Long): Round? = rounds.firstOrNull { it.holds(at) }

    /** Nejbližší následující kolo po daném čase. */
    fun nextRound(at: Long): Round? = rounds.filter { it.start > at }.minByOrNull { it.start }

    /** Běží v daném čase hra? Bez nastavených kol vždy ano. */
    fun running(at: Long): Boolean = rounds.isEmpty() || roundAt(at) != null
}
