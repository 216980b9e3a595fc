package cz.selnetix.dominance

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp

/**
 * Each lambda is created once when this object initializes, so callers pass the same instance on
 * every recomposition.
 */
internal object ComposableSingletons {
  val lambda_1:
      @Composable
      () -> Unit =
      { App() }

  /**
   * Must stay below lambda_1, because object properties initialize in declaration order and an
   * earlier reference would still be null.
   */
  val `lambda_1$1`:
      @Composable
      () -> Unit =
      { Surface(color = Background, content = lambda_1) }

  /**
   * Theme is outermost, so Surface and App read the dark color scheme.
   */
  val `lambda_1$2`:
      @Composable
      () -> Unit =
      { MaterialTheme(colorScheme = darkColorScheme(), content = `lambda_1$1`) }

  val lambda_2:
      @Composable
      () -> Unit =
      { Text("Config") }

  val lambda_3:
      @Composable
      () -> Unit =
      { Text("Heslo") }

  /**
   * A RowScope receiver suits content slots laid out inside a Row.
   */
  val `lambda_4`:
      @Composable
      RowScope.() -> Unit =
      { Text("OK") }

  val `lambda_5`:
      @Composable
      RowScope.() -> Unit =
      { Text("Zrušit") }

  val `lambda_6`:
      @Composable
      RowScope.() -> Unit =
      { Text("Zrušit") }

  val `lambda_7`:
      @Composable
      RowScope.() -> Unit =
      { Text("Ano, ukončit kolo", color = Danger) }

  val `lambda_8`:
      @Composable
      () -> Unit =
      { Text("název") }

  val `lambda_9`:
      @Composable
      () -> Unit =
      { Text("barva") }

  val `lambda_10`:
      @Composable
      RowScope.() -> Unit =
      { Text("✕", color = Danger, fontSize = 18.sp) }

  val `lambda_11`:
      @Composable
      RowScope.() -> Unit =
      { Text("+ Přidat kolo") }

  val lambda_12:
      @Composable
      () -> Unit =
      { Text("Neuložené změny") }

  val `lambda_13`:
      @Composable
      RowScope.() -> Unit =
      { Text("Uložit a zavřít") }

  val `lambda_14`:
      @Composable
      RowScope.() -> Unit =
      { Text("Zahodit", color = Danger) }
}
