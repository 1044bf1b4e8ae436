/*
 * Enumerates three constants, Left, Right and Center, with ordinals zero to two.
 */
package dmitry.mysenko.textaroundcontent.library

enum class TextAlign {
    Left, Right, Center
}
