package cz.selnetix.dominance

import android.content.Context
import java.io.File

/**
 * Plain text files under the app-specific external directory, falling back to
 * the internal files directory when external storage is unavailable.
 */
class Store(context: Context) {

    val dir: File = context.getExternalFilesDir(null) ?: context.filesDir

    /** Absolute path of a file. */
    fun path(name: String): String = File(dir, name).absolutePath

    /**
     * A missing file or any read error gives null.
     */
    fun read(name: String): String? = runCatching {
        File(dir, name).takeIf(File::exists)?.readText()
    }.getOrNull()

    fun write(name: String, text: String) {
        // Write failures are swallowed, so the caller cannot tell whether the text was saved.
        runCatching { File(dir, name).writeText(text) }
    }

    fun append(name: String, line: String) {
        runCatching { File(dir, name).appendText(line + "\n") }
    }

    /**
     * Blank lines, including the one after append's trailing newline, are dropped.
     */
    fun lines(name: String): List<String> =
        read(name)?.lines()?.filter { it.isNotBlank() } ?: emptyList()
}
