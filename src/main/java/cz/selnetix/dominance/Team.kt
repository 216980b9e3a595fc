package cz.selnetix.dominance

/** A team with its colour given as a hex string. */
data class Team(val name: String, val hex: String) {
    /**
     * Converted from hex on every access; nothing is cached.
     */
    val color: androidx.compose.ui.graphics.Color get() = hex.toColor()
}
