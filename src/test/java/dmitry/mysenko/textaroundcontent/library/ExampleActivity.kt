/*
 * Shows TextAroundContent with one square box on the left. Lines next to the box are narrowed by
 * its width, and later lines use the full padded width. The second paragraph is indented by 16 sp.
 * At most ten lines are drawn, and the last allowed line ends in "..." when it cannot hold the
 * rest of the text.
 */
package dmitry.mysenko.textaroundcontent.library

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** The example: a coloured box with text flowing beside it and then below it. */
class ExampleActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            TextAroundContent(
                text = "The lines beside the box are as wide as the room the box leaves them; the lines " +
                    "below it take the whole width again, so the text reads as one column around the " +
                    "content.\nA new paragraph starts on a new line and its first line is indented. Once " +
                    "the lines reach their limit, the last one ends in an ellipsis instead of running on " +
                    "past the end of the text that is shown here.",
                modifier = Modifier.fillMaxWidth().padding(8.dp),
                paragraphSize = 16.sp,
                maxLines = 10,
                overflow = TextOverflow.Ellipsis,
            ) {
                // The box's 100 dp width is subtracted from every line whose top is above the
                // box's 100 dp bottom.
                Box(Modifier.size(100.dp).background(Color(0xFF2E7D32)))
            }
        }
    }
}
