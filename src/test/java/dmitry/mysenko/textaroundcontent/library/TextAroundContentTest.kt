/*
 * Checks line breaking, placement and styling of TextAroundContent by reading the drawText calls
 * it makes. BreakingPaint fits one character per pixel, and the assertions count dp and sp as
 * pixels, so widths can be counted in characters.
 */
package dmitry.mysenko.textaroundcontent.library

import android.graphics.Paint
import android.graphics.Typeface
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.positionInParent
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [BreakingPaint::class])
class TextAroundContentTest {
    // Words of 9 characters and a space: 4 fit beside the 20 px box in 60 px, 6 below it.
    private val words = (1..30).joinToString(" ") { "word%05d".format(it) }
    /**
     * The 30 words make 299 characters. That gives three lines of 40 beside the box, two of 60
     * below it, and 59 for the last line, whose final word has no trailing space.
     */
    private val lengths = listOf(40, 40, 40, 60, 60, 59)

    @Test
    fun linesBesideLeftContentStartAtItsWidth() {
        val lines = drawnLines {
            TextAroundContent(words, Modifier.width(60.dp)) { Box(Modifier.size(20.dp, 30.dp)) }
        }
        // The tops of lines 1 to 3 (0, 14, 28) are above the box's bottom (30).
        assertEquals(listOf(20f, 20f, 20f, 0f, 0f, 0f), lines.map { it.x })
        assertEquals(lengths, lines.map { it.text.length })
    }

    @Test
    fun linesBesideRightContentEndBeforeIt() {
        var contentX = 0f
        val lines = drawnLines {
            TextAroundContent(words, Modifier.width(60.dp), alignContent = AlignContent.Right) {
                Box(Modifier.size(20.dp, 30.dp).onGloballyPositioned { contentX = it.positionInParent().x })
            }
        }
        // 40 = 60 − 20, because DrawContent places right-aligned content against the right edge.
        assertEquals(40f, contentX)
        // With the content on the right, left-aligned text starts at 0 both beside the box and
        // below it.
        assertEquals(List(6) { 0f }, lines.map { it.x })
        assertEquals(lengths, lines.map { it.text.length })
    }

    @Test
    fun textAlignPlacesLinesInTheFreeWidth() {
        fun check(side: AlignContent, align: TextAlign, besideX: Float, belowX: Float, paintAlign: Paint.Align) {
            val lines = drawnLines {
                TextAroundContent(words, Modifier.width(60.dp), textAlign = align, alignContent = side) {
                    Box(Modifier.size(20.dp, 30.dp))
                }
            }
            assertEquals(listOf(besideX, belowX), listOf(lines[0].x, lines[3].x))
            assertEquals(paintAlign, lines[0].paint.textAlign)
        }
        // Right-aligned text beside left content ends at the full width, 60.
        check(AlignContent.Left, TextAlign.Right, 60f, 60f, Paint.Align.RIGHT)
        // Centred text: 20 + 40 / 2 = 40 beside the box, and 60 / 2 = 30 below it.
        check(AlignContent.Left, TextAlign.Center, 40f, 30f, Paint.Align.CENTER)
        // With the content on the right, text beside the box ends at 60 − 20 = 40.
        check(AlignContent.Right, TextAlign.Right, 40f, 60f, Paint.Align.RIGHT)
        // Centred in the 40 px left of the box: 40 / 2 = 20.
        check(AlignContent.Right, TextAlign.Center, 20f, 30f, Paint.Align.CENTER)
    }

    @Test
    fun linesBreakAfterTheLastSpaceThatFits() {
        val lines = drawnLines { TextAroundContent("hello world abcdefghij klmnopqrstuvwxyz", Modifier.width(10.dp)) {} }
        // With 10 fitting chars, "hello world" breaks after its space. "abcdefghij" is followed by
        // a space and keeps it, making 11 chars. "klmnopqrstuvwxyz" has no space, so it is cut at
        // 10.
        assertEquals(listOf("hello ", "world ", "abcdefghij ", "klmnopqrst", "uvwxyz"), lines.map { it.text })
    }

    @Test
    fun paragraphsStartNewIndentedLines() {
        val text = "a".repeat(25) + "\nbb"
        val lines = drawnLines { TextAroundContent(text, Modifier.width(20.dp), paragraphSize = 5.sp) {} }
        // The indent leaves room for 15 chars on the first line. The second line has the full 20
        // and takes the last 10. "bb" starts a new paragraph and is indented again.
        assertEquals(listOf("a".repeat(15), "a".repeat(10), "bb"), lines.map { it.text })
        assertEquals(listOf(5f, 0f, 5f), lines.map { it.x })
        // Only left-aligned text is indented.
        val centred = drawnLines {
            TextAroundContent(text, Modifier.width(20.dp), paragraphSize = 5.sp, textAlign = TextAlign.Center) {}
        }
        assertEquals(listOf("a".repeat(20), "a".repeat(5), "bb"), centred.map { it.text })
        // Centred lines all sit at 20 / 2 = 10, and no indent is taken off the width.
        assertEquals(listOf(10f, 10f, 10f), centred.map { it.x })
    }

    @Test
    fun lineLimitAndHeightEndTheTextWithItsOverflow() {
        val text = "abcdefghij klm nopqrstuvw"
        val clipped = drawnLines { TextAroundContent(text, Modifier.width(10.dp), maxLines = 2) {} }
        assertEquals(listOf("abcdefghij ", "klm nopqrs"), clipped.map { it.text })
        // One line of room: the first line is the last one.
        val low = drawnLines {
            TextAroundContent(text, Modifier.width(10.dp).height(20.dp), overflow = TextOverflow.Ellipsis) {}
        }
        // Ten chars fit, and the last three of them become "...", leaving "abcdefg".
        assertEquals(listOf("abcdefg..."), low.map { it.text })
        val long = words.repeat(3)
        val single = drawnLines {
            TextAroundContent(long, Modifier.fillMaxWidth(), maxLines = 1, overflow = TextOverflow.Ellipsis) {
                Box(Modifier.size(80.dp, 60.dp))
            }
        }
        // Beside the 80 px box, 240 chars fit. 237 are kept before "...", and the line starts at
        // the box's right edge, x = 80.
        assertEquals(listOf(80f to long.substring(0, 237) + "..."), single.map { it.x to it.text })
    }

    @Test
    fun styleReachesThePaint() {
        fun lines(lineHeight: Int) = drawnLines {
            TextAroundContent(
                "aaaa bbbb", Modifier.width(5.dp), color = Color.Red, fontSize = 20.sp,
                fontStyle = FontStyle.Italic, typeface = Typeface.MONOSPACE, letterSpacing = 0.5.sp,
                lineHeight = lineHeight.sp,
            ) {}
        }
        val lines = lines(30)
        // The baselines fall at each multiple of the 30 sp line height.
        assertEquals(listOf(30f, 60f), lines.map { it.y })
        val paint = lines[0].paint
        assertEquals(Color.Red.toArgb(), paint.color)
        assertEquals(20f, paint.textSize)
        assertEquals(Typeface.ITALIC, paint.typeface.style)
        assertEquals("monospace", shadowOf(paint.typeface).fontDescription.familyName)
        // In ems: 0.5 sp over a 20 sp font.
        assertEquals(0.5f / 20, paint.letterSpacing)
        // A lineHeight smaller than fontSize gives way to it.
        assertEquals(listOf(20f, 40f), lines(10).map { it.y })
    }
}
