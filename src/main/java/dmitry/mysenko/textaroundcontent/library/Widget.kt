/*
 * Draws text as a column that flows around composable content pinned to the top-left or top-right
 * corner. DrawContent measures and places the content, and on every measure it writes the content
 * sizes and the available size into shared state. The Canvas reads that state while drawing. It
 * cuts the text into lines with getChunkSize and getLastChunk and narrows each line by
 * calculateContentWidth. After drawing, the Canvas writes the height of its lines back into state,
 * and that recomposes the Box at that height. So the steps run as measure, draw, resize, and then
 * they repeat.
 */
package dmitry.mysenko.textaroundcontent.library

import android.graphics.Paint
import android.graphics.Typeface
import android.text.TextPaint
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.nativeCanvas
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.layout.Layout
import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.layout.MeasureResult
import androidx.compose.ui.layout.MeasureScope
import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.sp

/**
 * TextUnit sizes become pixels only at draw time. paragraphSize is the first-line indent of each
 * paragraph, and maxLines caps the number of drawn lines. overflow decides how the last drawn line
 * ends.
 */
@Composable
fun TextAroundContent(
    text: String,
    modifier: Modifier = Modifier,
    color: Color = Color.Black,
    paragraphSize: TextUnit = 0.sp,
    fontSize: TextUnit = 14.sp,
    fontStyle: FontStyle = FontStyle.Normal,
    typeface: Typeface = Typeface.DEFAULT,
    letterSpacing: TextUnit = TextUnit.Unspecified,
    textAlign: TextAlign = TextAlign.Left,
    lineHeight: TextUnit = TextUnit.Unspecified,
    overflow: TextOverflow = TextOverflow.Clip,
    maxLines: Int = Int.MAX_VALUE,
    alignContent: AlignContent = AlignContent.Left,
    content: @Composable () -> Unit,
) {
    // Holds the measured size of each content child, in pixels and in child order. It is empty
    // until DrawContent first measures, and while it is empty no line is narrowed.
    val contentSizes = remember { mutableStateOf<List<Size>>(listOf()) }
    // Holds the maximum size DrawContent was measured with. Its height limits how many lines are
    // drawn.
    val viewSize = remember { mutableStateOf(Size.Zero) }
    // Holds the height in pixels of the drawn lines. It is keyed on text, so a new text resets it
    // to 0 and the lines are laid out against the caller's full height again. Empty text leaves
    // line at 1, so the stored height is also 0.
    val boxHeight = remember(text) { mutableStateOf(0f) }
    // A height of 0 means no text height has been reported yet, so the caller's modifier is used
    // unchanged.
    val boxModifier = if (boxHeight.value != 0f) {
        modifier.height(LocalDensity.current.run { boxHeight.value.toDp() })
    } else {
        modifier
    }
    // The content and the Canvas share the Box's top-left origin, so only the computed line widths
    // and x positions keep the text clear of the content.
    Box(
        modifier = boxModifier,
        contentAlignment = Alignment.TopStart,
    ) {
        // This callback writes state that the Canvas draw block reads, so a new content size leads
        // to a redraw with new line widths.
        DrawContent(alignContent = alignContent, sizeChanged = { sizes: List<Size>, size: Size ->
            contentSizes.value = sizes
            viewSize.value = size
        }) {
            content()
        }
        // The size.width of this Canvas is the full width every line is fitted into.
        Canvas(
            modifier = Modifier.fillMaxWidth(),
            onDraw = {
                val paint = TextPaint()
                paint.textSize = fontSize.toPx()
                paint.color = color.toArgb()
                paint.textAlign = when (textAlign) {
                    TextAlign.Left -> Paint.Align.LEFT
                    TextAlign.Right -> Paint.Align.RIGHT
                    TextAlign.Center -> Paint.Align.CENTER
                }
                val style = if (fontStyle == FontStyle.Italic)
                    Typeface.ITALIC
                else
                    Typeface.NORMAL
                paint.typeface = Typeface.create(typeface, style)
                if (letterSpacing != TextUnit.Unspecified) {
                    // Paint letterSpacing is in ems, so the pixel spacing is divided by the text
                    // size. For example, 0.5 sp on a 20 sp font gives 0.025.
                    paint.letterSpacing = letterSpacing.toPx() / paint.textSize
                }
                //start calculate
                var chunkSize: Int
                val maxHeight = viewSize.value.height
                val paragraph = paragraphSize.toPx()
                var x = 0f
                var y: Float
                var maxAvailWidth = 0f
                var width: Float
                val myLineHeight = when {
                    // A lineHeight smaller than fontSize is ignored so that lines do not overlap.
                    lineHeight != TextUnit.Unspecified && lineHeight >= fontSize -> lineHeight.toPx()
                    else -> fontSize.toPx()
                }
                var line = 1
                var heightLimitReached = false
                var lastLine = false
                var str = text
                var paragraphStart: Boolean
                var string: String = ""
                for (s in str.split("\n")) {
                    // Each paragraph from the newline split starts indented. An empty paragraph,
                    // such as one between two newlines, draws no line because the while loop does
                    // not run.
                    paragraphStart = true
                    str = s
                    // Once lastLine or heightLimitReached is set, the remaining paragraphs are
                    // still iterated but draw nothing.
                    while (str.isNotEmpty() && !heightLimitReached && !lastLine) {
                        // The line becomes the last one when the next line would not fit or
                        // maxLines is reached; only that line gets the overflow treatment and ends
                        // the loop.
                        if ((line + 1) * myLineHeight > maxHeight || line == maxLines) {
                            lastLine = true
                        }

                        // y is the baseline of the line, so a 14 px line height gives baselines at
                        // 14, 28 and 42.
                        y = line * myLineHeight
                        // Content boxes are all placed at the top, so a box narrows this line when
                        // its bottom is below the line's top edge (y - myLineHeight), not its
                        // baseline.
                        width = calculateContentWidth(contentSizes.value, y - myLineHeight)
                        // Before the indent, this is the whole width left beside the widest
                        // overlapping box. For example, a 20 px box in 60 px leaves 60 − 20 = 40
                        // px.
                        maxAvailWidth = (size.width - width)
                        // Paint.Align makes x the left edge, right edge or centre of the text.
                        // With content on the right the text spans 0 to size.width - width;
                        // otherwise it spans width to size.width.
                        x = if (alignContent == AlignContent.Right) {
                            // Example: with 60 px of width, 20 px of content on the right and
                            // centred text, x = 40 / 2 = 20.
                            when (textAlign) {
                                TextAlign.Left -> 0f
                                TextAlign.Right -> size.width - width
                                TextAlign.Center -> (size.width - width) / 2
                            }
                        } else {
                            // Example: with content on the left, 60 px of width, a 20 px box and
                            // centred text, x = 20 + 40 / 2 = 40. Below the box the width is 0, so
                            // x = 30.
                            when (textAlign) {
                                TextAlign.Left -> width
                                TextAlign.Right -> size.width
                                TextAlign.Center -> width + (size.width - width) / 2
                            }
                        }
                        // The first-line indent is applied only to left-aligned text and also
                        // shrinks the width available for it.
                        if (paragraphStart && textAlign == TextAlign.Left) {
                            x += paragraph
                            maxAvailWidth -= paragraph
                        }
                        // The last line is not split further. getLastChunk returns the part it
                        // keeps, and the loop ends without drawing the rest.
                        if (lastLine) {
                            // last chunk to draw
                            string = getLastChunk(str, maxAvailWidth, paint, overflow)
                        } else {
                            // After this, str keeps only the undrawn rest, so the next iteration
                            // starts where this chunk ended.
                            chunkSize = getChunkSize(str, maxAvailWidth, paint)
                            string = str.substring(0, chunkSize)
                            str = str.substring(chunkSize)
                        }
                        // Text is drawn on the native canvas, so paint.textAlign decides how x is
                        // read and y is the baseline.
                        drawContext.canvas.nativeCanvas.drawText(
                            string,
                            x,
                            y,
                            paint
                        )
                        line++
                        if (line * myLineHeight > maxHeight) heightLimitReached = true
                        paragraphStart = false
                    }
                }
                if (!heightLimitReached) {
                    // line points past the last drawn line
                    boxHeight.value = myLineHeight * (line - 1)
                }
            }
        )
    }
}

/**
 * Lays out the content children at y = 0 against one horizontal edge. It reports their sizes, and
 * the maximum size allowed by the constraints, through sizeChanged.
 */
@Composable
private fun DrawContent(
    modifier: Modifier = Modifier,
    alignContent: AlignContent = AlignContent.Left,
    sizeChanged: (List<Size>, Size) -> Unit,
    content: @Composable () -> Unit,
) {
    Layout(
        content = content,
        modifier = modifier,
        measurePolicy = object : MeasurePolicy {
            override fun MeasureScope.measure(
                measurables: List<Measurable>,
                constraints: Constraints
            ): MeasureResult {
                // Every child gets the same incoming constraints, so each may be as large as the
                // whole area, and the children overlap rather than stack.
                val placeables = measurables.map { measurable ->
                    measurable.measure(constraints)
                }
                val sizes = placeables.map {
                    Size(
                        it.width.toFloat(),
                        it.height.toFloat()
                    )
                }
                // Sizes are pushed to state on every measure. The Canvas reads them while drawing.
                sizeChanged(
                    sizes,
                    Size(constraints.maxWidth.toFloat(), constraints.maxHeight.toFloat())
                )
                // The layout always takes the full max constraints; right-aligned content is
                // placed against the right edge.
                return layout(constraints.maxWidth, constraints.maxHeight) {
                    // For right alignment, a 20 px child in a 60 px area is placed at x = 40.
                    placeables.forEach { placeable ->
                        placeable.placeRelative(
                            if (alignContent == AlignContent.Left)
                                0
                            else
                                constraints.maxWidth - placeable.width,
                            0
                        )
                    }
                }
            }
        }
    )
}

/**
 * Returns how many leading characters of str to draw on one line, preferring to end just after a
 * space. paint.breakText counts the characters that fit in maxAvailWidth. That count is returned
 * unchanged when it is 0, when it covers all of str, or when it already ends with a space.
 */
private fun getChunkSize(
    str: String,
    maxAvailWidth: Float,
    paint: Paint,
): Int {
    // For "abcdefghij klm" with 10 fitting chars, char 10 is a space. The chunk becomes
    // "abcdefghij ", 11 chars, one space wider than the width.
    val breakText = paint.breakText(str, true, maxAvailWidth, null)
    //start check if word break
    if (breakText <= 0 || breakText >= str.length || str.getOrNull(breakText - 1) == ' ') {
        return breakText
    } else if (str.length > breakText && str.getOrNull(breakText) == ' ') {
        // the chunk ends right before a space: take the space with it
        return breakText + 1
    } else {
        // Scan back for the last space and break after it. For "hello world" with 8 fitting chars,
        // the space at 5 gives "hello ". With no space found, the word is cut at breakText.
        var i = breakText - 1
        // The scan stops above index 0, so a space at the very start never becomes the break
        // point.
        do {
            if (str.getOrNull(i) == ' ') {
                return i + 1
            }
            i--
        } while (i > 0)
        return breakText
    }
}

/**
 * Gives the text of the final line. It returns str whole when breakText is 0 or covers all of it,
 * and otherwise cuts at the fitting length. It never looks for spaces. With Ellipsis and fewer
 * than three fitting chars, only "..." is returned.
 */
private fun getLastChunk(
    str: String,
    maxAvailWidth: Float,
    paint: Paint,
    overflow: TextOverflow,
): String {
    val breakText = paint.breakText(str, true, maxAvailWidth, null)
    if (breakText <= 0 || breakText >= str.length) {
        return str
    } else if (overflow == TextOverflow.Ellipsis) {
        // The last three fitting chars are replaced by "...". For example, 10 fitting chars become
        // 7 chars plus "...".
        return str.substring(0, (breakText - 3).coerceAtLeast(0)) + "..."
    } else {
        // Clip cuts at the last fitting char, even inside a word.
        return str.substring(0, breakText)
    }
}


private fun calculateContentWidth(
    contentSizes: List<Size>,
    topY: Float,
): Float {
    // Gives the widest box that reaches below topY, or 0 when none does.
    return contentSizes.filter{
        // The comparison is strict. A 30 px tall box still narrows a line whose top is 28, but not
        // one whose top is exactly 30.
        it.height > topY
    }.maxOfOrNull { it.width } ?: 0f
}
