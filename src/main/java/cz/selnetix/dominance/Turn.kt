/*
 * Holds a finished turn's window and per-party scores, ranks parties by descending score, and
 * round-trips through JSON.
 */
package cz.selnetix.dominance

import org.json.JSONObject

/**
 * One finished turn: its window and the final score per party.
 */
data class Turn(
    val startedAt: Long,
    val endedAt: Long,
    val scores: Map<String, Long>,
) {
    /**
     * The sort is stable, so tied parties keep map order.
     */
    val ranked: List<Pair<String, Long>> get() = scores.toList().sortedByDescending { it.second }

    fun json(): JSONObject = JSONObject()
        .put("startedAt", startedAt)
        .put("endedAt", endedAt)
        .put("scores", JSONObject().also { o -> scores.forEach { (k, v) -> o.put(k, v) } })

    companion object {
        fun parse(o: JSONObject): Turn {
            // Absent scores become an empty map, and absent numbers read as 0 through optLong.
            val scores = o.optJSONObject("scores")
                ?.let { s -> s.keys().asSequence().associateWith { s.optLong(it) } }
                ?: emptyMap()
            return Turn(o.optLong("startedAt"), o.optLong("endedAt"), scores)
        }
    }
}
