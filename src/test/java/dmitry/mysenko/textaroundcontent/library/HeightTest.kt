/*
 * Checks that TextAroundContent shrinks its box to the height of the lines it drew, and that the
 * box grows again when the text changes.
 */
package dmitry.mysenko.textaroundcontent.library

import android.os.Looper
import android.view.View
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.unit.dp
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Alone in its class: only the first Robolectric test in a JVM recomposes (surefire forks a JVM a class). */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [BreakingPaint::class])
class HeightTest {
    @Test
    fun boxTakesTheHeightOfTheDrawnLines() {
        var height = 0
        val text = mutableStateOf("aaaa bbbb cccc")
        lateinit var view: View
        drawnLines {
            view = LocalView.current
            // With one character per pixel and 5 px of width, "aaaa bbbb cccc" breaks into three
            // lines of 14 px each.
            TextAroundContent(text.value, Modifier.width(5.dp).onGloballyPositioned { height = it.size.height }) {}
        }
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(3 * 14, height)
        // A longer text grows the box again.
        text.value += " dddd"
        shadowOf(Looper.getMainLooper()).idle()
        // The new text resets the stored height, so this draw lays out four lines against the full
        // height. The idle after it applies the new 56 px.
        drawToCanvas(view)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(4 * 14, height)
    }
}
