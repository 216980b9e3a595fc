package cz.selnetix.dominance

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.luminance
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

const val ROUND_PATTERN = "HH:mm"
private val TIME_OF_DAY = Regex("""(\d{1,2}):(\d{2})""")
private val LEGACY_INPUTS = listOf("yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm")

/** Formats a duration as minutes:seconds. */
fun mmss(ms: Long): String = "%02d:%02d".format(ms / 1000 / 60, ms / 1000 % 60)
fun stamp(ms: Long, pattern: String = "yyyy-MM-dd HH:mm:ss"): String =
    SimpleDateFormat(pattern, Locale.getDefault()).format(Date(ms))

/** Time of day to the minute, as used for rounds. */
fun stampMinute(ms: Long): String = stamp(ms, ROUND_PATTERN)

/** Parses admin input `HH:mm` or `H:mm` as that time today; older full-date stamps are accepted
 *  and reduced to their time of day. */
fun parseStamp(text: String): Long? = text.trim().let { trimmed ->
    TIME_OF_DAY.matchEntire(trimmed)?.let { match ->
        val (h, m) = match.destructured
        // The regex admits values such as 24:75, so the range is checked here. The result is that
        // time on today's date.
        return if (h.toInt() > 23 || m.toInt() > 59) null else Calendar.getInstance().apply {
            set(Calendar.HOUR_OF_DAY, h.toInt()); set(Calendar.MINUTE, m.toInt())
            set(Calendar.SECOND, 0); set(Calendar.MILLISECOND, 0)
        }.timeInMillis
    }
    // Full-date stamps: keep only the time of day.
    LEGACY_INPUTS.firstNotNullOfOrNull { pattern ->
        runCatching {
            SimpleDateFormat(pattern, Locale.getDefault()).apply { isLenient = false }.parse(trimmed)!!.time
        }.getOrNull()
    }?.let { parseStamp(stampMinute(it)) }
}

/** Parses "#rrggbb"; anything malformed falls back to a neutral gray rather than crashing. */
fun String.toColor(): Color = runCatching {
    // Alpha is forced opaque. Only the last six hex digits count, so "#12345678" reads as 345678.
    Color(("FF" + trim().removePrefix("#").takeLast(6).also { require(it.length == 6) }).toLong(16))
}.getOrDefault(Color.DarkGray)

/** Picks readable text for a given background. */
val Color.readable: Color get() = if (luminance() > 0.45f) Color.Black else Color.White
