/*
 * Provides test helpers that make text layout countable under Robolectric. A Paint shadow gives
 * every character a width of one pixel. The helper functions host a composable, draw it onto a
 * bitmap canvas and read back, in order, every drawText call the shadow canvas recorded.
 */
package dmitry.mysenko.textaroundcontent.library

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.os.Looper
import android.view.View
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.Composable
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowCanvas.TextHistoryEvent
import org.robolectric.shadows.ShadowPaint

/** Robolectric's Paint never breaks a line; this one breaks at its 1 px a character. */
@Implements(Paint::class)
class BreakingPaint : ShadowPaint() {
    /**
     * Widths are truncated, so 59.9 px fits 59 characters. measureForwards and measuredWidth are
     * ignored.
     */
    @Implementation
    fun breakText(text: String, measureForwards: Boolean, maxWidth: Float, measuredWidth: FloatArray?): Int =
        minOf(text.length, maxWidth.toInt())
}

/** Hosts [content] in a ComponentActivity, draws it and gives the lines drawn, in order. */
fun drawnLines(content: @Composable () -> Unit): List<TextHistoryEvent> {
    val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
    activity.setContent(content = content)
    // Running the main looper's pending work lets composition, measure and layout finish before
    // the view is drawn.
    shadowOf(Looper.getMainLooper()).idle()
    val view = activity.findViewById<View>(android.R.id.content)!!
    val drawn = shadowOf(drawToCanvas(view))
    return (0 until drawn.textHistoryCount).map { drawn.getDrawnTextEvent(it) }
}

/** Draws [view] on a canvas of its size. */
fun drawToCanvas(view: View) = Canvas(Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)).also { view.draw(it) }
