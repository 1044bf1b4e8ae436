package dmitry.mysenko.textaroundcontent.library

import android.os.Looper
import androidx.compose.foundation.layout.width
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.onGloballyPositioned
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
        drawnLines {
            TextAroundContent("aaaa bbbb cccc", Modifier.width(5.dp).onGloballyPositioned { height = it.size.height }) {}
        }
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(3 * 14, height)
    }
}
