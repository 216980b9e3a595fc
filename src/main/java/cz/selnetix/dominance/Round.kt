/*
 * Represents a half-open time window, answers containment and clipped-overlap queries, and
 * round-trips through JSON as two stamp strings; parsing returns null on a bad stamp or an empty
 * window.
 */
package cz.selnetix.dominance

import org.json.JSONObject

/** A time window `[start, end)`. */
data class Round(val start: Long, val end: Long) {

    val valid: Boolean get() = end > start

    fun holds(at: Long): Boolean = at in start until end

    /** Length of this round that falls inside `[from, to)`, never negative. */
    fun overlap(from: Long, to: Long): Long {
        val lo = maxOf(from, start)
        val hi = minOf(to, end)
        // Disjoint windows give hi below lo, so for example [10,20) against [25,30) clamps 20-25
        // to 0.
        return (hi - lo).coerceAtLeast(0)
    }

    fun json(): JSONObject = JSONObject()
        .put("start", stampMinute(start))
        .put("end", stampMinute(end))

    companion object {
        fun parse(o: JSONObject): Round? = of(o.optString("start"), o.optString("end"))

        fun of(start: String, end: String): Round? {
            val s = parseStamp(start) ?: return null
            val e = parseStamp(end) ?: return null
            return Round(s, e).takeIf { it.valid }
        }
    }
}
