/*
 * Enumerates two constants, Left and Right; declaration order fixes their ordinals.
 */
package dmitry.mysenko.textaroundcontent.library

enum class AlignContent {
    Left, Right
}
