/*
 * Holds composable lambdas as properties of one object, so each instance is created once, when the
 * object initializes. The first three chain together: themedApp applies a dark Material color
 * scheme around appSurface, which puts App on a Surface colored Background. The rest are fixed
 * text labels, some in the Danger color. Those with a RowScope receiver fit only row-scoped
 * content slots, such as Material3 button content.
 */
package cz.selnetix.dominance

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp

internal object ComposableSingletons {
  /**
   * Root of the chain; it references no other property, so it can come first.
   */
  val app:
      @Composable
      () -> Unit =
      { App() }

  /**
   * Must stay below app, because object properties initialize in declaration order and an
   * earlier reference would still be null.
   */
  val appSurface:
      @Composable
      () -> Unit =
      { Surface(color = Background, content = app) }

  /**
   * Also depends on declaration order, since it reads appSurface.
   */
  val themedApp:
      @Composable
      () -> Unit =
      { MaterialTheme(colorScheme = darkColorScheme(), content = appSurface) }

  val passwordTitle:
      @Composable
      () -> Unit =
      { Text("Config") }

  val passwordLabel:
      @Composable
      () -> Unit =
      { Text("Heslo") }

  val passwordConfirm:
      @Composable
      RowScope.() -> Unit =
      { Text("OK") }

  val passwordCancel:
      @Composable
      RowScope.() -> Unit =
      { Text("Zrušit") }

  /**
   * Same text as passwordCancel, but a separate property.
   */
  val finishCancel:
      @Composable
      RowScope.() -> Unit =
      { Text("Zrušit") }

  /**
   * Shares the Danger color with teamDelete and unsavedDiscard.
   */
  val finishConfirm:
      @Composable
      RowScope.() -> Unit =
      { Text("Ano, ukončit kolo", color = Danger) }

  val teamNameLabel:
      @Composable
      () -> Unit =
      { Text("název") }

  val teamColorLabel:
      @Composable
      () -> Unit =
      { Text("barva") }

  val teamDelete:
      @Composable
      RowScope.() -> Unit =
      { Text("✕", color = Danger, fontSize = 18.sp) }

  val addRound:
      @Composable
      RowScope.() -> Unit =
      { Text("+ Přidat kolo") }

  val unsavedTitle:
      @Composable
      () -> Unit =
      { Text("Neuložené změny") }

  val unsavedSave:
      @Composable
      RowScope.() -> Unit =
      { Text("Uložit a zavřít") }

  val unsavedDiscard:
      @Composable
      RowScope.() -> Unit =
      { Text("Zahodit", color = Danger) }
}
