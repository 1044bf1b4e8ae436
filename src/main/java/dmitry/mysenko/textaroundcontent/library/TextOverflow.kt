/*
 * Enumerates two constants, Clip and Ellipsis; declaration order sets their ordinals.
 */
package dmitry.mysenko.textaroundcontent.library

enum class TextOverflow {
    Clip, Ellipsis
}
